/*
 * Unchecked ACS exception for overlapping IP addresses; its only constructor always takes a
 * message and a root cause.
 */
package com.bridatro.acs.api.value;

public class OverlappingIPAddressException extends AcsRuntimeException
{
    private static final long serialVersionUID = 4674688000849938365L;

    public OverlappingIPAddressException(String message, Throwable rootCause)
    {
        super(message, rootCause);
    }
}
