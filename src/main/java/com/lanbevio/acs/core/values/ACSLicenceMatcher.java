package com.lanbevio.acs.core.values;

import java.io.Serializable;

/**
 * Tests licences against criteria taken from the template returned by getTemplate.
 */
public interface ACSLicenceMatcher extends Serializable {

	/**
	 * Does the specified licence match certain criteria ?
	 */
	public boolean matches(ACSLicence licence);

	/**
	 * Return the template object this matcher was generated from.
	 */
	public ACSLicence getTemplate();

}
