package com.bridatro.acs.api.value;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A login holds the credentials and access restrictions used to authenticate
 * as an identity.
 * 
 * <p/>A login has a context, a username, a state, a valid-from and valid-to
 * date, free format notes and a set of name/value properties.
 * 
 * <p/>A login may be restricted to a range of IPv4 addresses and to a
 * particular referer.
 */
public class Login implements Serializable
{
    /**
     * The unique identifier for this login.
     */
    private String id = null;
    
    /**
     * The login context.
     */
    private String context = null;
    
    /**
     * The state of this login.
     */
    private LoginState state = null;
    
    /**
     * The valid-from date. May be null.
     */
    private Date validFrom = null;
    
    /**
     * The valid-to date. May be null.
     */
    private Date validTo = null;

    /**
     * Free format notes for this login.
     */
    private String notes = null;

    /**
     * The username for this login.
     */
    private String username = null;
    
    /**
     * The IPv4 restrictions applying to this login: one row of up to 4
     * octets, or two rows giving the low and high ends of a range.
     */
    private Integer[][] ipRange = null;
    
    /**
     * The referer restriction applying to the login.
     */
    private String referer = null;

    /**
     * The external id associated with this login.
     */
    private String externalId = null;
    
    /**
     * Properties applying to this login.
     */
    private Map<String, String> properties = new HashMap<String, String>();
    
    /**
     * Audit details when this login was created/updated.
     */
    private AuditInfo audit = null;
    
    /**
     * Creates a new empty instance with all properties unset.
     */
    public Login()
    {
    }
    
    /**
     * Creates a new instance with the unique id field set as specified.
     * 
     * @param id unique id for login
     */
    public Login(String id)
    {
        this();
        setId(id);
    }
    
    /**
     * Creates a new instance with the given id and a copy of the given audit
     * information.
     * 
     * @param id unique id for login
     * @param audit (not null) audit information for login
     */
    public Login(String id, AuditInfo audit)
    {
        this(id);
        
        // The audit fields are rebuilt into a new AuditInfo, so this login holds its own instance.
        // A null audit throws NullPointerException.
        this.audit = new AuditInfo(audit.createdOn,
                                    audit.createdBy,
                                    audit.updatedOn,
                                    audit.updatedBy);
    }

