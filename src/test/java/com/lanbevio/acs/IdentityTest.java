/*
 * Tests the older remote Acs and AcsMember interfaces directly, passing identities as maps of
 * string data or as value objects. Calls that take an IdentityCommandImpl return ids, while the
 * others return ACSIdentity values. Each test inserts its own identities, using unique names or
 * tags wherever a query could otherwise see other tests' rows in the shared database. Hierarchy
 * links are made through either service and read back through both.
 */
package com.lanbevio.acs;

import static com.lanbevio.acs.AcsTestSupport.acs;
import static com.lanbevio.acs.AcsTestSupport.data;
import static com.lanbevio.acs.AcsTestSupport.member;
import static com.lanbevio.acs.AcsTestSupport.unique;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbevio.acs.core.IdentityCommandImpl;
import com.lanbevio.acs.core.interfaces.Acs;
import com.lanbevio.acs.core.interfaces.AcsMember;
import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.core.qry.AcsQueryParameter;
import com.lanbevio.acs.core.values.ACSIdentity;
import com.lanbevio.acs.core.values.ACSIdentityValue;
import com.lanbevio.acs.core.values.ACSLoginValue;
import com.lanbevio.acs.core.values.ACSRelationValue;
import com.lanbevio.acs.core.values.DefaultACSIdentityMatcher;
import com.lanbevio.acs.core.values.RegexACSIdentityMatcher;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.exception.InvalidQueryException;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Identities through the remote Acs and AcsMember services: insert, get, update, mark and delete,
 * lookups (by property, name, matcher and external id of their logins), queries and the hierarchy.
 */
public class IdentityTest {

    /**
     * Inserts an identity with only a name and a type, and returns its new id.
     */
    static String insert(Acs acs, String name, String type) throws Exception {
        return acs.insertIdentity(data("name", name, "type", type), new IdentityCommandImpl());
    }

    @Test
    public void insertGetUpdateMarkDelete() throws Exception {
        Acs acs = acs();
        String id = acs.insertIdentity(data("name", "Library", "type", "institution", "country", "nz"), new IdentityCommandImpl());
        assertTrue(id.matches("id\\d+"));
        // Id lookup ignores case. The upper-cased id still finds the identity, and with a command
        // the id itself is returned.
        assertEquals(id, acs.getIdentity(id.toUpperCase(), new IdentityCommandImpl()));
        // The boolean form returns the full value. The hierarchy test reads parents from the true
        // form.
        ACSIdentity value = acs.getIdentity(id, true);
        assertEquals("Library", value.getName());
        assertEquals("nz", value.getPropertyMap().get("country"));
        assertEquals("ENABLED", value.getState());

        // Only the name and the property in the map are changed. The value form below saves a
        // changed ACSIdentity and returns the stored result.
        acs.updateIdentity(id, data("name", "City Library", "country", "au"), new IdentityCommandImpl());
        value = acs.getIdentity(id);
        assertEquals("City Library", value.getName());
        assertEquals("au", value.getPropertyMap().get("country"));

        value.setName("Town Library");
        assertEquals("Town Library", acs.updateIdentity(value).getName());

        // The value route: addIdentity takes a value and returns it with its id set.
        ACSIdentity added = acs.addIdentity(new ACSIdentityValue("person", "Ann"));
        assertEquals("Ann", acs.getIdentity(added.getId(), false).getName());

        // Marks both ids at once, by state name. Afterwards the command lookup returns null, while
        // the plain lookup still returns the value with state DISABLED.
        acs.markIdentities(new HashSet<String>(Arrays.asList(id, added.getId())), "DISABLED");
        assertNull("a disabled identity is not found by the command", acs.getIdentity(id, new IdentityCommandImpl()));
        assertEquals("DISABLED", acs.getIdentity(added.getId(), false).getState());

        // Deletes through two routes, by id and by value. Afterwards both lookups return null
        // instead of throwing.
        acs.deleteIdentity(id);
        acs.removeIdentity(added);
        assertNull(acs.getIdentity(id, false));
        assertNull(acs.getIdentity(added.getId()));
    }

    @Test
    public void insertAndUpdateCheckTheirData() throws Exception {
        Acs acs = acs();
        try {
            acs.insertIdentity(data("type", "person"), new IdentityCommandImpl());
            fail("an identity needs a name");
        } catch (InvalidDataException expected) {
        }
        try {
            acs.addIdentity(new ACSIdentityValue(null, null));
            fail("a value needs a name and a type too");
        } catch (InvalidDataException expected) {
        }
        String id = insert(acs, "Dated", "person");
        try {
            // Month 13 and day 45 are rejected with InvalidDataException rather than accepted.
            acs.updateIdentity(id, data("validFrom", "2020-13-45"), new IdentityCommandImpl());
            fail("a bad date");
        } catch (InvalidDataException expected) {
        }
        try {
            // An unknown id fails with the EJB FinderException, not with InvalidDataException.
            acs.updateIdentity("id999999", data("name", "x"), new IdentityCommandImpl());
            fail("an unknown id");
        } catch (javax.ejb.FinderException expected) {
        }
    }

