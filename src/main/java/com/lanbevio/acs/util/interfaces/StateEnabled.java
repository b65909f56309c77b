/*
 * Gives an entity a String state, plus six constants naming the states CREATED, PENDING, ENABLED,
 * SUSPENDED, DISABLED and DEAD.
 */
package com.lanbevio.acs.util.interfaces;

public interface StateEnabled {
    
    public static final String CREATED   = "CREATED";
    public static final String PENDING   = "PENDING";
    public static final String ENABLED   = "ENABLED";
    public static final String SUSPENDED = "SUSPENDED";
    public static final String DISABLED  = "DISABLED";
    public static final String DEAD      = "DEAD";

    public String getState();
    public void   setState(final String state);

}
