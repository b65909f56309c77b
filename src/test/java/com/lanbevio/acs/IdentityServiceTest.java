/*
 * Drives the public identity API the way a client would. service wraps a remote identity bean in
 * the delegating wrapper, and the static builders turn plain arguments into identities, logins and
 * queries. Each test makes its own identities, mostly tagged or named with unique, because all
 * tests share one in-memory database; queries are then narrowed by that tag so rows from other
 * tests cannot enter the expected sets. Results are compared as sets of ids through ids, which
 * ignores order and every field but the id.
 */
package com.lanbevio.acs;

import static com.lanbevio.acs.AcsTestSupport.identityService;
import static com.lanbevio.acs.AcsTestSupport.member;
import static com.lanbevio.acs.AcsTestSupport.unique;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridatro.acs.api.IdentityService;
import com.bridatro.acs.api.util.DelegatingIdentityService;
import com.bridatro.acs.api.value.AuthenticatedIdentity;
import com.bridatro.acs.api.value.CyclicIdentityRelationshipException;
import com.bridatro.acs.api.value.DuplicateIdentityRelationshipException;
import com.bridatro.acs.api.value.Identity;
import com.bridatro.acs.api.value.IdentityState;
import com.bridatro.acs.api.value.Login;
import com.bridatro.acs.api.value.LoginState;
import com.bridatro.acs.api.value.OverlappingIPAddressException;
import com.bridatro.acs.api.value.PasswordStrengthException;
import com.bridatro.acs.api.value.UsernameInUseException;
import com.bridatro.acs.api.value.query.AuthenticationQuery;
import com.bridatro.acs.api.value.query.AxisIdentityQuery;
import com.bridatro.acs.api.value.query.ExternalIdCredentialQuery;
import com.bridatro.acs.api.value.query.IPv4AddressCredentialQuery;
import com.bridatro.acs.api.value.query.IdentityQuery;
import com.bridatro.acs.api.value.query.IntersectionIdentityQuery;
import com.bridatro.acs.api.value.query.PostFilterIdentityQuery;
import com.bridatro.acs.api.value.query.QueryAxis;
import com.bridatro.acs.api.value.query.RefererCredentialQuery;
import com.bridatro.acs.api.value.query.SimpleIdentityQuery;
import com.bridatro.acs.api.value.query.UnionIdentityQuery;
import com.bridatro.acs.api.value.query.UsernamePasswordCredentialQuery;
import com.lanbevio.acs.core.values.ACSRelation;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Public API IdentityService through a DelegatingIdentityService on its remote home: identities,
 * logins and passwords with their errors, groups with duplicate and cyclic membership, every identity
 * query and their combinations, and the rules of simple and authentication queries.
 */
public class IdentityServiceTest {

    /**
     * Creates a new remote bean on every call and hands it to the wrapper as its delegate.
     */
    static IdentityService service() throws Exception {
        DelegatingIdentityService service = new DelegatingIdentityService();
        service.setDelegate(identityService());
        return service;
    }

    /**
     * Properties come as alternating name and value pairs, as in AcsTestSupport.data. A null name
     * or type is passed through unchanged, and the query tests use such templates to match on the
     * remaining fields only.
     */
    static Identity identity(String name, String type, String... properties) {
        Identity i = new Identity();
        i.setName(name);
        i.setType(type);
        for (int n = 0; n < properties.length; n += 2) i.setProperty(properties[n], properties[n + 1]);
        return i;
    }

    static Login login(String context, String username) {
        Login l = new Login();
        l.setContext(context);
        l.setUsername(username);
        return l;
    }

    /**
     * Reduces results to their ids so that assertions depend only on membership, not on equals of
     * the returned objects, some of which are AuthenticatedIdentity instances.
     */
    static Set<String> ids(Set<Identity> identities) {
        Set<String> ids = new HashSet<String>();
        for (Identity i : identities) ids.add(i.getId());
        return ids;
    }

    static Set<String> ids(Identity... identities) {
        return ids(new HashSet<Identity>(Arrays.asList(identities)));
    }

    /**
     * Duplicates collapse by the queries' own equals and hashCode; the username-case check relies
     * on two queries becoming one entry.
     */
    static Set<IdentityQuery> set(IdentityQuery... queries) {
        return new HashSet<IdentityQuery>(Arrays.asList(queries));
    }

