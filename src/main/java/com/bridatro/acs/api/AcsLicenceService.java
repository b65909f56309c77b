/*
 * Remote contract for ACSLicence values: fetch by licence id, by an identity id and resource id
 * pair, or by a matcher, plus add, update and remove. Add and update also declare AcsException.
 * Every method declares RemoteException because the interface extends Remote.
 */
package com.bridatro.acs.api;

import com.lanbevio.acs.core.values.ACSLicence;
import com.lanbevio.acs.core.values.ACSLicenceMatcher;
import com.lanbevio.acs.exception.AcsException;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AcsLicenceService extends Remote {

	public ACSLicence getLicence(final String aParameterLicenceID)
		throws RemoteException;
	
	public ACSLicence getLicence(final String aParameterIdentityID, final String aParameterResourceID)
		throws RemoteException;
	
	public ACSLicence[] getLicences(final ACSLicenceMatcher aParameterLicenceMatcher)
		throws RemoteException;	
	
	public ACSLicence addLicence(final ACSLicence aParameterLicence)
		throws AcsException, RemoteException;
		
	public ACSLicence updateLicence(final ACSLicence aParameterLicence)
		throws AcsException, RemoteException;
		
	public void removeLicence(final String aParameterLicenceID) throws RemoteException;
	
	public void removeLicence(final ACSLicence aParameterLicence) throws RemoteException;	
}
