package com.lanbevio.acs.core;

import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.exception.InvalidQueryException;

import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/**
* <p> Title: LoginCommand </p>
* <p> Description: Interface for commands operating on Logins </p>
*/

public interface LoginCommand extends Command
{
    /**
     * Retrieves information on the specified login from the ACS database
     * @param loginId The ACS id of the login to retrieve
     * @return The ACS login value of the identity
     */
    public abstract Object getLogin(String loginId);

    /**
     * Retrieves information about all logins belonging to the specified identity
     * @param identityId The ACS id of the identity
     * @param criteria Info about what values to return
     * @return The Set possible values depending on the subject criteria
     */
    public abstract Set getLogins(String identityId, Object criteria);

    public abstract Set queryLogins(AcsQuery qry)
            throws InvalidQueryException;

    /**
     * Update the specified login within the ACS database
     * @param loginId The ACS id of the login to update
     * @param data Values to update. See data validation
     * @exception InvalidDataException Invalid data supplied to update the login
     * @see com.lanbevio.acs.core.data.Validator
     */
    public abstract void updateLogin(String loginId, Object data) throws InvalidDataException, FinderException;

    /**
     * Insert a new login into the ACS database against the identity specified
     * @param identityId The ACS id of the identity
     * @param data Data to associate with the login in order to create it. See data validation
     * @exception InvalidDataException Invalid values submitted to create the Login
     * @see com.lanbevio.acs.core.data.Validator
     * @return The ACS id referencing the new login
     */
    public abstract String insertLogin(String identityId, Object data) throws InvalidDataException, CreateException;
}
