package com.bridatro.acs.api.value;

/**
 * An attempt to make an already existing identity relationship will cause a
 * duplicate identity relationship exception.
 * 
 * @see com.bridatro.acs.api.value.IdentityRelationshipException
 */
public class DuplicateIdentityRelationshipException extends IdentityRelationshipException
{

    /**
     * Construct a new identity relationship exception.
     * 
     * @param msg an informative exception message
     * @param child existing child identity
     * @param parent existing parent identity
     */
    public DuplicateIdentityRelationshipException(String msg, Identity child, Identity parent)
    {
        // Child and parent are passed on in that order. No root cause is set, unlike the
        // two-argument AcsRuntimeException constructor.
        super(msg, child, parent);
    }
}
