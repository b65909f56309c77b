package com.lanbevio.acs.core.values;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Basic implementation of a business value object that contains licence
 * information.
 *
 */
public class ACSLicenceValue extends ACSHierarchicalValue implements
        ACSLicence {

    /**
     * Both ids are passed through lowerCaseOrNull by their setters.
     */
    private String identityId;
    private String resourceId;

    /**
     * construct a licence value
     */

    public ACSLicenceValue() {

    }

    public ACSLicenceValue(String originalId, String identityId,
            String resourceId, String type, String state) {
        // Unlike the copy constructor, this one passes the id through lowerCaseOrNull as well.
        setId(lowerCaseOrNull(originalId));
        setType(type);
        setState(state);
        setIdentityId(identityId);
        setResourceId(resourceId);
    }

    /**
     * Create a new licence value.
     *
     * @param identityId
     *            the identity to be linked to
     * @param resourceId
     *            the resource to be linked to
     */
    public ACSLicenceValue(String identityId, String resourceId, String type,
            String state) {
        // The id stays null.
        this(null, identityId, resourceId, type, state);
    }

    /**
     * Create a new enabled licence value.
     *
     * @param identityId
     *            the identity to be linked to
     * @param resourceId
     *            the resource to be linked to
     */
    public ACSLicenceValue(String identityId, String resourceId, String type) {
        this(identityId, resourceId, type, "ENABLED");
    }

    /**
     * Create an ACSLicenceValue copied from another licence, without the full
     * object data.
     */
    public ACSLicenceValue(ACSLicence copyFrom) {
        this(copyFrom, false);
    }

    /**
     * Create an ACSLicenceValue copied from another licence.
     *
     * @param full
     *            a flag indicating whether to return a full or partial
     *            business value.
     */
    public ACSLicenceValue(ACSLicence copyFrom, boolean full) {
        super(copyFrom, full);
        setIdentityId(copyFrom.getIdentityId());
        setResourceId(copyFrom.getResourceId());
    }

    /** returns the identity id */
    public String getIdentityId() {
        return this.identityId;
    }

    /** returns the resource id */
    public String getResourceId() {
        return this.resourceId;
    }

    /** sets the identity id */
    public void setIdentityId(String identityId) {
        this.identityId = lowerCaseOrNull(identityId);
    }

    /** sets the resourceId */
    public void setResourceId(String resourceId) {
        this.resourceId = lowerCaseOrNull(resourceId);
    }

    /** Sets the children relationships for this licence value */

    public void setChildren(Set children) {
        // A null set gives an empty set. Each element must be an ACSLicence. Each becomes a
        // relation with the child's id as child and this licence's current id as parent, so set
        // the id first.
        Set<ACSRelation> newChildrenSet = new HashSet<ACSRelation>();
        if (children != null) {
            ACSLicence childLicence = null;
            ACSRelation relation = null;
            for (Iterator<ACSLicence> iterator = children.iterator(); iterator
                    .hasNext();) {
                childLicence = iterator.next();
                relation = new ACSRelationValue(childLicence.getId(), getId());
                newChildrenSet.add(relation);
            }
        }
        this.children = newChildrenSet;
    }

    /** Sets the parents relationships for this licence value */
    public void setParents(Set parents) {
        Set<ACSRelation> newParentSet = new HashSet<ACSRelation>();
        if (parents != null) {
            ACSLicence parentLicence = null;
            ACSRelation relation = null;
            for (Iterator<ACSLicence> iterator = parents.iterator(); iterator
                    .hasNext();) {
                parentLicence = iterator.next();
                // This licence is the child and the given licence is the parent.
                relation = new ACSRelationValue(getId(), parentLicence.getId());
                newParentSet.add(relation);
            }
        }
        this.parents = newParentSet;
    }

    /**
     * Overrides processParent() from the super class so that this licence
     * keeps only one parent.
     */
    @Override
    protected void processParent(String targetId) {
        // Clearing first keeps at most one parent, so a new parent replaces the old one. Requires
        // parents to be non-null.
        ACSRelation newRelation = new ACSRelationValue(getId(), targetId);
        this.parents.clear(); // only one parent
        this.parents.add(newRelation);
    }

    /** Returns a string representation for this object. */
    public String toString() {
        // Null fields appear as "null" in the output.
        return MessageFormat
                .format("Licence [id = {0}, Resource id = {1}, Identity id = {2}, Type = {3}, State = {4}, ValidFrom = {5}, ValidTo = {6}, Properties = {7}, Hierarchy = {8}]",
                        getId(), getResourceId(), getIdentityId(), getType(),
                        getState(), getValidFrom(), getValidTo(),
                        getPropertiesAsString(), getHierarchyAsString());
    }

}
