/*
 * Runs the login side of the Acs service against a running container. Each test makes its own
 * identities and logins, with contexts and usernames drawn from unique. The helpers insert a login
 * from key/value pairs, build expected id sets, authenticate with an optional dotted IPv4 address,
 * and rewrite a login's state and validity window through its full value. The tests then check
 * lookups and updates, passwords, and authentication by username, IP range and referring URL,
 * including group membership. They also check pending-login searches, login queries, and which
 * context, range, state and date cases let authentication through.
 */
package com.lanbevio.acs;

import static com.lanbevio.acs.AcsTestSupport.acs;
import static com.lanbevio.acs.AcsTestSupport.data;
import static com.lanbevio.acs.AcsTestSupport.unique;
import static com.lanbevio.acs.IdentityTest.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbevio.acs.core.IdentityCommandImpl;
import com.lanbevio.acs.core.LoginCommandImpl;
import com.lanbevio.acs.core.interfaces.Acs;
import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.core.qry.AcsQueryParameter;
import com.lanbevio.acs.core.values.ACSExtendedLoginValue;
import com.lanbevio.acs.core.values.ACSIdentity;
import com.lanbevio.acs.core.values.ACSLogin;
import com.lanbevio.acs.core.values.ACSLoginValue;
import com.lanbevio.acs.core.values.DefaultACSLoginMatcher;
import com.lanbevio.acs.exception.AcsException;
import com.lanbevio.acs.exception.InvalidDataException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.FinderException;

import org.junit.Test;

/**
 * Logins through the remote Acs service: insert, get, update and delete, passwords, authentication,
 * pending logins and login queries, and the authentication rules.
 */
public class LoginTest {
    /**
     * One day in milliseconds, 86,400,000, used to place validity dates a day before or after now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Keys and values alternate in keysAndValues; returns the new login id from insertLogin.
     */
    static String login(Acs acs, String identityId, String... keysAndValues) throws Exception {
        return acs.insertLogin(identityId, data(keysAndValues), new LoginCommandImpl());
    }

    /**
     * Builds an unordered set, so comparing it with the sets the service returns ignores order.
     */
    static Set<String> ids(String... ids) {
        return new HashSet<String>(Arrays.asList(ids));
    }

    /**
     * Returns the identity set that getIdentities answers; username, password, ip or url may each
     * be null to leave that credential out.
     */
    static Set auth(Acs acs, String context, String username, String password, String ip, String url) throws Exception {
        byte[] address = null;
        if (ip != null) {
            String[] parts = ip.split("\\.");
            address = new byte[4];
            for (int i = 0; i < 4; i++) address[i] = (byte) Integer.parseInt(parts[i]);
        }
        // A null password stays null instead of becoming an empty char array.
        return acs.getIdentities(username, (password == null) ? null : password.toCharArray(), address, url, new IdentityCommandImpl(context));
    }

    /** Sets state and validity of a login through its value. */
    static void change(Acs acs, String loginId, String state, Date validFrom, Date validTo) throws Exception {
        // Starting from the full value means updateLogin receives the login's other fields as
        // read; null dates are written as null.
        ACSExtendedLoginValue value = acs.getFullLogin(loginId);
        value.setState(state);
        value.setValidFrom(validFrom);
        value.setValidTo(validTo);
        acs.updateLogin(value);
    }

