package com.bridatro.acs.api.value;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The licence grants access to a resource for a single identity.
 * 
 * <p/>A licence has a type, a state, a valid-from and valid-to date, free
 * format notes and a set of name/value properties.
 */
public class Licence implements Serializable
{
    /**
     * The unique identifier for this licence.
     */
    private String id = null;

    /**
     * The unique identifier of the identity to which the resource is licensed.
     */
    private String identityId = null;

    /**
     * The unique identifer of the resource the identity is licensed to access.
     */
    private String resourceId = null;

    /**
     * The type of this licence.
     */
    private String type = null;

    /**
     * The state of this licence.
     */
    private LicenceState state = null;

    /**
     * The valid-from date. May be null.
     */
    private Date validFrom = null;

    /**
     * The valid-to date. May be null.
     */
    private Date validTo = null;

    /**
     * Free format notes for this licence.
     */
    private String notes = null;

    /**
     * Properties applying to this licence. Always initialised, never null.
     */
    private Map<String, String> properties = new HashMap<String, String>();

    /**
     * Audit details when this licence was created/updated.
     */
    private AuditInfo audit = null;

    /**
     * Creates a new empty instance with all properties unset.
     */
    public Licence()
    {
    }

    /**
     * Creates a new instance with the unique id field set as specified.
     * 
     * @param id unique id for licence
     */
    public Licence(String id)
    {
        this();
        setId(id);
    }

    /**
     * Creates a new instance with the given id and a copy of the given audit
     * information.
     * 
     * @param id unique id for licence
     * @param audit (not null) audit information for licence
     */
    public Licence(String id, AuditInfo audit)
    {
        this(id);

        // The audit fields are read directly and rebuilt into a new AuditInfo, so this licence
        // holds its own instance. A null audit throws NullPointerException.
        this.audit = new AuditInfo(audit.createdOn,
                                   audit.createdBy,
                                   audit.updatedOn,
                                   audit.updatedBy);
    }

