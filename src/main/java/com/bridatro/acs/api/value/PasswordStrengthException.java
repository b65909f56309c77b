package com.bridatro.acs.api.value;

/**
 * Thrown when a password does not meet the required strength.
 */
public class PasswordStrengthException extends Exception
{
    /**
     * Constructs a new exception.
     * 
     * @param msg the exception message
     */
    public PasswordStrengthException(String msg)
    {
        // Checked, unlike AcsRuntimeException and its subclasses, so callers must catch or declare
        // it.
        super(msg);
    }

    /**
     * Constructs a new exception with the provided message and cause.
     * 
     * @param msg the exception message
     * @param cause the causal exception
     */
    public PasswordStrengthException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
