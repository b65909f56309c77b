/*
 * Exercises the public licence and resource services end to end, with each test wrapping the
 * service objects from AcsTestSupport in delegating services. Each test creates its own holder
 * identities, resources and licences under names from unique(), then checks what the services
 * store and return. The helpers only build unsaved values or fresh fixtures. Query results are
 * compared as sets, so the order a service returns them in does not matter. Expected failures go
 * through assertFails, which accepts the error thrown directly or carried as the cause of a
 * RemoteException.
 */
package com.lanbevio.acs;

import static com.lanbevio.acs.AcsTestSupport.acs;
import static com.lanbevio.acs.AcsTestSupport.licenceService;
import static com.lanbevio.acs.AcsTestSupport.resourceService;
import static com.lanbevio.acs.AcsTestSupport.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridatro.acs.api.LicenceService;
import com.bridatro.acs.api.ResourceService;
import com.bridatro.acs.api.util.DelegatingLicenceService;
import com.bridatro.acs.api.util.DelegatingResourceService;
import com.bridatro.acs.api.value.AcsRuntimeException;
import com.bridatro.acs.api.value.Licence;
import com.bridatro.acs.api.value.LicenceState;
import com.bridatro.acs.api.value.PropertyDefinition;
import com.bridatro.acs.api.value.Resource;
import com.bridatro.acs.api.value.ResourceState;
import com.bridatro.acs.api.value.query.AxisResourceQuery;
import com.bridatro.acs.api.value.query.CombinationLicenceQuery;
import com.bridatro.acs.api.value.query.CombinationResourceQuery;
import com.bridatro.acs.api.value.query.IntersectionLicenceQuery;
import com.bridatro.acs.api.value.query.LicenceQuery;
import com.bridatro.acs.api.value.query.QueryAxis;
import com.bridatro.acs.api.value.query.SimpleLicenceQuery;
import com.bridatro.acs.api.value.query.SimpleResourceQuery;
import com.bridatro.acs.api.value.query.UnionLicenceQuery;
import com.lanbevio.acs.core.IdentityCommandImpl;

import java.net.URI;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * Public API LicenceService and ResourceService through a DelegatingLicenceService and a
 * DelegatingResourceService on their remote homes: licences and resources added, got, updated and
 * removed, their queries, bundles, the bulk update of licences, and the errors.
 */
public class LicenceResourceServiceTest {

    /**
     * Each call builds a new delegating wrapper around licenceService(), so the tests reach the
     * service through the delegate layer.
     */
    static LicenceService licences() throws Exception {
        DelegatingLicenceService d = new DelegatingLicenceService();
        d.setDelegate(licenceService());
        return d;
    }

    static ResourceService resources() throws Exception {
        DelegatingResourceService d = new DelegatingResourceService();
        d.setDelegate(resourceService());
        return d;
    }

    /**
     * Inserts an institution with a unique name through the core Acs and returns its id. Licences
     * need an existing holder, since addLicence rejects an identity id that does not exist (see
     * errors()).
     */
    static String identity() throws Exception {
        Map<String, String> data = new HashMap<String, String>();
        data.put("name", unique("Holder"));
        data.put("type", "institution");
        return acs().insertIdentity(data, new IdentityCommandImpl());
    }

    /**
     * Stores the resource with "loader" as the acting user and returns the stored copy, whose
     * server-assigned id the tests read from getId().
     */
    static Resource resource(ResourceService s, String type, String externalId) throws Exception {
        Resource r = new Resource();
        r.setType(type);
        r.setExternalId(externalId);
        return s.addResource(r, "loader");
    }

    /**
     * The licence is not stored and has no id, so addLicence or updateLicences turns it into a new
     * licence.
     */
    static Licence licence(String identityId, String resourceId, String type) {
        Licence l = new Licence();
        l.setIdentityId(identityId);
        l.setResourceId(resourceId);
        l.setType(type);
        return l;
    }

    static <T> Set<T> set(T... values) {
        return new HashSet<T>(Arrays.asList(values));
    }

    static Set<String> ids(Set<Licence> licences) {
        Set<String> ids = new HashSet<String>();
        for (Licence l : licences) ids.add(l.getId());
        return ids;
    }

    /** The error is an AcsRuntimeException, as such or inside the RemoteException of a system exception. */
    static void assertFails(String message, Call call) throws Exception {
        // fail() throws an AssertionError, which neither catch clause takes, so a call that
        // returns normally fails the test. Any exception other than the two caught types also
        // propagates and fails it, and a RemoteException passes only when its cause is an
        // AcsRuntimeException.
        try {
            call.run();
            fail(message);
        } catch (AcsRuntimeException expected) {
        } catch (RemoteException expected) {
            assertTrue(message + ": " + expected, expected.getCause() instanceof AcsRuntimeException);
        }
    }

