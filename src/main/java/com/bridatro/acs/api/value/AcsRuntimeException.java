package com.bridatro.acs.api.value;

/**
 * All Access Control System (ACS) run-time exceptions subclass this
 * AcsRuntimeException as the base type.
 */
public class AcsRuntimeException extends RuntimeException
{

    /**
     * Constructs a new ACS exception.
     * 
     * @param msg the exception message
     */
    public AcsRuntimeException(String msg)
    {
        // Unchecked, so methods throwing this or its subclasses need not declare it.
        super(msg);
    }

    /**
     * Constructs a new ACS exception with the provided message and root cause.
     * 
     * @param msg the exception message
     * @param rootCause the root cause
     */
    public AcsRuntimeException(String msg, Throwable rootCause)
    {
        // The root cause is kept and returned by getCause().
        super(msg, rootCause);
    }
}
