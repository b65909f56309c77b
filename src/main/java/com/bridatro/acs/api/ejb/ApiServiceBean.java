package com.bridatro.acs.api.ejb;

import com.bridatro.acs.api.value.AcsRuntimeException;
import com.bridatro.acs.api.value.query.QueryAxis;
import com.bridatro.acs.api.value.query.QueryValueHelper;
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

    /** A failure of the core as the unchecked exception that the API throws. */
    protected static RuntimeException failure(Exception e) {
        if (e instanceof RuntimeException) return (RuntimeException) e;
        if (e instanceof RemoteException) return new EJBException(e);
        return new AcsRuntimeException(e.getMessage(), e);
    }

    /** A template string matches a value by value or (lenient) as a regular expression; null matches any. */
    static boolean text(String value, String template, boolean lenient) {
        return lenient ? QueryValueHelper.matchesTemplateRegex(value, template) : QueryValueHelper.matchesTemplateValue(value, template);
    }

    /** An axis as (up, depth, self): towards parents, beyond one level, with the origin. */
    static boolean[] decode(QueryAxis axis) {
        return new boolean[] { axis == QueryAxis.parent || axis == QueryAxis.ancestor || axis == QueryAxis.ancestorOrSelf,
                axis != QueryAxis.parent && axis != QueryAxis.child, axis == QueryAxis.ancestorOrSelf || axis == QueryAxis.descendantOrSelf };
    }
}