    static SimpleIdentityQuery simple(Identity template, boolean lenient) {
        SimpleIdentityQuery q = new SimpleIdentityQuery();
        q.setQuery(template);
        q.setLenient(lenient);
        return q;
    }

    static AxisIdentityQuery axis(QueryAxis axis, Identity origin) {
        AxisIdentityQuery q = new AxisIdentityQuery();
        q.setAxis(axis);
        // A single origin; the axis is walked from this identity.
        q.setOriginIdentities(Collections.singleton(origin));
        return q;
    }

    static UsernamePasswordCredentialQuery password(String context, String username, String password) {
        UsernamePasswordCredentialQuery q = new UsernamePasswordCredentialQuery();
        q.setContext(context);
        q.setUsername(username);
        q.setPassword(password.toCharArray());
        return q;
    }

    /**
     * Covers the full life of one identity and one login, checking the audit fields after each
     * step.
     */
    @Test
    public void identitiesLoginsAndPasswords() throws Exception {
        IdentityService s = service();
        String tag = unique("t");
        Identity ann = s.addIdentity(identity("Ann", "person", "tag", tag, "level", "gold"), "admin");
        // Ids take the form id followed by digits, and the second argument of each write is
        // recorded in the audit info, here as createdBy.
        assertTrue(ann.getId().matches("id\\d+"));
        assertEquals("admin", ann.getAuditInfo().getCreatedBy());
        assertEquals(IdentityState.ENABLED, ann.getState());
        // Equality with the stored copy shows that addIdentity returned everything it saved,
        // properties included.
        assertEquals(ann, s.getIdentity(ann.getId()));

        ann.setName("Ann Smith");
        ann.removeProperty("level");
        // The name change and the removed property must both reach the store, which the comparison
        // with getIdentity checks. createdBy keeps the first writer and updatedBy takes the new
        // one.
        Identity updated = s.updateIdentity(ann, "editor");
        assertEquals(ann, updated);
        assertEquals(ann, s.getIdentity(ann.getId()));
        assertEquals("admin", updated.getAuditInfo().getCreatedBy());
        assertEquals("editor", updated.getAuditInfo().getUpdatedBy());

        Login web = login("web", tag + "u");
        web.setProperty("k", "v");
        Login added = s.addLogin(ann, web, "admin");
        // The expected login is the request with the server-assigned id and the ENABLED state
        // copied in. The equality then shows that nothing else was changed or added.
        web.setId(added.getId());
        web.setState(LoginState.ENABLED);
        assertEquals(web, added);
        assertEquals("admin", added.getAuditInfo().getCreatedBy());
        assertEquals(Collections.singleton(added), s.getLogins(ann));

        added.setNotes("a note");
        added.setExternalId(tag + "x");
        added.removeProperty("k");
        Login changed = s.updateLogin(ann, added, "editor");
        assertEquals(added, changed);
        assertEquals("editor", changed.getAuditInfo().getUpdatedBy());

        // setPassword counts as an update of the login: updatedBy becomes its third argument.
        s.setPassword(changed, "secret1", "keeper");
        assertEquals("keeper", s.getLogins(ann).iterator().next().getAuditInfo().getUpdatedBy());
        // The password query finds the identity, and the result carries the login that matched,
        // reached by casting to AuthenticatedIdentity. Ann has no groups here, so no parents join
        // the result.
        Set<Identity> found = s.query(password("web", tag + "u", "secret1"));
        assertEquals(ids(ann), ids(found));
        assertEquals(changed.getId(), ((AuthenticatedIdentity) found.iterator().next()).getLogin().getId());

        // The login goes before the identity. Once the identity is removed, getIdentity returns
        // null rather than throwing.
        s.removeLogin(ann, changed, "admin");
        assertTrue(s.getLogins(ann).isEmpty());
        s.removeIdentity(ann, "admin");
        assertNull(s.getIdentity(ann.getId()));
    }

