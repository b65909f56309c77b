package com.bridatro.acs.api.ejb;

import com.bridatro.acs.api.value.Licence;
import com.bridatro.acs.api.value.PropertyDefinition;
import com.bridatro.acs.api.value.query.LicenceQuery;

import java.util.Set;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Stateless session bean behind LicenceHome/LicenceRemote.
 */
public class LicenceServiceBean implements SessionBean {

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

    public Licence addLicence(Licence licence, String comment) {
        throw new UnsupportedOperationException("addLicence");
    }

    public Set<PropertyDefinition> getAllLicencePropertyDefinitions() {
        throw new UnsupportedOperationException("getAllLicencePropertyDefinitions");
    }

    public Set<String> getAllLicenceTypes() {
        throw new UnsupportedOperationException("getAllLicenceTypes");
    }

    public Licence getLicence(String licenceID) {
        throw new UnsupportedOperationException("getLicence");
    }

    public Set<Licence> query(LicenceQuery q) {
        throw new UnsupportedOperationException("query");
    }

    public void removeLicence(Licence licence, String comment) {
        throw new UnsupportedOperationException("removeLicence");
    }

    public Licence updateLicence(Licence licence, String comment) {
        throw new UnsupportedOperationException("updateLicence");
    }

    public Set<Licence> updateLicences(LicenceQuery q, Set<Licence> licences, String comment) {
        throw new UnsupportedOperationException("updateLicences");
    }
}
