package com.bridatro.acs.api.ejb;

import com.bridatro.acs.api.value.Identity;
import com.bridatro.acs.api.value.Login;
import com.bridatro.acs.api.value.PasswordStrengthException;
import com.bridatro.acs.api.value.query.IdentityQuery;

import java.util.Set;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Stateless session bean behind IdentityHome/IdentityRemote.
 */
public class IdentityServiceBean implements SessionBean {

    public void ejbCreate() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void ejbRemove() {
    }

    public void setSessionContext(SessionContext ctx) {
    }

    public Identity addIdentity(Identity i, String auditStr) {
        throw new UnsupportedOperationException("addIdentity");
    }

    public void addIdentityToGroup(Identity i, Identity g, String auditStr) {
        throw new UnsupportedOperationException("addIdentityToGroup");
    }

    public Login addLogin(Identity i, Login l, String auditStr) {
        throw new UnsupportedOperationException("addLogin");
    }

    public Identity getIdentity(String id) {
        throw new UnsupportedOperationException("getIdentity");
    }

    public Set<Login> getLogins(Identity i) {
        throw new UnsupportedOperationException("getLogins");
    }

    public Set<Identity> query(IdentityQuery q) {
        throw new UnsupportedOperationException("query");
    }

    public void removeIdentity(Identity i, String auditStr) {
        throw new UnsupportedOperationException("removeIdentity");
    }

    public void removeIdentityFromGroup(Identity i, Identity g, String auditStr) {
        throw new UnsupportedOperationException("removeIdentityFromGroup");
    }

    public void removeLogin(Identity i, Login l, String auditStr) {
        throw new UnsupportedOperationException("removeLogin");
    }

    public void setPassword(Login l, String clearTextPassword, String auditStr) throws PasswordStrengthException {
        throw new UnsupportedOperationException("setPassword");
    }

    public Identity updateIdentity(Identity i, String auditStr) {
        throw new UnsupportedOperationException("updateIdentity");
    }

    public Login updateLogin(Identity i, Login l, String auditStr) {
        throw new UnsupportedOperationException("updateLogin");
    }
}
