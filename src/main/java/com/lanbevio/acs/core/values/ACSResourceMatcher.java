package com.lanbevio.acs.core.values;

import java.io.Serializable;

/**
 * Tests resources against criteria taken from the template returned by getTemplate.
 */
public interface ACSResourceMatcher extends Serializable {

	/**
	 * Does the specified resource match certain criteria ?
	 */
	public boolean matches(ACSResource resource);

	/**
	 * Return the template object this matcher was generated from.
	 */
	public ACSResource getTemplate();

}
