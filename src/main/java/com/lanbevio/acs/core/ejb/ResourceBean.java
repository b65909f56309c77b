/*
 * Keeps resources as rows of ACS_RESOURCE and uses the inherited insert, find, findOne and select
 * helpers to write and query them. The create form taking an ACSResource inserts the id, type,
 * description and external id, then ejbPostCreate copies the rest of the value once the row
 * exists. Licences are found by their RESOURCE_ID column and reassigned through LicenceLocal,
 * while parent and child links are ResourceMember rows reached through its local home.
 */
package com.lanbevio.acs.core.ejb;

import com.lanbevio.acs.core.interfaces.LicenceLocal;
import com.lanbevio.acs.core.interfaces.ResourceLocalHome;
import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.core.values.ACSEntity;
import com.lanbevio.acs.core.values.ACSRelation;
import com.lanbevio.acs.core.values.ACSResource;
import com.lanbevio.acs.core.values.ACSResourceValue;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.util.AcsContext;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * Resource entity bean (ResourceLocal): a document, collection or bundle, with its external id,
 * description, licences, parents and children. Its id is given by the caller (lower-cased) or
 * generated as "re" and the next number of the "resource" sequence.
 */
public class ResourceBean extends AcsHierarchicalBean {
    private static final Map<String, String> FIELDS = new HashMap<String, String>();

    static {
        FIELDS.put("type", "TYPE");
        FIELDS.put("description", "DESCRIPTION");
        FIELDS.put("externalId", "EXTERNAL_ID");
    }

    protected String table() { return "ACS_RESOURCE"; }
    protected String entity() { return AcsQuery.RESOURCE; }
    protected Map<String, String> fields() { return FIELDS; }

    protected Object findLocal(String key) throws FinderException {
        return ((ResourceLocalHome) entityContext.getEJBLocalHome()).findByPrimaryKey(key);
    }

    /*================ Create ================*/
    public String ejbCreate(String resourceId, String type, String description, String externalId) throws CreateException {
        // Only a null id draws a number from the "resource" sequence; a given id is lower-cased
        // and used as is.
        String newId = (resourceId == null)
                ? AcsQuery.getEntityIdentifier(AcsQuery.RESOURCE) + AcsContext.getInstance().getAcsSequenceLocal().getId("resource")
                : resourceId.toLowerCase();
        // Columns are passed as alternating name and value arguments after the id.
        return insert(newId, "TYPE", type, "DESCRIPTION", description, "EXTERNAL_ID", externalId);
    }

    public void ejbPostCreate(String resourceId, String type, String description, String externalId) {
    }

    public String ejbCreate(ACSResource resource) throws CreateException {
        // The value's own id is passed on, so a value with a null id gets a generated one.
        return ejbCreate(resource.getId(), resource.getType(), resource.getDescription(), resource.getExternalId());
    }

    public void ejbPostCreate(ACSResource resource) throws CreateException {
        try {
            // Runs after the row and its id exist; an InvalidDataException keeps only its message.
            setValueObject(resource);
        } catch (InvalidDataException e) {
            throw new CreateException(e.getMessage());
        }
    }

    /*================ Finders ================*/
    public String ejbFindByResourceId(String resourceId, String state) throws FinderException {
        return findOne(new Where().add("ID = ?", resourceId).eq("STATE", state));
    }

    public Collection ejbFindChildren(String resourceId) {
        // Goes through ACS_RESOURCE_MEMBER rows whose parent is this id; neither state nor date is
        // filtered.
        return find(new Where().add("ID IN (SELECT CHILD_ID FROM ACS_RESOURCE_MEMBER WHERE PARENT_ID = ?)", resourceId));
    }

    public Collection ejbFindParents(String resourceId) {
        return find(new Where().add("ID IN (SELECT PARENT_ID FROM ACS_RESOURCE_MEMBER WHERE CHILD_ID = ?)", resourceId));
    }

    public Collection ejbFindByExternalId(String externalId, String state, Date matchDate) {
        // Passes a null type so that any type matches.
        return ejbFindByExternalIdAndType(externalId, null, state, matchDate);
    }

    public Collection ejbFindByExternalIdAndType(String externalId, String type, String state, Date matchDate) {
        return find(new Where().eq("EXTERNAL_ID", externalId).eq("TYPE", type).eq("STATE", state).at(matchDate));
    }

    /** A null name or value matches any. */
    public Collection ejbFindByProperty(String name, String value) {
        // The ENTITY condition limits the subquery to resource properties.
        Where props = new Where().add("ENTITY = ?", entity()).eq("NAME", name).eq("PROP_VALUE", value);
        return find(new Where().add("ID IN (SELECT OWNER_ID FROM ACS_PROPERTY" + props.sql() + ")", props.params()));
    }

    /*================ Fields ================*/
    public String getExternalId() { return getString("EXTERNAL_ID"); }
    public void setExternalId(String value) { set("EXTERNAL_ID", value); }
    public String getDescription() { return getString("DESCRIPTION"); }
    public void setDescription(String value) { set("DESCRIPTION", value); }

    /*================ Licences ================*/
    public Set getLicences() {
        Set result = new HashSet();
        try {
            // Rows come ordered by ID, but the HashSet does not keep that order.
            for (String licenceId : select("SELECT ID FROM ACS_LICENCE WHERE RESOURCE_ID = ? ORDER BY ID", id)) {
                result.add(AcsContext.getInstance().getLicenceLocalHome().findByPrimaryKey(licenceId));
            }
        } catch (FinderException e) {
            // Any licence id that cannot be found fails the whole call with an EJBException.
            throw new EJBException(e);
        }
        return result;
    }

    /** The given licences (LicenceLocal) now grant this resource. */
    public void setLicences(Set licences) {
        // Licences not in the set keep their current resource; every element must be a
        // LicenceLocal or the cast fails.
        for (Iterator i = licences.iterator(); i.hasNext();) {
            ((LicenceLocal) i.next()).setResourceId(id);
        }
    }

    /*================ Hierarchy ================*/
    protected Collection parentLinks() {
        try {
            // Links in which this resource is the child.
            return AcsContext.getInstance().getResourceMemberLocalHome().findByResourceIdChild(id);
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    protected Collection childLinks() {
        try {
            // Links in which this resource is the parent.
            return AcsContext.getInstance().getResourceMemberLocalHome().findByResourceIdParent(id);
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    protected ACSRelation link(String childId, String parentId, String type) throws CreateException {
        // Arguments go child first, then parent.
        return AcsContext.getInstance().getResourceMemberLocalHome().create(childId, parentId, type);
    }

    /*================ Values ================*/
    public ACSEntity getValueObject(boolean full) {
        // The full flag is passed straight to the value.
        return new ACSResourceValue((ACSResource) entityContext.getEJBLocalObject(), full);
    }

    /** External id, description, state, audit fields, properties and, where the value holds them, links. */
    public void setValueObject(ACSResource value) throws InvalidDataException {
        // Null fields in the value leave the stored ones unchanged.
        if (value.getExternalId() != null) setExternalId(value.getExternalId());
        if (value.getDescription() != null) setDescription(value.getDescription());
        copyCommon(value);
        // Links are copied after copyCommon, and an empty parent or child collection leaves the
        // existing links in place, so this method never clears them.
        if (!value.getParents().isEmpty()) setParents(value.getParents());
        if (!value.getChildren().isEmpty()) setChildren(value.getChildren());
    }
}
