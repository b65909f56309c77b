package com.lanbevio.acs.core.values;

/**
 * A class that is used to define a relationship between two other ACS entities
 * such as ACSIdentity and ACSLicence.
 *
 */
public class ACSRelationValue extends ACSAbstractBusinessValue implements
        ACSRelation {

    /**
     * Both ids are stored through lowerCaseOrNull.
     */
    private String parentId;
    private String childId;

    public ACSRelationValue() {
    }

    /**
     * Create a new relationship from the parent with the specified id to the
     * specified child.
     *
     * @param childId
     *            The AS child identifier for this relationship.
     * @param parentId
     *            The AS parent identifier for this relationship.
     */
    public ACSRelationValue(String childId, String parentId) {
        setChildId(childId);
        setParentId(parentId);
    }

    /**
     * Create a new ACS relation with the same information as the passed
     * relation.
     *
     * @param copy
     *            The object to copy.
     */
    public ACSRelationValue(ACSRelation copy) {
        this(copy.getChildId(), copy.getParentId());
        // The common information is copied after the ids are set through the lower-casing setters.
        super.copyCommonInformation(copy);
    }

    /**
     * Return the AS ID of the child for this relationship.
     */
    public String getChildId() {
        return this.childId;
    }

    /**
     * Return the AS ID of the parent for this relationship.
     */
    public String getParentId() {
        return this.parentId;
    }

    /**
     * Sets the AS child identifier for this relationship.
     */
    public void setChildId(String childId) {
        this.childId = lowerCaseOrNull(childId);
    }

    /**
     * Sets the AS parent identifier for this relationship.
     */
    public void setParentId(String parentId) {
        this.parentId = lowerCaseOrNull(parentId);
    }

    /** Return the ACS relation object. */
    public ACSRelation getValueObject() {
        // Returns this object itself, not a copy.
        return this;
    }

    /**
     * Creates a string representation of this value object.
     *
     * @return the string value.
     */
    public String toString() {
        // The parent is printed first, the reverse of the constructor order, and ids appear as
        // stored.
        return new StringBuilder("(parent=").append(parentId).append(", ")
                .append("child=").append(childId).append(")").toString();
    }

}
