/*
 * EJB home interface; create() hands out a ResourceRemote and throws CreateException if creation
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
public interface ResourceHome extends EJBHome {

	public ResourceRemote create()
		throws CreateException, RemoteException;


}
