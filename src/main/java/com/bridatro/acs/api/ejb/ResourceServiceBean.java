package com.bridatro.acs.api.ejb;

import com.bridatro.acs.api.value.Resource;
import com.bridatro.acs.api.value.query.ResourceQuery;
import java.net.URI;

import java.util.Set;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Stateless session bean behind ResourceHome/ResourceRemote.
 */
public class ResourceServiceBean implements SessionBean {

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

    public Resource addResource(Resource r, String auditStr) {
        throw new UnsupportedOperationException("addResource");
    }

    public void addResourceToBundle(Resource member, Resource bundle, String auditStr) {
        throw new UnsupportedOperationException("addResourceToBundle");
    }

    public URI getBaseURI(String resourceType) {
        throw new UnsupportedOperationException("getBaseURI");
    }

    public Resource getResource(String id) {
        throw new UnsupportedOperationException("getResource");
    }

    public Set<Resource> query(ResourceQuery q) {
        throw new UnsupportedOperationException("query");
    }

    public void removeResourceFromBundle(Resource member, Resource bundle, String auditStr) {
        throw new UnsupportedOperationException("removeResourceFromBundle");
    }
}