    @Test
    public void lookups() throws Exception {
        Acs acs = acs();
        String tag = unique("tag");
        String a = acs.insertIdentity(data("name", "Alpha", "type", "person", "tag", tag), new IdentityCommandImpl());
        String b = acs.insertIdentity(data("name", "Beta", "type", "group", "tag", tag), new IdentityCommandImpl());

        // Both tagged identities match the property. getIdentitiesForProperty given 1 returns one
        // of the two.
        Set byProperty = acs.getIdentityByProperty("tag", tag, false);
        assertEquals(2, byProperty.size());
        assertEquals(1, acs.getIdentitiesForProperty("tag", tag, 1).length);
        assertEquals("Alpha", acs.getIdentity("Alpha", null, false).getName());

        ACSIdentityValue template = new ACSIdentityValue();
        template.setName("Beta");
        // A matcher template with only a name finds Beta and not Alpha.
        ACSIdentity[] found = acs.getIdentities(new DefaultACSIdentityMatcher(template));
        assertTrue(containsId(found, b));
        assertFalse(containsId(found, a));

        AcsQuery tagged = new AcsQuery(AcsQuery.IDENTITY);
        tagged.addParameter(new AcsQueryParameter("tag", tag));
        // The query narrows the rows to the tag, and the matcher then filters them. An empty
        // template passes both rows, and a type of person passes only Alpha.
        Set matched = acs.queryIdentities(new DefaultACSIdentityMatcher(new ACSIdentityValue()), tagged);
        assertEquals("an empty template matches all", 2, matched.size());
        ACSIdentityValue people = new ACSIdentityValue();
        people.setType("person");
        matched = acs.queryIdentities(new DefaultACSIdentityMatcher(people), tagged);
        assertEquals(1, matched.size());
        assertEquals(a, ((ACSIdentity) matched.iterator().next()).getId());

        ACSLoginValue login = new ACSLoginValue();
        login.setContext(tag);
        // One value object is reused. After the first createLogin its identity and external id are
        // changed, and it is saved again as a second login.
        login.setACSIdentity(a);
        login.setExternalId(tag + "x");
        acs.createLogin(login, null);
        login.setACSIdentity(b);
        login.setExternalId("y" + tag);
        acs.createLogin(login, null);
        // A LIKE lookup: tag + "%" matches Alpha's external id, tag + "x", but not Beta's, which
        // starts with "y".
        assertArrayEquals(new String[] { a }, acs.getIdentitiesLIKEExternalId(tag + "%"));
        assertArrayEquals(new String[] { a }, acs.getInstitutionForExternalId(tag + "x"));
        assertEquals("% is no wildcard here", 0, acs.getInstitutionForExternalId(tag + "%").length);
        try {
            // A LOGIN query passed to queryIdentities fails with InvalidQueryException.
            acs.queryIdentities(new DefaultACSIdentityMatcher(people), new AcsQuery(AcsQuery.LOGIN));
            fail("not an identity query");
        } catch (InvalidQueryException expected) {
        }

        acs.deleteIdentity(a);
        assertEquals("the identity's logins go with it", 0, acs.getIdentitiesLIKEExternalId(tag + "%").length);
    }

    @Test
    public void queriesWithAndWithoutHierarchy() throws Exception {
        Acs acs = acs();
        String name = unique("Q");
        String group = insert(acs, name + "group", "group");
        String person = acs.insertIdentity(data("name", name + "person", "type", "person", "level", "gold"), new IdentityCommandImpl());
        // Puts the person under the group through the member service.
        member().updateIdentityMembers(group, Collections.singleton(person), null);

        AcsQuery byName = new AcsQuery(AcsQuery.IDENTITY);
        // A % in the name parameter acts as a wildcard, so name + "%" finds both identities.
        // Adding level=gold to the same query leaves only the person.
        byName.addParameter(new AcsQueryParameter("name", name + "%"));
        assertEquals(new HashSet<String>(Arrays.asList(group, person)), acs.queryIdentities(byName, new IdentityCommandImpl()));

        byName.addParameter(new AcsQueryParameter("level", "gold"));
        assertEquals(Collections.singleton(person), acs.queryIdentities(byName, new IdentityCommandImpl()));

        // This query carries the extra true flag and a parent.id parameter. It finds the person,
        // the group's child, and finds nothing once the link is removed.
        AcsQuery byParent = new AcsQuery(AcsQuery.IDENTITY, true);
        byParent.addParameter(new AcsQueryParameter("name", name + "%"));
        byParent.addParameter(new AcsQueryParameter("parent.id", group));
        assertEquals(Collections.singleton(person), acs.queryIdentities(byParent, new IdentityCommandImpl()));
        acs.removeIdentityFromGroup(acs.getIdentity(person), acs.getIdentity(group));
        assertTrue("a detached link no longer counts", acs.queryIdentities(byParent, new IdentityCommandImpl()).isEmpty());
    }