    /**
     * Determines whether the argument object is identical in type and fields to
     * this login. Audit information is not compared.
     * 
     * @param o the object to test
     * @return true if the argument is a login and all its fields are
     *         equal to the respective fields in this instance
     */
    public boolean equals(Object o)
    {
        // Uses getClass equality rather than instanceof, so an instance of a subclass never equals
        // a Login, even with identical fields.
        if (o != null && o.getClass().equals(Login.class))
        {
            Login other = (Login) o;
    
            // Every field is compared, with no early exit. Audit is left out of the comparison.
            boolean equal = true;
            
            equal &= equals(id, other.id);
            equal &= equals(context, other.context);
            equal &= equals(state, other.state);
            equal &= equals(username, other.username);
            equal &= equals(validFrom, other.validFrom);
            equal &= equals(validTo, other.validTo);
            equal &= equals(notes, other.notes);
            // Resolves to the Integer[][] overload, the most specific match, so ranges compare row
            // by row. The Object overload would only compare array references.
            equal &= equals(ipRange, other.ipRange);
            equal &= equals(referer, other.referer);
            equal &= equals(externalId, other.externalId);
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
     * Tests two 2D arrays for equality.
     * 
     * @param ip1 ip range to check, maybe null
     * @param ip2 ip range to check, maybe null
     * @return true if both null or both equal
     */
    private boolean equals(Integer[][] ip1, Integer[][] ip2)
    {
        // Both null counts as equal; exactly one null counts as unequal. Rows are compared with
        // Arrays.equals, so Integer elements match by value, and a null octet matches only null.
        if (ip1!=null || ip2!=null)
        {
            if (ip1!=null && ip2!=null)
            {
                // Different row counts never match; for example, a one-row range never equals a
                // two-row range with the same first row. This check also keeps ip2[i] in bounds in
                // the loop.
                if (ip1.length != ip2.length) return false;
    
                boolean b = true;
                for (int i=0; i<ip1.length; i++)
                    b &= Arrays.equals(ip1[i], ip2[i]);
                
                return b;
            }
            else
                return false;
        }
        else
            return true;
    }
    
    /**
     * Returns a hashcode for this login based on the state of its fields.
     * 
     * @return hash code
     */
    public int hashCode()
    {
        // Covers the same fields as equals, with audit excluded. deepHashCode hashes the Integer
        // elements by value, which matches the row-wise equals.
        int h = 31;
        
        h = (h*17) + (id==null ? 0 : id.hashCode());
        h = (h*17) + (context==null ? 0 : context.hashCode());
        h = (h*17) + (state==null ? 0 : state.hashCode());
        h = (h*17) + (username==null ? 0 : username.hashCode());
        h = (h*17) + (referer==null ? 0 : referer.hashCode());
        h = (h*17) + (externalId==null ? 0 : externalId.hashCode());
        h = (h*17) + (ipRange==null ? 0 : Arrays.deepHashCode(ipRange));
        h = (h*17) + (validFrom==null ? 0 : validFrom.hashCode());
        h = (h*17) + (validTo==null ? 0 : validTo.hashCode());
        h = (h*17) + (notes==null ? 0 : notes.hashCode());
        h = (h*17) + properties.hashCode();
        
        return h;
    }

    /**
     * Returns a string representation of this login. All field values except
     * notes are included in the String returned.
     * 
     * @return string representation of this login
     */
    public String toString()
    {
        // Notes are not printed, although they take part in equals and hashCode. Audit is printed
        // but takes part in neither.
        StringBuilder sb = new StringBuilder();
        
        sb.append("Login [");
        
        sb.append("id=").append(id);
        sb.append(", context=").append(context);
        sb.append(", state=").append(state);
        sb.append(", validFrom=").append(validFrom);
        sb.append(", validTo=").append(validTo);
        sb.append(", username=").append(username);
        sb.append(", ipRange=").append(ipRangeAsString());
        sb.append(", referer=").append(referer);
        sb.append(", externalId=").append(externalId);
        sb.append(", properties=").append(properties);
        sb.append(", audit=").append(audit);
        
        sb.append(']');
        
        return sb.toString();
    }
    
    /**
     * Converts the IP range specifier to a string representation of that range.
     */
    private String ipRangeAsString()
    {
        if (ipRange == null || ipRange.length == 0)
            return null;
        
        StringBuilder sb = new StringBuilder();
        
        // Always prints four octets and reads only rows 0 and 1; a third row is ignored. Rows
        // stored by setIPv4Range hold four slots, so index i stays in range.
        for (int i=0; i<4; i++)
        {
            if (i > 0) sb.append('.');
            
            Integer lo = ipRange[0][i];
            // With a single row, each octet is its own low and high end, so it prints as one
            // value, or as '*' when null.
            Integer hi = lo;
            
            if (ipRange.length > 1)
                hi = ipRange[1][i];
            
            // A null octet or the full 0 to 255 span prints as '*'. lo.equals is used instead of
            // == because Integer values above 127 need not share one instance. For example, rows
            // {1,2,0,5} and {1,2,255,9} print as 1.2.*.[5-9].
            if (lo==null || (lo==0 && hi!=null && hi==255))
                sb.append('*');
            else
                if (lo.equals(hi))
                    sb.append(lo);
                else
                    sb.append('[').append(lo).append('-').append(hi).append(']');
        }
        
        return sb.toString();
    }

    /**
     * Set the unique identifier for this login.
     * 
     * @param id unique identifier of this login
     */
    public void setId(String id)
    {
        this.id = id;
    }
    
    /**
     * Returns the unique identifier of this login.
     * 
     * @return id unique identifier for this login
     */
    public String getId()
    {
        return id;
    }
    
    /**
     * Returns the audit information recorded for this login.
     * 
     * @return audit (maybe null) audit information for this login
     */
    public AuditInfo getAuditInfo()
    {
        return audit;
    }

    /**
     * Set the login context.
     * 
     * @param context login context
     */
    public void setContext(String context)
    {
        this.context = context;
    }

    /**
     * Returns the login context.
     * 
     * @return context login context
     */
    public String getContext()
    {
        return context;
    }

    /**
     * Set the state of this login.
     * 
     * @param state (maybe null) login state
     */
    public void setState(LoginState state)
    {
        this.state = state;
    }
    
    /**
     * Returns the state of this login.
     * 
     * @return state (maybe null) login state
     */
    public LoginState getState()
    {
        return state;
    }
    
    /**
     * Set the date time at which this login becomes valid.
     * 
     * @param date (maybe null) the date time at which login becomes valid
     */
    public void setValidFrom(Date date)
    {
        // Dates are copied on the way in and on the way out, so neither the caller's Date nor a
        // returned Date can change this login.
        this.validFrom = date == null ? null : new Date(date.getTime());
    }
    
    /**
     * Returns the date time at which this login becomes valid.
     * 
     * @return date (maybe null) date time at which this login becomes valid
     */
    public Date getValidFrom()
    {
        return validFrom == null ? null : new Date(validFrom.getTime());
    }
    
    /**
     * Set the date time at which this login becomes invalid.
     * 
     * @param date (maybe null) the date time at which login becomes invalid
     */
    public void setValidTo(Date date)
    {
        this.validTo = date == null ? null : new Date(date.getTime());
    }
    
    /**
     * Returns the date time at which this login becomes invalid.
     * 
     * @return date (maybe null) date time at which this login becomes invalid
     */
    public Date getValidTo()
    {
        return validTo == null ? null : new Date(validTo.getTime());
    }
    
    /**
     * Set the free format note for this login.
     * 
     * @param notes (maybe null) notes for login
     */
    public void setNotes(String notes)
    {
        this.notes = notes;
    }
    
    /**
     * Returns the free format note for this login.
     * 
     * @return (maybe null) notes for login
     */
    public String getNotes()
    {
        return notes;
    }

    /**
     * Sets login properties. All existing properties are removed.
     * 
     * @param properties (not null) properties to set for this login
     */
    public void setProperties(Map<String, String> properties)
    {
        // The map is cleared, then filled with copies of the argument's entries, so later changes
        // to the argument do not reach this login.
        this.properties.clear();
        this.properties.putAll(properties);
    }

    /**
     * Returns an unmodifiable map of the properties set on this login.
     *
     * @return (not null) property name key map of login properties
     */
    public Map<String, String> getProperties()
    {
        // The view is read-only but live. Later setProperty or removeProperty calls show through
        // it.
        return Collections.unmodifiableMap(properties);
    }

    /**
     * Returns the value of the specified property for this login.
     *
     * @param name name of property to obtain value for
     * @return (maybe null) value of specified property
     */
    public String getProperty(String name)
    {
        return properties.get(name);
    }

    /**
     * Sets (creates or updates) the giving property for this login.
     *
     * @param name name of the property to set
     * @param value (maybe null, maybe empty) value of the property
     */
    public void setProperty(String name, String value)
    {
        properties.put(name, value);
    }

    /**
     * Adds the give property for this login. If the specified property is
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
            throw new IllegalArgumentException(MessageFormat.format("property {0} already set for this login",
                                                                    name));
        properties.put(name, value);
    }

    /**
     * Removes the giving property from this login.
     *
     * @param name name of the property to remove
     */
    public void removeProperty(String name)
    {
        properties.remove(name);
    }

    /**
     * Set the username for this login.
     * 
     * @param username username for login
     */
    public void setUsername(String username)
    {
        this.username = username;
    }
    
    /**
     * Returns the username for this login.
     * 
     * @return username for login
     */
    public String getUsername()
    {
        return username;
    }

    /**
     * Sets the range of IP addresses from which this login will be accepted.
     * Each argument row holds up to 4 octets; missing octets are left null.
     * 
     * @param range (not null) IP range to allow user to log in from
     * @throws IllegalArgumentException if a row holds more than 4 octets
     */
    public void setIPv4Range(Integer[][] range)
    {
        final int len = range.length;

        // Every stored row gets four slots whatever the argument's length, so shorter rows leave
        // trailing nulls. For example, {{1,2}} is stored as {{1,2,null,null}} and prints as
        // 1.2.*.*.
        this.ipRange = new Integer[len][4];

        for (int i=0; i<len; i++)
        {
            final int rlen = range[i].length;

            // Only the row length is checked. Octet values are not range-checked, so 300 or a
            // negative number is stored as given.
            if (rlen > 4) throw new IllegalArgumentException(MessageFormat.format("invalid IP range: {0}",
                                                                                  Arrays.toString(range[i])));
            // Copies the elements into the new row, so later edits to the caller's array do not
            // reach this login.
            System.arraycopy(range[i], 0, ipRange[i], 0, rlen);
        }
    }
    
    /**
     * Returns the range of allowable IPv4 addresses.
     * 
     * @return (maybe null) range of allowed IP addresses
     */
    public Integer[][] getIPv4Range()
    {
        // Returns the stored array itself, not a copy, so changes made by the caller alter this
        // login's equals, hashCode and toString.
        return ipRange;
    }

    /**
     * Sets the referer restriction for this login.
     * 
     * @param url (maybe null) referer URL
     */
    public void setReferer(String url)
    {
        referer = url;
    }
    
    /**
     * Returns the referer for this login, which may be null.
     * 
     * @return (maybe null) referer URL
     */
    public String getReferer()
    {
        return referer;
    }
    
    /**
     * Set the external identifier for this login.
     * 
     * @param id (maybe null, maybe empty) external id for login
     */
    public void setExternalId(String id)
    {
        externalId = id;
    }
    
    /**
     * Returns the external identifier for this login.
     * 
     * @return (maybe null, maybe empty) external id for login
     */
    public String getExternalId()
    {
        return externalId;
    }
}
