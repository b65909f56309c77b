/*
 * Answers and changes the parent/child links among identities and among resources through the
 * local homes obtained from AcsContext; the session bean itself holds no fields. Reads start from
 * enabledLinks, which picks the finder by direction, then resolve the far end of each link to its
 * entity and filter by that entity's type. related and collect walk those links one level or
 * recursively, sharing a seen set and an ordered result, while links returns the link value
 * objects of one level. Identity links can also be created, re-enabled or removed here.
 */
package com.lanbevio.acs.core.ejb;

import com.lanbevio.acs.core.AcsState;
import com.lanbevio.acs.core.interfaces.IdentityMemberLocal;
import com.lanbevio.acs.core.interfaces.IdentityMemberLocalHome;
import com.lanbevio.acs.core.interfaces.ResourceMemberLocalHome;
import com.lanbevio.acs.core.values.ACSEntity;
import com.lanbevio.acs.core.values.ACSRelation;
import com.lanbevio.acs.util.AcsContext;

import static com.lanbevio.acs.core.ejb.AcsRowBean.lowerCase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * The AcsMember session bean: parent/child links between identities and between resources.
 * A type argument selects the related entities of that type (null: any), a date the links valid
 * on it (null: any); only ENABLED links count. With depth the whole line is followed.
 */
public class AcsMemberBean implements SessionBean {

    /**
     * The lifecycle callbacks are empty because there is no state to set up or release.
     */
    public void ejbCreate() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void ejbRemove() {
    }

    public void setSessionContext(SessionContext ctx) {
    }

    private static IdentityMemberLocalHome identityMembers() {
        return AcsContext.getInstance().getIdentityMemberLocalHome();
    }

    // ================ Identities ================

    public void deleteIdentityMember(String parentId, String childId, String type, Date asAt) throws FinderException, RemoveException {
        // find takes the child before the parent; if no link matches, its FinderException reaches
        // the caller and nothing is removed.
        identityMembers().find(lowerCase(childId), lowerCase(parentId), type, asAt).remove();
    }

    public void detachIdentityChild(String identityId, String childId, Date asAt) throws FinderException, RemoveException {
        identityMembers().find(lowerCase(childId), lowerCase(identityId), null, asAt).remove();
    }

    public ACSRelation getIdentityMember(String childId, String parentId, String type, Date asAt) throws FinderException {
        return identityMembers().find(lowerCase(childId), lowerCase(parentId), type, asAt).getValueObject();
    }

    /**
     * With depth false only direct children are returned; with true their children are followed as
     * well.
     */
    public Set getChildIdentities(String identityId, boolean depth, String type, Date asAt) {
        return values(related(true, identityId, false, depth, type, asAt));
    }

    public Set getChildIdentityIds(String identityId, boolean depth, String type, Date asAt) {
        return ids(related(true, identityId, false, depth, type, asAt));
    }

    public Collection getChildIdentityMembers(String identityId, String type, Date asAt) throws FinderException {
        return links(true, identityId, false, type, asAt);
    }

    public Set getParentIdentities(String identityId, boolean depth, String type, Date asAt) {
        return values(related(true, identityId, true, depth, type, asAt));
    }

    public Set getParentIdentityIds(String identityId, boolean depth, String type, Date asAt) {
        return ids(related(true, identityId, true, depth, type, asAt));
    }

    public Collection getParentIdentityMembers(String identityId, String type, Date asAt) throws FinderException {
        return links(true, identityId, true, type, asAt);
    }

    /** The identity's children become exactly the given identity ids. */
    public void setIdentityMembers(String in_identityId, Set in_inIdentities) throws CreateException, FinderException, RemoveException {
        String parentId = lowerCase(in_identityId);
        Set wanted = new HashSet();
        for (Iterator i = in_inIdentities.iterator(); i.hasNext();) wanted.add(lowerCase((String) i.next()));
        for (Iterator i = identityMembers().findByIdentityIdParent(parentId).iterator(); i.hasNext();) {
            IdentityMemberLocal link = (IdentityMemberLocal) i.next();
            if (!wanted.remove(link.getChildId())) link.remove();
        }
        for (Iterator i = wanted.iterator(); i.hasNext();) identityMembers().create((String) i.next(), parentId, null);
    }

    /** The given identity ids become children of the identity, with links of the given type. */
    public void updateIdentityMembers(String identityId, Collection inIdentities, Integer type) throws CreateException {
        String parentId = lowerCase(identityId);
        for (Iterator i = inIdentities.iterator(); i.hasNext();) {
            String childId = lowerCase((String) i.next());
            try {
                IdentityMemberLocal link = identityMembers().find(childId, parentId, null, null);
                link.setState(AcsState.STATE_ENABLED);
                if (type != null) link.setType(type.toString());
            } catch (FinderException e) {
                identityMembers().create(childId, parentId, (type == null) ? null : type.toString());
            }
        }
    }