    @Test
    public void groups() throws Exception {
        IdentityService s = service();
        Identity group = s.addIdentity(identity("Consortium", "group"), "admin");
        Identity uni = s.addIdentity(identity("University", "institution"), "admin");
        Identity student = s.addIdentity(identity("Student", "person"), "admin");
        // Builds Consortium above University above Student. The second link is made by "linker",
        // so the audit check below can tell the two links apart.
        s.addIdentityToGroup(uni, group, "admin");
        s.addIdentityToGroup(student, uni, "linker");
        assertEquals(ids(uni, group), ids(s.query(axis(QueryAxis.ancestor, student))));
        // Reads the raw relation through the member service to show that a link's createdBy is the
        // user passed to addIdentityToGroup.
        assertEquals("linker", ((ACSRelation) member().getParentIdentityMembers(student.getId(), null, null).iterator().next()).getCreatedBy());

        try {
            // Adding the same child to the same group again is a duplicate, and the exception
            // names the child.
            s.addIdentityToGroup(student, uni, "admin");
            fail("already a member");
        } catch (DuplicateIdentityRelationshipException expected) {
            assertEquals(student, expected.getChildIdentity());
        }
        // Two cycles, each given as child then group: the consortium under the student would close
        // a loop through the university, and the university cannot be its own parent.
        for (Identity[] pair : new Identity[][] { { group, student }, { uni, uni } }) {
            try {
                s.addIdentityToGroup(pair[0], pair[1], "admin");
                fail("a cycle: " + pair[0].getName() + " into " + pair[1].getName());
            } catch (CyclicIdentityRelationshipException expected) {
            }
        }

        // After removal the parent axis is empty. Re-adding the same pair then succeeds, so a
        // removed link does not count as a duplicate.
        s.removeIdentityFromGroup(student, uni, "admin");
        assertTrue(s.query(axis(QueryAxis.parent, student)).isEmpty());
        s.addIdentityToGroup(student, uni, "admin");
        assertEquals(ids(uni), ids(s.query(axis(QueryAxis.parent, student))));
    }

    @Test
    public void takenUsernameOverlappingRangeAndWeakPassword() throws Exception {
        IdentityService s = service();
        String name = unique("u");
        Identity a = s.addIdentity(identity("A", "person"), "admin");
        Identity b = s.addIdentity(identity("B", "institution"), "admin");
        Login taken = s.addLogin(a, login("web", name), "admin");
        try {
            // Context and username are both compared without case: "WEB" and the upper-cased name
            // clash with the existing login. The exception carries the login that holds the name.
            s.addLogin(b, login("WEB", name.toUpperCase()), "admin");
            fail("the username is taken in the context");
        } catch (UsernameInUseException expected) {
            assertEquals(taken.getId(), expected.getLogin().getId());
        }
        // The same username in another context is allowed, and saving the owning login unchanged
        // does not clash with itself.
        s.addLogin(b, login("app", name), "admin");
        s.updateLogin(a, taken, "admin");

        String context = unique("ip");
        Login range = login(context, null);
        range.setIPv4Range(new Integer[][] { { 10, 0, 0, 0 }, { 10, 0, 0, 255 } });
        range = s.addLogin(a, range, "admin");
        assertArrayEquals(new Integer[][] { { 10, 0, 0, null } }, range.getIPv4Range());
        Login inside = login(context, null);
        inside.setIPv4Range(new Integer[][] { { 10, 0, 0, 5 } });
        try {
            s.addLogin(b, inside, "admin");
            fail("10.0.0.5 lies in 10.0.0.*");
        } catch (OverlappingIPAddressException expected) {
        }
        // The second entry here has only three octets. The check is only that toString still
        // renders the range, with the 10.0.1. prefix.
        inside.setIPv4Range(new Integer[][] { { 10, 0, 1, 0 }, { 10, 0, 1 } });
        assertTrue(inside.toString(), inside.toString().contains("ipRange=10.0.1."));
        inside.setIPv4Range(new Integer[][] { { 10, 0, 1, 5 }, { 10, 0, 1, 9 } });
        assertArrayEquals(inside.getIPv4Range(), s.addLogin(b, inside, "admin").getIPv4Range());
        // Saving the compacted range again does not count as overlapping its own login or its new
        // neighbour.
        s.updateLogin(a, range, "admin");

        try {
            // Five characters are refused and six accepted, which is the length limit as this test
            // sees it.
            s.setPassword(taken, "five5", "admin");
            fail("too short");
        } catch (PasswordStrengthException expected) {
        }
        s.setPassword(taken, "sixsix", "admin");
        assertEquals(ids(a), ids(s.query(password("web", name, "sixsix"))));
    }

