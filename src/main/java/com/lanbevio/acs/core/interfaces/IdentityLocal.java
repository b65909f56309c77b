/*
 * Declares the in-container view of a stored identity: id, type, name, state, comments, audit and
 * validity dates, properties, and links to logins, licences, parent and child relations. Because
 * it extends ACSIdentity and ACSHierarchical, the same object can be passed wherever those types
 * are expected, and none of its calls declares RemoteException. IdentityLocalHome creates and
 * finds these objects.
 */
package com.lanbevio.acs.core.interfaces;

import com.lanbevio.acs.core.values.ACSEntity;
import com.lanbevio.acs.core.values.ACSIdentity;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.util.interfaces.ACSHierarchical;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBLocalObject;

/**
 * The Local Interface to Identity datastore
 */
public interface IdentityLocal extends EJBLocalObject, ACSIdentity, ACSHierarchical {
    /**
     * There is no setId, so the id cannot be changed through this interface once the object
     * exists.
     */
    public String getId();

    public String getType();

    public void setType(String identityType);

    public String getName();

    public void setName(String identityName);

    public Set getProperties();

    public void setProperties(Set properties);

    public Map getAsMap(boolean includeHierarchy);

    public Map getAsMap();

    public Set getLogins();

    public void setLogins(Set logins);

    public Map getLoginsAsMap();

    public Set getLicences();

    public void setLicences(Set licences);

    public Set getParents();

    public void setParents(Set uplinks);

    public Set getChildren();

    public void setChildren(Set downlinks);


    /**
     * Returns ACSEntity rather than ACSIdentity, so callers that need identity fields must cast.
     */
    public ACSEntity getValueObject(boolean full);

    public void setValueObject(ACSIdentity valueObject) throws InvalidDataException;

    public com.lanbevio.acs.core.values.ACSRelation createRelation(com.lanbevio.acs.core.values.ACSRelation inRelation) throws javax.ejb.CreateException;

    public String getProperty(String in_name);

    public Map getPropertyMap();

    /**
     * Property setters report a boolean; the overload below also takes a username.
     */
    public boolean setProperty(String in_name, String in_value);

    public boolean setProperty(String in_name, String in_value, String in_username);

    public boolean removeProperty(String in_name);

    /**
     * Bulk update from a Map can reject input with InvalidDataException, as setValueObject can.
     */
    public void update(Map in_props) throws InvalidDataException;

    public boolean hasProperties();

    public String getState();

    public String getComments();

    public String getCreatedBy();

    public Date getCreatedOn();

    public String getUpdatedBy();

    public Date getUpdatedOn();

    public Date getValidFrom();

    public Date getValidTo();

    public void setState(String in_state);

    public void setComments(String in_comments);

    public void setCreatedBy(String in_createdby);

    public void setCreatedOn(Date in_createDate);

    public void setUpdatedBy(String in_updatedby);

    public void setUpdatedOn(Date in_updateDate);

    public void setValidFrom(Date in_date);

    public void setValidTo(Date in_date);
}
