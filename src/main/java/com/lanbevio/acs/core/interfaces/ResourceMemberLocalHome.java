package com.lanbevio.acs.core.interfaces;

import com.lanbevio.acs.core.values.ACSRelation;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for parent-child links. create takes the child id before the parent id; both are
 * Strings, so swapping them still compiles and inverts the link. find returns a single link, and a
 * null child or parent drops that criterion. The one-argument findByResourceIdChild and
 * findByResourceIdParent filter by id only, while their three-argument overloads also filter by
 * state and matchDate. findByPrimaryKey takes a ResourceMemberPK built from both ids.
 */
public interface ResourceMemberLocalHome extends EJBLocalHome {
    /**
     * Environment name; it resolves only where the calling component declares this ejb-local-ref.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/ResourceMemberLocal";
 
    /**
     * Global JNDI binding; the home it returns works only within the same JVM.
     */
    public static final String JNDI_NAME = "acs/core/ResourceMember";

    /**
     * employed to create a ResourceMember with initial values
     *
     * @param child - resourceId of child resource
     * @param parent - resourceId of parent resource
     * @param type
     * @throws javax.ejb.CreateException
     */
    public ResourceMemberLocal create(String child,
                                      String parent,
                                      String type)
            throws CreateException;

    /**
     * employed to create an ResourceMember by a value object
     *
     * @param resourceMember
     * @throws javax.ejb.CreateException
     */
    public ResourceMemberLocal create(ACSRelation resourceMember)
            throws CreateException;

    /**
     * @param child - exact search, null bypasses this search
     * @param parent - exact search, null bypasses this search
     * @param state
     * @param matchDate - date to search on, begins before this date, ends after
     * @return ResourceMemberLocal EJBLocal object from database
     * @throws javax.ejb.FinderException
     */
    public ResourceMemberLocal find(String child,
                                    String parent,
                                    String state,
                                    Date matchDate)
            throws FinderException;

    /**
     * @param child - exact search, if null any value will match
     * @return Collection of ResourceMemberLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findByResourceIdChild(String child)
            throws FinderException;

    /**
     * @param child - exact search, if null any value will match
     * @param state - ResourceMember state
     * @param matchDate - date to search on, begins before this date, ends after
     * @return Collection of ResourceMemberLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findByResourceIdChild(String child,
                                            String state,
                                            Date matchDate)
            throws FinderException;

    /**
     * @param parent - exact search, if null any value will match
     * @return Collection of ResourceMemberLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findByResourceIdParent(String parent)
            throws FinderException;

    /**
     * @param parent - exact search, if null any value will match
     * @param state - ResourceMember state
     * @param matchDate - date to search on, begins before this date, ends after
     * @return Collection of ResourceMemberLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findByResourceIdParent(String parent,
                                             String state,
                                             Date matchDate)
            throws FinderException;

    /**
     * @param key - found by primary key
     * @throws javax.ejb.FinderException
     */
    public ResourceMemberLocal findByPrimaryKey(ResourceMemberPK key)
            throws FinderException;
}
