/*
 * Runs resources through the remote Acs and AcsMember services. tree builds a four-node hierarchy
 * whose nodes all carry one unique tag, so lookups by property stay within a single test. The ids
 * overloads turn varargs, arrays and collections into insertion-ordered sets. Set equality ignores
 * that order, so the tests check order through lists. The tests cover insert, get, update and
 * delete, error replies, and lookups by id, external id, property, matcher and query. They also
 * cover child and parent walks with depth, type and date filters, link end dates, removed links,
 * cycles, and type base URIs.
 */
package com.lanbevio.acs;

import static com.lanbevio.acs.AcsTestSupport.acs;
import static com.lanbevio.acs.AcsTestSupport.data;
import static com.lanbevio.acs.AcsTestSupport.member;
import static com.lanbevio.acs.AcsTestSupport.unique;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbevio.acs.core.ResourceCommandImpl;
import com.lanbevio.acs.core.interfaces.Acs;
import com.lanbevio.acs.core.interfaces.AcsMember;
import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.core.qry.AcsQueryParameter;
import com.lanbevio.acs.core.values.ACSRelation;
import com.lanbevio.acs.core.values.ACSRelationValue;
import com.lanbevio.acs.core.values.ACSResource;
import com.lanbevio.acs.core.values.ACSResourceValue;
import com.lanbevio.acs.core.values.DefaultACSResourceMatcher;
import com.lanbevio.acs.exception.InvalidDataException;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.ejb.FinderException;

import org.junit.Test;

/**
 * Resources through the remote Acs and AcsMember services: insert, get, update and delete, lookups,
 * the hierarchy with its rules, URIs and queries.
 */
public class ResourceTest {
    /**
     * The base URI expected for type "document"; a document's URI is this plus its external id.
     */
    static final String DOCS = "http://localhost/acs/document/";

    /**
     * Builds an unsaved value with a "tag" property and the given parent ids.
     */
    static ACSResourceValue value(String type, String externalId, String tag, String... parents) throws Exception {
        ACSResourceValue value = new ACSResourceValue(type, externalId);
        value.addProperty("tag", tag);
        for (String parent : parents) value.addParent(parent);
        return value;
    }

    /** Collection c over collection s over document d1, and document d2 under c: {c, s, d1, d2}. */
    static String[] tree(Acs acs, String tag) throws Exception {
        String c = acs.insertResource(value("collection", tag + "c", tag)).getId();
        String s = acs.insertResource(value("collection", tag + "s", tag, c)).getId();
        String d1 = acs.insertResource(value("document", tag + "d1", tag, s)).getId();
        String d2 = acs.insertResource(value("document", tag + "d2", tag, c)).getId();
        return new String[] { c, s, d1, d2 };
    }

    /**
     * Although a LinkedHashSet keeps argument order, equals against another set ignores it.
     */
    static Set<String> ids(Object... ids) {
        return new LinkedHashSet(Arrays.asList(ids));
    }

    static Set<String> ids(ACSResource[] resources) {
        Set<String> ids = new LinkedHashSet<String>();
        for (ACSResource r : resources) ids.add(r.getId());
        return ids;
    }

    /**
     * Every element must be an ACSResource, or toArray throws ArrayStoreException.
     */
    static Set<String> ids(Collection resources) {
        return ids((ACSResource[]) resources.toArray(new ACSResource[0]));
    }

