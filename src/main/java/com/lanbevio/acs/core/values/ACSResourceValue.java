package com.lanbevio.acs.core.values;

/**
 * Basic implementation of a business value object that contains resource
 * information.
 *
 */
public class ACSResourceValue extends ACSHierarchicalValue implements
        ACSResource {

    private String description;
    /**
     * Stored exactly as given. Unlike the ids of ACSLicenceValue, it is not lower-cased.
     */
    private String externalId;

    public ACSResourceValue() {

    }

    /**
     * Shorthand constructor to create a new hierarchy value with a given ID and
     * no description.
     *
     * @param originalId
     *            The resource identifier of the resource.
     * @param type
     *            The type of the resource.
     * @param externalId
     *            The external identifier of the resource, used externally to
     *            identify this specific resource.
     * @param state
     *            The state of this resource.
     */
    public ACSResourceValue(String originalId, String type, String externalId,
            String state) {
        // The id is stored through setId unchanged here. The description stays null.
        setId(originalId);
        setType(type);
        setExternalId(externalId);
        setState(state);
    }

    /**
     * Shorthand constructor to create a new hierarchy value with no ID and
     * no description.
     *
     * @param type
     *            The type of the resource.
     * @param externalId
     *            The external identifier of the resource.
     * @param state
     *            The state of this resource.
     */
    public ACSResourceValue(String type, String externalId, String state) {
        // The id and description stay null.
        this(null, type, externalId, state);
    }

    /**
     * Shorthand constructor to create a new enabled resource value object with
     * the specified type and external Id.
     *
     * @param type
     *            The type of the resource.
     * @param externalId
     *            The external Id for this resource.
     */
    public ACSResourceValue(String type, String externalId) {
        // The state defaults to "ENABLED", while the id and description stay null.
        this(type, externalId, "ENABLED");
    }

    /**
     * Constructs a resource with the same information as the other object.
     *
     * @param copy
     *            The object to use as the basis of this object.
     */
    public ACSResourceValue(ACSResource copy, boolean full) {
        // full only affects what the super constructor copies. Description and external id are
        // always copied.
        super(copy, full);
        setDescription(copy.getDescription());
        setExternalId(copy.getExternalId());
    }

    /**
     * Constructs a resource with the same information as the other object.
     *
     * @param copy
     *            The object to use as the basis of this object.
     */
    public ACSResourceValue(ACSResource copy) {
        // Copies without the full data, passing false to the super constructor.
        this(copy, false);
    }

    /**
     * Returns the description of this resource..
     *
     * @return The description of this resource.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description of this resource.
     *
     * @param description
     *            The new description of this resource.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the external Id of this resource.
     *
     * @return The external Id of this resource.
     */
    public String getExternalId() {
        return externalId;
    }

    /**
     * Sets the external Id of this resource.
     *
     * @param externalId
     *            The externalId of this resource.
     */
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * Creates a string representation of this value object.
     *
     * @return the string value.
     */
    public String toString() {
        // Null fields appear as "null" in the output.
        return new StringBuilder("Resource {id = ").append(getId()).append(
                ", Description = ").append(getDescription()).append(", Type = ")
                .append(getType()).append(", External Id = ").append(
                        getExternalId()).append(", State = ").append(getState())
                .append(", Properties = ").append(getPropertiesAsString())
                .append(", Hierarchy = ").append(getHierarchyAsString())
                .append("}").toString();
    }

}
