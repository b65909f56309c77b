package com.lanbevio.acs.core;

import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.exception.InvalidQueryException;

import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/**
* <p> Title: LicenceCommand </p>
* <p> Description: Interface for command operating on Licences </p>
*/

public interface LicenceCommand extends Command
{
    /**
     * Retrieves information on the specified licence from the ACS database
     * @param licenceId The ACS id of the licence to retrieve
     * @return The ACS value of the licence
     */
    public abstract Object getLicence(String licenceId);

    /**
     * Retrieves information on all the licences belonging to a specified identity
     * @param identityId The ACS id of the identity to retrieve
     * @return A Set of ACS Licences controlled by this identity
     */
    public abstract Set getLicences(String identityId);

    public abstract Set getLicences(Set<String> identityIds);

    public abstract Set queryLicences(AcsQuery qry)
            throws InvalidQueryException;

    /**
     * Update the specified licence within the ACS database
     * @param licenceId The ACS id of the licence to update
     * @param data Data to associate with the licence. See data validation
     * @exception InvalidDataException Invalid data supplied to update a licence
     * @see com.lanbevio.acs.core.data.Validator
     */
    public abstract void updateLicence(String licenceId, Object data) throws InvalidDataException, FinderException;

    /**
     * Insert a new licence into the ACS database
     * @param identityId The ACS id of the identity which will have rights to the resource specified
     * through this licence
     * @param resourceId The ACS id of the resource this licence relates to
     * @param data Data to associate with the licence. See data validation
     * @exception InvalidDataException Invalid data supplied to insert a new licence
     * @see com.lanbevio.acs.core.data.Validator
     * @return The ACS id of the new licence
     */
    public abstract String insertLicence(String identityId, String resourceId, Object data) throws InvalidDataException, CreateException;
}
