/*
 * Local EJB home that creates AcsSequenceLocal beans; COMP_NAME is the java:comp/env name that
 * AcsContext looks this home up under.
 */
package com.lanbevio.acs.util.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface AcsSequenceLocalHome extends EJBLocalHome {
    
    public static final String JNDI_NAME = "AcsSequenceLocal";
    public static final String COMP_NAME = "java:comp/env/ejb/" + JNDI_NAME;
    
    public AcsSequenceLocal create() throws CreateException;
}
