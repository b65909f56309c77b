/*
 * Declares the remote interface for parent-child membership between identities and between
 * resources, obtained through AcsMemberHome.create. Identity relations can be read, deleted,
 * detached, set and updated, while resource relations can only be read. Each read comes as an
 * entity Set, an id Set and a raw Collection of member records, the first two with a depth flag
 * and all three filtered by type and as-at date.
 */
package com.lanbevio.acs.core.interfaces;

import com.lanbevio.acs.core.values.ACSRelation;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface AcsMember extends EJBObject {
    /**
     * Takes parent before child, whereas getIdentityMember below takes child before parent; both
     * are Strings, so a swapped pair still compiles.
     */
    public void deleteIdentityMember(String parentId, String childId, String type, Date asAt)
        throws FinderException, RemoveException, RemoteException;

    /**
     * Needs no relation type, unlike deleteIdentityMember.
     */
    public void detachIdentityChild(String identityId, String childId, Date asAt)
        throws FinderException, RemoveException, RemoteException;

    public ACSRelation getIdentityMember(String childId, String parentId, String type, Date asAt)
        throws FinderException, RemoteException;

    public Set getChildIdentities(String identityId, boolean depth, String type, Date asAt)
        throws RemoteException;

    public Set getChildIdentityIds(String identityId, boolean depth, String type, Date asAt)
        throws RemoteException;

    public Collection getChildIdentityMembers(String identityId, String type, Date asAt)
        throws FinderException, RemoteException;

    public Set getParentIdentities(String identityId, boolean depth, String type, Date asAt)
        throws RemoteException;

    public Set getParentIdentityIds(String identityId, boolean depth, String type, Date asAt)
        throws RemoteException;

    public Collection getParentIdentityMembers(String identityId, String type, Date asAt)
        throws FinderException, RemoteException;

    /**
     * Declares create, finder and remove exceptions, while updateIdentityMembers below declares
     * only CreateException and takes its type as an Integer rather than the String used elsewhere.
     */
    public void setIdentityMembers(String in_identityId, Set in_inIdentities)
        throws CreateException, FinderException, RemoveException, RemoteException;

    public void updateIdentityMembers(String identityId, Collection inIdentities, Integer type)
        throws CreateException, RemoteException;

    public Set getChildResources(String inResourceId, boolean depth, String type, Date asAt)
        throws RemoteException;

    public Set getChildResourceIds(String inResourceId, boolean depth, String type, Date asAt)
        throws RemoteException;

    public Collection getChildResourceMembers(String inResourceId, String type, Date asAt)
        throws FinderException, RemoteException;

    public Set getParentResources(String inResourceId, boolean depth, String type, Date asAt)
        throws RemoteException;

    public Set getParentResourceIds(String inResourceId, boolean depth, String type, Date asAt)
        throws RemoteException;

    public Collection getParentResourceMembers(String inResourceId, String type, Date asAt)
        throws FinderException, RemoteException;

}