    @Test
    public void insertGetUpdateDelete() throws Exception {
        Acs acs = acs();
        String ext = unique("ext");
        // A caller-supplied id is kept but lower-cased, and a lookup by the upper-cased id still
        // finds it.
        String id = acs.insertResource(data("id", "Doc" + ext, "type", "document", "externalId", ext, "description", "A paper", "pages", "12"),
                new ResourceCommandImpl());
        assertEquals("a caller's id is lower-cased", ("doc" + ext).toLowerCase(), id);
        assertEquals(id, acs.getResource(id.toUpperCase(), new ResourceCommandImpl()));
        ACSResource value = acs.getResource(id, true);
        assertEquals("document", value.getType());
        assertEquals("A paper", value.getDescription());
        assertEquals("12", value.getPropertyMap().get("pages"));
        // A resource inserted without a state reads back ENABLED.
        assertEquals("ENABLED", value.getState());
        assertEquals(id, acs.getResource("document", ext, false).getId());
        assertEquals(id, acs.getResource("document", ext).getId());

        acs.updateResource(id, data("description", "A longer paper", "pages", "20"), new ResourceCommandImpl());
        value = acs.getResource(id);
        assertEquals("A longer paper", value.getDescription());
        assertEquals("20", value.getPropertyMap().get("pages"));
        value.setDescription("Final");
        assertEquals("Final", acs.updateResource(value).getDescription());

        // Without an id the service generates "re" followed by digits, both here and for
        // addResource.
        String generated = acs.insertResource(data("type", "document", "externalId", ext + "g"), new ResourceCommandImpl());
        assertTrue(generated, generated.matches("re\\d+"));
        ACSResource added = acs.addResource(new ACSResourceValue("collection", ext + "a"));
        assertTrue(added.getId().matches("re\\d+"));
        assertEquals(ext + "a", acs.getResource(added.getId(), false).getExternalId());

        // Removal works by id through deleteResource, and by value or id string through
        // removeResource; afterwards every getter answers null.
        acs.deleteResource(id);
        acs.removeResource(added);
        acs.removeResource(generated);
        assertNull(acs.getResource(id, false));
        assertNull(acs.getResource(added.getId()));
        assertNull(acs.getResource(generated, new ResourceCommandImpl()));
    }

    @Test
    public void errors() throws Exception {
        Acs acs = acs();
        try {
            // A missing type is refused whether the resource comes as a map or as a value.
            acs.insertResource(data("externalId", "x", "description", "no type"), new ResourceCommandImpl());
            fail("a resource needs a type");
        } catch (InvalidDataException expected) {
        }
        try {
            acs.addResource(new ACSResourceValue(null, "x"));
            fail("a resource value needs a type");
        } catch (InvalidDataException expected) {
        }
        try {
            // Unknown ids raise FinderException on update and delete, but getters below answer
            // null or empty instead.
            acs.updateResource("re999999", data("description", "x"), new ResourceCommandImpl());
            fail("an unknown id");
        } catch (FinderException expected) {
        }
        try {
            acs.deleteResource("re999999");
            fail("an unknown id");
        } catch (FinderException expected) {
        }
        try {
            // Ancestors by type and external id throw for an unknown resource, whereas ancestors
            // by an unknown id give an empty array.
            acs.getResourceAncestors("document", unique("nothing"));
            fail("an unknown resource");
        } catch (InvalidDataException expected) {
        }
        assertNull(acs.getResource("re999999", new ResourceCommandImpl()));
        assertNull(acs.getResource("re999999", true));
        assertEquals(0, acs.getResourceAncestors("re999999").length);
        assertNull("an unknown type has no base URI", acs.getBaseURIForResourceType("unknown"));
        assertEquals(0, acs.getResourceTypesForURI(URI.create("http://elsewhere/x")).length);
        assertEquals(0, acs.getResources(URI.create("http://elsewhere/x")).length);
    }

