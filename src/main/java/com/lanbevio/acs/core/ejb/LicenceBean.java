/*
 * Stores licences in ACS_LICENCE through the inherited row handling; each row names an identity, a
 * resource and optionally a parent licence. Creation parses the dates and generates a lower-cased
 * id. The finders filter by identity, or by up to fifteen identity and fifteen resource ids, and
 * then by type, state and a match date. The hierarchy lives only in the PARENT_LICENCE_ID column:
 * parent and child links are built on the fly as enabled relation values, linking or unlinking
 * sets or clears that column on the child, and removing a licence first detaches its children.
 */
package com.lanbevio.acs.core.ejb;

import com.lanbevio.acs.core.AcsState;
import com.lanbevio.acs.core.interfaces.IdentityLocal;
import com.lanbevio.acs.core.interfaces.LicenceLocal;
import com.lanbevio.acs.core.interfaces.LicenceLocalHome;
import com.lanbevio.acs.core.interfaces.ResourceLocal;
import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.core.values.ACSEntity;
import com.lanbevio.acs.core.values.ACSLicence;
import com.lanbevio.acs.core.values.ACSLicenceValue;
import com.lanbevio.acs.core.values.ACSRelation;
import com.lanbevio.acs.core.values.ACSRelationValue;
import com.lanbevio.acs.exception.IllegalRelationshipException;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.util.AcsContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * Licence entity bean (LicenceLocal): grants one identity access to one resource, with a type, a
 * state and a validity period. A licence has at most one parent licence, its PARENT_LICENCE_ID;
 * its children are the licences whose PARENT_LICENCE_ID is its id. The links are plain
 * ACSRelationValue objects, and removing one clears the child's PARENT_LICENCE_ID.
 */
public class LicenceBean extends AcsHierarchicalBean {
    /**
     * Value-object field names mapped to their columns, returned by fields().
     */
    private static final Map<String, String> FIELDS = new HashMap<String, String>();

    static {
        FIELDS.put("type", "TYPE");
        FIELDS.put("validFrom", "VALID_FROM");
        FIELDS.put("validTo", "VALID_TO");
    }

    protected String table() { return "ACS_LICENCE"; }
    protected String entity() { return AcsQuery.LICENCE; }
    protected Map<String, String> fields() { return FIELDS; }

    protected Object findLocal(String key) throws FinderException {
        return home().findByPrimaryKey(key);
    }

    private LicenceLocalHome home() {
        return (LicenceLocalHome) entityContext.getEJBLocalHome();
    }

    /*================ Create ================*/
    /** Dates are yyyy-MM-dd strings (or null); a bad one is a CreateException with the reason. */
    public String ejbCreate(String type, String validFrom, String validTo) throws CreateException {
        Date from;
        Date to;
        try {
            // Both dates are parsed before an id is generated, so a bad date never uses up an id.
            from = parseDate(validFrom);
            to = parseDate(validTo);
        } catch (InvalidDataException e) {
            throw new CreateException(e.getMessage());
        }
        String newId = AcsContext.getInstance().generateLicenceId(AcsQuery.getEntityIdentifier(AcsQuery.LICENCE));
        // Identity and resource are not part of the create; they are set later through their
        // setters.
        return insert(newId.toLowerCase(), "TYPE", type, "VALID_FROM", from, "VALID_TO", to);
    }

    public void ejbPostCreate(String type, String validFrom, String validTo) {
    }

    /*================ Finders ================*/
    public String ejbFindByLicenceId(String licenceId, String state) throws FinderException {
        // A null state adds no condition, so any state matches.
        return findOne(new Where().add("ID = ?", licenceId).eq("STATE", state));
    }

    public Collection ejbFindByIdentityId(String identityId, String state) {
        return find(new Where().eq("IDENTITY_ID", identityId).eq("STATE", state));
    }

    public Collection ejbFindByIdentityId(String identityId, String state, Date matchDate) {
        // The same query as above, further limited by the match date.
        return find(new Where().eq("IDENTITY_ID", identityId).eq("STATE", state).at(matchDate));
    }