    /**
     * Lets errors() pass lambdas whose bodies throw checked exceptions, which Runnable would not
     * allow.
     */
    interface Call {
        void run() throws Exception;
    }

    @Test
    public void licenceTypesAndAddGetUpdateRemove() throws Exception {
        LicenceService s = licences();
        String holder = identity();
        String type = unique("full");
        String property = unique("seats");
        Resource doc = resource(resourceService(), "document", unique("doc"));
        // The holder id is upper-cased on purpose. The stored licence must still report the id
        // exactly as identity() returned it, so identity ids are matched ignoring case.
        Licence given = licence(holder.toUpperCase(), doc.getId(), type);
        given.setNotes("first year");
        given.setValidFrom(new Date(1000000000000L));
        given.setProperty(property, "5");
        Licence added = s.addLicence(given, "alice");
        assertTrue(added.getId().matches("li\\d+"));
        assertEquals(holder, added.getIdentityId());
        assertEquals(LicenceState.ENABLED, added.getState());
        assertEquals("alice", added.getAuditInfo().getCreatedBy());
        assertEquals(added, s.getLicence(added.getId()));
        // A type or property name first used by this licence must now appear in the service-wide
        // lists, which is why both names come from unique().
        assertTrue(s.getAllLicenceTypes().contains(type));
        assertTrue(s.getAllLicencePropertyDefinitions().contains(new PropertyDefinition(property)));

        // One update disables the licence, clears its notes and changes a property; the creator
        // must survive while the updater becomes "bob".
        added.setState(LicenceState.DISABLED);
        added.setNotes(null);
        added.setProperty(property, "10");
        Licence updated = s.updateLicence(added, "bob");
        assertEquals(added, updated);
        assertEquals("alice", updated.getAuditInfo().getCreatedBy());
        assertEquals("bob", updated.getAuditInfo().getUpdatedBy());
        assertEquals(updated, s.getLicence(added.getId()));

        s.removeLicence(updated, "carol");
        assertNull(s.getLicence(added.getId()));
    }

    @Test
    public void licenceQueries() throws Exception {
        LicenceService s = licences();
        String a = identity();
        String b = identity();
        String tag = unique("tag");
        Resource doc = resource(resources(), "document", unique("doc"));
        // Three licences share one document: full (holder a, notes containing the tag, an end
        // date), trial (holder a, DISABLED, tag property) and other (holder b, no dates). Each
        // assertion below picks a different subset of them.
        Licence full = licence(a, doc.getId(), "full");
        full.setNotes("Consortium " + tag);
        full.setValidTo(new Date(2000000000000L));
        full = s.addLicence(full, "t");
        Licence trial = licence(a, doc.getId(), "trial");
        trial.setState(LicenceState.DISABLED);
        trial.setProperty("tag", tag);
        trial = s.addLicence(trial, "t");
        Licence other = s.addLicence(licence(b, doc.getId(), "full"), "t");

        // A simple query matches every field set on its template. With identity a upper-cased and
        // type FULL, only full matches: trial has another type and other has another holder.
        SimpleLicenceQuery exact = new SimpleLicenceQuery();
        Licence template = new Licence();
        template.setIdentityId(a.toUpperCase());
        template.setType("FULL");
        exact.setQuery(template);
        assertEquals("strings match ignoring case", set(full), exact.query(s));
        // The template notes "consortium" differ from "Consortium " plus the tag, so the exact
        // query finds nothing. Lenient mode accepts the template text anywhere in the field, and
        // ignores case.
        template.setNotes("consortium");
        assertEquals("exact notes", Collections.emptySet(), exact.query(s));
        exact.setLenient(true);
        assertEquals("lenient notes match anywhere", set(full), exact.query(s));
        Licence byProperty = new Licence();
        byProperty.setProperty("tag", tag);
        exact.setQuery(byProperty);
        exact.setLenient(false);
        assertEquals(set(trial), s.query(exact));

        CombinationLicenceQuery combination = new CombinationLicenceQuery();
        // With only the identity set filled, all three licences of a and b come back; each set
        // filled afterwards narrows the result further.
        combination.setIdentityIds(set(a, b));
        assertEquals("empty sets do not narrow", set(full, trial, other), combination.query(s));
        combination.setTypes(set("full"));
        assertEquals(set(full, other), combination.query(s));
        combination.setStates(set(LicenceState.ENABLED));
        // The date 2100000000000 ms lies after full's validTo of 2000000000000 ms, so full drops
        // out. other has no end date and stays, and trial is already excluded by type and state.
        combination.setDate(new Date(2100000000000L));
        assertEquals("full expired before the date", set(other), combination.query(s));
        CombinationLicenceQuery byResource = new CombinationLicenceQuery();
        byResource.setResourceIds(set(doc.getId()));
        byResource.setStates(set(LicenceState.DISABLED));
        assertEquals(set(trial), byResource.query(s));

        // ofA yields {full, trial} and fulls yields {full, other}, so their union is all three
        // licences and their intersection only full.
        CombinationLicenceQuery ofA = new CombinationLicenceQuery();
        ofA.setIdentityIds(set(a));
        CombinationLicenceQuery fulls = new CombinationLicenceQuery();
        fulls.setResourceIds(set(doc.getId()));
        fulls.setTypes(set("full"));
        assertEquals(set(full, trial, other), new UnionLicenceQuery(set((LicenceQuery) ofA, fulls)).query(s));
        assertEquals(set(full), new IntersectionLicenceQuery(set((LicenceQuery) ofA, fulls)).query(s));
        assertEquals(set(full), s.query(new IntersectionLicenceQuery(set((LicenceQuery) ofA, fulls))));
    }

