/*
 * Declares the in-container view of a stored licence: id, type, state, audit and validity dates,
 * properties, parent and child relations, and its link to one identity, one resource and one
 * parent licence. It extends ACSLicence and ACSHierarchical, so the object can stand in for those
 * types. Each link to identity, resource or parent licence is exposed twice, as a local object and
 * as a plain id.
 */
package com.lanbevio.acs.core.interfaces;

import com.lanbevio.acs.core.values.ACSEntity;
import com.lanbevio.acs.core.values.ACSLicence;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.util.interfaces.ACSHierarchical;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBLocalObject;

/**
 * The LicenceLocal.java interface provides a local interface to the 'Licence' datastore
 */

public interface LicenceLocal extends EJBLocalObject, ACSLicence, ACSHierarchical {
    public String getId();

    public String getType();

    public void setType(String newType);

    public Set getProperties();

    public void setProperties(Set attributes);

    public Map getAsMap(boolean includeHierarchy);

    public Map getAsMap();

    public Set getChildren();

    public void setChildren(Set children);

    public Set getParents();

    public void setParents(Set parents);

    /**
     * The parent licence has both an object and an id accessor with separate setters, and the
     * interface itself does not tie the two together; the same holds for identity and resource.
     */
    public LicenceLocal getParentLicence();

    public void setParentLicence(LicenceLocal parent);

    public String getParentLicenceId();

    public void setParentLicenceId(String parentLicenceId);

    public IdentityLocal getIdentity();

    public void setIdentity(IdentityLocal identity);

    public String getIdentityId();

    public void setIdentityId(String identityId);

    public ResourceLocal getResource();

    public void setResource(ResourceLocal resource);

    public String getResourceId();

    public void setResourceId(String resourceId);

    /**
     * Properties can be set singly, with a username in the overload further down, or in bulk
     * through update, which can throw InvalidDataException.
     */
    public boolean setProperty(String in_name, String in_value);

    public void update(Map in_props) throws InvalidDataException;

    /**
     * Returns ACSEntity, not ACSLicence, so callers cast for licence fields.
     */
    public ACSEntity getValueObject(boolean full);

    public void setValueObject(ACSLicence valueObject) throws InvalidDataException;

    public com.lanbevio.acs.core.values.ACSRelation createRelation(com.lanbevio.acs.core.values.ACSRelation inRelation) throws javax.ejb.CreateException;

    public String getProperty(String in_name);

    public Map getPropertyMap();

    public boolean setProperty(String in_name, String in_value, String in_username);

    public boolean removeProperty(String in_name);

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
