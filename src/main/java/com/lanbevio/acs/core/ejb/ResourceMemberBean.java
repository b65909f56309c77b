/*
 * Stores a link between a child resource and a parent resource as a row of ACS_RESOURCE_MEMBER,
 * keyed by the pair of their ids. key and ids convert between that pair and a ResourceMemberPK,
 * and every create and find call passes child before parent. Finders pass null for the arguments
 * they do not use.
 */
package com.lanbevio.acs.core.ejb;

import com.lanbevio.acs.core.interfaces.ResourceMemberPK;
import com.lanbevio.acs.core.values.ACSRelation;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/**
 * ResourceMember entity bean (ResourceMemberLocal): the link of a child resource to a parent.
 */
public class ResourceMemberBean extends AcsRelationBean {

    protected String table() { return "ACS_RESOURCE_MEMBER"; }

    protected Object key(String childId, String parentId) {
        // Child id first, matching the order ids returns.
        return new ResourceMemberPK(childId, parentId);
    }

    protected String[] ids(Object key) {
        ResourceMemberPK pk = (ResourceMemberPK) key;
        // Same order as key, so a key round-trips unchanged.
        return new String[] { pk.childId, pk.parentId };
    }

    public ResourceMemberPK ejbCreate(String child, String parent, String type) throws CreateException {
        return (ResourceMemberPK) insert(child, parent, type);
    }

    public void ejbPostCreate(String child, String parent, String type) {
    }

    public ResourceMemberPK ejbCreate(ACSRelation resourceMember) throws CreateException {
        return (ResourceMemberPK) insert(resourceMember);
    }

    public void ejbPostCreate(ACSRelation resourceMember) {
    }

    public ResourceMemberPK ejbFind(String child, String parent, String state, Date matchDate) throws FinderException {
        // Type is null, so a link of any type matches.
        return (ResourceMemberPK) findOne(child, parent, null, state, matchDate);
    }

    public ResourceMemberPK ejbFindByPrimaryKey(ResourceMemberPK key) throws FinderException {
        // Only the two ids are matched, with no state or date condition.
        return (ResourceMemberPK) findOne(key.childId, key.parentId, null, null, null);
    }

    public Collection ejbFindByResourceIdChild(String child) {
        // A null parent matches every parent of this child.
        return find(child, null, null, null, null);
    }

    public Collection ejbFindByResourceIdChild(String child, String state, Date matchDate) {
        return find(child, null, null, state, matchDate);
    }

    public Collection ejbFindByResourceIdParent(String parent) {
        return find(null, parent, null, null, null);
    }

    public Collection ejbFindByResourceIdParent(String parent, String state, Date matchDate) {
        return find(null, parent, null, state, matchDate);
    }
}
