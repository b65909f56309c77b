/*
 * Home for IdentityLocal objects: it creates identities and finds them by property, by relation,
 * by id and state, by primary key, through a generated query, or by an address range.
 */
package com.lanbevio.acs.core.interfaces;

import com.lanbevio.acs.core.values.ACSIdentity;
import com.lanbevio.acs.exception.InvalidQueryException;
import com.lanbevio.acs.util.jbossql.JBossQLGenerator;

import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * The Home interface for 'Identity'
 */
public interface IdentityLocalHome extends EJBLocalHome {

    public static final String COMP_NAME = "java:comp/env/ejb/IdentityLocal";

    public static final String JNDI_NAME = "acs/core/Identity";

    /**
     * The only create that takes the id from the caller; the two below take type and name, or a
     * whole ACSIdentity.
     */
    public IdentityLocal create(String identId, String type, String name) throws CreateException;

    public IdentityLocal create(String type, String name) throws CreateException;

    public IdentityLocal create(ACSIdentity identity) throws CreateException;

    public java.util.Collection findByProperty(String theName, String theValue) throws FinderException;

    public java.util.Collection findChildren(String identid) throws FinderException;

    public java.util.Collection findParents(String identid) throws FinderException;

    /**
     * Argument order is id, then state (null matches any state). Single-object finders throw
     * ObjectNotFoundException, a FinderException, when nothing matches.
     */
    public IdentityLocal findByIdentityId(String identityId, String state)
        throws javax.ejb.FinderException;

    public IdentityLocal findByPrimaryKey(String key) throws javax.ejb.FinderException;

    /**
     * Runs a query built by JBossQLGenerator and returns a raw Set; a bad query raises
     * InvalidQueryException.
     */
    public Set query(JBossQLGenerator inQuery) throws FinderException, InvalidQueryException;

    /**
     * The two range ends are passed as four ints each, start end first, after the type string.
     */
    public Set selectByIPRange(String type, int startOct1, int startOct2, int startOct3, int startOct4, int stopOct1, int stopOct2, int stopOct3, int stopOct4) throws FinderException;
}
