package com.bridatro.acs.api.ejb;

import com.bridatro.acs.api.value.AcsRuntimeException;
import com.bridatro.acs.api.value.Resource;
import com.bridatro.acs.api.value.query.AxisResourceQuery;
import com.bridatro.acs.api.value.query.CombinationResourceQuery;
import com.bridatro.acs.api.value.query.QueryValueHelper;
import com.bridatro.acs.api.value.query.ResourceQuery;
import com.bridatro.acs.api.value.query.SimpleResourceQuery;
import com.lanbevio.acs.core.interfaces.Acs;
import com.lanbevio.acs.core.interfaces.AcsMember;
import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.core.qry.AcsQueryParameter;
import com.lanbevio.acs.core.values.ACSResource;
import com.lanbevio.acs.core.values.ACSResourceMatcher;
import com.lanbevio.acs.core.values.ACSResourceValue;
import com.lanbevio.acs.exception.AcsException;

import java.net.URI;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;

/**
 * Stateless session bean behind ResourceHome/ResourceRemote: the ResourceService over the Acs bean
 * and AcsMember. The auditStr of a write is recorded as createdBy on create and updatedBy on the
 * member of a bundle change. Errors (an unknown resource or resource type...) are
 * AcsRuntimeExceptions, application exceptions (ejb-jar.xml) that reach a remote client as they are.
 */
public class ResourceServiceBean extends ApiServiceBean {

    /** The resource as stored (with its own id, or a generated one); its type needs a base URI. */
    public Resource addResource(Resource r, String auditStr) {
        getBaseURI(r.getType());
        ACSResourceValue value = ValueConverter.toACSResource(r);
        value.setCreatedBy(auditStr);
        try {
            return ValueConverter.toResource(acs().addResource(value));
        } catch (Exception e) {
            throw failure(e);
        }
    }

    /** The member (child) joins the bundle (parent). */
    public void addResourceToBundle(Resource member, Resource bundle, String auditStr) {
        ACSResource child = existing(member.getId(), true);
        existing(bundle.getId(), false);
        try {
            child.addParent(bundle.getId());
        } catch (AcsException e) {
            throw new AcsRuntimeException(e.getMessage(), e);
        }
        update(child, auditStr);
    }

    /** The member (child) leaves the bundle (parent): their link is marked DEAD. */
    public void removeResourceFromBundle(Resource member, Resource bundle, String auditStr) {
        ACSResource child = existing(member.getId(), true);
        existing(bundle.getId(), false);
        if (child.removeParent(bundle.getId())) update(child, auditStr);
    }