    @Test
    public void everyQueryAndTheirCombinations() throws Exception {
        IdentityService s = service();
        String tag = unique("q");
        // Three identities share the unique tag and form group above university above student, all
        // with logins in the tag's context. The student gets a username, an external id and a
        // password; the university gets an address range and a referer.
        Identity group = s.addIdentity(identity(tag + " Group", "group", "tag", tag), "admin");
        Identity uni = s.addIdentity(identity(tag + " University", "institution", "tag", tag), "admin");
        Identity student = s.addIdentity(identity(tag + " Student", "person", "tag", tag), "admin");
        s.addIdentityToGroup(uni, group, "admin");
        s.addIdentityToGroup(student, uni, "admin");
        Login user = login(tag, tag + "s");
        user.setExternalId(tag + "x");
        user = s.addLogin(student, user, "admin");
        s.setPassword(user, "pa55word", "admin");
        Login campus = login(tag, null);
        campus.setIPv4Range(new Integer[][] { { 172, 16, null, null } });
        s.addLogin(uni, campus, "admin");
        Login site = login(tag, null);
        site.setReferer("http://" + tag + ".example/portal");
        s.addLogin(uni, site, "admin");

        // A non-lenient name is matched exactly but without case: lower-case "university" finds
        // the university only.
        assertEquals(ids(uni), ids(s.query(simple(identity(tag + " university", null), false))));
        // A lenient name is a regular expression found within the name: "(Univ|Gr)" picks out the
        // university and the group.
        assertEquals(ids(uni, group), ids(s.query(simple(identity(tag + " (Univ|Gr)", null), true))));
        AuthenticationQuery byUsername = new AuthenticationQuery();
        // A login template with a context and a username finds the owner, again with the matched
        // login attached.
        byUsername.setLoginQuery(login(tag, tag + "s"));
        Set<Identity> found = s.query(byUsername);
        assertEquals(ids(student), ids(found));
        assertEquals(user.getId(), ((AuthenticatedIdentity) found.iterator().next()).getLogin().getId());

        // Axes over the chain group, university, student: parent and child go one step, ancestor
        // and descendant go all the way, and the OrSelf forms add the origin.
        assertEquals(ids(uni), ids(s.query(axis(QueryAxis.parent, student))));
        assertEquals(ids(uni, group), ids(s.query(axis(QueryAxis.ancestor, student))));
        assertEquals(ids(student, uni, group), ids(s.query(axis(QueryAxis.ancestorOrSelf, student))));
        assertEquals(ids(uni), ids(s.query(axis(QueryAxis.child, group))));
        assertEquals(ids(uni, student), ids(s.query(axis(QueryAxis.descendant, group))));
        assertEquals(ids(group, uni, student), ids(s.query(axis(QueryAxis.descendantOrSelf, group))));

        UsernamePasswordCredentialQuery byPassword = password(tag, tag + "s", "pa55word");
        IPv4AddressCredentialQuery byAddress = new IPv4AddressCredentialQuery();
        byAddress.setContext(tag);
        byAddress.setIpAddress(new int[] { 172, 16, 200, 1 });
        RefererCredentialQuery byReferer = new RefererCredentialQuery();
        byReferer.setContext(tag);
        // The stored referer is a prefix of this one, which adds a query string, and the query
        // below still matches.
        byReferer.setReferer("http://" + tag + ".example/portal?page=2");
        ExternalIdCredentialQuery byExternalId = new ExternalIdCredentialQuery();
        byExternalId.setContext(tag);
        byExternalId.setExternalId(tag + "x");
        // Credential queries return the matched identity plus all of its ancestors. The student's
        // password yields student, university and group, while the address and referer on the
        // university yield the university and group.
        assertEquals("parents come too", ids(student, uni, group), ids(s.query(byPassword)));
        // Two password queries that differ only in username case are equal, so the set keeps one
        // of them.
        assertEquals("username case does not count", 1, set(byPassword, password(tag, (tag + "s").toUpperCase(), "pa55word")).size());
        // A query can also run itself against a service, giving the same sets as passing it to
        // s.query.
        assertEquals(ids(uni, group), ids(byAddress.query(s)));
        assertEquals(ids(uni, group), ids(byReferer.query(s)));
        assertEquals(ids(student, uni, group), ids(byExternalId.query(s)));
        // Ancestors in a credential result are AuthenticatedIdentity too, not only the identity
        // whose login matched.
        for (Identity i : s.query(byAddress)) assertTrue(i instanceof AuthenticatedIdentity);

        // A union of two exact templates. Passing the stored identities themselves as templates
        // finds each of them.
        IdentityQuery studentOrGroup = new UnionIdentityQuery(set(simple(student, false), simple(group, false)));
        assertEquals(ids(student, group), ids(studentOrGroup.query(s)));
        IdentityQuery institutions = simple(identity(null, "institution", "tag", tag), false);
        // The password result {student, university, group} intersected with all tagged
        // institutions leaves the university.
        assertEquals(ids(uni), ids(new IntersectionIdentityQuery(set(byPassword, institutions)).query(s)));
        PostFilterIdentityQuery groupsOnly = new PostFilterIdentityQuery();
        groupsOnly.setQuery(byExternalId);
        // The post-filter keeps only the results that match its template. Type "group" on the
        // external-id result {student, university, group} leaves the group.
        groupsOnly.setFilter(identity(null, "group"));
        assertEquals(ids(group), ids(groupsOnly.query(s)));
        // A property the identities lack rules every one of them out, even in lenient mode.
        groupsOnly.setFilter(identity(null, null, "missing", "x"));
        groupsOnly.setLenient(true);
        assertTrue("an identity without the property does not match", groupsOnly.query(s).isEmpty());
    }

