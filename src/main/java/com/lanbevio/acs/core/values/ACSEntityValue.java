/*
 * Adds an id, lower-cased on set, and a set of named string properties to the shared business
 * fields, and gives a value object that is the object itself. Properties are found by name through
 * getPropertyMap, which rebuilds a name-to-value map from the set on every call. addProperty,
 * setProperty and setPropertyMap use that map to choose between updating an existing property's
 * value and adding a new property tagged with this entity's id. Copying from another entity takes
 * its common fields and then merges its property map.
 */
package com.lanbevio.acs.core.values;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Base value object, all entities in the ACS object hierarchy extend this.
 *
 * 
 */
public abstract class ACSEntityValue extends ACSAbstractBusinessValue implements ACSEntity {
    private String id;
    /**
     * Starts as an empty set, so getProperties returns a non-null set until setProperties replaces
     * it.
     */
    private Set<ACSProperty> properties = new HashSet<ACSProperty>();

	/**
	 * Generate an empty value object.
	 */
	protected ACSEntityValue() {}

    /**
	 * Generate a new value object based on an existing entity.
	 * 
	 * @param entity Instance of existing entity.
	 */
	protected ACSEntityValue(ACSEntity entity) {
		// The id is set before the common copy so that properties added during the merge receive
		// this id as their parent id.
		setId(entity.getId());
		copyCommonInformation(entity);
	}

	/*================ Property Methods ================*/    
    public void addProperty(String name, String value) {
        setProperty(name, value);
    }
    
    /**
     * For a name already present only the value is replaced and the passed object is not stored; a
     * new property gets this entity's id as parent unless it already carries one.
     */
    public void addProperty(ACSProperty property) {
        if (hasProperty(property.getName())) {
            setProperty(property.getName(), property.getValue());
        } else {
            if (property.getParentId() == null) {
                property.setParentId(getId());
            }
            this.getProperties().add(property);
        }
    }

    public String getId() {
		return id;
	}

    public Set<ACSProperty> getProperties() {
        return properties;
    }

	public Map getPropertyMap() {
		Map<String, String> propertyMap = new HashMap<String, String>();
		Set<ACSProperty> properties = getProperties();
		Iterator<ACSProperty> i = properties.iterator();
		while (i.hasNext()) {
			// Each element is cast to ACSPropertyValue, so a property of another class in the set
			// makes this throw ClassCastException; if two properties share a name, the one
			// iterated last wins.
			ACSPropertyValue property = (ACSPropertyValue)i.next();
			propertyMap.put(property.getName(), property.getValue());
		}		
		return propertyMap;
	}

	public boolean hasProperty(String propertyName) {
	    return getPropertyMap().containsKey(propertyName);
	}

    public void setId(String id) {	    
		// Stored lower-cased: setId("LG12") makes getId() return "lg12", and null stays null.
		this.id = lowerCaseOrNull(id);
	}

	/**
	 * Stores a new set of each given property's value object rather than the given set; a null
	 * argument throws NullPointerException before anything changes.
	 */
	public void setProperties(Set properties) {
		Set propertySet = new HashSet();
		Iterator i = properties.iterator();
		while (i.hasNext()) {       
		    ACSProperty tempProperty = (ACSProperty)i.next();
		    propertySet.add(tempProperty.getValueObject());
		}
		this.properties = propertySet;
	}

    public void setPropertyMap(Map<String, String> propertyMap) {
        Set<String> keys = propertyMap.keySet();
        Set<ACSProperty> properties = getProperties();

        for (String key : keys) {
            if (hasProperty(key)) {
                Iterator<ACSProperty> i = properties.iterator();
                while (i.hasNext()) {
                	ACSPropertyValue property = (ACSPropertyValue)i.next();
                    // Only the first property with this name whose value differs is updated; an
                    // equal value leaves the property untouched.
                    if (key.equals(property.getName()) && !property.getValue().equals(propertyMap.get(key))) {
                        property.setValue(propertyMap.get(key));
                        break;
                    }
                }
            } else {
                addProperty(key, propertyMap.get(key));
            }
        }
    }


	/*================ Private Utility Methods ================*/
	private boolean setProperty(String name, String value) {
	    Set<ACSProperty> properties = this.getProperties();
		if (hasProperty(name)) {
            Iterator<ACSProperty> i = properties.iterator();
            while (i.hasNext()) {										
                ACSPropertyValue property = (ACSPropertyValue)i.next();
                if (name.equals(property.getName()) && !property.getValue().equals(value)) {
                    property.setValue(value);
                    return true;
                }
            }
            // Reached when the name exists and already holds this value, so false means nothing
            // changed, while true means an update or an add.
            return false;
		} else {
			// The new property goes back through addProperty, which finds no match for the name
			// and adds it to the set.
			ACSPropertyValue property = new ACSPropertyValue();
			property.setParentId(getId());
			property.setName(name);
			property.setValue(value);
			addProperty(property);
			return true;
		}
	}

	public String getPropertiesAsString() {
	    StringBuilder sb = new StringBuilder();
	    sb.append("[");
        for (Iterator<ACSProperty> i = getProperties().iterator(); i.hasNext();) {
            sb.append(i.next().toString()).append(",");
        }
        sb.append("]");
        // Drops the trailing comma: two properties build "[p1,p2,]", which becomes "[p1,p2]"; an
        // empty set gives "[]".
        return sb.toString().replace(",]", "]");
	}

    public boolean hasProperties() {
        return properties != null && properties.size() > 0;
    }

    /* Copy Utility Methods */
	public void copyCommonInformation(ACSEntity entity) {
        // This overload is picked over the Object one whenever the argument's static type is
        // ACSEntity, as in the copy constructor. It copies audit, type and state, then merges the
        // source's properties into the existing ones instead of replacing the set.
        super.copyCommonInformation(entity);
        if (entity.hasProperties()) setPropertyMap(entity.getPropertyMap());
    }
    
    public ACSEntity getValueObject(boolean isFullObjectRequired) {
        // Returns this same object, not a copy, whatever the flag.
        return this;
    }

    /*================ Serializable Methods ================*/
    /**
     * Convert object into a hashMap
     */
    public Map<String, Object> getAsMap() {
        // Extends the common map with "id" and with "properties", a fresh name-to-value map.
        Map<String, Object> returnMap = super.getAsMap();

        // Merge in identity information
        returnMap.put("id", getId());

        // Merge in list of properties
        returnMap.put("properties", getPropertyMap());        

        return returnMap;
    }
    
    public boolean isEnabled() {
        // Compared ignoring case, so "enabled" also counts; a null state gives false.
        return "ENABLED".equalsIgnoreCase(getState());
    }   

}
