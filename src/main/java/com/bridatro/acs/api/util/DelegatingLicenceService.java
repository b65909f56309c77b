/*
 * LicenceService that passes each call on to a delegate set through setDelegate, first logging the
 * method and arguments at DEBUG. The interface's comment parameter is named auditStr here. Calls
 * made before a non-null delegate is set fail in getNonNullDelegate with IllegalStateException.
 */
package com.bridatro.acs.api.util;

import com.bridatro.acs.api.LicenceService;
import com.bridatro.acs.api.value.Licence;
import com.bridatro.acs.api.value.PropertyDefinition;
import com.bridatro.acs.api.value.query.LicenceQuery;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DelegatingLicenceService implements LicenceService {

	private static final Logger LOG = Logger.getLogger(DelegatingLicenceService.class);

	private LicenceService delegate = null;

	/**
	 * Null is accepted and makes later service calls throw again.
	 */
	public void setDelegate ( final LicenceService delegate) {
		LOG.log(Level.DEBUG,MessageFormat.format("setDelegate({0})",delegate));
		this.delegate = delegate;
	}

	public LicenceService getDelegate() {
		return delegate;
	}

	/**
	 * Logs at ERROR and throws the unchecked IllegalStateException, so a missing delegate never
	 * shows up as RemoteException.
	 */
	private LicenceService getNonNullDelegate() {
		final LicenceService d = getDelegate();
		if ( d == null ) {
			LOG.log(Level.ERROR,"DelegatingLicenceService has no delegate");
			throw new IllegalStateException("DelegatingLicenceService has no delegate");
		}
		return d;
	}

	public Set<String> getAllLicenceTypes() throws RemoteException {
		// There are no arguments, so a constant string is logged without MessageFormat.
		LOG.log(Level.DEBUG,"getAllLicenceTypes()");
		return getNonNullDelegate().getAllLicenceTypes();
	}

	public Set<PropertyDefinition> getAllLicencePropertyDefinitions() throws RemoteException {
		LOG.log(Level.DEBUG,"getAllLicencePropertyDefinitions()");
		return getNonNullDelegate().getAllLicencePropertyDefinitions();
	}

	public Licence addLicence(final Licence l, String auditStr) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("addLicence({0},{1})",l,auditStr));
		// The delegate's result is returned as is; apart from reading the delegate field, no local
		// state is touched.
		return getNonNullDelegate().addLicence(l,auditStr);
	}

	public Licence getLicence(final String id) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("getLicence({0})",id));
		return getNonNullDelegate().getLicence(id);
	}

	public Set<Licence> query(final LicenceQuery q) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("query({0})",q));
		return getNonNullDelegate().query(q);
	}

	public Licence updateLicence(final Licence l, String auditStr) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("updateLicence({0},{1})",l,auditStr));
		return getNonNullDelegate().updateLicence(l, auditStr);
	}

	public Set<Licence> updateLicences(final LicenceQuery q, final Set<Licence> licences, String auditStr) throws RemoteException {
		// The whole licences set is formatted through its toString, so a large set gives a long
		// DEBUG line. That line is built even when DEBUG is disabled.
		LOG.log(Level.DEBUG,MessageFormat.format("updateLicences({0},{1},{2})",q,licences,auditStr));
		return getNonNullDelegate().updateLicences(q, licences, auditStr);
	}

	public void removeLicence(final Licence l, String auditStr) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("removeLicence({0},{1})",l,auditStr));
		getNonNullDelegate().removeLicence(l, auditStr);
	}



}
