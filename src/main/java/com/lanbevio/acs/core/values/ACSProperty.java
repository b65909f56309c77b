package com.lanbevio.acs.core.values;

import java.io.Serializable;

/**
 * A property that is used to define unique attributes that can be assigned to
 * other classes.
 *
 */
public interface ACSProperty extends Serializable {

	/**
	 * Return the unique Auditable ID of the property.
	 */
	public String getId();

	/**
	 * Sets the unique AS identifier for this property relationship.
	 */
	public void setId(String id);

	/**
	 * Return the unique Auditable ID of the parent for this property.
	 */
	public String getParentId();

	/**
	 * Sets the unique AS parent identifier for this property relationship.
	 */
	public void setParentId(String parentId);

	/**
	 * Return the unique name of the property.
	 */
	public String getName();

	/** Sets the name of the property. */
	public void setName(String name);

	/**
	 * Return the String value of the property.
	 */
	public String getValue();

	/** Sets the value of the property. */
	public void setValue(String value);

	/** Sets the value object of the property. */
	public void setValueObject(ACSProperty valueObject);

	/*
	 * Return the value object.
	 */
	public ACSProperty getValueObject();
}
