package com.lanbevio.acs.exception;

/**
 * Base checked exception of the ACS.
 */ 
public abstract class AcsException extends Exception {
	/**
	 * Constructor for AcsException with a message.
	 */
	public AcsException(String s) {
		// The class is abstract, so only subclasses such as InvalidDataException are thrown.
		super(s);
	}

	/**
	 * Constructor for AcsException with a message and nested exception
	 */
	public AcsException(String s, Throwable t) {
		super(s, t);
	}
}
