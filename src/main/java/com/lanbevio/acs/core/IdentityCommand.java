package com.lanbevio.acs.core;

import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.exception.InvalidQueryException;

import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/**
* <p> Title: IdentityCommand </p>
* <p> Description: Interface for commands operating on Identities </p>
*/

public interface IdentityCommand extends Command
{
    /** The String to use for the password when an identity should be retrieved
     regardless of password **/
    public static final String TRUSTED_PASSWORD = "";

    /**
     * Retrieves information on the specified identity from the ACS database
     * @param identityId The ACS id of the identity to retrieve
     * @return The ACS value of the identity
     */
    public abstract Object getIdentity(String identityId);

    /**
     * Retrieves information on any identities associated with the ACS for
     * specific login criteria
     * @param username The username
     * @param password The plain-text password (or TRUSTED_PASSWORD for identities who's password doesn't matter)
     * @param ipAddress The IP address
     * @param referringURL The HTTP Referring URL (can have query attached)
     * @return A Set of all identity values of identities registered with the ACS
     * that could be connected to the login information
     */
    public abstract Set getIdentities(String username, String password, byte[] ipAddress, String referringURL);

    public abstract Set queryIdentities(AcsQuery qry)
            throws InvalidQueryException;

    /**
     * Update the specified identity in the ACS database
     * @param identityId The ACS id of the identity to update
     * @param data Data to update associated with the identity. See data validation
     * @exception InvalidDataException Invalid data supplied to update the identity
     * @see com.lanbevio.acs.core.data.Validator
     */
    public abstract void updateIdentity(String identityId, Object data) throws InvalidDataException, FinderException;

    /**
     * Insert a new identity into the ACS database
     * @param data Data to associate with the identity in order to create it. See data validation
     * @exception InvalidDataException Invalid data supplied to insert a new identity
     * @see com.lanbevio.acs.core.data.Validator
     * @return The ACS id for the identity
     */
    public abstract String insertIdentity(Object data) throws InvalidDataException, CreateException;
}
