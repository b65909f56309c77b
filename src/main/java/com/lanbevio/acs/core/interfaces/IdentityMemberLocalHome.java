/*
 * Home for IdentityMemberLocal records, creating them from child, parent and type or from an
 * ACSRelation, and finding them by child, by parent, by child, parent, type and date, or by
 * IdentityMemberPK.
 */
package com.lanbevio.acs.core.interfaces;

import com.lanbevio.acs.core.values.ACSRelation;

import java.util.Collection;
import java.util.Date;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * The Home interface to identityMember
 */
public interface IdentityMemberLocalHome extends EJBLocalHome {
    public static final String COMP_NAME = "java:comp/env/ejb/IdentityMemberLocal";

    public static final String JNDI_NAME = "acs/core/IdentityMember";

    /**
     * Takes child before parent, the same order IdentityMemberPK uses.
     */
    public IdentityMemberLocal create(String childId, String parentId, String type) throws javax.ejb.CreateException;

    public IdentityMemberLocal create(ACSRelation ref) throws javax.ejb.CreateException;

    /**
     * Needs the type and an as-at date as well as both ids, while findByPrimaryKey below needs
     * only child and parent.
     */
    public IdentityMemberLocal find(String childId, String parentId, String type, Date asAt)
        throws FinderException;

    public Collection findByIdentityIdChild(String childId) throws javax.ejb.FinderException;

    /**
     * The three-argument overloads add a state and an as-at date to the id filter.
     */
    public Collection findByIdentityIdChild(String childId, String state, Date asAt) throws javax.ejb.FinderException;

    public Collection findByIdentityIdParent(String identId) throws javax.ejb.FinderException;

    public Collection findByIdentityIdParent(String identId, String state, Date asAt) throws javax.ejb.FinderException;

    public Collection findParents(String childid) throws javax.ejb.FinderException;

    public Collection findChildren(String identid) throws javax.ejb.FinderException;

    public IdentityMemberLocal findByPrimaryKey(com.lanbevio.acs.core.interfaces.IdentityMemberPK key)
        throws javax.ejb.FinderException;
}
