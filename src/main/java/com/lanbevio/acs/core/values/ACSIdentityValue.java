package com.lanbevio.acs.core.values;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Basic implementation of a business value object that contains identity
 * information.
 *
 */

@SuppressWarnings("unchecked")
public class ACSIdentityValue extends ACSHierarchicalValue implements
        ACSIdentity {

    private String name;
    /**
     * Never null: it starts empty and setLogins always installs a new set. getLogins hands out
     * this set itself, not a copy.
     */
    private Set<ACSLoginValue> logins = new HashSet<ACSLoginValue>();
    private static final Logger LOG = Logger.getLogger(ACSIdentityValue.class);

    public ACSIdentityValue() {

    }

    /**
     * Create a new identity value with an id, type, name and state.
     *
     * @param originalId
     *            the originalId of the object
     * @param type
     *            the type of the object
     * @param name
     *            the name of the object
     * @param state
     *            the state of the object
     */
    public ACSIdentityValue(String originalId, String type, String name,
            String state) {
        setId(originalId);
        setType(type);
        setName(name);
        setState(state);
    }

    /**
     * Create a new identity value with a type, name and state but no id.
     *
     * @param type
     *            the type of the object
     * @param name
     *            the name of the object
     * @param state
     *            the state of the object
     */
    public ACSIdentityValue(String type, String name, String state) {
        this(null, type, name, state);
    }

    /**
     * Create a new enabled identity with a type and name. Please note that
     * the id is NOT SET by this constructor.
     *
     * @param type
     *            the type of the object
     * @param name
     *            the name of the object
     */
    public ACSIdentityValue(String type, String name) {
        // The state defaults to "ENABLED". The id stays null.
        this(type, name, "ENABLED");
    }

    /**
     * Construct an identity copied from another one. The logins are only
     * copied when includeRelatedData is set.
     *
     * @param copyFrom
     *            The object to create this identity from.
     */
    public ACSIdentityValue(ACSIdentity copyFrom, boolean includeRelatedData) {
        super(copyFrom, includeRelatedData);
        setName(copyFrom.getName());
        if (includeRelatedData) {
            // setLogins tags each copied login with getId() as it stands at this point, so the id
            // must already be in place.
            setLogins(copyFrom.getLogins());
        }
    }

    /**
     * Shorthand constructor that copies from an ACS identity (account)
     */
    public ACSIdentityValue(ACSIdentity copyFrom) {
        this(copyFrom, false);
    }

    /**
     * Returns the logins that are associated with this identity.
     */
    public Set<ACSLoginValue> getLogins() {
        // This is the live set. changeLoginState and updateExternalId change its elements in
        // place, and callers see those changes.
        return logins;
    }

    /**
     * Returns the name of this identity.
     */
    public String getName() {
        return name;
    }

    /**
     * sets the list of logins.
     *
     * @param logins
     *            list of ACSLogin objects. convert to ACSLoginValue objects.
     */

    public void setLogins(Set logins) {
        // logins must not be null, and every element must be an ACSLogin. Each is replaced by its
        // getValueObject(false) and tagged with this identity's current id. A later id change does
        // not retag them. Elements that are equal collapse into one.
        Set loginSet = new HashSet();
        ACSEntity value = null;
        Iterator loginIterator = logins.iterator();
        ACSLogin login = null;
        while (loginIterator.hasNext()) {
            login = (ACSLogin) loginIterator.next();
            value = login.getValueObject(false);
            ((ACSLogin) value).setACSIdentity(getId()); // updating
            // identity id
            // since login is
            // part of
            // identity.
            loginSet.add(value);
        }
        this.logins = loginSet;
    }

    /**
     * Sets the name of this identity.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String toString() {
        return "Identity {id = " + getId() + ", Name = " + getName()
                + ", Type = " + getType() + ", State = " + getState()
                + ", Properties = " + getPropertiesAsString()
                + ", Hierarchy = " + getHierarchyAsString() + ", Logins = "
                + getLoginsAsString() + "}";
    }

    public Set<ACSLogin> filterLoginsByState(String filterState) {
        Set<ACSLogin> filteredLogins = new HashSet<ACSLogin>();
        // filterState must not be null. The match is exact and case-sensitive. The returned set is
        // new, but its logins are shared with this identity.
        Iterator iterator = getLogins().iterator();
        ACSLoginValue login = null;
        while (iterator.hasNext()) {
            login = (ACSLoginValue) iterator.next();
            if (filterState.equals(login.getState())) {
                filteredLogins.add(login);
            }
        }
        return filteredLogins;
    }

    public String getLoginsAsString() {
        Iterator<ACSLoginValue> loginIterator = null;
        ACSLogin login = null;

        StringBuilder sb = new StringBuilder("[");
        if (logins.size() > 0) {
            loginIterator = logins.iterator();
            while (loginIterator.hasNext()) {
                login = loginIterator.next();
                sb.append(login).append(",");
            }
        }
        sb.append("]");
        // Drops the trailing comma, e.g. "[a,b,]" becomes "[a,b]". An empty set gives "[]".
        return sb.toString().replace(",]", "]");
    }

    /**
     * See base class definition. If noLoginFilter is set, all logins are
     * returned as part of the map; otherwise only the enabled ones.
     */
    public Map getAsMap(boolean includeHierarchy, boolean noLoginFilter) {
        // With noLoginFilter set, every login is included whatever its state. Otherwise only
        // "ENABLED" logins are included. Logins are keyed by id, so a later login with the same id
        // overwrites an earlier one.
        if (noLoginFilter) {
            Map resultMap = super.getAsMap(includeHierarchy);
            resultMap.put("name", getName());
            Map<String, Map<String, String>> returnLoginMap = new HashMap<String, Map<String, String>>();
            Iterator iterator = getLogins().iterator();
            ACSLogin login = null;
            while (iterator.hasNext()) {
                login = (ACSLoginValue) iterator.next();
                returnLoginMap.put(login.getId(), login.getAsMap(true));
            }
            resultMap.put("logins", returnLoginMap);
            return resultMap;
        } else {
            return getAsMap(includeHierarchy);
        }
    }

    /**
     * See base class definition.
     */
    public Map getAsMap(boolean includeHierarchy) {
        Map resultMap = super.getAsMap(includeHierarchy);
        resultMap.put("name", getName());
        resultMap.put("logins", getLoginAsMap());
        return resultMap;
    }

    /**
     * Only logins in the exact state "ENABLED" are included, keyed by login id.
     */
    private Map<String, Map<String, String>> getLoginAsMap() {
        Map<String, Map<String, String>> returnLoginMap = new HashMap<String, Map<String, String>>();
        ACSLogin login = null;
        for (Iterator<ACSLogin> loginIterator = filterLoginsByState("ENABLED")
                .iterator(); loginIterator.hasNext();) {
            login = loginIterator.next();
            returnLoginMap.put(login.getId(), login.getAsMap(true));
        }
        return returnLoginMap;
    }

    /**
     * Change the state of a login associated with this identity.
     *
     * @param loginId
     *            the identity of the login to change the state of.
     * @param newState
     *            the new state value that will be assigned to the specified
     *            login.
     */
    public boolean changeLoginState(String loginId, String newState) {
        boolean returnValue = false;
        // A null id can match nothing, so the scan is skipped.
        if (loginId == null) {
            return false;
        }

        Iterator<ACSLoginValue> iterator = getLogins().iterator();
        ACSLogin login;
        while (iterator.hasNext()) {
            login = iterator.next();
            // Only the first login with this id is changed; the loop stops there.
            if (loginId.equals(login.getId())) {
                login.setState(newState);
                returnValue = true;
                break;
            }
        }

        return returnValue;
    }

    @Override
    public void updateExternalId(String oldExternalId, String newExternalId) {
        ACSLogin login = null;

        for (Iterator<ACSLoginValue> loginIterator = getLogins().iterator(); loginIterator
                .hasNext();) {
            login = loginIterator.next();
            // oldExternalId must not be null. Matching logins that are not enabled are skipped and
            // the search goes on. Only the first enabled match is changed. A null new id marks it
            // "DEAD", which isMarkedForDelete reports.
            if (oldExternalId.equals(login.getExternalId())) {
                if (login.isEnabled()) {
                    if (newExternalId == null) {
                        login.setState("DEAD");
                    } else {
                        login.setExternalId(newExternalId);
                    }
                    break;
                }
            }
        }

    }
}