    /**
     * Determines whether the argument object is identical in type and fields to
     * this licence. Audit information is not compared.
     * 
     * @param o the object to test
     * @return true if the argument is a licence and all its fields are equal to
     *         the respective fields in this instance
     */
    public boolean equals(Object o)
    {
        // Uses getClass equality rather than instanceof, so an instance of a subclass never equals
        // a Licence, even with identical fields. This keeps equals symmetric.
        if (o != null && o.getClass().equals(Licence.class))
        {
            Licence other = (Licence) o;

            // Every field is compared, with no early exit. Audit is left out, so two licences
            // differing only in audit details are equal.
            boolean equal = true;

            equal &= equals(id, other.id);
            equal &= equals(identityId, other.identityId);
            equal &= equals(resourceId, other.resourceId);
            equal &= equals(type, other.type);
            equal &= equals(state, other.state);
            equal &= equals(validFrom, other.validFrom);
            equal &= equals(validTo, other.validTo);
            equal &= equals(notes, other.notes);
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
        // Null equals only null. A non-null o1 decides through its own equals, so Dates compare by
        // time and the map by entries.
        return (o1==null && o2==null) || (o1!=null && o1.equals(o2));
    }

    /**
     * Returns a hashcode for this licence based on the state of its fields.
     * 
     * @return hash code
     */
    public int hashCode()
    {
        // Uses the same fields as equals, with audit excluded, so equal licences hash equally.
        // Each step is h*17 plus the field hash, and the result wraps on int overflow. For
        // example, an id hashing to 97 gives 31*17+97 = 624 after the first step.
        int h = 31;

        h = (h * 17) + (id == null ? 0 : id.hashCode());
        h = (h * 17) + (identityId == null ? 0 : identityId.hashCode());
        h = (h * 17) + (resourceId == null ? 0 : resourceId.hashCode());
        h = (h * 17) + (state == null ? 0 : state.hashCode());
        h = (h * 17) + (type == null ? 0 : type.hashCode());
        h = (h * 17) + (validFrom == null ? 0 : validFrom.hashCode());
        h = (h * 17) + (validTo == null ? 0 : validTo.hashCode());
        h = (h * 17) + (notes == null ? 0 : notes.hashCode());
        // properties is never null, so no guard is needed. An empty map contributes 0.
        h = (h * 17) + properties.hashCode();

        return h;
    }


    /**
     * Returns a string representation of this licence. All field values are
     * included in the String returned.
     * 
     * @return string representation of this licence
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("Licence [");

        sb.append("id=").append(id);
        sb.append(", identityId=").append(identityId);
        sb.append(", resourceId=").append(resourceId);
        sb.append(", type=").append(type);
        sb.append(", state=").append(state);
        sb.append(", validFrom=").append(validFrom);
        sb.append(", validTo=").append(validTo);
        sb.append(", notes=").append(notes);
        sb.append(", properties=").append(properties);
        // Audit is printed although equals ignores it, so two equal licences can print
        // differently.
        sb.append(", audit=").append(audit);

        sb.append(']');

        return sb.toString();
    }

    /**
     * Set the unique identifier for this licence.
     * 
     * @param id unique identifier of this licence
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Returns the unique identifier of this licence.
     * 
     * @return id unique identifier for this licence
     */
    public String getId()
    {
        return id;
    }

    /**
     * Returns the audit information recorded for this licence.
     * 
     * @return audit (maybe null) audit information for this licence
     */
    public AuditInfo getAuditInfo()
    {
        return audit;
    }

    /**
     * Set the unique identity identifier to which the licence is granted.
     * 
     * @param id unique identity identifier
     */
    public void setIdentityId(String id)
    {
        this.identityId = id;
    }

    /**
     * Returns the unique identity identifier to which the licence is granted.
     * 
     * @return id unique identity identifier
     */
    public String getIdentityId()
    {
        return identityId;
    }

    /**
     * Set the unique resource identifier of the resource to which rights are
     * held by this licence.
     * 
     * @param id unique resource identifier
     */
    public void setResourceId(String id)
    {
        this.resourceId = id;
    }

    /**
     * Returns the unique resource identifier of the resource to which rights
     * are held by this licence.
     * 
     * @return id unique resource identifier
     */
    public String getResourceId()
    {
        return resourceId;
    }

    /**
     * Set the type of this licence.
     * 
     * @param type (maybe null, maybe empty) license type
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Returns the type of this licence.
     * 
     * @return type (maybe null, maybe empty) license type
     */
    public String getType()
    {
        return type;
    }

    /**
     * Set the state of this licence.
     * 
     * @param state (maybe null) licence state
     */
    public void setState(LicenceState state)
    {
        this.state = state;
    }

    /**
     * Returns the state of this licence.
     * 
     * @return state (maybe null) licence state
     */
    public LicenceState getState()
    {
        return state;
    }

    /**
     * Set the date time at which this licence becomes valid.
     * 
     * @param date (maybe null) the date time at which licence becomes valid
     */
    public void setValidFrom(Date date)
    {
        // Dates are copied on the way in and on the way out, so neither the caller's Date nor a
        // returned Date can change this licence.
        this.validFrom = date == null ? null : new Date(date.getTime());
    }

    /**
     * Returns the date time at which this licence becomes valid.
     * 
     * @return date (maybe null) date time at which this licence becomes valid
     */
    public Date getValidFrom()
    {
        return validFrom == null ? null : new Date(validFrom.getTime());
    }

    /**
     * Set the date time at which this licence becomes invalid.
     * 
     * @param date (maybe null) the date time at which licence becomes invalid
     */
    public void setValidTo(Date date)
    {
        this.validTo = date == null ? null : new Date(date.getTime());
    }

    /**
     * Returns the date time at which this licence becomes invalid.
     * 
     * @return date (maybe null) date time at which this licence becomes invalid
     */
    public Date getValidTo()
    {
        return validTo == null ? null : new Date(validTo.getTime());
    }

    /**
     * Set the free format note for this licence.
     * 
     * @param notes (maybe null) notes for licence
     */
    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    /**
     * Returns the free format note for this licence.
     * 
     * @return (maybe null) notes for licence
     */
    public String getNotes()
    {
        return notes;
    }

    /**
     * Sets licence properties. All existing properties are removed.
     * 
     * @param properties (not null) properties to set for this licence
     */
    public void setProperties(Map<String, String> properties)
    {
        // The map is cleared, then filled with copies of the argument's entries, so later changes
        // to the argument do not reach this licence. A null argument throws NullPointerException
        // after the clear.
        this.properties.clear();
        this.properties.putAll(properties);
    }

    /**
     * Returns an unmodifiable map of the properties set on this licence.
     * 
     * @return (not null) property name key map of licence properties
     */
    public Map<String, String> getProperties()
    {
        // The view is read-only but live. Later setProperty or removeProperty calls show through
        // it.
        return Collections.unmodifiableMap(properties);
    }

    /**
     * Returns the value of the specified property for this licence.
     * 
     * @param name name of property to obtain value for
     * @return (maybe null) value of specified property
     */
    public String getProperty(String name)
    {
        return properties.get(name);
    }

    /**
     * Sets (creates or updates) the giving property for this licence.
     * 
     * @param name name of the property to set
     * @param value (maybe null, maybe empty) value of the property
     */
    public void setProperty(String name, String value)
    {
        // Replaces any existing value, unlike addProperty, which throws.
        properties.put(name, value);
    }

    /**
     * Adds the give property for this licence. If the specified property is
     * already set, throws an exception.
     * 
     * @param name name of the property to add
     * @param value (maybe null, maybe empty) value of the property
     */
    public void addProperty(String name, String value)
    {
        // containsKey counts a name mapped to null as set, so adding that name again throws even
        // though getProperty returns null for it.
        if (properties.containsKey(name)) throw new IllegalArgumentException(MessageFormat.format("property {0} already set for this identity",
                                                                                                  name));
        properties.put(name, value);
    }

    /**
     * Removes the giving property from this licence.
     * 
     * @param name name of the property to remove
     */
    public void removeProperty(String name)
    {
        // Removing a name that is not present does nothing.
        properties.remove(name);
    }
}
