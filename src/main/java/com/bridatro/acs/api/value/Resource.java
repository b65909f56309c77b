package com.bridatro.acs.api.value;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A resource is a document, a collection or a bundle to which a licence
 * grants an identity access.
 * 
 * <p/>A resource has a type, an external id, a state and a set of name/value
 * properties. Its URI is the base URI of its type followed by its external
 * id.
 */
public class Resource implements Serializable
{
    /**
     * The unique identifier for this resource.
     */
    private String id = null;

    /**
     * The type of this resource.
     */
    private String type = null;

    /**
     * The external id of this resource, unique within its type.
     */
    private String externalId = null;

    /**
     * The state of this resource.
     */
    private ResourceState state = null;

    /**
     * Properties applying to this resource. Always initialised, never null.
     */
    private Map<String, String> properties = new HashMap<String, String>();

    /**
     * Audit details when this resource was created/updated.
     */
    private AuditInfo audit = null;

    /**
     * Creates a new empty instance with all properties unset.
     */
    public Resource()
    {
    }

    /**
     * Creates a new instance with the unique id field set as specified.
     * 
     * @param id unique id for resource
     */
    public Resource(String id)
    {
        this();
        setId(id);
    }

    /**
     * Creates a new instance with the given id and a copy of the given audit
     * information.
     * 
     * @param id unique id for resource
     * @param audit (not null) audit information for resource
     */
    public Resource(String id, AuditInfo audit)
    {
        this(id);

        // The audit fields are rebuilt into a new AuditInfo, so this resource holds its own
        // instance. A null audit throws NullPointerException.
        this.audit = new AuditInfo(audit.createdOn,
                                   audit.createdBy,
                                   audit.updatedOn,
                                   audit.updatedBy);
    }

    /**
     * Determines whether the argument object is identical in type and fields to
     * this resource. Audit information is not compared.
     * 
     * @param o the object to test
     * @return true if the argument is a resource and all its fields are equal
     *         to the respective fields in this instance
     */
    public boolean equals(Object o)
    {
        // Uses getClass equality rather than instanceof, so an instance of a subclass never equals
        // a Resource, even with identical fields.
        if (o != null && o.getClass().equals(Resource.class))
        {
            Resource other = (Resource) o;

            // Every field is compared, with no early exit. Audit is left out of the comparison.
            boolean equal = true;

            equal &= equals(id, other.id);
            equal &= equals(type, other.type);
            equal &= equals(externalId, other.externalId);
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
     * Returns a hashcode for this resource based on the state of its fields.
     * 
     * @return hash code
     */
    public int hashCode()
    {
        // Uses the same fields as equals, with audit excluded, so equal resources hash equally.
        int h = 31;

        h = (h * 17) + (id == null ? 0 : id.hashCode());
        h = (h * 17) + (type == null ? 0 : type.hashCode());
        h = (h * 17) + (externalId == null ? 0 : externalId.hashCode());
        h = (h * 17) + (state == null ? 0 : state.hashCode());
        // properties is never null, so no guard is needed.
        h = (h * 17) + properties.hashCode();

        return h;
    }

    /**
     * Returns a string representation of this resource. All field values are
     * included in the String returned.
     * 
     * @return string representation of this resource
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("Resource [");

        sb.append("id=").append(id);
        sb.append(", type=").append(type);
        sb.append(", externalId=").append(externalId);
        sb.append(", state=").append(state);
        sb.append(", properties=").append(properties);
        // Audit is printed although equals ignores it.
        sb.append(", audit=").append(audit);

        sb.append(']');

        return sb.toString();
    }

    /**
     * Set the unique identifier for this resource.
     * 
     * @param id unique identifier of this resource
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Returns the unique identifier of this resource.
     * 
     * @return id unique identifier for this resource
     */
    public String getId()
    {
        return id;
    }

    /**
     * Returns the audit information recorded for this resource.
     * 
     * @return audit (maybe null) audit information for this resource
     */
    public AuditInfo getAuditInfo()
    {
        return audit;
    }

    /**
     * Set the type of this resource.
     * 
     * @param type (maybe null, maybe empty) resource type
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Returns the type of this resource.
     * 
     * @return type (maybe null, maybe empty) resource type
     */
    public String getType()
    {
        return type;
    }

    /**
     * Set the external identifier for this resource.
     * 
     * @param id (maybe null, maybe empty) external id for resource
     */
    public void setExternalId(String id)
    {
        externalId = id;
    }

    /**
     * Returns the external identifier for this resource.
     * 
     * @return (maybe null, maybe empty) external id for resource
     */
    public String getExternalId()
    {
        return externalId;
    }

    /**
     * Set the state of this resource.
     * 
     * @param state (maybe null) resource state
     */
    public void setState(ResourceState state)
    {
        this.state = state;
    }

    /**
     * Returns the state of this resource.
     * 
     * @return state (maybe null) resource state
     */
    public ResourceState getState()
    {
        return state;
    }

    /**
     * Sets resource properties. All existing properties are removed.
     * 
     * @param properties (not null) properties to set for this resource
     */
    public void setProperties(Map<String, String> properties)
    {
        // The map is cleared, then filled with copies of the argument's entries, so later changes
        // to the argument do not reach this resource.
        this.properties.clear();
        this.properties.putAll(properties);
    }

    /**
     * Returns an unmodifiable map of the properties set on this resource.
     * 
     * @return (not null) property name key map of resource properties
     */
    public Map<String, String> getProperties()
    {
        // The view is read-only but live. Later setProperty or removeProperty calls show through
        // it.
        return Collections.unmodifiableMap(properties);
    }

    /**
     * Returns the value of the specified property for this resource.
     * 
     * @param name name of property to obtain value for
     * @return (maybe null) value of specified property
     */
    public String getProperty(String name)
    {
        return properties.get(name);
    }

    /**
     * Sets (creates or updates) the giving property for this resource.
     * 
     * @param name name of the property to set
     * @param value (maybe null, maybe empty) value of the property
     */
    public void setProperty(String name, String value)
    {
        properties.put(name, value);
    }

    /**
     * Adds the give property for this resource. If the specified property is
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
            throw new IllegalArgumentException(MessageFormat.format("property {0} already set for this resource",
                                                                    name));
        properties.put(name, value);
    }

    /**
     * Removes the giving property from this resource.
     * 
     * @param name name of the property to remove
     */
    public void removeProperty(String name)
    {
        properties.remove(name);
    }
}
