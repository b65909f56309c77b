/*
 * Home interface whose create returns the remote AcsMember; COMP_NAME is its component-environment
 * lookup name and JNDI_NAME its plain JNDI name.
 */
package com.lanbevio.acs.core.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AcsMemberHome extends EJBHome {
    public static final String COMP_NAME = "java:comp/env/ejb/AcsMember";

    public static final String JNDI_NAME = "acs/core/AcsMember";

    public AcsMember create() throws RemoteException, CreateException;
}
