/*
 * Local EJB home for PropertyLocal beans: create takes a persistent class, an id and a value,
 * optionally with a persistentId as well, and findByPrimaryKey looks up a bean by its String key.
 */
package com.lanbevio.acs.util.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface PropertyLocalHome extends EJBLocalHome {
    
    public PropertyLocal create(final String persistentClass, final String id, final String value) throws CreateException;
    public PropertyLocal create(final String persistentClass, final String id, final String value, final String persistentId) throws CreateException;
    public PropertyLocal findByPrimaryKey(String key) throws FinderException;

}
