/*
 * Remote identity API that DelegatingIdentityService implements and IdentityRemote extends. It
 * covers identity lookup and query, identity create, update and delete, the logins of an identity,
 * password setting, and group membership.
 */
package com.bridatro.acs.api;

import com.bridatro.acs.api.value.Identity;
import com.bridatro.acs.api.value.Login;
import com.bridatro.acs.api.value.PasswordStrengthException;
import com.bridatro.acs.api.value.query.IdentityQuery;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Set;

/**
 * Remote identity API over the com.bridatro.acs.api.value types. Each write takes an auditStr that
 * travels with the change.
 */
public interface IdentityService extends Remote {
	public Identity getIdentity (final String id) throws RemoteException;
	
	public Set<Identity> query(final IdentityQuery q) throws RemoteException;
	
	public Identity addIdentity ( Identity i, String auditStr) throws RemoteException;
	public Identity updateIdentity ( Identity i, String auditStr) throws RemoteException;
	public void removeIdentity ( Identity i, String auditStr) throws RemoteException;
	
	/**
	 * Logins belong to an identity, so each login write takes the owning Identity alongside the
	 * Login.
	 */
	public Set<Login> getLogins(Identity i) throws RemoteException;
	public Login addLogin(Identity i, Login l, String auditStr) throws RemoteException;
	public Login updateLogin(Identity i, Login l, String auditStr) throws RemoteException;
	public void removeLogin(Identity i, Login l, String auditStr) throws RemoteException;
	
	/**
	 * The password crosses the remote call as clear text. PasswordStrengthException is the only
	 * checked exception in this interface besides RemoteException.
	 */
	public void setPassword(Login l, String clearTextPassword, String auditStr) throws PasswordStrengthException, RemoteException;
	
	public void addIdentityToGroup(final Identity i, final Identity g, String auditStr) throws RemoteException;
	public void removeIdentityFromGroup(final Identity i, final Identity g, String auditStr) throws RemoteException;
}
