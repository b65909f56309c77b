package com.lanbevio.acs.core.values;

import com.lanbevio.acs.util.interfaces.Auditable;
import com.lanbevio.acs.util.interfaces.PropertyEnabled;
import com.lanbevio.acs.util.interfaces.StateEnabled;
import com.lanbevio.acs.util.interfaces.TypeEnabled;

import java.io.Serializable;
import java.util.Map;

/**
 * The base business entity in the ACS object hierarchy
 * 
 * 
 */
public interface ACSEntity extends Auditable, TypeEnabled, StateEnabled, PropertyEnabled, Serializable {
    /**
     * Get the entity's unique id.
     * 
     * @return  Entity's unique id.
     */
    public String getId();

    /**
     * Set the entity's unique id.
     * 
     * @param id  New id for entity.
     */
    public void setId(String id);
    
    /* Allows objects to be stored as maps, result can be a thinly populated map, or heavy populated
     * with all related entities. 
     */
    
    /**
     * Get the object as a map.
     * 
     * @param includeHierarchy  Include related entities in output
     * @return  Entity represented as map.
     */
    public Map getAsMap(boolean includeHierarchy);
    
    /**
     * Get a value object of this entity.
     * 
     * @param isFullObjectRequired  Include hierarchical entities
     * @return  Value object of this entity.
     */
    public ACSEntity getValueObject(boolean isFullObjectRequired);
    
    /**
     * Check whether or not this entity has been enabled.
     * 
     * @return  true, if enabled.
     */
    public boolean isEnabled();
    
}
