package com.lanbevio.acs.core.interfaces;

import com.lanbevio.acs.core.values.ACSEntity;
import com.lanbevio.acs.core.values.ACSRelation;
import com.lanbevio.acs.core.values.ACSResource;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.util.interfaces.ACSHierarchical;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;

/**
 * Local EJB view of a resource entity. Beyond the ACSResource getters and setters, it takes part
 * in a hierarchy through ACSHierarchical: getParents and getChildren return Sets of related
 * resources, and the matching setters take whole Sets. createRelation adds a link described by an
 * ACSRelation, the type ResourceMemberLocal implements, and can fail with CreateException, so
 * callers must not assume the link exists afterwards. getAsMap and getValueObject take an
 * includeDetails flag, while the no-argument getAsMap offers no such choice. update and
 * setValueObject throw InvalidDataException when a supplied value is rejected. getProperty returns
 * null for an absent name. setProperty and removeProperty report failure through their boolean
 * result rather than an exception, so the result must be checked. Licences linked to this resource
 * are read and written as a Set.
 */
public interface ResourceLocal
        extends EJBLocalObject, ACSResource, ACSHierarchical {
    /**
     * @return id
     */
    @Override
    public String getId();

    /**
     * @return external id
     */
    @Override
    public String getExternalId();

    /**
     * @param externalId
     */
    @Override
    public void setExternalId(String externalId);

    /**
     * @return type
     */
    @Override
    public String getType();

    /**
     * @param type
     */
    @Override
    public void setType(String type);

    /**
     * @return description
     */
    @Override
    public String getDescription();

    /**
     * @param description
     */
    @Override
    public void setDescription(String description);

    /**
     * @return set of resource properties
     */
    @Override
    public Set getProperties();

    /**
     * @param properties set of reosurce properties
     */
    @Override
    public void setProperties(Set properties);

    /**
     * @param includeDetails whether to include details in the map
     * @return Map representation of this value object
     */
    @Override
    public Map getAsMap(boolean includeDetails);

    /**
     * @return Map representation of this value object
     */
    public Map getAsMap();

    /**
     * @return set of licences
     */
    public Set getLicences();

    /**
     * @param licences set of licences
     */
    public void setLicences(Set licences);

    /**
     * @return set of parent resources
     */
    @Override
    public Set getParents();

    /**
     * @param parents set of parent resources
     */
    @Override
    public void setParents(Set parents);

    /**
     * @return set of child resources
     */
    @Override
    public Set getChildren();

    /**
     * @param children set of child resources
     */
    @Override
    public void setChildren(Set children);

    /**
     * @param includeDetails whether to include details in the value object
     * @return value object representing bean
     */
    @Override
    public ACSEntity getValueObject(boolean includeDetails);

    /**
     * @param resource value to set bean to
     * @throws InvalidDataException if any represented values are invalid
     */
    public void setValueObject(ACSResource resource)
            throws InvalidDataException;

    /**
     * @param resourceMember relation to create for this resource
     */
    public ACSRelation createRelation(ACSRelation resourceMember)
            throws CreateException;

    /**
     * @param name property name to search for
     * @return property value or null
     */
    public String getProperty(String name);

    /**
     * @return a Map of resource properties
     */
    @Override
    public Map getPropertyMap();

    /**
     * @param name property name to search for and set
     * @param value property value
     * @return true if successful, false otherwise
     */
    public boolean setProperty(String name,
                               String value);

    /**
     * @param name property name to search for and set
     * @param value property value
     * @param type property type (ACSPropertyType)
     * @return true if successful, false otherwise
     */
    public boolean setProperty(String name,
                               String value,
                               String type);

    /**
     * @param name property to search for and remove
     * @return true if successful, false otherwise
     */
    public boolean removeProperty(String name);

    /**
     * Updates entity bean
     *
     * @param values Map of values for update
     * @throws InvalidDataException if any are invalid
     */
    public void update(Map values)
            throws InvalidDataException;

    /**
     * @return true if this resource has properties, false otherwise
     */
    @Override
    public boolean hasProperties();

    /**
     * @return resource state
     */
    @Override
    public String getState();

    /**
     * @return comments
     */
    @Override
    public String getComments();

    /**
     * @return createdBy
     */
    @Override
    public String getCreatedBy();

    /**
     * @return createdOn
     */
    @Override
    public Date getCreatedOn();

    /**
     * @return updatedBy
     */
    @Override
    public String getUpdatedBy();

    /**
     * @return updatedOn
     */
    @Override
    public Date getUpdatedOn();

    /**
     * @return validFrom
     */
    @Override
    public Date getValidFrom();

    /**
     * @return validTo
     */
    @Override
    public Date getValidTo();

    /**
     * @param state resource state
     */
    @Override
    public void setState(String state);

    /**
     * @param comments
     */
    @Override
    public void setComments(String comments);

    /**
     * @param by
     */
    @Override
    public void setCreatedBy(String by);

    /**
     * @param on
     */
    @Override
    public void setCreatedOn(Date on);

    /**
     * @param by
     */
    @Override
    public void setUpdatedBy(String by);

    /**
     * @param on
     */
    @Override
    public void setUpdatedOn(Date on);

    /**
     * @param from
     */
    @Override
    public void setValidFrom(Date from);

    /**
     * @param to
     */
    @Override
    public void setValidTo(Date to);
}