    @Test
    public void logins() throws Exception {
        Acs acs = acs();
        String ctx = unique("ctx");
        String user = unique("Ann");
        String id = insert(acs, "Ann", "person");
        // The context goes in upper-cased and the username as made, yet the assertions below
        // expect ctx back as given and the username lower-cased.
        String byName = login(acs, id, "context", ctx.toUpperCase(), "username", user, "password", "Secret", "colour", "red");
        String byIp = login(acs, id, "context", ctx, "ip", "10.1.2.*");
        // Generated login ids are "lo" followed by digits.
        assertTrue(byName.matches("lo\\d+"));

        // A lookup by the upper-cased id still finds the login.
        assertEquals(byName, acs.getLogin(byName.toUpperCase(), new LoginCommandImpl()));
        // With a null second argument, getLogins lists both of the identity's logins.
        assertEquals(ids(byName, byIp), acs.getLogins(id, null, new LoginCommandImpl()));
        ACSLogin value = acs.getLogin(user, ctx);
        assertEquals(byName, value.getId());
        assertEquals(user.toLowerCase(), value.getUsername());
        assertEquals(ctx, value.getContext());
        assertEquals(id, value.getACSIdentity());
        assertEquals("red", value.getPropertyMap().get("colour"));
        assertEquals("Secret", acs.getFullLogin(byName).getPassword());
        assertEquals("10.1.2.*", acs.getFullLogin(byIp).getIPAddressRange());

        // A template holding only the context matches both logins; with a password added only the
        // username login matches, and "secret" against "Secret" finds nothing.
        ACSLoginValue template = new ACSLoginValue();
        template.setContext(ctx);
        assertEquals(2, acs.getLogins(new DefaultACSLoginMatcher(template)).length);
        assertEquals(1, acs.getLogins(new DefaultACSLoginMatcher(template, "Secret")).length);
        assertEquals("letter case counts", 0, acs.getLogins(new DefaultACSLoginMatcher(template, "secret")).length);
        // Both matched logins belong to one identity, so exactly one owner comes back.
        ACSIdentity[] owners = acs.getIdentitiesForLogins(new DefaultACSLoginMatcher(template));
        assertEquals(1, owners.length);
        assertEquals(id, owners[0].getId());

        // One keyed update both replaces the IP range and adds a new property.
        acs.updateLogin(byIp, data("ip", "10.1.3.0-127", "note", "moved"), new LoginCommandImpl());
        ACSLogin ipLogin = acs.getFullLogin(byIp);
        assertEquals("10.1.3.0-127", ipLogin.getIPAddressRange());
        assertEquals("moved", ipLogin.getPropertyMap().get("note"));
        ipLogin.setReferringURL("http://Example.org/");
        acs.updateLogin(ipLogin);
        assertEquals("http://example.org/", acs.getFullLogin(byIp).getReferringURL());

        // createLogin takes the password apart from the value; this third login makes the
        // identity's login count 3.
        ACSLoginValue made = new ACSLoginValue();
        made.setACSIdentity(id);
        made.setContext(ctx);
        made.setUsername(user + "2");
        ACSLogin created = acs.createLogin(made, "pw");
        assertEquals(id, created.getACSIdentity());
        assertEquals("pw", acs.getFullLogin(created.getId()).getPassword());
        assertEquals(3, acs.getIdentity(id, true).getLogins().size());

        // After deletion getLogin answers null instead of throwing, and only the other two ids
        // remain.
        acs.deleteLogin(byIp);
        assertNull(acs.getLogin(byIp, new LoginCommandImpl()));
        assertEquals(ids(byName, created.getId()), acs.getLogins(id, null, new LoginCommandImpl()));

        // An id with no identity behind it is refused as invalid data.
        try {
            login(acs, "id999999", "context", ctx, "username", "x", "password", "y");
            fail("a login for a missing identity");
        } catch (InvalidDataException expected) {
        }
        try {
            // Updating an unknown login raises FinderException, unlike the InvalidDataException
            // cases around it.
            acs.updateLogin("lo999999", data("password", "x"), new LoginCommandImpl());
            fail("an unknown login");
        } catch (FinderException expected) {
        }
        try {
            // Octet 300 lies outside 0-255, so the range is rejected.
            login(acs, id, "context", ctx, "ip", "10.1.300.*");
            fail("a bad range");
        } catch (InvalidDataException expected) {
        }
    }

    @Test
    public void passwords() throws Exception {
        Acs acs = acs();
        String id = insert(acs, "Pat", "person");
        String lo = login(acs, id, "context", unique("ctx"), "username", unique("pat"), "password", "one");
        // Password checks are exact and case-sensitive; an unknown login id answers false instead
        // of throwing.
        assertTrue(acs.verifyLoginPassword(lo, "one"));
        assertFalse("letter case counts", acs.verifyLoginPassword(lo, "ONE"));
        assertFalse(acs.verifyLoginPassword(lo, "two"));
        assertFalse(acs.verifyLoginPassword("lo999999", "one"));

        // changeLoginPassword needs the current password.
        acs.changeLoginPassword(lo, "one", "two");
        assertTrue(acs.verifyLoginPassword(lo, "two"));
        try {
            // "TWO" differs from "two" only in case, yet it is refused and the stored password
            // stays "two".
            acs.changeLoginPassword(lo, "TWO", "three");
            fail("a wrong old password");
        } catch (AcsException expected) {
        }
        assertTrue("nothing changed", acs.verifyLoginPassword(lo, "two"));

        // setLoginPassword replaces the password without the old one, but still throws for an
        // unknown login.
        acs.setLoginPassword(lo, "four");
        assertEquals("four", acs.getFullLogin(lo).getPassword());
        try {
            acs.setLoginPassword("lo999999", "x");
            fail("an unknown login");
        } catch (AcsException expected) {
        }
    }

