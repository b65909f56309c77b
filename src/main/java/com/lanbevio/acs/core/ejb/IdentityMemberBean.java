/*
 * Maps each identity-to-identity link to a row of ACS_IDENTITY_MEMBER keyed by IdentityMemberPK,
 * using the inherited link handling. Its finders pass child id, parent id, type, state and date to
 * the shared query, leaving null whatever they do not constrain.
 */
package com.lanbevio.acs.core.ejb;

import com.lanbevio.acs.core.interfaces.IdentityMemberPK;
import com.lanbevio.acs.core.values.ACSRelation;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/**
 * IdentityMember entity bean (IdentityMemberLocal): the link of a child identity to a parent.
 */
public class IdentityMemberBean extends AcsRelationBean {

    protected String table() { return "ACS_IDENTITY_MEMBER"; }

    protected Object key(String childId, String parentId) {
        return new IdentityMemberPK(childId, parentId);
    }

    /**
     * Inverse of key; the inherited ejbLoad relies on the child id coming first.
     */
    protected String[] ids(Object key) {
        IdentityMemberPK pk = (IdentityMemberPK) key;
        return new String[] { pk.childId, pk.parentId };
    }

    public IdentityMemberPK ejbCreate(String childId, String parentId, String type) throws CreateException {
        return (IdentityMemberPK) insert(childId, parentId, type);
    }

    public void ejbPostCreate(String childId, String parentId, String type) {
    }

    public IdentityMemberPK ejbCreate(ACSRelation ref) throws CreateException {
        return (IdentityMemberPK) insert(ref);
    }

    public void ejbPostCreate(ACSRelation ref) {
    }

    public IdentityMemberPK ejbFind(String childId, String parentId, String type, Date asAt) throws FinderException {
        // State is left unconstrained; with several matches the first in child-then-parent order
        // is returned.
        return (IdentityMemberPK) findOne(childId, parentId, type, null, asAt);
    }

    public IdentityMemberPK ejbFindByPrimaryKey(IdentityMemberPK key) throws FinderException {
        // Confirms that the row exists, with ObjectNotFoundException if it does not.
        return (IdentityMemberPK) findOne(key.childId, key.parentId, null, null, null);
    }

    public Collection ejbFindByIdentityIdChild(String childId) {
        // The parents of an identity are the links where it is the child; ejbFindParents below
        // gives the same result.
        return find(childId, null, null, null, null);
    }

    public Collection ejbFindByIdentityIdChild(String childId, String state, Date asAt) {
        return find(childId, null, null, state, asAt);
    }

    public Collection ejbFindByIdentityIdParent(String identId) {
        // The children of an identity are the links where it is the parent, the same as
        // ejbFindChildren.
        return find(null, identId, null, null, null);
    }

    public Collection ejbFindByIdentityIdParent(String identId, String state, Date asAt) {
        return find(null, identId, null, state, asAt);
    }

    public Collection ejbFindParents(String childId) {
        return find(childId, null, null, null, null);
    }

    public Collection ejbFindChildren(String identId) {
        return find(null, identId, null, null, null);
    }
}