    // ================ Resources ================

    public Set getChildResourceIds(String inResourceId, boolean depth, String type, Date asAt) {
        return ids(related(false, inResourceId, false, depth, type, asAt));
    }

    public Collection getChildResourceMembers(String inResourceId, String type, Date asAt) throws FinderException {
        return links(false, inResourceId, false, type, asAt);
    }

    public Set getChildResources(String inResourceId, boolean depth, String type, Date asAt) {
        return values(related(false, inResourceId, false, depth, type, asAt));
    }

    public Set getParentResourceIds(String inResourceId, boolean depth, String type, Date asAt) {
        return ids(related(false, inResourceId, true, depth, type, asAt));
    }

    public Collection getParentResourceMembers(String inResourceId, String type, Date asAt) throws FinderException {
        return links(false, inResourceId, true, type, asAt);
    }

    public Set getParentResources(String inResourceId, boolean depth, String type, Date asAt) {
        return values(related(false, inResourceId, true, depth, type, asAt));
    }

    /** The values of the links of the identity (or resource) to its parents or children. */
    private Collection links(boolean identities, String id, boolean parents, String type, Date asAt) {
        Collection result = new ArrayList();
        for (Iterator i = enabledLinks(identities, lowerCase(id), parents, asAt).iterator(); i.hasNext();) {
            ACSRelation link = (ACSRelation) i.next();
            ACSEntity other = find(identities, parents ? link.getParentId() : link.getChildId());
            if (other != null && (type == null || type.equals(other.getType()))) result.add(link.getValueObject());
        }
        return result;
    }

    /**
     * Links whose child is the id lead to its parents, so a parent lookup uses the Child finder
     * and a child lookup the Parent finder. Finder failures are rethrown as EJBException.
     */
    private static Collection enabledLinks(boolean identities, String id, boolean parents, Date asAt) {
        try {
            if (identities) {
                return parents ? identityMembers().findByIdentityIdChild(id, AcsState.STATE_ENABLED, asAt)
                               : identityMembers().findByIdentityIdParent(id, AcsState.STATE_ENABLED, asAt);
            }
            ResourceMemberLocalHome links = AcsContext.getInstance().getResourceMemberLocalHome();
            return parents ? links.findByResourceIdChild(id, AcsState.STATE_ENABLED, asAt)
                           : links.findByResourceIdParent(id, AcsState.STATE_ENABLED, asAt);
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    /** The identities (or resources) up or down the enabled links, one level or (with depth) all, nearest first. */
    private Set related(boolean identities, String id, boolean parents, boolean depth, String type, Date asAt) {
        Set seen = new HashSet();
        Set result = new LinkedHashSet();
        seen.add(lowerCase(id));
        collect(identities, lowerCase(id), parents, depth, type, asAt, seen, result);
        return result;
    }

    /**
     * Each new id is marked seen before its lookup, so every entity is visited at most once even
     * with cycles or shared relatives. The walk is depth first: an entity's own line is collected
     * before its next sibling, e.g. A with children B and C, and B with child D, gives B, D, C. An
     * entity of another type is not added but its line is still followed; one whose lookup fails
     * is neither added nor followed.
     */
    private void collect(boolean identities, String id, boolean parents, boolean depth, String type, Date asAt, Set seen, Set result) {
        for (Iterator i = enabledLinks(identities, id, parents, asAt).iterator(); i.hasNext();) {
            ACSRelation link = (ACSRelation) i.next();
            String otherId = parents ? link.getParentId() : link.getChildId();
            if (!seen.add(otherId)) continue;
            ACSEntity other = find(identities, otherId);
            if (other == null) continue;
            if (type == null || type.equals(other.getType())) result.add(other);
            if (depth) collect(identities, otherId, parents, depth, type, asAt, seen, result);
        }
    }

    /**
     * A missing entity gives null instead of an exception, and callers skip it.
     */
    private static ACSEntity find(boolean identities, String id) {
        try {
            return identities ? (ACSEntity) AcsContext.getInstance().getIdentityLocalHome().findByPrimaryKey(id)
                              : (ACSEntity) AcsContext.getInstance().getResourceLocalHome().findByPrimaryKey(id);
        } catch (FinderException e) {
            return null;
        }
    }

    /**
     * Keeps the order of the given set; each value object is built with full set to false.
     */
    private static Set values(Set entities) {
        Set values = new LinkedHashSet();
        for (Iterator i = entities.iterator(); i.hasNext();) values.add(((ACSEntity) i.next()).getValueObject(false));
        return values;
    }

    private static Set ids(Set entities) {
        Set ids = new LinkedHashSet();
        for (Iterator i = entities.iterator(); i.hasNext();) ids.add(((ACSEntity) i.next()).getId());
        return ids;
    }
}
