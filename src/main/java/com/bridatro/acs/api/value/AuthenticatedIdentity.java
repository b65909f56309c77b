package com.bridatro.acs.api.value;

/**
 * An authentication result is made available through an AuthenticatedIdentity
 * which contains the identity associated with the login just authenticated and
 * the authenticated login itself.
 * 
 * <p/>An authenticated identity extends an identity and adds the authenticated
 * login to that identity.
 */
public final class AuthenticatedIdentity extends Identity
{
    /**
     * The login which was authenticated.
     */
    private Login login = null;

    /**
     * Constructs a new authenticated identity with the argument login and
     * identity.
     * 
     * @param identity the identity logged in as
     * @param login login which was just authenticated
     */
    public AuthenticatedIdentity(Identity identity, Login login)
    {
        // The identity goes to the Identity(Identity) constructor. The login is stored as given,
        // not copied, and is not checked for null.
        super(identity);
        this.login = login;
    }

    /**
     * Return the login which was just authenticated.
     * 
     * @return login just authenticated
     */
    public Login getLogin()
    {
        return login;
    }
}
