/*
 * Stores identities in ACS_IDENTITY through the inherited row handling, and reaches their logins,
 * licences and membership links through other homes from AcsContext. Creation lower-cases the
 * given id or generates one. Finders build WHERE clauses over the identity table, with subqueries
 * into the login, property and member tables, and the hierarchy methods supply the parent and
 * child links that the inherited hierarchy code works with. Logins and licences point at an
 * identity by its id, so attaching one means setting that id on it, and removing an identity
 * removes its logins first.
 */
package com.lanbevio.acs.core.ejb;

import com.lanbevio.acs.core.AcsState;
import com.lanbevio.acs.core.interfaces.IdentityLocalHome;
import com.lanbevio.acs.core.interfaces.LoginLocal;
import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.core.values.ACSEntity;
import com.lanbevio.acs.core.values.ACSIdentity;
import com.lanbevio.acs.core.values.ACSIdentityValue;
import com.lanbevio.acs.core.values.ACSRelation;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.util.AcsContext;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Identity entity bean (IdentityLocal): a person, institution or group, with its logins,
 * licences, parents and children.
 */
public class IdentityBean extends AcsHierarchicalBean {
    /**
     * Value-object field names mapped to their columns, returned by fields().
     */
    private static final Map<String, String> FIELDS = new HashMap<String, String>();

    static {
        FIELDS.put("name", "NAME");
        FIELDS.put("type", "TYPE");
    }

    protected String table() { return "ACS_IDENTITY"; }
    protected String entity() { return AcsQuery.IDENTITY; }
    protected Map<String, String> fields() { return FIELDS; }

    protected Object findLocal(String key) throws FinderException {
        return ((IdentityLocalHome) entityContext.getEJBLocalHome()).findByPrimaryKey(key);
    }

    /*================ Create ================*/
    public String ejbCreate(String identId, String type, String name) throws CreateException {
        // The id is lower-cased like the other stored ids; the type and name go in with it through
        // the inherited insert.
        return insert(identId.toLowerCase(), "TYPE", type, "NAME", name);
    }

    public void ejbPostCreate(String identId, String type, String name) {
    }

    public String ejbCreate(String type, String name) throws CreateException {
        // A new id is generated for the identity entity, then the three-argument create runs.
        return ejbCreate(AcsContext.getInstance().generateIdentityId(AcsQuery.getEntityIdentifier(AcsQuery.IDENTITY)), type, name);
    }

    public void ejbPostCreate(String type, String name) {
    }

    public String ejbCreate(ACSIdentity identity) throws CreateException {
        // The value's own id is not used: a new one is generated, and the remaining fields are
        // copied in ejbPostCreate.
        return ejbCreate(identity.getType(), identity.getName());
    }

    public void ejbPostCreate(ACSIdentity identity) throws CreateException {
        try {
            // Runs after the row exists, because setValueObject writes each field through an
            // UPDATE and may create links; a data error aborts the create.
            setValueObject(identity);
        } catch (InvalidDataException e) {
            throw new CreateException(e.getMessage());
        }
    }

    /*================ Finders ================*/
    public String ejbFindByIdentityId(String identityId, String state) throws FinderException {
        return findOne(new Where().add("ID = ?", identityId).eq("STATE", state));
    }

    public Collection ejbFindByProperty(String name, String value) {
        // Matches identities that own a property with this entity, name and value.
        return find(new Where().add("ID IN (SELECT OWNER_ID FROM ACS_PROPERTY WHERE ENTITY = ? AND NAME = ? AND PROP_VALUE = ?)",
                entity(), name, value));
    }

    public Collection ejbFindChildren(String identityId) {
        // Children are the CHILD_IDs of member rows whose parent is this id; ejbFindParents below
        // is the mirror image.
        return find(new Where().add("ID IN (SELECT CHILD_ID FROM ACS_IDENTITY_MEMBER WHERE PARENT_ID = ?)", identityId));
    }

    public Collection ejbFindParents(String identityId) {
        return find(new Where().add("ID IN (SELECT PARENT_ID FROM ACS_IDENTITY_MEMBER WHERE CHILD_ID = ?)", identityId));
    }

    /** @return the identities of the type (null: any) whose logins' IPv4 ranges overlap the range */
    public Set ejbHomeSelectByIPRange(String type, int startOct1, int startOct2, int startOct3, int startOct4,
            int stopOct1, int stopOct2, int stopOct3, int stopOct4) throws FinderException {
        String low = "(((CAST(L.LOW1 AS BIGINT) * 256 + L.LOW2) * 256 + L.LOW3) * 256 + L.LOW4)";
        String high = "(((CAST(L.HIGH1 AS BIGINT) * 256 + L.HIGH2) * 256 + L.HIGH3) * 256 + L.HIGH4)";
        Set result = new HashSet();
        for (Object key : find(new Where().eq("TYPE", type).add("ID IN (SELECT L.IDENTITY_ID FROM ACS_LOGIN L WHERE L.LOW1 IS NOT NULL AND "
                + low + " <= ? AND " + high + " >= ?)", toLong(stopOct1, stopOct2, stopOct3, stopOct4), toLong(startOct1, startOct2, startOct3, startOct4)))) {
            // Each identity key becomes a local object, and the set drops duplicates.
            result.add(findLocal((String) key));
        }
        return result;
    }

