/*
 * IdentityService that passes each call on to another IdentityService set through setDelegate,
 * first logging the method name and arguments at DEBUG. Every service method gets its target
 * through getNonNullDelegate, so setDelegate must run before any service call. The delegate's
 * return values and exceptions reach the caller as they are.
 */
package com.bridatro.acs.api.util;

import com.bridatro.acs.api.IdentityService;
import com.bridatro.acs.api.value.Identity;
import com.bridatro.acs.api.value.Login;
import com.bridatro.acs.api.value.PasswordStrengthException;
import com.bridatro.acs.api.value.query.IdentityQuery;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DelegatingIdentityService implements IdentityService {

	private static final Logger LOG = Logger.getLogger(DelegatingIdentityService.class);

	/**
	 * Starts null; only setDelegate changes it.
	 */
	private IdentityService delegate = null;

	/**
	 * Null is accepted as well, which returns the object to the state where every service call
	 * throws IllegalStateException.
	 */
	public void setDelegate ( final IdentityService delegate) {
		LOG.log(Level.DEBUG,MessageFormat.format("setDelegate({0})",delegate));
		this.delegate = delegate;
	}

	public IdentityService getDelegate() {
		return delegate;
	}

	/**
	 * A missing delegate becomes an IllegalStateException, logged at ERROR, instead of a
	 * NullPointerException. Callers of these remote-style methods therefore see an unchecked
	 * runtime exception, not RemoteException, when wiring was skipped.
	 */
	private IdentityService getNonNullDelegate() {
		final IdentityService d = getDelegate();
		if ( d == null ) {
			LOG.log(Level.ERROR,"DelegatingIdentityService has no delegate");
			throw new IllegalStateException("DelegatingIdentityService has no delegate");
		}
		return d;
	}

	public Identity addIdentity(final Identity i, String auditStr) throws RemoteException {
		// MessageFormat builds the message before log4j checks the level, so toString runs on each
		// argument even when DEBUG is off. A null argument prints as "null".
		LOG.log(Level.DEBUG,MessageFormat.format("addIdentity({0},{1})",i,auditStr));
		return getNonNullDelegate().addIdentity(i, auditStr);
	}

	public Identity getIdentity(final String id) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("getIdentity({0})",id));
		return getNonNullDelegate().getIdentity(id);
	}

	public Set<Identity> query(final IdentityQuery q) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("query({0})",q));
		return getNonNullDelegate().query(q);
	}

	public Identity updateIdentity(final Identity i, String auditStr) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("updateIdentity({0},{1})",i,auditStr));
		return getNonNullDelegate().updateIdentity(i, auditStr);
	}

	public void removeIdentity(final Identity i, String auditStr) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("removeIdentity({0},{1})",i,auditStr));
		getNonNullDelegate().removeIdentity(i, auditStr);
	}

	public Set<Login> getLogins(final Identity i) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("getLogins({0})",i));
		return getNonNullDelegate().getLogins(i);
	}

	public Login addLogin(final Identity i, final Login l, String auditStr) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("addLogin({0},{1},{2})",i,l,auditStr));
		return getNonNullDelegate().addLogin(i, l, auditStr);
	}

	public void removeLogin(final Identity i, final Login l, String auditStr) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("removeLogin({0},{1},{2})",i,l,auditStr));
		getNonNullDelegate().removeLogin(i, l, auditStr);
	}

	public Login updateLogin(final Identity i, final Login l, String auditStr) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("updateLogin({0},{1},{2})",i,l,auditStr));
		return getNonNullDelegate().updateLogin(i, l, auditStr);
	}

	public void setPassword(final Login l, final String clearTextPassword, String auditStr)
		throws PasswordStrengthException, RemoteException {

		// The clear-text password is replaced by "..." in the log, so only the login and audit
		// string are recorded. For example, setPassword(l, "x", "a") logs setPassword(<l>,...,a).
		LOG.log(Level.DEBUG,MessageFormat.format("setPassword({0},...,{1})",l,auditStr));
		// PasswordStrengthException from the delegate propagates unchanged.
		getNonNullDelegate().setPassword(l, clearTextPassword, auditStr);
	}

	public void addIdentityToGroup(final Identity i, final Identity g, String auditStr) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("addIdentityToGroup({0},{1},{2})",i,g,auditStr));
		getNonNullDelegate().addIdentityToGroup(i, g, auditStr);
	}

	public void removeIdentityFromGroup(final Identity i, final Identity g, String auditStr) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("removeIdentityFromGroup({0},{1},{2})",i,g,auditStr));
		getNonNullDelegate().removeIdentityFromGroup(i, g, auditStr);
	}

}
