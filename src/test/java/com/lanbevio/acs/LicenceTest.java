/*
 * Drives licences through the core Acs interface, against one shared fixture that world() builds
 * on first use and keeps in static fields. Read-only tests assert exact sets of fixture ids, for
 * example which of l1 to l5 survive a date, type, state or group filter. Tests that write create
 * their own identity and licences, so the fixture stays as built. Results returned as values
 * become id sets through ids(), or id lists through ordered() where sort order is checked.
 */
package com.lanbevio.acs;

import static com.lanbevio.acs.AcsTestSupport.acs;
import static com.lanbevio.acs.AcsTestSupport.data;
import static com.lanbevio.acs.AcsTestSupport.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbevio.acs.core.IdentityCommandImpl;
import com.lanbevio.acs.core.LicenceCommandImpl;
import com.lanbevio.acs.core.ResourceLicenceCommandImpl;
import com.lanbevio.acs.core.interfaces.Acs;
import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.core.qry.AcsQueryParameter;
import com.lanbevio.acs.core.values.ACSIdentityValue;
import com.lanbevio.acs.core.values.ACSLicence;
import com.lanbevio.acs.core.values.ACSLicenceValue;
import com.lanbevio.acs.core.values.ACSResourceValue;
import com.lanbevio.acs.core.values.DefaultACSLicenceMatcher;
import com.lanbevio.acs.core.values.ReconcilableACSLicenceValue;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.exception.InvalidQueryException;
import com.lanbevio.acs.util.diff.ReconciliationAction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * Licences through the remote Acs service: insert, get, update and delete, the licences of
 * identities and of resources, search and bulk update, on identities g (a group), a (member of g), b
 * and resources r1, r2 with licences l1 a/r1 subscription 2020-2099, l2 a/r2 trial 2020 (expired),
 * l3 b/r1 subscription DISABLED, l4 g/r2 subscription, l5 b/r2 trial from 2021.
 */
public class LicenceTest {
    /**
     * These fields are filled once by world(). tag doubles as the built marker and is stored as a
     * tag property on every fixture licence, so queries on it see only this fixture's licences.
     */
    static String tag, g, a, b, r1, r2, l1, l2, l3, l4, l5;

    /**
     * Synchronized so that concurrent tests cannot build the fixture twice; later calls just
     * return acs. Licence data goes in as key and value strings, with dates as yyyy-MM-dd text.
     */
    static synchronized Acs world() throws Exception {
        Acs acs = acs();
        if (tag != null) return acs;
        tag = unique("t");
        g = identity(acs, "group");
        a = identity(acs, "person");
        b = identity(acs, "person");
        // a joins group g, so lookups that include groups also return g's licence l4 for a.
        acs.addIdentityToGroup(acs.getIdentity(a), acs.getIdentity(g));
        r1 = resource(acs);
        r2 = resource(acs);
        l1 = licence(acs, a, r1, "type", "subscription", "tag", tag, "validFrom", "2020-01-01", "validTo", "2099-12-31");
        l2 = licence(acs, a, r2, "type", "trial", "tag", tag, "validFrom", "2020-01-01", "validTo", "2020-12-31");
        l3 = licence(acs, b, r1, "type", "subscription", "tag", tag);
        l4 = licence(acs, g, r2, "type", "subscription", "tag", tag);
        l5 = licence(acs, b, r2, "type", "trial", "tag", tag, "validFrom", "2021-01-01");
        // l3 is inserted enabled and then disabled by fetching the value, changing its state and
        // updating it.
        ACSLicence disabled = acs.getLicence(l3, false);
        disabled.setState("DISABLED");
        acs.updateLicence(disabled);
        return acs;
    }

    static String identity(Acs acs, String type) throws Exception {
        return acs.insertIdentity(data("name", unique(type), "type", type), new IdentityCommandImpl());
    }

    static String resource(Acs acs) throws Exception {
        return acs.insertResource(new ACSResourceValue("document", unique("doc"))).getId();
    }

    static String licence(Acs acs, String identityId, String resourceId, String... keysAndValues) throws Exception {
        return acs.insertLicence(identityId, resourceId, data(keysAndValues), new LicenceCommandImpl());
    }