    public Collection ejbFindByIdentityIdsResourceIds(String i1, String i2, String i3, String i4, String i5,
            String i6, String i7, String i8, String i9, String i10, String i11, String i12, String i13, String i14,
            String i15, String r1, String r2, String r3, String r4, String r5, String r6, String r7, String r8,
            String r9, String r10, String r11, String r12, String r13, String r14, String r15, String state) {
        // The fifteen identity slots and fifteen resource slots become two IN lists, and the
        // state, if given, narrows the result further.
        return find(ids(new String[] { i1, i2, i3, i4, i5, i6, i7, i8, i9, i10, i11, i12, i13, i14, i15 },
                new String[] { r1, r2, r3, r4, r5, r6, r7, r8, r9, r10, r11, r12, r13, r14, r15 }).eq("STATE", state));
    }

    public Collection ejbFindByIdentityIdsResourceIds(String i1, String i2, String i3, String i4, String i5,
            String i6, String i7, String i8, String i9, String i10, String i11, String i12, String i13, String i14,
            String i15, String r1, String r2, String r3, String r4, String r5, String r6, String r7, String r8,
            String r9, String r10, String r11, String r12, String r13, String r14, String r15, String state,
            Date matchDate) {
        return find(ids(new String[] { i1, i2, i3, i4, i5, i6, i7, i8, i9, i10, i11, i12, i13, i14, i15 },
                new String[] { r1, r2, r3, r4, r5, r6, r7, r8, r9, r10, r11, r12, r13, r14, r15 })
                .eq("STATE", state).at(matchDate));
    }

    public Collection ejbFindByIdentityIdsResourceIdsType(String i1, String i2, String i3, String i4, String i5,
            String i6, String i7, String i8, String i9, String i10, String i11, String i12, String i13, String i14,
            String i15, String r1, String r2, String r3, String r4, String r5, String r6, String r7, String r8,
            String r9, String r10, String r11, String r12, String r13, String r14, String r15, String type,
            String state) {
        return find(ids(new String[] { i1, i2, i3, i4, i5, i6, i7, i8, i9, i10, i11, i12, i13, i14, i15 },
                new String[] { r1, r2, r3, r4, r5, r6, r7, r8, r9, r10, r11, r12, r13, r14, r15 })
                .eq("TYPE", type).eq("STATE", state));
    }

    public Collection ejbFindByIdentityIdsResourceIdsType(String i1, String i2, String i3, String i4, String i5,
            String i6, String i7, String i8, String i9, String i10, String i11, String i12, String i13, String i14,
            String i15, String r1, String r2, String r3, String r4, String r5, String r6, String r7, String r8,
            String r9, String r10, String r11, String r12, String r13, String r14, String r15, String type,
            String state, Date matchDate) {
        return find(ids(new String[] { i1, i2, i3, i4, i5, i6, i7, i8, i9, i10, i11, i12, i13, i14, i15 },
                new String[] { r1, r2, r3, r4, r5, r6, r7, r8, r9, r10, r11, r12, r13, r14, r15 })
                .eq("TYPE", type).eq("STATE", state).at(matchDate));
    }

    /** Licences of one of the identities for one of the resources; null ids match nothing. */
    private static Where ids(String[] identityIds, String[] resourceIds) {
        // The casts make each array the whole varargs list rather than a single element.
        return new Where().in("IDENTITY_ID", (Object[]) identityIds).in("RESOURCE_ID", (Object[]) resourceIds);
    }

    /*================ Identity, resource and parent licence ================*/
    public String getIdentityId() { return getString("IDENTITY_ID"); }
    /**
     * Ids are lower-cased on the way in, like the stored ids; null clears the column.
     */
    public void setIdentityId(String value) { set("IDENTITY_ID", lowerCase(value)); }
    public String getResourceId() { return getString("RESOURCE_ID"); }
    public void setResourceId(String value) { set("RESOURCE_ID", lowerCase(value)); }
    public String getParentLicenceId() { return getString("PARENT_LICENCE_ID"); }
    public void setParentLicenceId(String value) { set("PARENT_LICENCE_ID", lowerCase(value)); }

