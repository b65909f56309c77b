package com.bridatro.acs.api.value;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An identity is a person, an institution or a group which holds logins and
 * to which resources are licensed.
 * 
 * <p/>An identity has a type, a name, a state and a set of name/value
 * properties.
 * 
 * @see com.bridatro.acs.api.value.AuthenticatedIdentity
 */
public class Identity implements Serializable
{
    /**
     * The unique identifier for this identity.
     */
    private String id = null;

    /**
     * The type of this identity.
     */
    private String type = null;

    /**
     * The name of this identity.
     */
    private String name = null;

    /**
     * The state of this identity.
     */
    private IdentityState state = null;

    /**
     * Properties applying to this identity. Always initialised, never null.
     */
    private Map<String, String> properties = new HashMap<String, String>();

    /**
     * Audit details when this identity was created/updated.
     */
    private AuditInfo audit = null;

    /**
     * Creates a new empty instance with all properties unset.
     */
    public Identity()
    {
    }

    /**
     * Creates a new instance with the unique id field set as specified.
     * 
     * @param id unique id for identity
     */
    public Identity(String id)
    {
        this();
        setId(id);
    }

    /**
     * Creates a new instance with the given id and a copy of the given audit
     * information.
     * 
     * @param id unique id for identity
     * @param audit (not null) audit information for identity
     */
    public Identity(String id, AuditInfo audit)
    {
        this(id);

        // The audit fields are rebuilt into a new AuditInfo, so this identity holds its own
        // instance. A null audit throws NullPointerException.
        this.audit = new AuditInfo(audit.createdOn,
                                   audit.createdBy,
                                   audit.updatedOn,
                                   audit.updatedBy);
    }

    /**
     * Creates a new instance holding a copy of every field of the argument
     * identity, audit information included.
     * 
     * @param identity (not null) identity to copy
     */
    public Identity(Identity identity)
    {
        this(identity.id);

        this.type = identity.type;
        this.name = identity.name;
        this.state = identity.state;
        // The entries are copied, so later property changes on either identity do not reach
        // the other.
        this.properties.putAll(identity.properties);

        // An identity without audit information gives a copy without it.
        if (identity.audit != null)
            this.audit = new AuditInfo(identity.audit.createdOn,
                                       identity.audit.createdBy,
                                       identity.audit.updatedOn,
                                       identity.audit.updatedBy);
    }

    /**
     * Determines whether the argument object is an identity with fields equal
     * to those of this identity. Audit information is not compared.
     * 
     * @param o the object to test
     * @return true if the argument is an identity and all its fields are equal
     *         to the respective fields in this instance
     */
    public boolean equals(Object o)
    {
        // Uses instanceof so that an AuthenticatedIdentity, which adds no state to compare and
        // does not override equals, equals the plain Identity it was built from. This keeps
        // equals symmetric and lets query results of both kinds be intersected and united.
        if (o instanceof Identity)
        {
            Identity other = (Identity) o;

            // Every field is compared, with no early exit. Audit is left out of the comparison.
            boolean equal = true;

            equal &= equals(id, other.id);
            equal &= equals(type, other.type);
            equal &= equals(name, other.name);
            equal &= equals(state, other.state);
            equal &= equals(properties, other.properties);

            return equal;
        }

        return false;
    }

    /**
     * Tests two objects for equality.
     * 
     * @param o1 object to check, maybe null
     * @param o2 object to check, maybe null
     * @return true if both null or both equal
     */
    private boolean equals(Object o1, Object o2)
    {
        return (o1==null && o2==null) || (o1!=null && o1.equals(o2));
    }

    /**
     * Returns a hashcode for this identity based on the state of its fields.
     * 
     * @return hash code
     */
    public int hashCode()
    {
        // Uses the same fields as equals, with audit excluded, so equal identities hash equally.
        int h = 31;

        h = (h * 17) + (id == null ? 0 : id.hashCode());
        h = (h * 17) + (type == null ? 0 : type.hashCode());
        h = (h * 17) + (name == null ? 0 : name.hashCode());
        h = (h * 17) + (state == null ? 0 : state.hashCode());
        // properties is never null, so no guard is needed.
        h = (h * 17) + properties.hashCode();

        return h;
    }

    /**
     * Returns a string representation of this identity. All field values are
     * included in the String returned.
     * 
     * @return string representation of this identity
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("Identity [");

        sb.append("id=").append(id);
        sb.append(", type=").append(type);
        sb.append(", name=").append(name);
        sb.append(", state=").append(state);
        sb.append(", properties=").append(properties);
        // Audit is printed although equals ignores it.
        sb.append(", audit=").append(audit);

        sb.append(']');

        return sb.toString();
    }

    /**
     * Set the unique identifier for this identity.
     * 
     * @param id unique identifier of this identity
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Returns the unique identifier of this identity.
     * 
     * @return id unique identifier for this identity
     */
    public String getId()
    {
        return id;
    }

    /**
     * Returns the audit information recorded for this identity.
     * 
     * @return audit (maybe null) audit information for this identity
     */
    public AuditInfo getAuditInfo()
    {
        return audit;
    }

    /**
     * Set the type of this identity.
     * 
     * @param type (maybe null, maybe empty) identity type
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Returns the type of this identity.
     * 
     * @return type (maybe null, maybe empty) identity type
     */
    public String getType()
    {
        return type;
    }

    /**
     * Set the name of this identity.
     * 
     * @param name (maybe null, maybe empty) identity name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Returns the name of this identity.
     * 
     * @return name (maybe null, maybe empty) identity name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Set the state of this identity.
     * 
     * @param state (maybe null) identity state
     */
    public void setState(IdentityState state)
    {
        this.state = state;
    }

    /**
     * Returns the state of this identity.
     * 
     * @return state (maybe null) identity state
     */
    public IdentityState getState()
    {
        return state;
    }

    /**
     * Sets identity properties. All existing properties are removed.
     * 
     * @param properties (not null) properties to set for this identity
     */
    public void setProperties(Map<String, String> properties)
    {
        // The map is cleared, then filled with copies of the argument's entries, so later changes
        // to the argument do not reach this identity.
        this.properties.clear();
        this.properties.putAll(properties);
    }

    /**
     * Returns an unmodifiable map of the properties set on this identity.
     * 
     * @return (not null) property name key map of identity properties
     */
    public Map<String, String> getProperties()
    {
        // The view is read-only but live. Later setProperty or removeProperty calls show through
        // it.
        return Collections.unmodifiableMap(properties);
    }

    /**
     * Returns the value of the specified property for this identity.
     * 
     * @param name name of property to obtain value for
     * @return (maybe null) value of specified property
     */
    public String getProperty(String name)
    {
        return properties.get(name);
    }

    /**
     * Sets (creates or updates) the giving property for this identity.
     * 
     * @param name name of the property to set
     * @param value (maybe null, maybe empty) value of the property
     */
    public void setProperty(String name, String value)
    {
        properties.put(name, value);
    }

    /**
     * Adds the give property for this identity. If the specified property is
     * already set, throws an exception.
     * 
     * @param name name of the property to add
     * @param value (maybe null, maybe empty) value of the property
     */
    public void addProperty(String name, String value)
    {
        // containsKey counts a name mapped to null as set, so adding that name again throws even
        // though getProperty returns null for it.
        if (properties.containsKey(name))
            throw new IllegalArgumentException(MessageFormat.format("property {0} already set for this identity",
                                                                    name));
        properties.put(name, value);
    }

    /**
     * Removes the giving property from this identity.
     * 
     * @param name name of the property to remove
     */
    public void removeProperty(String name)
    {
        properties.remove(name);
    }
}
