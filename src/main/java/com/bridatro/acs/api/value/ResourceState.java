package com.bridatro.acs.api.value;

/**
 * The resource's state is one-of enabled or disabled.
 */
public enum ResourceState
{
    ENABLED,
    DISABLED;

    /**
     * Returns null if the argument is null otherwise returns the argument's
     * toString.
     * 
     * @param resourceState the resource state
     * @return null or resourceState.toString
     */
    public static String nullOrString(ResourceState resourceState)
    {
        // Turns a nullable state into text: ENABLED gives "ENABLED", and null stays null.
        return resourceState == null ? null : resourceState.toString();
    }
}
