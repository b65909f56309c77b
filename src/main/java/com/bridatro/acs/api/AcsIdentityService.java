/*
 * Remote contract for ACSIdentity values from the com.lanbevio core: lookup by id, by name plus
 * external id, or by a matcher, then create, update, delete, and group membership between two
 * identities. Because it extends Remote, each method declares RemoteException. AcsRemote merges it
 * with the licence and resource contracts.
 */
package com.bridatro.acs.api;

import com.lanbevio.acs.core.values.ACSIdentity;
import com.lanbevio.acs.core.values.ACSIdentityMatcher;
import com.lanbevio.acs.exception.AcsException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Set;

public interface AcsIdentityService extends Remote {
	
	public ACSIdentity getIdentity(String aParameterIdentityID) throws RemoteException;
	
	public ACSIdentity getIdentity(String aParameterName,String aParameterExternalId) throws RemoteException;

	public ACSIdentity[] getIdentities(final ACSIdentityMatcher aParameterIdentityMatcher) throws RemoteException;

	public ACSIdentity addIdentity(final ACSIdentity aParameterIdentity)
		throws AcsException, RemoteException;

	public ACSIdentity updateIdentity(final ACSIdentity aParameterIdentity)
		throws AcsException, RemoteException;

	public void removeIdentity(final String aParameterIdentityID) throws RemoteException;

	public void removeIdentity(final ACSIdentity aParameterIdentity) throws RemoteException;

	/**
	 * Both sides are ACSIdentity values, and the call returns an ACSIdentity, unlike the void
	 * IdentityService.addIdentityToGroup.
	 */
	public ACSIdentity addIdentityToGroup(
		final ACSIdentity aParameterIdentity,
		final ACSIdentity aParameterParent)
		throws AcsException, RemoteException;

	public ACSIdentity removeIdentityFromGroup(
		final ACSIdentity aParameterIdentity,
		final ACSIdentity aParameterParent)
		throws AcsException, RemoteException;

	public Set<ACSIdentity> getParents(final ACSIdentity aParameterIdentity) throws RemoteException;
}
