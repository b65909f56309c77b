/*
 * ResourceService that passes each call on to a delegate set through setDelegate, after logging
 * the method name and arguments at DEBUG. getNonNullDelegate guards every service method, so an
 * unset or null delegate raises IllegalStateException before any call is passed on.
 */
package com.bridatro.acs.api.util;

import com.bridatro.acs.api.ResourceService;
import com.bridatro.acs.api.value.Resource;
import com.bridatro.acs.api.value.query.ResourceQuery;

import java.net.URI;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DelegatingResourceService implements ResourceService {
	private static final Logger LOG = Logger.getLogger(DelegatingResourceService.class);

	private ResourceService delegate = null;

	/**
	 * Replaces any earlier delegate; passing null disables the forwarder until a delegate is set
	 * again.
	 */
	public void setDelegate ( final ResourceService delegate) {
		LOG.log(Level.DEBUG,MessageFormat.format("setDelegate({0})",delegate));
		this.delegate = delegate;
	}

	public ResourceService getDelegate() {
		return delegate;
	}

	/**
	 * Same guard as the identity and licence forwarders: an ERROR log, then an unchecked exception
	 * rather than RemoteException.
	 */
	private ResourceService getNonNullDelegate() {
		final ResourceService d = getDelegate();
		if ( d == null ) {
			LOG.log(Level.ERROR,"DelegatingResourceService has no delegate");
			throw new IllegalStateException("DelegatingResourceService has no delegate");
		}
		return d;
	}

	public Resource getResource(final String id) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("getResource({0})",id));
		return getNonNullDelegate().getResource(id);
	}

	public URI getBaseURI(final String resourceType) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("getBaseURI({0})",resourceType));
		return getNonNullDelegate().getBaseURI(resourceType);
	}

	public Set<Resource> query(final ResourceQuery q) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("query({0})",q));
		return getNonNullDelegate().query(q);
	}

	public Resource addResource(final Resource r, String auditStr) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("addResource({0},{1})",r,auditStr));
		return getNonNullDelegate().addResource(r, auditStr);
	}

	/**
	 * Arguments pass through in member, bundle order; swapping them would hand the delegate the
	 * bundle as the member.
	 */
	public void addResourceToBundle(final Resource member, final Resource bundle, String auditStr) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("addResourceToBundle({0},{1},{2})",member,bundle,auditStr));
		getNonNullDelegate().addResourceToBundle(member, bundle, auditStr);
	}

	/**
	 * Log lines keep the parameter order, e.g.
	 * removeResourceFromBundle(<member>,<bundle>,<auditStr>), so each entry can be matched to its
	 * delegate call.
	 */
	public void removeResourceFromBundle(final Resource member, final Resource bundle, String auditStr) throws RemoteException {
		LOG.log(Level.DEBUG,MessageFormat.format("removeResourceFromBundle({0},{1},{2})",member,bundle,auditStr));
		getNonNullDelegate().removeResourceFromBundle(member, bundle, auditStr);
	}
}