    @Test
    public void authentication() throws Exception {
        Acs acs = acs();
        String web = unique("web");
        String ref = unique("ref");
        String user = unique("mia");
        String group = insert(acs, "Group", "group");
        String person = insert(acs, "Mia", "person");
        String other = insert(acs, "Other", "person");
        // Mia joins the group, so each successful login of hers yields both her id and the group
        // id; Other is not in the group.
        acs.addIdentityToGroup(acs.getIdentity(person, false), acs.getIdentity(group, false));
        login(acs, person, "context", web, "username", user, "password", "pw");
        login(acs, person, "context", web, "ip", "10.7.0-3.*");
        // Mia's URL login has no query and a capital host, while Other's carries "?issue=1".
        login(acs, person, "context", ref, "referringURL", "http://Example.org/page");
        login(acs, other, "context", ref, "referringURL", "http://example.org/page?issue=1");

        // An upper-cased username still matches, whereas the upper-cased password at the end finds
        // nothing.
        assertEquals(ids(person, group), auth(acs, web, user.toUpperCase(), "pw", null, null));
        assertEquals(ids(person, group), auth(acs, web, null, null, "10.7.3.200", null));
        // A URL login without a query matches a request with any query; one with a query matches
        // only that query, so "?issue=1" adds Other and "?issue=2" does not.
        assertEquals(ids(person, group), auth(acs, ref, null, null, null, "http://example.org/page"));
        assertEquals(ids(person, group, other), auth(acs, ref, null, null, null, "http://example.org/page?issue=1"));
        assertEquals(ids(person, group), auth(acs, ref, null, null, null, "http://example.org/page?issue=2"));
        assertEquals("letter case counts", ids(), auth(acs, web, user, "PW", null, null));
    }

    @Test
    public void pendingLogins() throws Exception {
        Acs acs = acs();
        String ctx = unique("ctx");
        String user = unique("pending");
        String id = insert(acs, "Pending", "person");
        String byName = login(acs, id, "context", ctx, "username", user, "password", "pw");
        String byIp = login(acs, id, "context", ctx, "ip", "10.9.8.*");
        // Both of the identity's logins in ctx become PENDING with no validity dates.
        change(acs, byName, "PENDING", null, null);
        change(acs, byIp, "PENDING", null, null);
        // The same username in another context is not made pending, so the context-free search
        // still finds one login.
        login(acs, id, "context", unique("ctx"), "username", user, "password", "pw");

        // Each result row is a map keyed "loginId", "identityId", "state" and, for IP searches,
        // "ipaddress"; a null filter map means no context limit.
        List<Map<String, String>> found = acs.getPendingUsernameLogins(user, null);
        assertEquals(1, found.size());
        assertEquals(byName, found.get(0).get("loginId"));
        assertEquals(id, found.get(0).get("identityId"));
        assertEquals("PENDING", found.get(0).get("state"));
        // An upper-cased username still matches, while an unknown context finds nothing.
        assertEquals(1, acs.getPendingUsernameLogins(user.toUpperCase(), data("context", ctx)).size());
        assertEquals(0, acs.getPendingUsernameLogins(user, data("context", "elsewhere")).size());

        found = acs.getPendingIPAddressLogins("10.9.8.7", data("context", ctx));
        assertEquals(1, found.size());
        assertEquals("10.9.8.*", found.get(0).get("ipaddress"));
        assertEquals(0, acs.getPendingIPAddressLogins("10.9.9.7", data("context", ctx)).size());
    }