    @Test
    public void hierarchy() throws Exception {
        Acs acs = acs();
        AcsMember member = member();
        String top = insert(acs, "Consortium", "group");
        String mid = insert(acs, "University", "institution");
        String low = insert(acs, "Student", "person");
        // The two links are built through different routes, setIdentityMembers and
        // addIdentityToGroup, giving Consortium above University above Student.
        member.setIdentityMembers(top, Collections.singleton(mid));
        ACSIdentity lowValue = acs.getIdentity(low, false);
        acs.addIdentityToGroup(lowValue, acs.getIdentity(mid, false));

        // true walks all levels and false one level, and a type such as "person" keeps only that
        // type. Parent lookups work the same way, so the student's ancestors are the university
        // and the consortium.
        assertEquals(Collections.singleton(mid), member.getChildIdentityIds(top, false, null, null));
        assertEquals(new HashSet<String>(Arrays.asList(mid, low)), member.getChildIdentityIds(top, true, null, null));
        assertEquals(Collections.singleton(low), member.getChildIdentityIds(top, true, "person", null));
        assertEquals(new HashSet<String>(Arrays.asList(mid, top)), member.getParentIdentityIds(low, true, null, null));
        assertEquals(1, member.getParentIdentities(low, false, null, null).size());
        assertEquals(1, member.getChildIdentityMembers(mid, null, null).size());
        assertEquals(1, member.getParentIdentityMembers(mid, "group", null).size());
        assertEquals(1, acs.getParents(lowValue).size());
        assertEquals(1, acs.getIdentity(low, true).getParents().size());
        assertTrue("a remote client gets the link's value", member.getIdentityMember(low, mid, null, null) instanceof ACSRelationValue);
        ACSIdentity full = acs.getIdentity(low, true);
        ((ACSRelationValue) full.getParents().iterator().next()).setValidTo(new SimpleDateFormat("yyyy-MM-dd").parse("2000-12-31"));
        // The student's link to the university gets a validTo in the past and the identity is
        // saved. getParents then returns nothing.
        acs.updateIdentity(full);
        assertTrue("an ended link leads to no parent", acs.getParents(lowValue).isEmpty());

        try {
            // Putting the university under the student would close a loop, since the student is
            // already the university's child.
            acs.addIdentityToGroup(acs.getIdentity(mid, false), lowValue);
            fail("a child cannot become a parent");
        } catch (com.lanbevio.acs.exception.IllegalRelationshipException expected) {
        }

        // Removing the link keeps it as a relation in state DEAD. Id lookups no longer show it,
        // but the full identity still lists it among its parents.
        acs.removeIdentityFromGroup(lowValue, acs.getIdentity(mid, false));
        assertTrue("the removed link is dead", member.getParentIdentityIds(low, false, null, null).isEmpty());
        assertEquals("DEAD", ((com.lanbevio.acs.core.values.ACSRelation) acs.getIdentity(low, true).getParents().iterator().next()).getState());

        // Detaching empties the consortium's descendants. updateIdentityMembers with 2 then
        // re-links the university with "2" as the link's type, and deleteIdentityMember with that
        // type removes it again.
        member.detachIdentityChild(top, mid, null);
        assertTrue(member.getChildIdentityIds(top, true, null, null).isEmpty());
        member.updateIdentityMembers(top, Collections.singleton(mid), Integer.valueOf(2));
        assertEquals("2", ((com.lanbevio.acs.core.values.ACSRelation) member.getChildIdentityMembers(top, null, null).iterator().next()).getType());
        member.deleteIdentityMember(top, mid, "2", null);
        assertTrue(member.getChildIdentityIds(top, false, null, null).isEmpty());
    }

    @Test
    public void regexMatcher() throws Exception {
        Acs acs = acs();
        String name = unique("Rx");
        String id = insert(acs, name, "person");
        ACSIdentityValue template = new ACSIdentityValue();
        // The template name is a regular expression: the unique name followed by ".*" finds the
        // inserted identity.
        template.setName(name + ".*");
        ACSIdentity[] found = acs.getIdentities(new RegexACSIdentityMatcher(template));
        assertTrue(containsId(found, id));
    }

    /**
     * A linear scan using String.equals, so here the id's case must match exactly.
     */
    static boolean containsId(ACSIdentity[] identities, String id) {
        for (ACSIdentity i : identities) if (i.getId().equals(id)) return true;
        return false;
    }
}