    private static long toLong(int o1, int o2, int o3, int o4) {
        // Same weighting as the SQL, done in long for the same reason.
        return ((((long) o1 * 256 + o2) * 256 + o3) * 256 + o4);
    }

    /*================ Fields ================*/
    public String getName() { return getString("NAME"); }
    public void setName(String value) { set("NAME", value); }

    /*================ Logins and licences ================*/
    public Set getLogins() {
        try {
            // The identity id is the only criterion given; a failed find gives an empty set, not
            // an exception.
            return new HashSet(AcsContext.getInstance().getLoginLocalHome().findByUsernameAndProperty(null, null, null, null, id, null));
        } catch (FinderException e) {
            return Collections.EMPTY_SET;
        }
    }

    /** The given logins (LoginLocal) now belong to this identity. */
    public void setLogins(Set logins) {
        // Each element must be a LoginLocal; its identity id is rewritten to this one.
        for (Iterator i = logins.iterator(); i.hasNext();) {
            ((LoginLocal) i.next()).setACSIdentity(id);
        }
    }

    /** @return the maps of the identity's logins, by login id */
    public Map getLoginsAsMap() {
        Map map = new HashMap();
        for (Iterator i = getLogins().iterator(); i.hasNext();) {
            LoginLocal login = (LoginLocal) i.next();
            map.put(login.getId(), login.getAsMap());
        }
        return map;
    }

    public Set getLicences() {
        try {
            return new HashSet(AcsContext.getInstance().getLicenceLocalHome().findByIdentityId(id, null));
        } catch (FinderException e) {
            return Collections.EMPTY_SET;
        }
    }

    /** The given licences (LicenceLocal) now belong to this identity. */
    public void setLicences(Set licences) {
        for (Iterator i = licences.iterator(); i.hasNext();) {
            ((com.lanbevio.acs.core.interfaces.LicenceLocal) i.next()).setIdentityId(id);
        }
    }

    public Set filterLoginsByState(String state) {
        // Built from this identity's full value object, which does the filtering.
        return ((ACSIdentityValue) getValueObject(true)).filterLoginsByState(state);
    }

    public boolean changeLoginState(String loginId, String newState) {
        for (Iterator i = getLogins().iterator(); i.hasNext();) {
            LoginLocal login = (LoginLocal) i.next();
            // Only the first login with this id is changed; false means no login of this identity
            // has it.
            if (login.getId().equals(loginId)) {
                login.setState(newState);
                return true;
            }
        }
        return false;
    }

    /** The enabled login with the old external id takes the new one, or is marked DEAD for null. */
    public void updateExternalId(String externalId, String newExternalId) {
        for (Iterator i = getLogins().iterator(); i.hasNext();) {
            LoginLocal login = (LoginLocal) i.next();
            // Only enabled logins are considered, and the search stops at the first match.
            if (externalId.equals(login.getExternalId()) && login.isEnabled()) {
                if (newExternalId == null) login.setState(AcsState.STATE_DEAD);
                else login.setExternalId(newExternalId);
                return;
            }
        }
    }

    /** The identity's logins go with it. */
    public void ejbRemove() throws RemoveException {
        // Each login is removed through its own bean before the inherited removal runs.
        for (Iterator i = getLogins().iterator(); i.hasNext();) ((LoginLocal) i.next()).remove();
        super.ejbRemove();
    }

    /*================ Hierarchy ================*/
    protected Collection parentLinks() {
        try {
            // Links where this identity is the child; a failed find becomes an EJBException.
            return AcsContext.getInstance().getIdentityMemberLocalHome().findByIdentityIdChild(id);
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    protected Collection childLinks() {
        try {
            return AcsContext.getInstance().getIdentityMemberLocalHome().findByIdentityIdParent(id);
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    protected ACSRelation link(String childId, String parentId, String type) throws CreateException {
        // Creates a member row through its home; the member bean's insert lower-cases both ids.
        return AcsContext.getInstance().getIdentityMemberLocalHome().create(childId, parentId, type);
    }

    /*================ Values ================*/
    public Map getAsMap(boolean includeHierarchy, boolean noLoginFilter) {
        return ((ACSIdentityValue) getValueObject(true)).getAsMap(includeHierarchy, noLoginFilter);
    }

    public ACSEntity getValueObject(boolean full) {
        // Wraps this bean's own local object, so the value reads the fields through the component
        // interface.
        return new ACSIdentityValue((ACSIdentity) entityContext.getEJBLocalObject(), full);
    }

    /** Name, state, audit fields, properties and, where the value holds them, links. */
    public void setValueObject(ACSIdentity value) throws InvalidDataException {
        // A null name keeps the stored one, and empty link sets leave the links as they are
        // instead of clearing them.
        if (value.getName() != null) setName(value.getName());
        copyCommon(value);
        if (!value.getParents().isEmpty()) setParents(value.getParents());
        if (!value.getChildren().isEmpty()) setChildren(value.getChildren());
    }
}
