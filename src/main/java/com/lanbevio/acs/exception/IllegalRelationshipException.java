package com.lanbevio.acs.exception;

/**
 * Should be thrown if the an operation would lead to an illegal state for a
 * relation within the ACS domain model.
 */
public class IllegalRelationshipException extends AcsException {

	/**
	 * There is only a message constructor, so no underlying cause can be attached.
	 */
	public IllegalRelationshipException(String s) {
		super(s);
	}

}
