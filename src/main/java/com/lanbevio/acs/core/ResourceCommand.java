package com.lanbevio.acs.core;

import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.exception.InvalidQueryException;

import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/**
 * Interface declaration for ResourceCommands
 */
public interface ResourceCommand extends Command {
    /**
     * Retrieves a specified resource.
     *
     * @param resourceId the resource id.
     * @return a <b>Object</b> representing the resource.
     */
    public Object getResource(String resourceId);

    /**
     * Query over resources represented by a AcsQuery
     *
     * @param qry the AcsQuery which needs to be run.
     * @return a Set of Objects representing the results of the query.
     * @exception InvalidQueryException thrown if the query is not in the format expected by
     *            this command.
     */
    public Set queryResources(AcsQuery qry) throws InvalidQueryException;

    /**
     * Updates a resource.
     *
     * @param resourceId the resource id.
     * @param data the data to be used for the update.
     * @exception InvalidDataException thrown if the data is not in the format expected by this
     *            command.
     * @exception FinderException if update cannot be performed.
     */
    public void updateResource(String resourceId, Object data)
        throws InvalidDataException, FinderException;

    /**
     * Inserts a resource.
     *
     * @param data the data to be used to create the resource.
     * @return a String representing the id of the created resource.
     * @exception InvalidDataException thrown if the data is not in the format expected by this
     *            command.
     * @exception CreateException if insert cannot be performed.
     */
    public String insertResource(Object data)
        throws InvalidDataException, CreateException;
}
