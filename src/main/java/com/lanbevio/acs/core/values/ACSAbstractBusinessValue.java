/*
 * Holds the type, state and audit fields shared by the value objects, copies them from another
 * object through its marker interfaces, and flattens them into a map. copyCommonInformation tests
 * each interface separately, so a source implementing only some of them copies only those groups.
 * getAsMap gives the nested base shape that subclasses extend with their own keys.
 */
package com.lanbevio.acs.core.values;

import com.lanbevio.acs.util.interfaces.Auditable;
import com.lanbevio.acs.util.interfaces.StateEnabled;
import com.lanbevio.acs.util.interfaces.TypeEnabled;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base business entity in the ACS object hierarchy
 *
 * 
 */
public abstract class ACSAbstractBusinessValue implements TypeEnabled, StateEnabled, Auditable, Serializable {
	/**
	 * All fields start null; nothing in this class validates or normalises them, and each setter
	 * stores its argument as given.
	 */
	private String type;
    private String state;
    private String comments;
    private Date validFrom;
    private Date validTo;
    private Date createdOn;
    private Date updatedOn;
    private String createdBy;
    private String updatedBy;
    
    /**
     * Get the type of the entity.
     *
     * @return  Type of entity.
     */
    public String getType() {
        return type;
    }

    /**
     * Set the type of the entity.
     *
     * @param type  New type for entity.
     */
    public void setType(String type) {
        this.type = type;
    }
	
	public String getState() {
		return state;
	}
	
	public void setState(String state) {
		this.state = state;
	}
	
	public String getComments() {
	    return comments;
	}

	public String getCreatedBy() {
	    return createdBy;
	}

	public Date getCreatedOn() {
	    return createdOn;
	}

	public String getUpdatedBy() {
	    return updatedBy;
	}

	public Date getUpdatedOn() {
	    return updatedOn;
	}

	public Date getValidFrom() {
	    return validFrom;
	}

	public Date getValidTo() {
	    return validTo;
	}

	public void setComments(String newComments) {
	    comments = newComments;
	}

	public void setCreatedBy(String newCreatedBy) {
	    createdBy = newCreatedBy;
	}

	public void setCreatedOn(Date newCreatedOn) {
	    createdOn = newCreatedOn;
	}

	public void setUpdatedBy(String newUpdatedBy) {
	    updatedBy = newUpdatedBy;
	}

	public void setUpdatedOn(Date newUpdatedOn) {
	    updatedOn = newUpdatedOn;
	}

	public void setValidFrom(Date newValidFrom) {
	    validFrom = newValidFrom;
	}

	public void setValidTo(Date newValidTo) {
	    validTo = newValidTo;
	}
    
    /**
     * Accepts any object: the three instanceof tests are independent, so a plain Object copies
     * nothing and an Auditable that is not TypeEnabled leaves the type untouched. Copied fields
     * are overwritten even when the source returns null.
     */
    public void copyCommonInformation(Object entity) {
        if (entity instanceof Auditable) copyAuditInformation((Auditable)entity);
        if (entity instanceof TypeEnabled) copyTypeInformation((TypeEnabled)entity);
        if (entity instanceof StateEnabled) copyStateInformation((StateEnabled)entity);
    }

    
    /*================ Utility Methods ================*/
    protected void copyAuditInformation(Auditable entity) {
        // Copies all seven audit values, nulls included, so afterwards the audit fields match
        // whatever the source returned.
        setComments(entity.getComments());
        setCreatedBy(entity.getCreatedBy());
        setCreatedOn(entity.getCreatedOn());        
        setUpdatedBy(entity.getUpdatedBy());
        setUpdatedOn(entity.getUpdatedOn());
        setValidFrom(entity.getValidFrom());
        setValidTo(entity.getValidTo());
    }

    protected void copyTypeInformation(TypeEnabled entity) {
        setType(entity.getType());
    }
    
    protected void copyStateInformation(StateEnabled entity) {
        setState(entity.getState());
    }
    
    /**
     * Null-tolerant helper: null stays null instead of throwing, and "LG12" becomes "lg12".
     */
    protected String lowerCaseOrNull(String string) {
        return (string==null)?null:string.toLowerCase();
    }

    /**
     * Same null rule as lowerCaseOrNull but strips leading and trailing whitespace, so " ab "
     * gives "ab".
     */
    protected String trimmedOrNull(String string) {
        return (string==null)?null:string.trim();
    }
   
    /**
     * Builds a new map on each call. Key "audit" holds a nested map of the seven audit values with
     * nulls kept, and key "state" is always present even when the state is null.
     */
    protected Map<String, Object> getAsMap() {
    	Map<String, Object> commonMap = new HashMap<String, Object>();
    	
    	// Merge in audit attributes
    	Map<String, Object> auditMap = new HashMap<String, Object>();
        auditMap.put("comments", getComments());
        auditMap.put("createdBy", getCreatedBy());
        auditMap.put("createdOn", getCreatedOn());
        auditMap.put("updatedBy", getUpdatedBy());
        auditMap.put("updatedOn", getUpdatedOn());
        auditMap.put("validFrom", getValidFrom());
        auditMap.put("validTo", getValidTo());
        commonMap.put("audit", auditMap);

        commonMap.put("state", getState());
        // Type is put only when set, so a null type leaves no "type" key at all rather than a null
        // entry.
        if (getType()!=null) commonMap.put("type", getType());

        return commonMap;
    }
}