    @Test
    public void bulkUpdatePairsById() throws Exception {
        LicenceService s = licences();
        String holder = identity();
        Resource doc = resource(resources(), "document", unique("doc"));
        Licence kept = s.addLicence(licence(holder, doc.getId(), "full"), "t");
        Licence changed = s.addLicence(licence(holder, doc.getId(), "trial"), "t");
        Licence outside = s.addLicence(licence(holder, doc.getId(), "other"), "t");

        // The query covers the holder's full, trial and new licences, so kept and changed fall
        // inside it while outside, of type other, does not.
        CombinationLicenceQuery q = new CombinationLicenceQuery();
        q.setIdentityIds(set(holder));
        q.setTypes(set("full", "trial", "new"));
        changed.setState(LicenceState.DISABLED);
        // created has no id. sameIdOutside reuses outside's id, but outside is not among the
        // query's licences, so that id pairs with nothing and the four results include a new
        // licence made from it.
        Licence created = licence(holder, doc.getId(), "new");
        Licence sameIdOutside = licence(holder, doc.getId(), "new");
        sameIdOutside.setId(outside.getId());
        Set<Licence> result = s.updateLicences(q, set(kept, changed, created, sameIdOutside), "bulk");

        assertEquals(4, result.size());
        assertTrue(result.contains(kept));
        assertTrue(result.contains(changed));
        // The paired licence is updated, not replaced: its updater is the bulk user while its
        // creator stays "t".
        assertEquals("bulk", s.getLicence(changed.getId()).getAuditInfo().getUpdatedBy());
        assertEquals("t", s.getLicence(changed.getId()).getAuditInfo().getCreatedBy());
        assertEquals("a licence outside the query is not paired, so a new one is made", outside, s.getLicence(outside.getId()));
        for (Licence l : result) {
            if ("new".equals(l.getType())) assertEquals("bulk", l.getAuditInfo().getCreatedBy());
        }
    }

    @Test
    public void baseUriAddGetAndBundles() throws Exception {
        ResourceService s = resources();
        // The base URI of a type is a fixed prefix followed by the type name and a slash;
        // resourceQueries builds resource URIs from the same prefix.
        assertEquals(URI.create("http://localhost/acs/bundle/"), s.getBaseURI("bundle"));
        // Here the caller picks the id. The service keeps it but stores it in lower case, and
        // later lookups accept any case.
        Resource given = new Resource(unique("RE"));
        given.setType("document");
        given.setExternalId("Doc-1");
        given.setProperty("title", "Atlas");
        Resource doc = s.addResource(given, "loader");
        assertEquals(given.getId().toLowerCase(), doc.getId());
        assertEquals(ResourceState.ENABLED, doc.getState());
        assertEquals("Atlas", doc.getProperty("title"));
        assertEquals("loader", doc.getAuditInfo().getCreatedBy());
        assertEquals(doc, s.getResource(doc.getId().toUpperCase()));
        assertNull(s.getResource("re999999999"));

        Resource bundle = resource(s, "bundle", unique("b"));
        // Querying the child axis from the bundle lists its current members; the same query object
        // is reused after each change.
        AxisResourceQuery members = new AxisResourceQuery();
        members.setOriginResources(set(bundle));
        members.setAxis(QueryAxis.child);
        s.addResourceToBundle(doc, bundle, "editor");
        assertEquals(set(doc), members.query(s));
        assertEquals("editor", s.getResource(doc.getId()).getAuditInfo().getUpdatedBy());
        s.removeResourceFromBundle(doc, bundle, "editor2");
        assertTrue(members.query(s).isEmpty());
        s.addResourceToBundle(doc, bundle, "editor3");
        assertEquals("a removed member can join again", set(doc), s.query(members));
    }

