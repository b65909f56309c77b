package com.bridatro.acs.api.value;

/**
 * Thrown when a username is already in use by another login. The login
 * holding the conflicting username is carried by the exception.
 * 
 * @see com.bridatro.acs.api.value.Login
 */
public class UsernameInUseException extends AcsRuntimeException
{
    /**
     * A login which uses the conflicting username.
     */
    private Login login = null;

    /**
     * Constructs a new exception for an already in use username.
     * 
     * @param msg the exception message
     * @param login a login object with the conflicting username
     */
    public UsernameInUseException(String msg, Login login)
    {
        // No root cause is set. The conflicting login is stored as given, not copied, so later
        // changes to it show through getLogin.
        super(msg);
        this.login = login;
    }

    /**
     * Returns the login which holds a username matching an already in-use
     * username.
     * 
     * @return the login which caused the UsernameInUseException
     */
    public Login getLogin()
    {
        return login;
    }
}
