package com.lanbevio.acs.core.values;

import com.lanbevio.acs.util.interfaces.Auditable;
import com.lanbevio.acs.util.interfaces.StateEnabled;
import com.lanbevio.acs.util.interfaces.TypeEnabled;

/**
 * A class that is used to define a relationship between two other ACS entities
 * such as ACSIdentity and ACSLicence.
 *
 */
public interface ACSRelation extends Auditable, TypeEnabled, StateEnabled {

	/**
	 * Return the AS ID of the parent for this relationship.
	 */
	public String getParentId();

	/**
	 * Sets the AS parent identifier for this relationship.
	 */
	public void setParentId(String parentId);

	/**
	 * Return the AS ID of the child for this relationship.
	 */
	public String getChildId();

	/**
	 * Sets the AS child identifier for this relationship.
	 */
	public void setChildId(String childId);

	/**
	 * Return the ACS relation object.
	 */
	public ACSRelation getValueObject();

}