    @Test
    public void simpleAndAuthenticationQueryRules() throws Exception {
        IdentityService s = service();
        String tag = unique("r");
        Identity alpha = s.addIdentity(identity("Alpha One", "person", "tag", tag, "level", "Gold"), "admin");
        // Beta's type "personal" contains "person", which the lenient type check below must not
        // accept. Beta is then disabled and saved.
        Identity beta = s.addIdentity(identity("Beta", "personal", "tag", tag), "admin");
        beta.setState(IdentityState.DISABLED);
        s.updateIdentity(beta, "admin");

        assertEquals("exact text ignores case", ids(alpha), ids(s.query(simple(identity("ALPHA one", null, "tag", tag), false))));
        assertTrue("exact text is not a part", s.query(simple(identity("Alpha", null, "tag", tag), false)).isEmpty());
        // Property values are compared without case: "gold" finds "Gold". Beta has no level, so
        // only Alpha matches.
        assertEquals(ids(alpha), ids(s.query(simple(identity(null, null, "tag", tag, "level", "gold"), false))));
        assertEquals("lenient text is a regex within", ids(alpha), ids(s.query(simple(identity("ph.*ne", null, "tag", tag), true))));
        // A lenient property value may match part of the value: the tag without its first letter
        // finds both.
        assertEquals(ids(alpha, beta), ids(s.query(simple(identity(null, null, "tag", tag.substring(1)), true))));
        assertEquals("lenient type is still a value", ids(alpha), ids(s.query(simple(identity(null, "person", "tag", tag), true))));
        Identity disabled = identity(null, null, "tag", tag);
        disabled.setState(IdentityState.DISABLED);
        // A template with state DISABLED finds Beta only.
        assertEquals(ids(beta), ids(s.query(simple(disabled, false))));

        Login a = s.addLogin(alpha, login(tag, tag + "alpha"), "admin");
        s.addLogin(beta, login(tag, tag + "beta"), "admin");
        AuthenticationQuery q = new AuthenticationQuery();
        // A login template with only a context matches both logins. Adding an identity template of
        // type person then narrows the result to Alpha.
        q.setLoginQuery(login(tag, null));
        assertEquals(ids(alpha, beta), ids(s.query(q)));
        q.setIdentityQuery(identity(null, "person"));
        assertEquals(ids(alpha), ids(s.query(q)));
        // With no context, "ALPHA$" taken literally finds nothing. Lenient mode treats it as a
        // pattern that matches Alpha's username, which ends in "alpha".
        q.setLoginQuery(login(null, "ALPHA$"));
        assertTrue(s.query(q).isEmpty());
        q.setLenient(true);
        assertEquals(ids(alpha), ids(s.query(q)));

        s.setPassword(a, "alphapass", "admin");
        assertEquals(ids(alpha), ids(s.query(password(tag, tag + "alpha", "alphapass"))));
        // Disabling the login through updateLogin is stored. It is then enabled again so the
        // password query afterwards can run against an enabled login.
        a.setState(LoginState.DISABLED);
        s.updateLogin(alpha, a, "admin");
        assertEquals(LoginState.DISABLED, s.getLogins(alpha).iterator().next().getState());
        a.setState(LoginState.ENABLED);
        s.updateLogin(alpha, a, "admin");
        assertEquals("the password stays on update", ids(alpha), ids(s.query(password(tag, tag + "alpha", "alphapass"))));
    }
}
