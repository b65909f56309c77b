package com.bridatro.acs.api.value;

/**
 * The identity's state is one-of enabled or disabled.
 */
public enum IdentityState
{
    ENABLED,
    DISABLED;

    /**
     * Returns null if the argument is null otherwise returns the argument's
     * toString.
     * 
     * @param identityState the identity state
     * @return null or identityState.toString
     */
    public static String nullOrString(IdentityState identityState)
    {
        // Turns a nullable state into text: ENABLED gives "ENABLED", and null stays null.
        return identityState == null ? null : identityState.toString();
    }
}
