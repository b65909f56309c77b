package com.lanbevio.acs.core.values;

import com.lanbevio.acs.util.interfaces.ACSHierarchical;

/**
 * Definition of a resource in ACS that can be licensed to an ACSIdentity.
 *
 */
public interface ACSResource extends ACSEntity, ACSHierarchical {

	/** empty array of found ACSResource objects. */
	public static ACSResource[] EMPTY_ARRAY = new ACSResource[0];

	/**
	 * Free text describing the resource.
	 */
	public String getDescription();

	public void setDescription(String description);

	/**
	 * An identifier held apart from the entity id.
	 */
	public String getExternalId();

	public void setExternalId(String externalId);

}
