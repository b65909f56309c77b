package com.lanbevio.acs.exception;

/**
 * Checked exception to be thrown if any of the delegates / factories have
 * errors on creating / finding..etc.
 * 
 */
public class InvalidDataException extends AcsException {
	/**
	 * Constructor for InvalidDataException with a message.
	 */
	public InvalidDataException(String s) {
		super(s);
	}

	/**
	 * Constructor for InvalidDataException with a message and nested exception
	 */
	public InvalidDataException(String s, Throwable t) {
		// The underlying exception is kept as the cause so its stack trace stays available to
		// whoever catches this.
		super(s, t);
	}
}
