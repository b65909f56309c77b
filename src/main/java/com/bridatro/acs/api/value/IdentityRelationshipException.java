package com.bridatro.acs.api.value;

/**
 * An invalid change to the relationship between two identities leads to this
 * kind of AcsRuntimeException.
 */
public abstract class IdentityRelationshipException extends AcsRuntimeException
{
    /**
     * The child end of the identity relationship.
     */
    private Identity child = null;

    /**
     * The parent end of the identity relationship.
     */
    private Identity parent = null;

    /**
     * Construct a new identity relationship exception.
     * 
     * @param msg an informative exception message
     * @param child existing child identity
     * @param parent existing parent identity
     */
    public IdentityRelationshipException(String msg, Identity child, Identity parent)
    {
        // No root cause is passed. The class is abstract, so only subclasses such as the cyclic
        // and duplicate cases are thrown. Both identities are stored as given, and either may be
        // null.
        super(msg);

        this.child = child;
        this.parent = parent;
    }

    /**
     * The child identity which had an illegal operation just attempted.
     * 
     * @return child in relationship
     */
    public Identity getChildIdentity()
    {
        return child;
    }

    /**
     * The parent identity which had an illegal operation just attempted.
     * 
     * @return parent in relationship
     */
    public Identity getParentIdentity()
    {
        return parent;
    }
}