    static Date day(String text) throws Exception {
        // Parses in the default time zone, giving local midnight, which is the value the tests
        // compare with stored validity dates.
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    static Set<String> set(String... ids) {
        return new HashSet<String>(Arrays.asList(ids));
    }

    /** The ids of licence values (or the ids themselves). */
    static Set<String> ids(Collection values) {
        Set<String> ids = new HashSet<String>();
        // Command-style lookups return ids and value lookups return licences, and both reduce to
        // the same set here; any other element type raises a ClassCastException.
        for (Object v : values) ids.add((v instanceof ACSLicence) ? ((ACSLicence) v).getId() : (String) v);
        return ids;
    }

    static List<String> ordered(Collection values) {
        List<String> ids = new ArrayList<String>();
        // Keeps the result's iteration order so that sorting can be asserted; every element must
        // be an ACSLicence.
        for (Object v : values) ids.add(((ACSLicence) v).getId());
        return ids;
    }

    static DefaultACSLicenceMatcher matcher(String identityId, String type, String state) {
        // Null fields do not narrow the match: matcher(b, null, null) finds both of b's licences,
        // l3 and l5. The resource is always left null.
        ACSLicenceValue template = new ACSLicenceValue(identityId, null, type, state);
        return new DefaultACSLicenceMatcher(template);
    }

    @Test
    public void insertGetUpdateDelete() throws Exception {
        Acs acs = world();
        String d = identity(acs, "person");
        // A fresh identity d keeps the fixture's licences untouched; parent is a second licence
        // used to check parent links.
        String id = licence(acs, d, r1, "type", "trial", "validFrom", "2022-01-01", "seats", "2");
        String parent = licence(acs, d, r2, "type", "trial");
        assertTrue(id.matches("li\\d+"));
        // The command form returns the id itself, found here from an upper-cased id.
        assertEquals(id, acs.getLicence(id.toUpperCase(), new LicenceCommandImpl()));
        ACSLicence value = acs.getLicence(id, true);
        // The new licence defaults to ENABLED, the date text becomes local midnight, and an extra
        // key such as seats becomes a property.
        assertEquals(Arrays.asList(d, r1, "trial", "ENABLED", day("2022-01-01"), "2"),
                Arrays.asList(value.getIdentityId(), value.getResourceId(), value.getType(), value.getState(), value.getValidFrom(), value.getPropertyMap().get("seats")));
        // Lookup by identity and resource pair finds l1, with or without the boolean argument.
        assertEquals(l1, acs.getLicence(a, r1, false).getId());
        assertEquals(l1, acs.getLicence(a, r1).getId());

        acs.updateLicence(id, data("type", "subscription", "validTo", "2023-06-30", "seats", "5"), new LicenceCommandImpl());
        value = acs.getLicence(id);
        assertEquals(Arrays.asList("subscription", day("2023-06-30"), "5"), Arrays.asList(value.getType(), value.getValidTo(), value.getPropertyMap().get("seats")));
        value.setComments("renewed");
        // Parents are cleared before adding one, so the updated licence has exactly that parent,
        // and the link also shows among the parent's children.
        value.setParents(null);
        value.addParent(parent);
        ACSLicence updated = acs.updateLicence(value);
        assertEquals("renewed", updated.getComments());
        assertEquals(set(parent), updated.getParentMap().keySet());
        assertEquals(set(id), acs.getLicence(parent, true).getChildrenMap().keySet());

        // addLicence and insertLicence both create licences from a value. Then each removal form
        // is used once: deleteLicence by id, removeLicence by value, and removeLicence by id.
        ACSLicence added = acs.addLicence(new ACSLicenceValue(d, r2, "trial"));
        ACSLicence inserted = acs.insertLicence(new ACSLicenceValue(d, r2, "subscription"));
        assertEquals("trial", acs.getLicence(added.getId(), false).getType());
        acs.deleteLicence(id);
        acs.removeLicence(added);
        acs.removeLicence(inserted.getId());
        assertNull(acs.getLicence(id, false));
        assertNull(acs.getLicence(added.getId()));
        assertNull(acs.getLicence(inserted.getId(), new LicenceCommandImpl()));
        // Deleting the child also drops it from the parent's children.
        assertTrue("the parent lost its child", acs.getLicence(parent, true).getChildren().isEmpty());
    }

    @Test
    public void unknownIdentityOrResourceAndBadDataAreRejected() throws Exception {
        Acs acs = world();
        // Each row gives an identity, a resource, the data and a fragment the error message must
        // contain. The rows cover an unknown identity, an unknown resource, an impossible day of
        // February and a missing type.
        Object[][] inserts = {
            { "id999999", r1, data("type", "trial"), "Identity does not exist" },
            { a, "re-none", data("type", "trial"), "Resource does not exist" },
            { a, r1, data("type", "trial", "validFrom", "2021-02-30"), "validFrom" },
            { a, r1, data("validTo", "2021-01-01"), "type is required" },
        };
        for (Object[] insert : inserts) {
            try {
                acs.insertLicence((String) insert[0], (String) insert[1], insert[2], new LicenceCommandImpl());
                fail("inserted " + insert[2]);
            } catch (InvalidDataException e) {
                assertTrue(e.getMessage(), e.getMessage().contains((String) insert[3]));
            }
        }
        // Value-based addLicence applies the same existence checks.
        for (ACSLicenceValue value : new ACSLicenceValue[] { new ACSLicenceValue("id999999", r1, "trial"), new ACSLicenceValue(a, "re-none", "trial") }) {
            try {
                acs.addLicence(value);
                fail("added " + value);
            } catch (InvalidDataException e) {
                assertTrue(e.getMessage().contains("does not exist"));
            }
        }
        // A date in the wrong format is rejected, and l1's validTo stays at its old value, so the
        // failed update writes nothing.
        try {
            acs.updateLicence(l1, data("validTo", "31/12/2099"), new LicenceCommandImpl());
            fail("bad date accepted");
        } catch (InvalidDataException e) {
            assertEquals(day("2099-12-31"), acs.getLicence(l1, false).getValidTo());
        }
    }

    @Test
    public void licencesOfIdentities() throws Exception {
        Acs acs = world();
        // Without a date, these lookups return a's l1 and l2 and b's l5. l3 is missing because it
        // is DISABLED, and l4 because groups are not followed.
        assertEquals(set(l1, l2), ids(acs.getLicences(a)));
        assertEquals(set(l1, l2, l5), ids(acs.getLicences(set(a, b))));
        // The command form returns ids, so it is compared without ids(). On the later check day,
        // l2 has already ended and drops out.
        assertEquals(set(l1, l2), acs.getLicences(a, new LicenceCommandImpl()));
        assertEquals(set(l1, l5), acs.getLicences(set(a, b), new LicenceCommandImpl(day("2022-06-01"))));
        // The last argument includes group licences, which brings in g's l4. With no type and the
        // early check day, the still valid l2 joins as well.
        assertEquals(set(l1), ids(acs.getLicences(set(a), "subscription", day("2022-06-01"), false)));
        assertEquals(set(l1, l4), ids(acs.getLicences(set(a), "subscription", day("2022-06-01"), true)));
        assertEquals(set(l1, l2, l4), ids(acs.getLicences(set(a), null, day("2020-06-01"), true)));
        // On the later check day, b's l5 is a current trial, while a's only trial, l2, has ended.
        assertEquals(set(l5), ids(acs.findLicencesForIdentity("trial", b, day("2022-06-01"), true)));
        assertEquals(set(), ids(acs.findLicencesForIdentity("trial", a, day("2022-06-01"), true)));
    }

    @Test
    public void licencesOfIdentitiesForResources() throws Exception {
        Acs acs = world();
        // l1 is a's only licence on r1 and l3 is disabled, so both r1 lookups give l1. Over r1 and
        // r2 the result is l1, l2 and l5, which is then filtered by date, by type or by both.
        assertEquals(set(l1), acs.getLicences(a, r1, new ResourceLicenceCommandImpl()));
        assertEquals(set(l1), acs.getLicences(set(a, b), r1, new ResourceLicenceCommandImpl()));
        assertEquals(set(l1, l2, l5), acs.getLicences(set(a, b), set(r1, r2), new ResourceLicenceCommandImpl()));
        assertEquals(set(l1, l5), acs.getLicences(set(a, b), set(r1, r2), new ResourceLicenceCommandImpl(day("2022-06-01"))));
        assertEquals(set(l2, l5), acs.getLicences(set(a, b), set(r1, r2), new ResourceLicenceCommandImpl("trial")));
        assertEquals(set(l5), acs.getLicences(set(a, b), set(r1, r2), new ResourceLicenceCommandImpl(day("2022-06-01"), "trial")));

        // The matcher forms return values in order and, unlike the command forms, include the
        // disabled l3; the date still removes l2. Sorting by validFrom with true gives l5, then l1
        // (which starts earlier), then l3, which has no validFrom; false gives the reverse order.
        assertEquals(Arrays.asList(l1), ordered(acs.getLicences(new DefaultACSLicenceMatcher(), a, r1, null, null, false)));
        assertEquals(Arrays.asList(l5, l1, l3), ordered(acs.getLicences(new DefaultACSLicenceMatcher(), set(a, b), set(r1, r2), day("2022-06-01"), "validFrom", true)));
        assertEquals(Arrays.asList(l3, l1, l5), ordered(acs.getLicences(new DefaultACSLicenceMatcher(), set(a, b), set(r1, r2), day("2022-06-01"), "validFrom", false)));
        // A matcher on subscription and ENABLED keeps only l1 of the two r1 licences.
        assertEquals(Arrays.asList(l1), ordered(acs.getLicences(matcher(null, "subscription", "ENABLED"), set(a, b), r1, null, "type", false)));
    }

    @Test
    public void moreThanFifteenIdsAreAskedInChunks() throws Exception {
        Acs acs = world();
        // LinkedHashSet keeps insertion order, so nineteen unknown ids come first and the real
        // ones follow them, making 21 per set. The unknown ids simply match nothing.
        Set<String> identities = new LinkedHashSet<String>();
        Set<String> resources = new LinkedHashSet<String>();
        for (int i = 0; i < 19; i++) {
            identities.add("id-none" + i);
            resources.add("re-none" + i);
        }
        identities.addAll(Arrays.asList(b, a)); // slots 20 and 21: the second chunk
        resources.addAll(Arrays.asList(r1, r2));
        assertEquals(set(l1, l2, l5), acs.getLicences(identities, resources, new ResourceLicenceCommandImpl()));
        // A matcher with no date also returns the disabled l3. A null matcher is accepted too and
        // gives l1 and l3 on r1.
        assertEquals(set(l1, l2, l3, l5), ids(acs.getLicences(new DefaultACSLicenceMatcher(), identities, resources, null, "id", false)));
        assertEquals(set(l1, l3), ids(acs.getLicences(null, identities, r1, null, null, true)));
    }

    @Test
    public void licenceSearch() throws Exception {
        Acs acs = world();
        // getLicences(matcher) returns an array, hence Arrays.asList. Adding the state DISABLED to
        // the matcher leaves only l3.
        assertEquals(set(l3, l5), ids(Arrays.asList(acs.getLicences(matcher(b, null, null)))));
        assertEquals(set(l3), ids(Arrays.asList(acs.getLicences(matcher(b, null, "DISABLED")))));
        AcsQuery ofA = new AcsQuery(AcsQuery.LICENCE);
        ofA.addParameter(new AcsQueryParameter("identityId", a));
        // A query parameter and a matcher combine: of a's licences, only l2 is a trial.
        assertEquals(set(l2), ids(acs.queryLicences(matcher(null, "trial", null), ofA)));
        AcsQuery tagged = new AcsQuery(AcsQuery.LICENCE);
        tagged.addParameter(new AcsQueryParameter("tag", tag));
        // The type value tri% matches trial, and the tag limits the result to the fixture's l2 and
        // l5.
        tagged.addParameter(new AcsQueryParameter("type", "tri%"));
        assertEquals(set(l2, l5), acs.queryLicences(tagged, new LicenceCommandImpl()));
        AcsQuery byName = new AcsQuery(AcsQuery.LICENCE);
        // identity.name filters on a field of the licence's identity, so g's name gives g's own
        // licence l4.
        byName.addParameter(new AcsQueryParameter("identity.name", acs.getIdentity(g).getName()));
        assertEquals(set(l4), acs.queryLicences(byName, new LicenceCommandImpl()));
        try {
            acs.queryLicences(matcher(null, null, null), new AcsQuery(AcsQuery.IDENTITY));
            fail("not a licence query");
        } catch (InvalidQueryException expected) {
        }
    }

    @Test
    public void bulkUpdateFollowsEachLicencesActions() throws Exception {
        Acs acs = world();
        String c = identity(acs, "person");
        // Five licences of a fresh identity c, one per case; their comments are changed only in
        // memory before the bulk call.
        ACSLicence keep = acs.getLicence(licence(acs, c, r1, "type", "subscription"), false);
        ACSLicence change = acs.getLicence(licence(acs, c, r2, "type", "subscription"), false);
        ACSLicence ignore = acs.getLicence(licence(acs, c, r1, "type", "trial"), false);
        ACSLicence remove = acs.getLicence(licence(acs, c, r2, "type", "trial"), false);
        ACSLicence sync = acs.getLicence(licence(acs, c, r1, "type", "extra"), false);
        change.setComments("changed");
        ignore.setComments("ignored");
        remove.setComments("gone");
        sync.setComments("synced");
        // Plain values are written as given, or created when they have no id. Judging by the
        // outcomes asserted, a reconcilable value's first action applies when it pairs with no
        // stored licence and the second when it does. Ignore leaves the stored licence unchanged,
        // Remove deletes it, Sync writes the value, and Ignore on an unpaired value creates
        // nothing.
        ACSLicence[] given = {
            keep, change, new ACSLicenceValue(c, r2, "new"),
            new ReconcilableACSLicenceValue(ignore, ReconciliationAction.Fail, ReconciliationAction.Ignore),
            new ReconcilableACSLicenceValue(remove, ReconciliationAction.Fail, ReconciliationAction.Remove),
            new ReconcilableACSLicenceValue(sync, ReconciliationAction.Fail, ReconciliationAction.Sync),
            new ReconcilableACSLicenceValue(new ACSLicenceValue(c, r1, "skipped"), ReconciliationAction.Ignore, ReconciliationAction.Fail),
        };
        acs.updateLicences(matcher(c, null, null), given, null);
        Map<String, String> comments = new HashMap<String, String>();
        // The suffix ! tells change apart from keep, since both are subscriptions. The single
        // trial entry is ignore, because remove was deleted.
        for (ACSLicence l : acs.getLicences(matcher(c, null, null))) comments.put(l.getType() + (l.getId().equals(change.getId()) ? "!" : ""), l.getComments());
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("subscription", null);
        expected.put("subscription!", "changed");
        expected.put("trial", null);
        expected.put("extra", "synced");
        expected.put("new", null);
        assertEquals(expected, comments);

        // Each failing value is sent together with again, a valid change. The checks after every
        // failure show that nothing of the batch is written, not even again's comment.
        ACSLicence again = acs.getLicence(change.getId(), false);
        again.setComments("not written");
        keep.setComments("differs");
        // The three failures are Fail for an unpaired value, Fail for keep, which pairs with its
        // stored licence, and a plain value for an unknown identity.
        Object[] failing = {
            new ReconcilableACSLicenceValue(new ACSLicenceValue(c, r1, "x"), ReconciliationAction.Fail, ReconciliationAction.Update),
            new ReconcilableACSLicenceValue(keep, ReconciliationAction.Create, ReconciliationAction.Fail),
            new ACSLicenceValue("id999999", r1, "x"),
        };
        for (Object fails : failing) {
            try {
                acs.updateLicences(matcher(c, null, null), new ACSLicence[] { again, (ACSLicence) fails }, null);
                fail("no failure for " + fails);
            } catch (InvalidDataException e) {
                assertEquals("nothing written", "changed", acs.getLicence(change.getId(), false).getComments());
                assertEquals(5, acs.getLicences(matcher(c, null, null)).length);
            }
        }
        // keep's in-memory comment "differs" was never stored.
        assertEquals(null, acs.getLicence(keep.getId(), false).getComments());
    }
}
