package com.lanbevio.acs.core.values;

import java.io.Serializable;

/**
 * Tests logins against criteria taken from the template returned by getTemplate.
 */
public interface ACSLoginMatcher extends Serializable {

	/**
	 * Does the specified login match certain criteria ?
	 */
	public boolean matches(ACSLogin login);

	public boolean isPasswordMatcher();

	/**
	 * Return the template object this matcher was generated from.
	 */
	public ACSLogin getTemplate();

}
