/*
 * Remote licence API over the com.bridatro value types, implemented by DelegatingLicenceService
 * and extended by LicenceRemote. Besides single-licence reads and writes, it lists licence types
 * and property definitions and offers a bulk update driven by a query.
 */
package com.bridatro.acs.api;

import com.bridatro.acs.api.value.Licence;
import com.bridatro.acs.api.value.PropertyDefinition;
import com.bridatro.acs.api.value.query.LicenceQuery;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Set;

/**
 * Licence API over the com.bridatro.acs.api.value types. Every write takes a comment string, which
 * DelegatingLicenceService passes on as auditStr.
 */
public interface LicenceService extends Remote {

	public Set<String> getAllLicenceTypes() throws RemoteException;
	
	public Set<PropertyDefinition> getAllLicencePropertyDefinitions() throws RemoteException;
	
	public Licence getLicence(final String licenceID) throws RemoteException;
	
	public Set<Licence> query(final LicenceQuery q) throws RemoteException;
	
	public Licence addLicence(final Licence licence, final String comment) throws RemoteException;
	
	public Licence updateLicence(final Licence licence, final String comment) throws RemoteException;
	
	/**
	 * Takes both a query and a set of licences and returns a Set; how the two are combined is up
	 * to the implementation.
	 */
	public Set<Licence> updateLicences(final LicenceQuery q, final Set<Licence> licences, final String comment) throws RemoteException;
	
	public void removeLicence(final Licence licence, final String comment) throws RemoteException;
}