    @Test
    public void resourceQueries() throws Exception {
        ResourceService s = resources();
        String ext = unique("Ext");
        // Builds a chain: top (collection) contains mid (bundle), which contains low (document).
        // All three external ids share the prefix ext.
        Resource top = resource(s, "collection", ext + "-top");
        Resource mid = resource(s, "bundle", ext + "-mid");
        Resource low = resource(s, "document", ext + "-low");
        s.addResourceToBundle(mid, top, "t");
        s.addResourceToBundle(low, mid, "t");

        SimpleResourceQuery simple = new SimpleResourceQuery();
        Resource template = new Resource();
        // The upper-cased external id still matches low, so external ids compare ignoring case.
        // The bare prefix matches none of the three exactly but all of them leniently, and adding
        // the type bundle narrows that to mid.
        template.setExternalId(ext.toUpperCase() + "-LOW");
        simple.setQuery(template);
        assertEquals(set(low), simple.query(s));
        template.setExternalId(ext);
        assertTrue("exact external id", simple.query(s).isEmpty());
        simple.setLenient(true);
        assertEquals(set(top, mid, low), simple.query(s));
        template.setType("bundle");
        assertEquals(set(mid), simple.query(s));

        CombinationResourceQuery combination = new CombinationResourceQuery();
        // The first two URIs give low and mid. The third joins document's base URI with top's
        // external id, but top is a collection, so it matches nothing.
        combination.setResourceURIs(set(URI.create("http://localhost/acs/document/" + ext + "-low"),
                URI.create("http://localhost/acs/bundle/" + ext + "-mid"), URI.create("http://localhost/acs/document/" + ext + "-top")));
        assertEquals("a URI is the type's base URI and the external id", set(low, mid), combination.query(s));
        // Ids and URIs both narrow the result: low passes both, top fails the URI set and mid is
        // not among the ids. The upper-cased id still matches.
        combination.setResourceIds(set(low.getId().toUpperCase(), top.getId()));
        assertEquals(set(low), combination.query(s));
        // With the URI set dropped, ids {low, top} and type collection leave top. Requiring
        // DISABLED then empties the result, since all three resources are enabled.
        combination.setResourceURIs(null);
        combination.setTypes(set("collection"));
        assertEquals(set(top), combination.query(s));
        combination.setStates(set(ResourceState.DISABLED));
        assertTrue(combination.query(s).isEmpty());

        AxisResourceQuery axis = new AxisResourceQuery();
        // From mid, each axis yields the resources listed; an axis value with no entry here would
        // be compared against null and fail.
        axis.setOriginResources(set(mid));
        Map<QueryAxis, Set<Resource>> expected = new HashMap<QueryAxis, Set<Resource>>();
        expected.put(QueryAxis.child, set(low));
        expected.put(QueryAxis.parent, set(top));
        expected.put(QueryAxis.ancestor, set(top));
        expected.put(QueryAxis.ancestorOrSelf, set(top, mid));
        expected.put(QueryAxis.descendant, set(low));
        expected.put(QueryAxis.descendantOrSelf, set(mid, low));
        for (QueryAxis a : QueryAxis.values()) {
            axis.setAxis(a);
            assertEquals(a.toString(), expected.get(a), axis.query(s));
        }
    }

    @Test
    public void errors() throws Exception {
        final LicenceService licences = licences();
        final ResourceService resources = resources();
        final Resource doc = resource(resources, "document", unique("doc"));
        final Licence unknown = licence(identity(), doc.getId(), "full");
        unknown.setId("li999999999");
        // An unknown licence id gives null from getLicence, yet updating or removing that licence
        // raises an error.
        assertNull(licences.getLicence(unknown.getId()));
        assertFails("update of an unknown licence", () -> licences.updateLicence(unknown, "x"));
        assertFails("removal of an unknown licence", () -> licences.removeLicence(unknown, "x"));
        assertFails("a licence for a missing identity", () -> licences.addLicence(licence("id999999999", doc.getId(), "full"), "x"));
        assertFails("an unknown resource type", () -> resources.getBaseURI("pamphlet"));
        assertFails("a resource of an unknown type", () -> resource(resources, "pamphlet", "p1"));
        assertFails("an unknown bundle", () -> resources.addResourceToBundle(doc, new Resource("re999999999"), "x"));
    }
}
