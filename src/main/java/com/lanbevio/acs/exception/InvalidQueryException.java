package com.lanbevio.acs.exception;

/**
 * Thrown when an AcsQuery names an entity, parameter or relation that cannot be queried.
 */
public class InvalidQueryException extends AcsException {
	public InvalidQueryException(String s) {
		super(s);
	}

	public InvalidQueryException(String s, Throwable t) {
		super(s, t);
	}
}
