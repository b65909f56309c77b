package com.bridatro.acs.api.value;

/**
 * An attempt to assign an identity to a parent identity that already has child
 * relation to the child identity will cause an identity relationship exception.
 */
public class CyclicIdentityRelationshipException extends IdentityRelationshipException
{

    /**
     * Construct a new identity relationship exception.
     * 
     * @param msg an informative exception message
     * @param child the child identity
     * @param parent the parent identity
     */
    public CyclicIdentityRelationshipException(String msg, Identity child, Identity parent)
    {
        // Child and parent are passed on in that order. The getters return them unchanged.
        super(msg, child, parent);
    }
}
