package com.bridatro.acs.api.value;

/**
 * The login's state is one-of enabled or disabled.
 */
public enum LoginState
{
    ENABLED,
    DISABLED;

    /**
     * Returns null if the argument is null otherwise returns the argument's
     * toString.
     * 
     * @param loginState the login state
     * @return null or loginState.toString
     */
    public static String nullOrString(LoginState loginState)
    {
        // Turns a nullable state into text: ENABLED gives "ENABLED", and null stays null.
        return loginState == null ? null : loginState.toString();
    }
}
