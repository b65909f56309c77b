/*
 * EJB home interface; create() hands out an IdentityRemote and throws CreateException if creation
 * fails.
 */
package com.bridatro.acs.api.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 *
 * @ejb.home extends="javax.ejb.EJBHome"
 *
 */
public interface IdentityHome extends EJBHome {

	public IdentityRemote create()
		throws CreateException, RemoteException;
}
