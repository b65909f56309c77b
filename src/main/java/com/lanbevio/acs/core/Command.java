package com.lanbevio.acs.core;

import com.lanbevio.acs.util.AcsContext;

import java.io.Serializable;

/**
* <p> Title: Command </p>
* <p> Description: Interface for creating commands to run on the ACS
* Entity beans. All commands must run within a context. </p>
*/

public interface Command extends Serializable
{
    /**
     * Sets the context (Acs Local Homes) in which this command runs
     * @param ctx The context in which to run
     */
    public abstract void setContext(AcsContext ctx);
    
    /**
     * Gets the context (Acs Local Homes) in which this command runs
     * @return The Acs Local Homes context
     */
    public abstract AcsContext getContext();
}