    @Test
    public void lookups() throws Exception {
        Acs acs = acs();
        String tag = unique("look");
        String[] t = tree(acs, tag);
        // Unknown ids are skipped and an upper-cased id still matches; external ids and property
        // values are matched in the same way.
        assertEquals(ids(t[2], t[0]), ids(acs.getResources(new String[] { t[2], "re999999", t[0].toUpperCase() })));
        assertEquals(ids(t[1], t[3]), ids(acs.getResourcesForExternalIds(new String[] { tag + "s", tag + "d2", tag + "none" })));
        assertEquals(ids(t), ids(acs.getResourcesForPropertyValues("tag", new String[] { tag, "other" })));

        ACSResourceValue template = new ACSResourceValue();
        template.setExternalId(tag + "d1");
        assertEquals(ids(t[2]), ids(acs.getResources(new DefaultACSResourceMatcher(template))));

        AcsQuery tagged = new AcsQuery(AcsQuery.RESOURCE);
        tagged.addParameter(new AcsQueryParameter("tag", tag));
        template = new ACSResourceValue();
        template.setType("collection");
        // The query narrows to this test's tag and the matcher to collections, giving c and s; an
        // empty matcher keeps all four.
        Set found = acs.queryResources(new DefaultACSResourceMatcher(template), tagged);
        assertEquals(ids(t[0], t[1]), new HashSet(ids(found)));
        assertEquals("an empty template matches all", 4, acs.queryResources(new DefaultACSResourceMatcher(), tagged).size());
    }

    @Test
    public void hierarchy() throws Exception {
        Acs acs = acs();
        AcsMember member = member();
        String tag = unique("tree");
        String[] t = tree(acs, tag);
        String c = t[0], s = t[1], d1 = t[2], d2 = t[3];

        // With false only direct children come back (s, d2); true walks down to d1 as well, and
        // the type filter keeps the two documents.
        assertEquals(ids(s, d2), new HashSet(member.getChildResourceIds(c, false, null, null)));
        assertEquals(ids(s, d1, d2), new HashSet(member.getChildResourceIds(c.toUpperCase(), true, null, null)));
        assertEquals(ids(d1, d2), new HashSet(member.getChildResourceIds(c, true, "document", new Date())));
        // Parent walks run the same way upward: deep from d1 gives s then c, shallow gives only s.
        assertEquals(ids(s, c), member.getParentResourceIds(d1, true, null, null));
        assertEquals(ids(s), member.getParentResourceIds(d1, false, null, null));
        assertEquals(ids(d1), ids(member.getChildResources(s, false, null, null)));
        assertEquals(ids(c), ids(member.getParentResources(s, true, "collection", null)));

        // The member form returns the links themselves; c's only direct document child is d2,
        // since d1 hangs under s.
        Collection links = member.getChildResourceMembers(c, "document", null);
        assertEquals(1, links.size());
        ACSRelation link = (ACSRelation) links.iterator().next();
        assertEquals(d2, link.getChildId());
        assertEquals(c, link.getParentId());
        assertEquals(1, member.getParentResourceMembers(d1, null, null).size());

        // Ancestors come nearest first, s then c; comparing as lists keeps that order.
        assertEquals("ancestors nearest first", Arrays.asList(s, c), Arrays.asList(ids(acs.getResourceAncestors("document", tag + "d1")).toArray()));
        assertEquals(Arrays.asList(s, c), Arrays.asList(ids(acs.getResourceAncestors(d1)).toArray()));
        assertEquals(c, ((ACSRelation) acs.getResource(s, true).getParents().iterator().next()).getParentId());
        // Only the value read with true carries parent links.
        assertTrue("a plain value holds no links", acs.getResource(s, false).getParents().isEmpty());
    }

