package com.lanbevio.acs.core.ejb;

import com.lanbevio.acs.core.AcsState;
import com.lanbevio.acs.core.interfaces.IdentityLocal;
import com.lanbevio.acs.core.interfaces.IdentityMemberLocal;
import com.lanbevio.acs.core.interfaces.IdentityMemberLocalHome;
import com.lanbevio.acs.core.interfaces.ResourceLocal;
import com.lanbevio.acs.core.interfaces.ResourceMemberLocalHome;
import com.lanbevio.acs.core.values.ACSRelation;
import com.lanbevio.acs.util.AcsContext;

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
        identityMembers().find(lowerCase(childId), lowerCase(parentId), type, asAt).remove();
    }

    public void detachIdentityChild(String identityId, String childId, Date asAt) throws FinderException, RemoveException {
        identityMembers().find(lowerCase(childId), lowerCase(identityId), null, asAt).remove();
    }

    public IdentityMemberLocal getIdentityMember(String childId, String parentId, String type, Date asAt) throws FinderException {
        return identityMembers().find(lowerCase(childId), lowerCase(parentId), type, asAt);
    }

    public Set getChildIdentities(String identityId, boolean depth, String type, Date asAt) {
        return identityValues(relatedIdentities(identityId, false, depth, type, asAt));
    }

    public Set getChildIdentityIds(String identityId, boolean depth, String type, Date asAt) {
        return identityIds(relatedIdentities(identityId, false, depth, type, asAt));
    }

    public Collection getChildIdentityMembers(String identityId, String type, Date asAt) throws FinderException {
        return identityLinks(identityId, false, type, asAt);
    }

    public Set getParentIdentities(String identityId, boolean depth, String type, Date asAt) {
        return identityValues(relatedIdentities(identityId, true, depth, type, asAt));
    }

    public Set getParentIdentityIds(String identityId, boolean depth, String type, Date asAt) {
        return identityIds(relatedIdentities(identityId, true, depth, type, asAt));
    }

    public Collection getParentIdentityMembers(String identityId, String type, Date asAt) throws FinderException {
        return identityLinks(identityId, true, type, asAt);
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

    /** The values of the links of the identity to its parents or children. */
    private Collection identityLinks(String identityId, boolean parents, String type, Date asAt) throws FinderException {
        Collection result = new ArrayList();
        for (Iterator i = enabledLinks(lowerCase(identityId), parents, asAt).iterator(); i.hasNext();) {
            ACSRelation link = (ACSRelation) i.next();
            IdentityLocal other = findIdentity(parents ? link.getParentId() : link.getChildId());
            if (other != null && (type == null || type.equals(other.getType()))) result.add(link.getValueObject());
        }
        return result;
    }

    private Collection enabledLinks(String identityId, boolean parents, Date asAt) {
        try {
            return parents ? identityMembers().findByIdentityIdChild(identityId, AcsState.STATE_ENABLED, asAt)
                           : identityMembers().findByIdentityIdParent(identityId, AcsState.STATE_ENABLED, asAt);
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    /** The identities up or down the enabled links, one level or (with depth) all. */
    private Set relatedIdentities(String identityId, boolean parents, boolean depth, String type, Date asAt) {
        Set seen = new LinkedHashSet();
        Set result = new LinkedHashSet();
        seen.add(lowerCase(identityId));
        collect(lowerCase(identityId), parents, depth, type, asAt, seen, result);
        return result;
    }

    private void collect(String identityId, boolean parents, boolean depth, String type, Date asAt, Set seen, Set result) {
        for (Iterator i = enabledLinks(identityId, parents, asAt).iterator(); i.hasNext();) {
            ACSRelation link = (ACSRelation) i.next();
            String otherId = parents ? link.getParentId() : link.getChildId();
            if (!seen.add(otherId)) continue;
            IdentityLocal other = findIdentity(otherId);
            if (other == null) continue;
            if (type == null || type.equals(other.getType())) result.add(other);
            if (depth) collect(otherId, parents, depth, type, asAt, seen, result);
        }
    }

    private static IdentityLocal findIdentity(String identityId) {
        try {
            return AcsContext.getInstance().getIdentityLocalHome().findByPrimaryKey(identityId);
        } catch (FinderException e) {
            return null;
        }
    }

    private static Set identityValues(Set identities) {
        Set values = new LinkedHashSet();
        for (Iterator i = identities.iterator(); i.hasNext();) values.add(((IdentityLocal) i.next()).getValueObject(false));
        return values;
    }

    private static Set identityIds(Set identities) {
        Set ids = new LinkedHashSet();
        for (Iterator i = identities.iterator(); i.hasNext();) ids.add(((IdentityLocal) i.next()).getId());
        return ids;
    }

    private static String lowerCase(String id) {
        return (id == null) ? null : id.toLowerCase();
    }

    // ================ Resources ================

    public Set getChildResourceIds(String inResourceId, boolean depth, String type, Date asAt) {
        return resourceIds(relatedResources(inResourceId, false, depth, type, asAt));
    }

    public Collection getChildResourceMembers(String inResourceId, String type, Date asAt) throws FinderException {
        return resourceLinks(inResourceId, false, type, asAt);
    }

    public Set getChildResources(String inResourceId, boolean depth, String type, Date asAt) {
        return resourceValues(relatedResources(inResourceId, false, depth, type, asAt));
    }

    public Set getParentResourceIds(String inResourceId, boolean depth, String type, Date asAt) {
        return resourceIds(relatedResources(inResourceId, true, depth, type, asAt));
    }

    public Collection getParentResourceMembers(String inResourceId, String type, Date asAt) throws FinderException {
        return resourceLinks(inResourceId, true, type, asAt);
    }

    public Set getParentResources(String inResourceId, boolean depth, String type, Date asAt) {
        return resourceValues(relatedResources(inResourceId, true, depth, type, asAt));
    }

    /** The values of the links of the resource to its parents or children. */
    private Collection resourceLinks(String resourceId, boolean parents, String type, Date asAt) {
        Collection result = new ArrayList();
        for (Iterator i = enabledResourceLinks(lowerCase(resourceId), parents, asAt).iterator(); i.hasNext();) {
            ACSRelation link = (ACSRelation) i.next();
            ResourceLocal other = findResource(parents ? link.getParentId() : link.getChildId());
            if (other != null && (type == null || type.equals(other.getType()))) result.add(link.getValueObject());
        }
        return result;
    }

    private Collection enabledResourceLinks(String resourceId, boolean parents, Date asAt) {
        ResourceMemberLocalHome links = AcsContext.getInstance().getResourceMemberLocalHome();
        try {
            return parents ? links.findByResourceIdChild(resourceId, AcsState.STATE_ENABLED, asAt)
                           : links.findByResourceIdParent(resourceId, AcsState.STATE_ENABLED, asAt);
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    /** The resources up or down the enabled links, one level or (with depth) all, nearest first. */
    private Set relatedResources(String resourceId, boolean parents, boolean depth, String type, Date asAt) {
        Set seen = new HashSet();
        Set result = new LinkedHashSet();
        seen.add(lowerCase(resourceId));
        collectResources(lowerCase(resourceId), parents, depth, type, asAt, seen, result);
        return result;
    }

    private void collectResources(String resourceId, boolean parents, boolean depth, String type, Date asAt, Set seen, Set result) {
        for (Iterator i = enabledResourceLinks(resourceId, parents, asAt).iterator(); i.hasNext();) {
            ACSRelation link = (ACSRelation) i.next();
            String otherId = parents ? link.getParentId() : link.getChildId();
            if (!seen.add(otherId)) continue;
            ResourceLocal other = findResource(otherId);
            if (other == null) continue;
            if (type == null || type.equals(other.getType())) result.add(other);
            if (depth) collectResources(otherId, parents, depth, type, asAt, seen, result);
        }
    }

    private static ResourceLocal findResource(String resourceId) {
        try {
            return AcsContext.getInstance().getResourceLocalHome().findByPrimaryKey(resourceId);
        } catch (FinderException e) {
            return null;
        }
    }

    private static Set resourceValues(Set resources) {
        Set values = new LinkedHashSet();
        for (Iterator i = resources.iterator(); i.hasNext();) values.add(((ResourceLocal) i.next()).getValueObject(false));
        return values;
    }

    private static Set resourceIds(Set resources) {
        Set ids = new LinkedHashSet();
        for (Iterator i = resources.iterator(); i.hasNext();) ids.add(((ResourceLocal) i.next()).getId());
        return ids;
    }
}
