package com.lanbevio.acs.core.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * This is the home interface for the ACS remote ejb service
 */

public interface AcsHome extends EJBHome {
    /**
     * A java:comp/env name resolves only inside a component that declares an ejb reference of that
     * name.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/Acs";

    public static final String JNDI_NAME = "acs/core/Acs";

    public Acs create() throws RemoteException, CreateException;
}
