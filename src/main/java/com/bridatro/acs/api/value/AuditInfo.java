package com.bridatro.acs.api.value;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;

/**
 * Audit details recorded when an object is created or updated are available
 * through an AuditInfo.
 * 
 * <p/>Objects that expose their audit information do so through an AuditInfo.
 * 
 * @see com.bridatro.acs.api.value.Identity
 */
public final class AuditInfo implements Serializable
{
    /**
     * The created on date/time. Cannot be null.
     */
    Long createdOn = null;

    /**
     * The id of the user who created the object (see
     * com.bridatro.acs.api.value.Identity). Cannot be null.
     */
    String createdBy = null;

    /**
     * The last updated on date/time. May be null.
     */
    Long updatedOn = null;

    /**
     * The id of the user who last updated the object (see
     * com.bridatro.acs.api.value.Identity). May be null.
     */
    String updatedBy = null;
    
    /**
     * Creates a new audit info container.
     * 
     * @param createdOnMillisecondsSinceJan1970 time at which object was
     *            created
     * @param createdBy (not null) id of identity which created object
     * @param updatedOnMillisecondsSinceJan1970 (maybe null) time at which
     *            object was last updated
     * @param updatedBy (maybe null) id of identity which last updated object
     */
    public AuditInfo(long createdOnMillisecondsSinceJan1970, String createdBy,
                     Long updatedOnMillisecondsSinceJan1970, String updatedBy)
    {
        // The primitive long is boxed here, so createdOn is set on every path and getCreatedOn can
        // unbox it.
        this.createdOn = createdOnMillisecondsSinceJan1970;

        // createdBy is the only argument checked. getCreatedBy promises a non-null id, and
        // toString relies on it.
        if (createdBy == null)
            throw new NullPointerException("createdBy cannot be null");

        this.createdBy = createdBy;
        // The update time and updater are stored as given and not checked against each other, so
        // either may be null while the other is set.
        this.updatedOn = updatedOnMillisecondsSinceJan1970;
        this.updatedBy = updatedBy;
    }

    /**
     * Returns a string representation of this audit info, listing the
     * created and updated dates and identities.
     * 
     * @return string representation of this audit info
     */
    public String toString()
    {
        // MessageFormat formats the Date values in the default locale. A null update time or
        // updater prints as "null".
        return MessageFormat.format("[AuditInfo: createdOn={0}, createdBy={1}, updatedOn={2}, updatedBy={3}]",
                                    getCreatedOn(),
                                    getCreatedBy(),
                                    getUpdatedOn(),
                                    getUpdatedBy());
    }

    /**
     * Returns the date/time at which the object was created. Cannot be null.
     * 
     * @return createdOn (not null) time object created
     */
    public Date getCreatedOn()
    {
        // A new Date is built on each call, so callers cannot change the stored time through the
        // returned object.
        return new Date(createdOn.longValue());
    }

    /**
     * Returns the id of the identity which created the object. Cannot be null.
     * 
     * @return createdBy (not null) identity id creating object
     * @see com.bridatro.acs.api.value.Identity
     */
    public String getCreatedBy()
    {
        return createdBy;
    }

    /**
     * Returns the date/time at which the object was last updated.
     * 
     * @return updatedOn (maybe null) time object last updated
     */
    public Date getUpdatedOn()
    {
        // Null passes through. Otherwise a fresh copy is returned, as with getCreatedOn.
        return updatedOn == null ? null : new Date(updatedOn.longValue());
    }

    /**
     * Returns the id of the identity which last updated the object.
     * 
     * @return (maybe null) identity id last updating object
     * @see com.bridatro.acs.api.value.Identity
     */
    public String getUpdatedBy()
    {
        return updatedBy;
    }
}
