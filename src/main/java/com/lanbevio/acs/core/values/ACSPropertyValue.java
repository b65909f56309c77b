/*
 * Holds a property as a plain bean: the owning entity's id, a name and a value, plus its own id
 * once one has been assigned.
 */
package com.lanbevio.acs.core.values;

/**
 * Value object of a property: a name and value owned by the entity whose id is the parent id.
 */
public class ACSPropertyValue implements ACSProperty {
    private String id;
    private String parentId;
    private String name;
    private String value;

    public ACSPropertyValue() {
    }

    /**
     * Leaves the id null; it is assigned afterwards through setId.
     */
    public ACSPropertyValue(String parentId, String name, String value) {
        setParentId(parentId);
        setName(name);
        setValue(value);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Copies all four fields from the other property, including its id.
     */
    public void setValueObject(ACSProperty valueObject) {
        setId(valueObject.getId());
        setParentId(valueObject.getParentId());
        setName(valueObject.getName());
        setValue(valueObject.getValue());
    }

    public ACSProperty getValueObject() {
        // The copy carries parentId, name and value but not the id, so its getId returns null.
        return new ACSPropertyValue(parentId, name, value);
    }

    /**
     * Shows only the pair, as "colour=red", leaving out both ids.
     */
    public String toString() {
        return name + "=" + value;
    }
}
