package com.lanbevio.acs.core.values;

import java.io.Serializable;

/**
 * Tests identities against criteria taken from the template returned by getTemplate.
 */
public interface ACSIdentityMatcher extends Serializable {

	/**
	 * Does the specified identity match certain criteria ?
	 */
	public boolean matches(ACSIdentity identity);

	/**
	 * Return the template object this matcher was generated from.
	 */
	public ACSIdentity getTemplate();

}
