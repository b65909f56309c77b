package com.bridatro.acs.api.value;

/**
 * The licence's state is one-of enabled or disabled.
 */
public enum LicenceState
{
    ENABLED,
    DISABLED;

    /**
     * Returns null if the argument is null otherwise returns the argument's
     * toString.
     * 
     * @param licenceState the licence state
     * @return null or licenceState.toString
     */
    public static String nullOrString(LicenceState licenceState)
    {
        // Turns a nullable state into text: ENABLED gives "ENABLED", and null stays null.
        return licenceState == null ? null : licenceState.toString();
    }
}
