package com.bridatro.acs.api.ejb;

import com.lanbevio.acs.core.interfaces.Acs;
import com.lanbevio.acs.core.interfaces.AcsHome;
import com.lanbevio.acs.core.interfaces.AcsMember;
import com.lanbevio.acs.util.AcsContext;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Life cycle of the API session beans and their way to the core: the Acs bean (ejb/Acs) and
 * AcsMember (ejb/AcsMember).
 */
public abstract class ApiServiceBean implements SessionBean {

    protected SessionContext sessionContext;

    public void ejbCreate() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void ejbRemove() {
    }

    public void setSessionContext(SessionContext ctx) {
        sessionContext = ctx;
    }

    protected static Acs acs() {
        try {
            return ((AcsHome) AcsContext.getInstance().getHome(AcsHome.COMP_NAME)).create();
        } catch (CreateException e) {
            throw new EJBException(e);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    protected static AcsMember member() {
        return AcsContext.getInstance().getAcsMember();
    }
}