    @Test
    public void loginQueries() throws Exception {
        Acs acs = acs();
        String ctx = unique("ctx");
        String user = unique("quinn");
        String id = insert(acs, "Quinn", "person");
        String a = login(acs, id, "context", ctx, "username", user + "a", "password", "pw", "tier", "gold");
        String b = login(acs, id, "context", ctx, "username", user + "b", "password", "pw");

        // Query parameters narrow together: context alone finds both logins, and adding tier=gold
        // leaves only a, since b has no tier.
        AcsQuery query = new AcsQuery(AcsQuery.LOGIN);
        query.addParameter(new AcsQueryParameter("context", ctx));
        assertEquals(ids(a, b), acs.queryLogins(query, new LoginCommandImpl()));
        query.addParameter(new AcsQueryParameter("tier", "gold"));
        assertEquals(ids(a), acs.queryLogins(query, new LoginCommandImpl()));

        AcsQuery byUser = new AcsQuery(AcsQuery.LOGIN);
        // "%" works as a wildcard, so the username prefix plus the identity id finds both logins.
        byUser.addParameter(new AcsQueryParameter("username", user + "%"));
        byUser.addParameter(new AcsQueryParameter("identityId", id));
        assertEquals(ids(a, b), acs.queryLogins(byUser, new LoginCommandImpl()));
    }

    /** Context, IP range edges (octet by octet), states, validity dates of logins and identities. */
    @Test
    public void authenticationRules() throws Exception {
        Acs acs = acs();
        String web = unique("web");
        String user = unique("rule");
        String id = insert(acs, "Rule", "person");
        String byName = login(acs, id, "context", web, "username", user, "password", "pw");
        // Third octet 2 to 4 and fourth octet 10 to 20, with both ends included as the loops below
        // show.
        login(acs, id, "context", web, "ip", "10.1.2-4.10-20");

        // A null context matches a login in any context, while an unrelated context finds nothing.
        assertEquals("any context", ids(id), auth(acs, null, user, "pw", null, null));
        assertEquals("another context", ids(), auth(acs, unique("app"), user, "pw", null, null));

        // Two corners and the middle of the range.
        for (String in : new String[] { "10.1.2.10", "10.1.4.20", "10.1.3.15" }) {
            assertEquals(in, ids(id), auth(acs, web, null, null, in, null));
        }
        // Each address falls one step outside a single bound: fourth 9 and 21, third 1 and 5,
        // fourth 5 in the middle row, and first octet 11.
        for (String out : new String[] { "10.1.2.9", "10.1.4.21", "10.1.1.15", "10.1.5.15", "10.1.3.5", "11.1.3.15" }) {
            assertEquals(out, ids(), auth(acs, web, null, null, out, null));
        }
        // The matcher compares octet bounds: a fourth-octet template of 12-25 reaches past the
        // stored 20 and finds nothing, while 12-20 finds the login.
        ACSLoginValue template = new ACSLoginValue();
        template.setContext(web);
        template.setIPPart1Lo(10); template.setIPPart1Hi(10);
        template.setIPPart2Lo(1);  template.setIPPart2Hi(1);
        template.setIPPart3Lo(3);  template.setIPPart3Hi(3);
        template.setIPPart4Lo(12); template.setIPPart4Hi(25);
        assertEquals("the fourth octet counts in the matcher", 0, acs.getLogins(new DefaultACSLoginMatcher(template)).length);
        template.setIPPart4Hi(20);
        assertEquals(1, acs.getLogins(new DefaultACSLoginMatcher(template)).length);

        Date now = new Date();
        // The three cases are a disabled state, a validTo a day ago, and a validFrom a day ahead;
        // c[1] and c[2] are only tested for null, so "1" and "-1" merely mark which date is set.
        String[][] cases = { { "DISABLED", null, null }, { "ENABLED", null, "-1" }, { "ENABLED", "1", null } };
        for (String[] c : cases) {
            change(acs, byName, c[0], (c[1] == null) ? null : new Date(now.getTime() + DAY), (c[2] == null) ? null : new Date(now.getTime() - DAY));
            assertEquals(Arrays.toString(c), ids(), auth(acs, web, user, "pw", null, null));
        }
        // A window from yesterday to tomorrow with ENABLED lets the same credentials through
        // again.
        change(acs, byName, "ENABLED", new Date(now.getTime() - DAY), new Date(now.getTime() + DAY));
        assertEquals(ids(id), auth(acs, web, user, "pw", null, null));

        // Disabling the identity blocks both the username login and the IP login, though both
        // logins stay enabled.
        acs.markIdentity(id, "DISABLED");
        assertEquals("a disabled identity", ids(), auth(acs, web, user, "pw", null, null));
        assertEquals(Collections.emptySet(), auth(acs, web, null, null, "10.1.3.15", null));
    }
}