    public IdentityLocal getIdentity() {
        try {
            // A missing identity gives null, the same as having no identity id.
            return (getIdentityId() == null) ? null : AcsContext.getInstance().getIdentityLocalHome().findByPrimaryKey(getIdentityId());
        } catch (FinderException e) {
            return null;
        }
    }

    public void setIdentity(IdentityLocal identity) {
        setIdentityId((identity == null) ? null : identity.getId());
    }

    public ResourceLocal getResource() {
        try {
            return (getResourceId() == null) ? null : AcsContext.getInstance().getResourceLocalHome().findByPrimaryKey(getResourceId());
        } catch (FinderException e) {
            return null;
        }
    }

    public void setResource(ResourceLocal resource) {
        setResourceId((resource == null) ? null : resource.getId());
    }

    public LicenceLocal getParentLicence() {
        try {
            return (getParentLicenceId() == null) ? null : home().findByPrimaryKey(getParentLicenceId());
        } catch (FinderException e) {
            return null;
        }
    }

    public void setParentLicence(LicenceLocal parent) {
        setParentLicenceId((parent == null) ? null : parent.getId());
    }

    /*================ Hierarchy: PARENT_LICENCE_ID ================*/
    protected Collection parentLinks() {
        String parent = getParentLicenceId();
        // At most one parent link, built from the column; no member row stands behind it.
        return (parent == null) ? Collections.EMPTY_LIST : Collections.singletonList(relation(id, parent));
    }

    protected Collection childLinks() {
        List links = new ArrayList();
        // Children are found by their column and ordered by id, so the links come back in a stable
        // order.
        for (String child : select("SELECT ID FROM ACS_LICENCE WHERE PARENT_LICENCE_ID = ? ORDER BY ID", id)) {
            links.add(relation(child, id));
        }
        return links;
    }

    private static ACSRelation relation(String childId, String parentId) {
        ACSRelationValue relation = new ACSRelationValue(childId, parentId);
        // Synthesized links are always enabled, since only existing column values produce them.
        relation.setState(AcsState.STATE_ENABLED);
        return relation;
    }

    /** Sets the child's PARENT_LICENCE_ID (a licence has one parent, so an earlier one goes). */
    protected ACSRelation link(String childId, String parentId, String type) throws CreateException {
        // The type is ignored because the column holds only the parent id.
        setParentOf(childId, parentId);
        return relation(childId, parentId);
    }

    private void setParentOf(String childId, String parentId) throws CreateException {
        if (childId == null) throw new CreateException("A licence link needs a child");
        // When the child is this licence, its own column is set directly, which keeps this bean's
        // cached row current; any other child is found by its lower-cased id and updated through
        // its own bean.
        if (childId.equalsIgnoreCase(id)) {
            setParentLicenceId(parentId);
            return;
        }
        try {
            home().findByPrimaryKey(childId.toLowerCase()).setParentLicenceId(parentId);
        } catch (FinderException e) {
            // A missing child licence is reported as a CreateException, which is what callers of
            // link expect.
            throw new CreateException("No licence " + childId + ": " + e.getMessage());
        }
    }

    /** The parent is the last given link that is not DEAD; none clears it. */
    public void setParents(Set parents) {
        String parent = null;
        for (Iterator i = parents.iterator(); i.hasNext();) {
            ACSRelation r = (ACSRelation) i.next();
            // DEAD links are skipped, and with several live ones the winner depends on the set's
            // iteration order; an empty set or only DEAD links clears the parent.
            if (!AcsState.STATE_DEAD.equals(r.getState())) parent = r.getParentId();
        }
        setParentLicenceId(parent);
    }