    @Test
    public void hierarchyRulesDepthDateStateAndCycles() throws Exception {
        Acs acs = acs();
        AcsMember member = member();
        String tag = unique("rules");
        String[] t = tree(acs, tag);
        String c = t[0], s = t[1], d1 = t[2], d2 = t[3];

        Date past = new Date(946684800000L); // 2000-01-01
        // A new collection o sits under s through a link that ended on the past date.
        ACSResourceValue old = value("collection", tag + "old", tag);
        ACSRelationValue expired = new ACSRelationValue(null, s);
        expired.setValidTo(past);
        old.getParents().add(expired);
        String o = acs.insertResource(old).getId();
        // Dated now, s's parents stay c and its children exclude o, whose link has ended; with no
        // date o counts again.
        assertEquals(ids(c), member.getParentResourceIds(s, false, null, new Date()));
        assertEquals("an expired link counts before it ended", ids(c), new HashSet(member.getParentResourceIds(s, false, null, new Date(past.getTime() - 86400000L))));
        assertEquals(ids(d1), member.getChildResourceIds(s, false, null, new Date()));
        assertEquals("no date: any link", ids(d1, o), new HashSet(member.getChildResourceIds(s, false, null, null)));

        ACSResource value = acs.getResource(d1, true);
        // Dropping s from d1's parents and saving leaves d1 with no live parent, s with only o
        // below it, and d1 with no ancestors.
        value.removeParent(s);
        acs.updateResource(value);
        assertTrue("a DEAD link does not count", member.getParentResourceIds(d1, true, null, null).isEmpty());
        assertEquals(ids(o), member.getChildResourceIds(s, true, null, null));
        assertEquals(0, acs.getResourceAncestors(d1).length);

        ACSResource root = acs.getResource(c, true);
        // Making c a child of o closes the loop c, s, o, c; each deep walk still ends, listing
        // each resource once.
        root.addParent(o);
        acs.updateResource(root);
        assertEquals("a cycle ends the walk", ids(s, d2, o), new HashSet(member.getChildResourceIds(c, true, null, null)));
        assertEquals(ids(o, s), new HashSet(member.getParentResourceIds(c, true, null, null)));
    }

    @Test
    public void uris() throws Exception {
        Acs acs = acs();
        String tag = unique("uri");
        String[] t = tree(acs, tag);
        // Each type has its own base URI under the same host.
        assertEquals(URI.create(DOCS), acs.getBaseURIForResourceType("document"));
        assertEquals(URI.create("http://localhost/acs/collection/"), acs.getBaseURIForResourceType("collection"));

        URI d1 = URI.create(DOCS + tag + "d1");
        // Both a resource URI and the bare base URI resolve to type "document".
        assertArrayEquals(new String[] { "document" }, acs.getResourceTypesForURI(d1));
        assertArrayEquals(new String[] { "document" }, acs.getResourceTypesForURI(URI.create(DOCS)));
        assertEquals(ids(t[2]), ids(acs.getResources(d1)));
        // The third URI puts a collection's external id under the document base, so it resolves to
        // nothing and only d1 and c come back.
        assertEquals(ids(t[2], t[0]), ids(acs.getResources(new URI[] { d1, URI.create("http://localhost/acs/collection/" + tag + "c"),
                URI.create(DOCS + tag + "c") })));
        assertEquals("the base URI alone names no resource", 0, acs.getResources(URI.create(DOCS)).length);
    }

    @Test
    public void queries() throws Exception {
        Acs acs = acs();
        String tag = unique("qry");
        String[] t = tree(acs, tag);
        AcsQuery byExternalId = new AcsQuery(AcsQuery.RESOURCE);
        // "%" acts as a wildcard, so tag + "d%" matches d1 and d2 but not the collections.
        byExternalId.addParameter(new AcsQueryParameter("externalId", tag + "d%"));
        assertEquals(ids(t[2], t[3]), acs.queryResources(byExternalId, new ResourceCommandImpl()));

        AcsQuery byType = new AcsQuery(AcsQuery.RESOURCE);
        byType.addParameter(new AcsQueryParameter("tag", tag));
        byType.addParameter(new AcsQueryParameter("type", "collection"));
        assertEquals(ids(t[0], t[1]), acs.queryResources(byType, new ResourceCommandImpl()));

        // With the extra true flag and a parent.id parameter, the query returns c's direct
        // children, s and d2.
        AcsQuery byParent = new AcsQuery(AcsQuery.RESOURCE, true);
        byParent.addParameter(new AcsQueryParameter("tag", tag));
        byParent.addParameter(new AcsQueryParameter("parent.id", t[0]));
        assertEquals(ids(t[1], t[3]), acs.queryResources(byParent, new ResourceCommandImpl()));
    }
}
