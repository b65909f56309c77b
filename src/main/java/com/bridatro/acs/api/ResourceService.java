/*
 * Remote resource API over the com.bridatro value types, implemented by DelegatingResourceService:
 * lookup by id or query, base URI per resource type, creation, and bundle membership. Unlike
 * identities and licences, resources have no update or remove here.
 */
package com.bridatro.acs.api;

import com.bridatro.acs.api.value.Resource;
import com.bridatro.acs.api.value.query.ResourceQuery;

import java.net.URI;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Set;

public interface ResourceService extends Remote {

	public Resource getResource(final String id) throws RemoteException;

	public URI getBaseURI(final String resourceType) throws RemoteException;

	public Set<Resource> query(final ResourceQuery q) throws RemoteException;

	public Resource addResource(final Resource r, String auditStr) throws RemoteException;

	public void addResourceToBundle(final Resource member, final Resource bundle, String auditStr) throws RemoteException;

	public void removeResourceFromBundle(final Resource member, final Resource bundle, String auditStr) throws RemoteException;

}
