package com.lanbevio.acs.exception;

/**
 * <br><b>A "Lightweight" exception for ACS</b>
 * 
 * <p>This exception is implemented for use within some specific access-control-related 
 * scenarios, to differentiate between a genuine ACS error (ie, the implementation is 
 * broken) and errors which could occur during normal, and entirely legitimate, 
 * operations of the ACS.
 *
 */
public class ACSLightweightException 
    extends RuntimeException {
    
    /**
     * Unchecked, so callers need not declare it. It marks legitimate runtime outcomes rather than
     * a broken ACS.
     */
    public ACSLightweightException(String msg) {
        super(msg);
    }
    
    public ACSLightweightException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