    /** The children become the given links that are not DEAD; other children lose this parent. */
    public void setChildren(Set children) {
        Set<String> kept = new HashSet<String>();
        try {
            for (Iterator i = children.iterator(); i.hasNext();) {
                ACSRelation r = (ACSRelation) i.next();
                if (AcsState.STATE_DEAD.equals(r.getState())) continue;
                // Lower-cased to match the stored ids that childLinks returns.
                kept.add(r.getChildId().toLowerCase());
                setParentOf(r.getChildId(), id);
            }
            // The current children are read after the new ones are attached, so those are in kept
            // and stay. For example, with children a and b and the given set {b, c DEAD, d}, kept
            // is {b, d}, b and d get this parent, and then a loses it, as c would if it had been a
            // child.
            for (Iterator i = childLinks().iterator(); i.hasNext();) {
                String child = ((ACSRelation) i.next()).getChildId();
                if (!kept.contains(child)) setParentOf(child, null);
            }
        } catch (CreateException e) {
            // This method declares no checked exception, so a missing child becomes an
            // EJBException.
            throw new EJBException(e);
        }
    }

    public boolean removeParent(String parentId) {
        // Compared ignoring case; false when the id is null or is not this licence's parent.
        if (parentId == null || !parentId.equalsIgnoreCase(getParentLicenceId())) return false;
        setParentLicenceId(null);
        return true;
    }

    public boolean[] removeParents(String[] parentIds) {
        boolean[] done = new boolean[parentIds.length];
        // Each result sits at the same index as its id.
        for (int i = 0; i < parentIds.length; i++) done[i] = removeParent(parentIds[i]);
        return done;
    }

    public boolean removeChild(String childId) {
        // Only a current child can be removed, and a missing child licence gives false.
        if (childId == null || !getChildrenMap().containsKey(childId.toLowerCase())) return false;
        try {
            setParentOf(childId, null);
        } catch (CreateException e) {
            return false;
        }
        return true;
    }

    public boolean[] removeChildren(String[] childIds) {
        boolean[] done = new boolean[childIds.length];
        for (int i = 0; i < childIds.length; i++) done[i] = removeChild(childIds[i]);
        return done;
    }

    /** The children lose their parent; the licence and its properties go. */
    public void ejbRemove() {
        // Children are detached before the row goes, and this licence's properties are deleted
        // too; this replaces the inherited removal entirely.
        execute("UPDATE ACS_LICENCE SET PARENT_LICENCE_ID = NULL WHERE PARENT_LICENCE_ID = ?", id);
        execute("DELETE FROM ACS_PROPERTY WHERE ENTITY = ? AND OWNER_ID = ?", entity(), id);
        execute("DELETE FROM ACS_LICENCE WHERE ID = ?", id);
    }

    /*================ Values ================*/
    /** The full value holds the parent and children links. */
    public ACSEntity getValueObject(boolean full) {
        // Built without links; when full, the parent id from the column and the ids from the child
        // query are added.
        ACSLicenceValue value = new ACSLicenceValue((ACSLicence) entityContext.getEJBLocalObject(), false);
        if (full) {
            try {
                if (getParentLicenceId() != null) value.addParent(getParentLicenceId());
                for (Iterator i = childLinks().iterator(); i.hasNext();) value.addChild(((ACSRelation) i.next()).getChildId());
            } catch (IllegalRelationshipException e) {
                // A relation that the value object rejects becomes an EJBException.
                throw new EJBException(e);
            }
        }
        return value;
    }

    /** Identity, resource, state, audit fields, properties and, where the value holds them, links. */
    public void setValueObject(ACSLicence value) throws InvalidDataException {
        // Null ids keep the stored ones, and empty link sets leave the hierarchy unchanged instead
        // of clearing it.
        if (value.getIdentityId() != null) setIdentityId(value.getIdentityId());
        if (value.getResourceId() != null) setResourceId(value.getResourceId());
        copyCommon(value);
        if (!value.getParents().isEmpty()) setParents(value.getParents());
        if (!value.getChildren().isEmpty()) setChildren(value.getChildren());
    }
}
