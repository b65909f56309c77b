/*
 * Remote contract for ACSResource values and their URIs: lookup by id, by type plus external id,
 * by matcher or by document URI, listing of ancestors, add, update and remove, and mapping between
 * resource types and base URIs. As with the other Acs* interfaces, AcsRemote merges it into one
 * EJB remote view.
 */
package com.bridatro.acs.api;

import com.lanbevio.acs.core.values.ACSResource;
import com.lanbevio.acs.core.values.ACSResourceMatcher;
import com.lanbevio.acs.exception.AcsException;

import java.net.URI;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AcsResourceService extends Remote {

	public ACSResource getResource(final String aParameterResourceID) throws RemoteException;

	public ACSResource getResource(final String aParameterResourceType,final String aParameterExternalId)
			throws RemoteException;

	public ACSResource[] getResources(final ACSResourceMatcher aParameterResourceMatcher)
			throws RemoteException;
	
	public ACSResource[] getResources(final URI aParameterDocumentURI) throws RemoteException;

	/**
	 * Array overload of the single-URI lookup; both give back one ACSResource array, not one array
	 * per URI.
	 */
	public ACSResource[] getResources(final URI[] aParameterDocumentURI) throws RemoteException;

	public ACSResource[] getResourceAncestors(final String aParameterResourceID) throws RemoteException;

	public ACSResource addResource(final ACSResource aParameterResource) throws AcsException,
			RemoteException;

	public ACSResource updateResource(final ACSResource aParameterResource) throws AcsException,
			RemoteException;

	public void removeResource(final String aParameterResourceID) throws RemoteException;

	public void removeResource(final ACSResource aParameterResource) throws RemoteException;
	
	public URI getBaseURIForResourceType(String aParameterResourceType) throws RemoteException;
	
	public String[] getResourceTypesForURI(URI aParameterResourceURI) throws RemoteException;
	
}
