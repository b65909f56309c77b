package com.lanbevio.acs.core.interfaces;

import com.lanbevio.acs.core.values.ACSResource;
import com.lanbevio.acs.exception.InvalidQueryException;
import com.lanbevio.acs.util.jbossql.JBossQLGenerator;

import java.util.Collection;
import java.util.Date;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for resource beans. Unlike the login home, create takes the database id from the
 * caller (null: one is generated). findByExternalId returns a Collection, so one external id may
 * map to several resources. findByResourceId takes the id and a state (null matches any state).
 * findChildren and findParents filter by resource id only, with no state or date. query returns a
 * Set and can also throw InvalidQueryException.
 */
public interface ResourceLocalHome extends EJBLocalHome{
    /**
     * Environment name, valid only where the calling component declares a matching ejb-local-ref.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/ResourceLocal";
 
    /**
     * Global JNDI binding of this local home; the home it returns is usable only within the same
     * JVM.
     */
    public static final String JNDI_NAME = "acs/core/Resource";

    /**
     * employed to create resource with values
     *
     * @param id - database id, lower-cased; null generates one
     * @param type - resource type
     * @param description - description of resource
     * @param externalId - external id for resource
     * @throws javax.ejb.CreateException
     */
    public ResourceLocal create(String id,
                                   String type,
                                   String description,
                                   String externalId)
            throws CreateException;

    /**
     * employed to create an Resource by a value object
     *
     * @param resourceValue
     * @throws javax.ejb.CreateException
     */
    public ResourceLocal create(ACSResource resourceValue)
            throws CreateException;

    /**
     * @param resourceId - exact search
     * @param state - resource state, if null any state will match
     * @return ResourceLocal EJBLocal object from database
     * @throws javax.ejb.FinderException
     */
    public ResourceLocal findByResourceId(String resourceId,
                                          String state)
            throws FinderException;

    /**
     * @param resourceId - exact search
     * @return Collection of ResourceLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findChildren(String resourceId)
            throws FinderException;

    /**
     * @param resourceId - exact search
     * @return Collection of ResourceLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findParents(String resourceId)
            throws FinderException;

    /**
     * @param externalId - exact search, if null, any identity will match
     * @param state
     * @param matchDate - search on this date, if null any date will match
     * @return Collection of ResourceLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findByExternalId(String externalId,
                                       String state,
                                       Date matchDate)
            throws FinderException;

    /**
     * @param externalId - exact search, if null, any identity will match
     * @param type - type of resource, if null any type will match
     * @param state
     * @param matchDate - search on this date, if null any date will match
     * @return Collection of ResourceLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findByExternalIdAndType(String externalId,
                                              String type,
                                              String state,
                                              Date matchDate)
            throws FinderException;

    /**
     * @param name - property name, if null any name will match
     * @param value - property value, if null any value will match
     * @return Collection of ResourceLocal EJBLocal objects with matching properties
     * @throws javax.ejb.FinderException
     */
    public Collection findByProperty(String name,
                                     String value)
            throws FinderException;

    /**
     * @param id - found by primary key
     * @throws javax.ejb.FinderException
     */
    public ResourceLocal findByPrimaryKey(String id)
            throws FinderException;

    /**
     * @param generator JBossQLGenerator containing the query
     * @return Set of ResourceLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Set query(JBossQLGenerator generator)
            throws FinderException, InvalidQueryException;
}
