package com.lanbevio.acs.util.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * Each getter returns the next value of its sequence, so two calls give two different ids.
 */
public interface AcsSequenceLocal extends EJBLocalObject {

    /**
     * Retrieves the next identity id
     */
    public Integer getIdentityId();
    
    /**
     * Retrieves the next login id
     */
    public Integer getLoginId();
    
    /**
     * Retrieves the next licence id
     */
    public Integer getLicenceId();
    
    /**
     * Retrieves the next id from the named sequence
     * @param name The name of the sequence.
     */
    public Integer getId(final String name);
}