    /** The base URI of the resource type (env-entry resourceType/&lt;type&gt;). */
    public URI getBaseURI(String resourceType) {
        URI base;
        try {
            base = acs().getBaseURIForResourceType(resourceType);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
        if (base == null) throw new AcsRuntimeException("Unknown resource type " + resourceType);
        return base;
    }

    /** The resource, or null when there is none with that id. */
    public Resource getResource(String id) {
        try {
            return ValueConverter.toResource(acs().getResource(id, false));
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    public Set<Resource> query(ResourceQuery q) {
        try {
            if (q instanceof SimpleResourceQuery) return simple((SimpleResourceQuery) q);
            if (q instanceof CombinationResourceQuery) return combination((CombinationResourceQuery) q);
            if (q instanceof AxisResourceQuery) return axis((AxisResourceQuery) q);
        } catch (Exception e) {
            throw failure(e);
        }
        throw new AcsRuntimeException("Unsupported resource query: " + q);
    }

    /*================ Queries ================*/

    /**
     * Exact: each field the template sets matches by value (strings ignoring case); lenient: id,
     * external id and properties match as regular expressions anywhere in the value. Type and state
     * always match by value.
     */
    private Set<Resource> simple(SimpleResourceQuery q) throws AcsException, RemoteException {
        Resource t = q.getQuery();
        boolean lenient = q.isLenient();
        AcsQuery narrowing = new AcsQuery(AcsQuery.RESOURCE);
        if (!lenient && t.getId() != null) narrowing.addParameter(new AcsQueryParameter("id", t.getId()));
        Set<Resource> result = new HashSet<Resource>();
        for (Resource r : toResources(acs().queryResources((ACSResourceMatcher) null, narrowing))) {
            boolean b = text(r.getId(), t.getId(), lenient) && text(r.getExternalId(), t.getExternalId(), lenient);
            for (Map.Entry<String, String> e : t.getProperties().entrySet()) b &= text(r.getProperty(e.getKey()), e.getValue(), lenient);
            b &= QueryValueHelper.matchesTemplateValue(r.getType(), t.getType()) && QueryValueHelper.matchesTemplateValue(r.getState(), t.getState());
            if (b) result.add(r);
        }
        return result;
    }

    /**
     * A resource matches when each non-empty set holds its id (ignoring case), its URI (its type's
     * base URI followed by its external id), its type and its state.
     */
    private Set<Resource> combination(CombinationResourceQuery q) throws AcsException, RemoteException {
        Acs acs = acs();
        Set<String> ids = new HashSet<String>();
        for (String id : q.getResourceIds()) if (id != null) ids.add(id.toLowerCase());
        Collection candidates;
        if (!ids.isEmpty()) {
            candidates = Arrays.asList(acs.getResources(ids.toArray(new String[ids.size()])));
        } else if (!q.getResourceURIs().isEmpty()) {
            candidates = Arrays.asList(acs.getResources(q.getResourceURIs().toArray(new URI[0])));
        } else {
            candidates = acs.queryResources((ACSResourceMatcher) null, (AcsQuery) null);
        }
        Map<String, URI> bases = new HashMap<String, URI>();
        Set<Resource> result = new HashSet<Resource>();
        for (Resource r : toResources(candidates)) {
            if ((ids.isEmpty() || ids.contains(r.getId()))
                    && (q.getResourceURIs().isEmpty() || q.getResourceURIs().contains(uri(acs, bases, r)))
                    && (q.getTypes().isEmpty() || q.getTypes().contains(r.getType()))
                    && (q.getStates().isEmpty() || q.getStates().contains(r.getState()))) {
                result.add(r);
            }
        }
        return result;
    }

    /** The resource's URI: its type's base URI followed by its external id (null without either). */
    private static URI uri(Acs acs, Map<String, URI> bases, Resource r) throws RemoteException {
        if (r.getType() == null || r.getExternalId() == null) return null;
        if (!bases.containsKey(r.getType())) bases.put(r.getType(), acs.getBaseURIForResourceType(r.getType()));
        URI base = bases.get(r.getType());
        return (base == null) ? null : URI.create(base.toString() + r.getExternalId());
    }

    /** The resources along the axis from the origins, over the enabled links valid now. */
    private Set<Resource> axis(AxisResourceQuery q) throws RemoteException {
        Set<Resource> result = new HashSet<Resource>();
        if (q.getOriginResources() == null) return result;
        AcsMember member = member();
        Acs acs = acs();
        Date now = new Date();
        boolean[] axis = decode(q.getAxis());
        boolean up = axis[0], depth = axis[1], self = axis[2];
        for (Resource origin : q.getOriginResources()) {
            String id = origin.getId();
            result.addAll(toResources(up ? member.getParentResources(id, depth, null, now) : member.getChildResources(id, depth, null, now)));
            if (self) {
                Resource stored = ValueConverter.toResource(acs.getResource(id, false));
                if (stored != null) result.add(stored);
            }
        }
        return result;
    }

    /*================ The core ================*/

    /** The stored resource (full: with its links); an unknown id is an error. */
    private static ACSResource existing(String id, boolean full) {
        ACSResource resource;
        try {
            resource = acs().getResource(id, full);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
        if (resource == null) throw new AcsRuntimeException("Resource does not exist with id " + id);
        return resource;
    }

    private static void update(ACSResource resource, String auditStr) {
        resource.setUpdatedBy(auditStr);
        try {
            acs().updateResource(resource);
        } catch (Exception e) {
            throw failure(e);
        }
    }

    private static Set<Resource> toResources(Collection values) {
        Set<Resource> resources = new HashSet<Resource>();
        for (Iterator i = values.iterator(); i.hasNext();) resources.add(ValueConverter.toResource((ACSResource) i.next()));
        return resources;
    }
}
