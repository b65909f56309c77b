package com.lanbevio.acs.core.values;

import com.lanbevio.acs.util.interfaces.ACSHierarchical;

/**
 * Definition of a licence (assertion of acl between Identity and a Resource)
 * that is used to verify authorisation requests
 *
 */
public interface ACSLicence extends ACSEntity, ACSHierarchical {

	/** empty array used for indicating "no licence data" */
	public static ACSLicence[] EMPTY_ARRAY = new ACSLicence[0];

	/**
	 * Returns a string identifying the identity for which this licence is
	 * registered.
	 *
	 * @return identityId of licence.
	 */
	public String getIdentityId();

	/**
	 * Change the identity-id for this licence to the input string.
	 *
	 * @param identityId
	 *            string, containing the id of the identity for which this
	 *            licence is registered.
	 */
	public void setIdentityId(String identityId);

	/**
	 * Returns a string identifying the resource for which this licence is
	 * registered.
	 *
	 * @return resource-id pointing to the resource for which this licence is
	 *         registered.
	 */
	public String getResourceId();

	/**
	 * Change the resource-id for this licence to the input string.
	 *
	 * @param resourceId
	 */
	public void setResourceId(String resourceId);

}
