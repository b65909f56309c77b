/*
 * Gives an entity a String type it can read and set.
 */
package com.lanbevio.acs.util.interfaces;

public interface TypeEnabled {
    
    public String getType();
    public void   setType(final String value);

}
