/*
 * Serves the ACS operations on identities, logins, resources and licences as a session bean. Its
 * methods come in two styles. Command-taking overloads hand the AcsContext to the command and
 * return what the command gives. The rest look up local entity homes through AcsContext,
 * lower-case ids with AcsRowBean.lowerCase before primary-key finders, and turn entities into
 * value objects. Query methods build JBossQL from an AcsQuery, filter the home's result again in
 * memory with the generator's filter, then apply an optional matcher. Licence lookups by identity
 * and resource sets go through one batched finder, 15 ids per side per call. The only per-bean
 * state is the session context, which the bulk licence update uses to roll back.
 */
package com.lanbevio.acs.core.ejb;

import com.lanbevio.acs.core.AcsState;
import com.lanbevio.acs.core.IdentityCommand;
import com.lanbevio.acs.core.LicenceCommand;
import com.lanbevio.acs.core.LoginCommand;
import com.lanbevio.acs.core.ResourceCommand;
import com.lanbevio.acs.core.ResourceLicenceCommand;
import com.lanbevio.acs.core.data.ValidatorFactory;
import com.lanbevio.acs.core.interfaces.IdentityLocal;
import com.lanbevio.acs.core.interfaces.LicenceLocal;
import com.lanbevio.acs.core.interfaces.LoginLocal;
import com.lanbevio.acs.core.interfaces.ResourceLocal;
import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.core.qry.AcsQueryParameter;
import com.lanbevio.acs.core.values.ACSEntity;
import com.lanbevio.acs.core.values.ACSExtendedLoginValue;
import com.lanbevio.acs.core.values.ACSIdentity;
import com.lanbevio.acs.core.values.ACSIdentityMatcher;
import com.lanbevio.acs.core.values.ACSLicence;
import com.lanbevio.acs.core.values.ACSLicenceMatcher;
import com.lanbevio.acs.core.values.ACSLogin;
import com.lanbevio.acs.core.values.ACSLoginMatcher;
import com.lanbevio.acs.core.values.ACSRelation;
import com.lanbevio.acs.core.values.ACSResource;
import com.lanbevio.acs.core.values.ACSResourceMatcher;
import com.lanbevio.acs.exception.AcsException;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.exception.InvalidQueryException;
import com.lanbevio.acs.util.AcsContext;
import com.lanbevio.acs.util.IPUtils;
import com.lanbevio.acs.util.diff.LicenceDiscrepancyResolver;
import com.lanbevio.acs.util.diff.ReconciliationException;
import com.lanbevio.acs.util.diff.ReconciliationOperation;
import com.lanbevio.acs.util.interfaces.StateEnabled;
import com.lanbevio.acs.util.jbossql.JBossQLGenerator;
import com.lanbevio.acs.util.jbossql.JBossQLGeneratorFactory;

import static com.lanbevio.acs.core.ejb.AcsRowBean.lowerCase;

import java.net.URI;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * The Acs session bean: the remote ACS service. Methods that take a command run it in the
 * AcsContext; the others work on the entities directly and return value objects.
 */
public class AcsBean implements SessionBean {

    /**
     * Set by the container through setSessionContext. Only updateLicences reads it, to mark the
     * transaction rollback-only when applying reconciliation operations fails.
     */
    private SessionContext sessionContext;

    /**
     * The bean keeps no state of its own besides the session context, so this and the other
     * lifecycle callbacks have nothing to set up, save or release.
     */
    public void ejbCreate() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void ejbRemove() {
    }

    public void setSessionContext(SessionContext ctx) {
        sessionContext = ctx;
    }

    /**
     * Fetched on every call instead of cached in a field, so each method works against whatever
     * AcsContext.getInstance returns at that moment.
     */
    private static AcsContext context() {
        return AcsContext.getInstance();
    }

    // ================ Identities ================

    public Object getIdentity(String in_identityId, IdentityCommand in_command) {
        // The command gets the context before any of its methods runs, as in every command-taking
        // method here. The command's result is then returned unchanged.
        in_command.setContext(context());
        return in_command.getIdentity(in_identityId);
    }

    public ACSIdentity getIdentity(String in_identityId, boolean in_full) {
        // findIdentity turns any finder failure into null, so an unknown id yields null here
        // rather than an exception. in_full goes straight to getValueObject.
        IdentityLocal identity = findIdentity(in_identityId);
        return (identity == null) ? null : (ACSIdentity) identity.getValueObject(in_full);
    }

    public ACSIdentity getIdentity(String aParameterIdentityID) {
        return getIdentity(aParameterIdentityID, false);
    }

    /** The identity of that name (null: any) holding a login with that external id (null: any). */
    public ACSIdentity getIdentity(String in_name, String in_externalId, boolean in_full) {
        // Only the criteria that are given become query parameters. With both null the query has
        // none, and the first identity that the home and the filter return is taken.
        // "login.externalId" selects through the identity's logins.
        AcsQuery query = new AcsQuery(AcsQuery.IDENTITY);
        if (in_name != null) query.addParameter(new AcsQueryParameter("name", in_name));
        if (in_externalId != null) query.addParameter(new AcsQueryParameter("login.externalId", in_externalId));
        Iterator i = queryIdentityEntities(query).iterator();
        // Only the first match is returned. When several identities fit, which one depends on the
        // order that queryIdentityEntities keeps from the home's query.
        return i.hasNext() ? (ACSIdentity) ((IdentityLocal) i.next()).getValueObject(in_full) : null;
    }

    public ACSIdentity getIdentity(String aParameterName, String aParameterExternalId) {
        return getIdentity(aParameterName, aParameterExternalId, false);
    }

    public Set getIdentityByProperty(String in_propertyName, String in_propertyValue, boolean in_full) {
        try {
            // Integer.MAX_VALUE lifts the cap in identityValues. A finder failure surfaces as an
            // unchecked EJBException.
            return identityValues(context().getIdentityLocalHome().findByProperty(in_propertyName, in_propertyValue), in_full, Integer.MAX_VALUE);
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    public ACSIdentity[] getIdentitiesForProperty(String in_theName, String in_theValue, int in_max) throws AcsException {
        try {
            // Short values (full=false) are gathered until in_max distinct values are held. A max
            // of 0 or less reads no value at all and returns an empty array.
            Set values = identityValues(context().getIdentityLocalHome().findByProperty(in_theName, in_theValue), false, in_max);
            return (ACSIdentity[]) values.toArray(ACSIdentity.EMPTY_ARRAY);
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    public String[] getIdentitiesLIKEExternalId(String in_externalIdPattern) throws AcsException {
        return identityIdsForExternalId(in_externalIdPattern);
    }

    /** The id of the identity whose enabled login carries exactly that external id, if any. */
    public String[] getInstitutionForExternalId(String in_externalId) throws AcsException {
        try {
            // The finder takes the external id and three null criteria and yields a single login.
            // The result is that login's identity id, or nothing when the login has no identity.
            String identityId = context().getLoginLocalHome().findByExternalId(in_externalId, null, null, null).getACSIdentity();
            return (identityId == null) ? new String[0] : new String[] { identityId };
        } catch (ObjectNotFoundException e) {
            return new String[0];
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    /** Ids of the identities whose enabled logins carry a matching external id (% is a wildcard). */
    private String[] identityIdsForExternalId(String externalId) throws InvalidQueryException {
        AcsQuery query = new AcsQuery(AcsQuery.LOGIN);
        // The external id goes in as a query parameter, so a pattern with % is matched by the
        // generated JBossQL.
        query.addParameter(new AcsQueryParameter("externalId", externalId));
        query.addParameter(new AcsQueryParameter("state", AcsState.STATE_ENABLED));
        // The LinkedHashSet keeps each identity id once, in the order its first login came back.
        // For example, logins owned by A, B and A give [A, B].
        Set ids = new LinkedHashSet();
        try {
            // The home's query result is used as returned. No in-memory filter step follows here,
            // unlike queryIdentityEntities.
            for (Iterator i = context().getLoginLocalHome().query(JBossQLGeneratorFactory.getJBossQLGenerator(query)).iterator(); i.hasNext();) {
                String identityId = ((LoginLocal) i.next()).getACSIdentity();
                // Logins not tied to any identity are skipped.
                if (identityId != null) ids.add(identityId);
            }
        } catch (FinderException e) {
            throw new EJBException(e);
        }
        return (String[]) ids.toArray(new String[ids.size()]);
    }

    public ACSIdentity[] getIdentities(ACSIdentityMatcher aParameterIdentityMatcher) {
        try {
            // A null query means all identities, so every identity is loaded in full and then
            // tested by the matcher. checked does not throw for a null query, so the wrap into
            // EJBException covers an unchecked path only.
            return (ACSIdentity[]) queryIdentities(aParameterIdentityMatcher, null).toArray(ACSIdentity.EMPTY_ARRAY);
        } catch (InvalidQueryException e) {
            throw new EJBException(e);
        }
    }

    public Set queryIdentities(AcsQuery in_query, IdentityCommand in_command) throws InvalidQueryException {
        in_command.setContext(context());
        return in_command.queryIdentities(in_query);
    }

    /** The full values of the identities that the query selects (null: all) and the matcher accepts. */
    public Set queryIdentities(ACSIdentityMatcher in_theMatcher, AcsQuery in_query) throws InvalidQueryException {
        Set result = new LinkedHashSet();
        // checked puts an all-identities query in place of null. It rejects a query on another
        // entity before anything is loaded.
        for (Iterator i = queryIdentityEntities(checked(in_query, AcsQuery.IDENTITY)).iterator(); i.hasNext();) {
            // The full value is built for every candidate before the matcher sees it, so the
            // matcher tests the same form that is returned.
            ACSIdentity value = (ACSIdentity) ((IdentityLocal) i.next()).getValueObject(true);
            if (in_theMatcher == null || in_theMatcher.matches(value)) result.add(value);
        }
        return result;
    }

    private Set queryIdentityEntities(AcsQuery query) {
        try {
            // Selection has two stages. The generated JBossQL narrows the rows in the home's
            // query, then accepted tests each entity's map again with the same generator's filter.
            JBossQLGenerator generator = JBossQLGeneratorFactory.getJBossQLGenerator(query);
            return accepted(context().getIdentityLocalHome().query(generator), generator, query.includeHierarchy());
        } catch (AcsException e) {
            // Query-building failures (AcsException) and finder failures both become EJBException.
            // So a caller declaring InvalidQueryException only gets it from checked.
            throw new EJBException(e);
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    public void updateIdentity(String in_identityId, Object in_identity, IdentityCommand in_command) throws InvalidDataException, FinderException {
        in_command.setContext(context());
        in_command.updateIdentity(in_identityId, in_identity);
    }

    public ACSIdentity updateIdentity(ACSIdentity in_identity) throws AcsException {
        IdentityLocal identity = findIdentity(in_identity.getId());
        // Unlike getIdentity, a missing id is an InvalidDataException here, not a null result.
        if (identity == null) throw new InvalidDataException("Identity does not exist with id " + in_identity.getId());
        identity.setValueObject(in_identity);
        // The result is read back from the entity in full after the write, so it shows what the
        // entity stored rather than echoing the argument.
        return (ACSIdentity) identity.getValueObject(true);
    }

    public String insertIdentity(Object in_identity, IdentityCommand in_command) throws InvalidDataException, CreateException {
        in_command.setContext(context());
        return in_command.insertIdentity(in_identity);
    }

    public ACSIdentity insertIdentity(ACSIdentity in_identity) throws InvalidDataException, CreateException {
        // The Identity validator needs a non-blank name and type in the map from getAsMap(false).
        // For example, a name of "  " trims to empty and fails with "Identity name is required"
        // before any create. The type is passed, but the factory's rule set does not depend on it.
        ValidatorFactory.getInstance().createValidator("Identity", in_identity.getType()).validateInsert(in_identity.getAsMap(false));
        return (ACSIdentity) context().getIdentityLocalHome().create(in_identity).getValueObject(true);
    }

    public ACSIdentity addIdentity(ACSIdentity aParameterIdentity) throws AcsException {
        try {
            return insertIdentity(aParameterIdentity);
        } catch (CreateException e) {
            // CreateException keeps its message and cause but becomes an InvalidDataException, so
            // callers of the value-object API only see AcsException.
            throw new InvalidDataException(e.getMessage(), e);
        }
    }

    public void deleteIdentity(String in_identityId) throws FinderException, RemoveException {
        // The id is lower-cased before the primary-key lookup, as in every finder call here. An
        // unknown id raises the finder's exception to the caller.
        context().getIdentityLocalHome().findByPrimaryKey(lowerCase(in_identityId)).remove();
    }

    public void removeIdentity(String aParameterIdentityID) {
        try {
            // Both checked failures are wrapped as EJBException, so this overload declares
            // nothing.
            deleteIdentity(aParameterIdentityID);
        } catch (FinderException e) {
            throw new EJBException(e);
        } catch (RemoveException e) {
            throw new EJBException(e);
        }
    }

    public void removeIdentity(ACSIdentity aParameterIdentity) {
        removeIdentity(aParameterIdentity.getId());
    }

    public void markIdentity(String in_identityId, String in_state) throws FinderException {
        // The state string is written as given. No check of its value is made here.
        context().getIdentityLocalHome().findByPrimaryKey(lowerCase(in_identityId)).setState(in_state);
    }

    public void markIdentities(Set in_identitiesToUpdate, String in_state) throws FinderException {
        // Ids are handled in set order, and the first unknown id stops the loop with a
        // FinderException. Identities earlier in that order have already had setState called.
        for (Iterator i = in_identitiesToUpdate.iterator(); i.hasNext();) markIdentity((String) i.next(), in_state);
    }

    public ACSIdentity addIdentityToGroup(ACSIdentity aParameterIdentity, ACSIdentity aParameterParent) throws AcsException {
        IdentityLocal identity = existingIdentity(aParameterIdentity.getId());
        // The parent is looked up only to prove it exists. Its raw id, not the entity, is then
        // passed to addParent.
        existingIdentity(aParameterParent.getId());
        identity.addParent(aParameterParent.getId());
        return (ACSIdentity) identity.getValueObject(true);
    }

    public ACSIdentity removeIdentityFromGroup(ACSIdentity aParameterIdentity, ACSIdentity aParameterParent) throws AcsException {
        IdentityLocal identity = existingIdentity(aParameterIdentity.getId());
        // Only the child must exist. The parent id goes to removeParent without any existence
        // check.
        identity.removeParent(aParameterParent.getId());
        return (ACSIdentity) identity.getValueObject(true);
    }

    /** The identities that the identity's enabled links, valid now, lead up to. */
    public Set<ACSIdentity> getParents(ACSIdentity aParameterIdentity) {
        Set<ACSIdentity> parents = new LinkedHashSet<ACSIdentity>();
        try {
            // Links are fetched for the lower-cased child id, enabled only and valid at the
            // current time. Each relation gives one parent id.
            for (Iterator i = context().getIdentityMemberLocalHome().findByIdentityIdChild(lowerCase(aParameterIdentity.getId()), AcsState.STATE_ENABLED, new Date()).iterator(); i.hasNext();) {
                ACSIdentity parent = getIdentity(((ACSRelation) i.next()).getParentId(), false);
                // Parents whose id no longer resolves are dropped, and the set removes duplicate
                // values.
                if (parent != null) parents.add(parent);
            }
        } catch (FinderException e) {
            throw new EJBException(e);
        }
        return parents;
    }

    private IdentityLocal findIdentity(String identityId) {
        try {
            // Every FinderException, not only not-found, becomes null. Callers therefore cannot
            // tell a missing identity from a failing finder.
            return context().getIdentityLocalHome().findByPrimaryKey(lowerCase(identityId));
        } catch (FinderException e) {
            return null;
        }
    }

    private IdentityLocal existingIdentity(String identityId) throws InvalidDataException {
        IdentityLocal identity = findIdentity(identityId);
        // Turns findIdentity's null into an InvalidDataException for the methods that require the
        // identity.
        if (identity == null) throw new InvalidDataException("Identity does not exist with id " + identityId);
        return identity;
    }

    private static Set identityValues(Collection identities, boolean full, int max) {
        Set values = new LinkedHashSet();
        // The cap is tested before each read. Because values is a set, equal values count once.
        // For example, max 2 with entities giving X, X, Y reads all three and returns {X, Y}.
        for (Iterator i = identities.iterator(); i.hasNext() && values.size() < max;) {
            values.add(((IdentityLocal) i.next()).getValueObject(full));
        }
        return values;
    }

    /** The query (null: one for all entities of the kind), which must be on that entity. */
    private static AcsQuery checked(AcsQuery query, String entity) throws InvalidQueryException {
        // Null becomes a new query with no parameters on the given entity.
        if (query == null) return new AcsQuery(entity);
        // Entity names are compared with equals. For example, a login query passed to
        // queryLicences fails here before any database work.
        if (!entity.equals(query.getEntity())) throw new InvalidQueryException("Not a query on " + entity + ": " + query);
        return query;
    }

    /** The entities (of a home's query) whose maps the generator's filter accepts. */
    private static Set accepted(Set entities, JBossQLGenerator generator, boolean includeHierarchy) {
        Set result = new LinkedHashSet();
        for (Iterator i = entities.iterator(); i.hasNext();) {
            ACSEntity entity = (ACSEntity) i.next();
            // The query's includeHierarchy flag goes to getAsMap, so the map the filter tests
            // depends on it. Iteration order of the home's result is kept.
            if (generator.getFilter().accept(entity.getAsMap(includeHierarchy))) result.add(entity);
        }
        return result;
    }

    // ================ Logins, passwords and authentication ================

    /** Fails with an InvalidDataException when the login is unknown or the old password does not verify. */
    public void changeLoginPassword(String in_loginId, String in_oldPassword, String in_newPassword) throws AcsException {
        LoginLocal login = existingLogin(in_loginId);
        // The steps are ordered: existence first, then verification of the old password, and only
        // then the write. A wrong old password therefore leaves the stored password untouched.
        if (!login.verifyPassword(in_oldPassword)) throw new InvalidDataException("The old password of login " + in_loginId + " does not verify");
        login.setPassword(in_newPassword);
    }

    /** Creates the login of the value (its identity, where it names one, must exist) with the password. */
    public ACSLogin createLogin(ACSLogin in_login, String in_password) throws AcsException, CreateException {
        // A login naming an identity is rejected with InvalidDataException when that identity is
        // unknown. A login without one is created unchecked.
        if (in_login.hasACSIdentity()) existingIdentity(in_login.getACSIdentity());
        LoginLocal login = context().getLoginLocalHome().create(in_login);
        // The password is set in a second step after create, and only when given. A null password
        // leaves whatever create stored.
        if (in_password != null) login.setPassword(in_password);
        // Returned in short form (false), unlike getFullLogin, which passes true.
        return (ACSLogin) login.getValueObject(false);
    }

    public void deleteLogin(String in_loginId) throws FinderException, RemoveException {
        context().getLoginLocalHome().findByPrimaryKey(lowerCase(in_loginId)).remove();
    }

    /** The login with its password, or null when there is none. */
    public ACSExtendedLoginValue getFullLogin(String in_loginId) {
        LoginLocal login = findLogin(in_loginId);
        return (login == null) ? null : (ACSExtendedLoginValue) login.getValueObject(true);
    }

    /** Authentication: (username, password, IPv4 address bytes, referring URL, command). */
    public Set getIdentities(String in_username, char[] in_password, byte[] in_ipAddress, String in_referringURL, IdentityCommand in_command) {
        in_command.setContext(context());
        // The password arrives as char[] and becomes a String for the command. Null stays null
        // rather than becoming an empty string.
        return in_command.getIdentities(in_username, (in_password == null) ? null : new String(in_password), in_ipAddress, in_referringURL);
    }

    /** The identities owning the logins that the matcher accepts. */
    public ACSIdentity[] getIdentitiesForLogins(ACSLoginMatcher in_theMatcher) throws AcsException {
        Set ids = new LinkedHashSet();
        // First pass: the owning identity ids, each kept once in login order, with logins lacking
        // an identity skipped.
        for (Iterator i = matchingLogins(in_theMatcher).iterator(); i.hasNext();) {
            String identityId = ((LoginLocal) i.next()).getACSIdentity();
            if (identityId != null) ids.add(identityId);
        }
        Set values = new LinkedHashSet();
        for (Iterator i = ids.iterator(); i.hasNext();) {
            // Second pass: each identity is loaded once in short form. Ids that no longer resolve
            // are dropped.
            ACSIdentity identity = getIdentity((String) i.next(), false);
            if (identity != null) values.add(identity);
        }
        return (ACSIdentity[]) values.toArray(ACSIdentity.EMPTY_ARRAY);
    }

    public Object getLogin(String in_loginId, LoginCommand in_command) {
        in_command.setContext(context());
        return in_command.getLogin(in_loginId);
    }

    /** The login with that username in that context (domain), or null. */
    public ACSLogin getLogin(String in_username, String in_domain) {
        try {
            // Domain and username are both lower-cased, and the two trailing criteria are null.
            // Only the first login in finder order is used.
            Iterator i = context().getLoginLocalHome().findByUsername(lowerCase(in_domain), lowerCase(in_username), null, null).iterator();
            return i.hasNext() ? (ACSLogin) ((LoginLocal) i.next()).getValueObject(false) : null;
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    public ACSLogin[] getLogins(ACSLoginMatcher in_theMatcher) {
        Set values = new LinkedHashSet();
        for (Iterator i = matchingLogins(in_theMatcher).iterator(); i.hasNext();) {
            // Short values, so no password data is included. Equal values collapse in the set.
            values.add(((LoginLocal) i.next()).getValueObject(false));
        }
        return (ACSLogin[]) values.toArray(ACSLogin.EMPTY_ARRAY);
    }

    /** (identity id, criteria, command): the command's logins of the identity. */
    public Set getLogins(String in_identityId, Object in_criteria, LoginCommand in_command) {
        in_command.setContext(context());
        return in_command.getLogins(in_identityId, in_criteria);
    }

    /** Maps of the PENDING logins whose IPv4 range holds the address, that match every entry given. */
    public List<Map<String, String>> getPendingIPAddressLogins(String in_ipAddress, Map<String, String> in_querys) throws AcsException {
        int[] ip;
        try {
            // IPUtils yields a pair of bounds, and only the first is used as the address. Any
            // RuntimeException from parsing or indexing becomes an InvalidDataException that names
            // the input.
            ip = IPUtils.parseIPRange(in_ipAddress)[0];
        } catch (RuntimeException e) {
            throw new InvalidDataException("Not an IPv4 address: " + in_ipAddress, e);
        }
        try {
            // The four octets go to the finder one by one, with the PENDING state and the other
            // criteria null. in_querys then filters the results in memory.
            return pendingLoginMaps(context().getLoginLocalHome().findByIPAddress(null, ip[0], ip[1], ip[2], ip[3], PENDING, null), in_querys);
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    /** Maps of the PENDING logins with the username, that match every entry given. */
    public List<Map<String, String>> getPendingUsernameLogins(String in_username, Map<String, String> in_querys) throws AcsException {
        try {
            // The username is lower-cased like the other username lookups, and the domain is left
            // null.
            return pendingLoginMaps(context().getLoginLocalHome().findByUsername(null, lowerCase(in_username), PENDING, null), in_querys);
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    public String insertLogin(String in_identityId, Object in_login, LoginCommand in_command) throws InvalidDataException, CreateException {
        in_command.setContext(context());
        return in_command.insertLogin(in_identityId, in_login);
    }

    public Set queryLogins(AcsQuery in_query, LoginCommand in_command) throws InvalidQueryException {
        in_command.setContext(context());
        return in_command.queryLogins(in_query);
    }

    public void setLoginPassword(String in_loginId, String in_password) throws AcsException {
        // existingLogin makes an unknown id an InvalidDataException instead of a silent no-op.
        existingLogin(in_loginId).setPassword(in_password);
    }

    public void updateLogin(ACSLogin in_login) throws AcsException {
        // The value's own id selects the entity that the whole value is written onto.
        existingLogin(in_login.getId()).setValueObject(in_login);
    }

    public void updateLogin(String in_loginId, Object in_login, LoginCommand in_command) throws InvalidDataException, FinderException {
        in_command.setContext(context());
        in_command.updateLogin(in_loginId, in_login);
    }

    /** False for an unknown login. */
    public boolean verifyLoginPassword(String in_loginId, String in_password) {
        LoginLocal login = findLogin(in_loginId);
        return login != null && login.verifyPassword(in_password);
    }

    /**
     * The state both pending-login finders pass, taken from StateEnabled.
     */
    private static final String PENDING = StateEnabled.PENDING;

    private LoginLocal findLogin(String loginId) {
        try {
            // Every FinderException becomes null, as in findIdentity.
            return context().getLoginLocalHome().findByPrimaryKey(lowerCase(loginId));
        } catch (FinderException e) {
            return null;
        }
    }

    private LoginLocal existingLogin(String loginId) throws InvalidDataException {
        LoginLocal login = findLogin(loginId);
        if (login == null) throw new InvalidDataException("Login does not exist with id " + loginId);
        return login;
    }

    /** The logins (entities, so that a password matcher can verify) that the matcher accepts. */
    private List matchingLogins(ACSLoginMatcher matcher) {
        List result = new ArrayList();
        try {
            // Every criterion is null. Each returned login then goes through the matcher, and a
            // null matcher keeps them all.
            for (Iterator i = context().getLoginLocalHome().findByUsernameAndProperty(null, null, null, null, null, null).iterator(); i.hasNext();) {
                LoginLocal login = (LoginLocal) i.next();
                if (matcher == null || matcher.matches(login)) result.add(login);
            }
        } catch (FinderException e) {
            throw new EJBException(e);
        }
        return result;
    }

    /** Each login's getAsMap with values as strings, kept when every entry of the query equals its own. */
    private static List<Map<String, String>> pendingLoginMaps(Collection logins, Map<String, String> query) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        for (Iterator i = logins.iterator(); i.hasNext();) {
            Map<String, String> map = new HashMap<String, String>();
            // Each login's getAsMap is copied with values turned into strings by String.valueOf,
            // keeping null as null. For example, an Integer 10 becomes "10" and so can equal a
            // query value "10".
            for (Iterator e = ((LoginLocal) i.next()).getAsMap().entrySet().iterator(); e.hasNext();) {
                Map.Entry entry = (Map.Entry) e.next();
                map.put((String) entry.getKey(), (entry.getValue() == null) ? null : String.valueOf(entry.getValue()));
            }
            boolean matches = true;
            if (query != null) {
                for (Map.Entry<String, String> entry : query.entrySet()) {
                    // Every query entry must equal the map's value for its key, and no entry stops
                    // the loop early. A query value of null also matches a missing key, since get
                    // returns null. A null or empty query keeps every login.
                    matches &= Objects.equals(entry.getValue(), map.get(entry.getKey()));
                }
            }
            if (matches) result.add(map);
        }
        return result;
    }

    // ================ Resources ================

    public Object getResource(String in_resourceId, ResourceCommand in_command) {
        in_command.setContext(context());
        return in_command.getResource(in_resourceId);
    }

    public ACSResource getResource(String in_resourceId, boolean in_depth) {
        ResourceLocal resource = findResourceEntity(in_resourceId);
        // in_depth is passed as the full flag of getValueObject.
        return (resource == null) ? null : (ACSResource) resource.getValueObject(in_depth);
    }

    public ACSResource getResource(String aParameterResourceID) {
        return getResource(aParameterResourceID, false);
    }

    /** The resource of that type (null: any) with that external id (null: any). */
    public ACSResource getResource(String in_type, String in_externalId, boolean in_full) {
        Iterator i = resourceEntities(in_type, in_externalId).iterator();
        // Only the first resource in finder order is returned, even when a null type lets several
        // types match.
        return i.hasNext() ? (ACSResource) ((ResourceLocal) i.next()).getValueObject(in_full) : null;
    }

    public ACSResource getResource(String aParameterResourceType, String aParameterExternalId) {
        return getResource(aParameterResourceType, aParameterExternalId, false);
    }

    /** The resources with these ids; unknown ids are left out. */
    public ACSResource[] getResources(String[] in_theIDs) throws AcsException {
        // The LinkedHashMap is keyed by resource id. It keeps the first value per id and the order
        // of first appearance, so an id repeated in in_theIDs yields one entry.
        Map found = new LinkedHashMap();
        for (int i = 0; i < in_theIDs.length; i++) {
            ResourceLocal resource = findResourceEntity(in_theIDs[i]);
            // The single entity is wrapped in a singleton so that addResourceValues applies its
            // one-per-id rule.
            if (resource != null) addResourceValues(found, Collections.singleton(resource));
        }
        return toResourceArray(found.values());
    }

    /** The resources of any type with one of these external ids. */
    public ACSResource[] getResourcesForExternalIds(String[] in_externalIds) throws AcsException {
        Map found = new LinkedHashMap();
        for (int i = 0; i < in_externalIds.length; i++) {
            // Null entries are skipped. A null type means any type, so one external id can yield
            // resources of several types.
            if (in_externalIds[i] != null) addResourceValues(found, resourceEntities(null, in_externalIds[i]));
        }
        return toResourceArray(found.values());
    }

    /** The resources whose property of that name has one of the values. */
    public ACSResource[] getResourcesForPropertyValues(String in_propertyName, String[] in_values) throws AcsException {
        Map found = new LinkedHashMap();
        try {
            for (int i = 0; i < in_values.length; i++) {
                // One finder call per non-null value. A resource matched by two values appears
                // once.
                if (in_values[i] != null) addResourceValues(found, context().getResourceLocalHome().findByProperty(in_propertyName, in_values[i]));
            }
        } catch (FinderException e) {
            throw new EJBException(e);
        }
        return toResourceArray(found.values());
    }

    public ACSResource[] getResources(ACSResourceMatcher aParameterResourceMatcher) {
        try {
            // With a null query every resource is loaded in full and then matched. The resulting
            // set goes straight to an array.
            return toResourceArray(queryResources(aParameterResourceMatcher, null));
        } catch (InvalidQueryException e) {
            throw new EJBException(e);
        }
    }

    public Set queryResources(AcsQuery in_query, ResourceCommand in_command) throws InvalidQueryException {
        in_command.setContext(context());
        return in_command.queryResources(in_query);
    }

    /** The full values of the resources that the query selects (null: all) and the matcher accepts (null: all). */
    public Set queryResources(ACSResourceMatcher in_theMatcher, AcsQuery in_query) throws InvalidQueryException {
        AcsQuery query = checked(in_query, AcsQuery.RESOURCE);
        // The generator is built outside the try, so its failures propagate as this method's
        // InvalidQueryException, while finder failures become EJBException.
        JBossQLGenerator generator = JBossQLGeneratorFactory.getJBossQLGenerator(query);
        Set result = new LinkedHashSet();
        try {
            // Same two-stage selection as for identities: JBossQL in the home's query, then the
            // generator's filter on each entity's map.
            for (Iterator i = accepted(context().getResourceLocalHome().query(generator), generator, query.includeHierarchy()).iterator(); i.hasNext();) {
                ACSResource value = (ACSResource) ((ResourceLocal) i.next()).getValueObject(true);
                if (in_theMatcher == null || in_theMatcher.matches(value)) result.add(value);
            }
        } catch (FinderException e) {
            throw new EJBException(e);
        }
        return result;
    }

    /** The ancestors (up the enabled links valid today) of the resource of that type and external id. */
    public ACSResource[] getResourceAncestors(String in_type, String in_externalId) throws AcsException {
        Iterator i = resourceEntities(in_type, in_externalId).iterator();
        // No match is an InvalidDataException naming the type and external id. With several
        // matches the first in finder order is used.
        if (!i.hasNext()) throw new InvalidDataException("No resource of type " + in_type + " with external id " + in_externalId);
        return resourceAncestors(((ResourceLocal) i.next()).getId());
    }

    /** The ancestors of the resource, nearest first; none for an unknown id. */
    public ACSResource[] getResourceAncestors(String aParameterResourceID) {
        ResourceLocal resource = findResourceEntity(aParameterResourceID);
        // An unknown id gives an empty array, not an exception. A found resource is looked up by
        // the entity's own id.
        return (resource == null) ? ACSResource.EMPTY_ARRAY : resourceAncestors(resource.getId());
    }

    public void updateResource(String in_resourceId, Object in_resource, ResourceCommand in_command) throws InvalidDataException, FinderException {
        in_command.setContext(context());
        in_command.updateResource(in_resourceId, in_resource);
    }

    public ACSResource updateResource(ACSResource aParameterResource) throws AcsException {
        ResourceLocal resource = findResourceEntity(aParameterResource.getId());
        // A missing id is an InvalidDataException. The result is re-read in full after
        // setValueObject.
        if (resource == null) throw new InvalidDataException("Resource does not exist with id " + aParameterResource.getId());
        resource.setValueObject(aParameterResource);
        return (ACSResource) resource.getValueObject(true);
    }

    public String insertResource(Object in_resource, ResourceCommand in_command) throws InvalidDataException, CreateException {
        in_command.setContext(context());
        return in_command.insertResource(in_resource);
    }

    /** A resource needs a type, as in a data map; its id is its own (lower-cased) or a generated one. */
    public ACSResource insertResource(ACSResource in_resource) throws InvalidDataException, CreateException {
        // The Resource validator needs only a non-blank type, so a type of "" fails with "Resource
        // type is required". validFrom and validTo, when present in the map, must parse as
        // yyyy-MM-dd.
        ValidatorFactory.getInstance().createValidator("Resource", in_resource.getType()).validateInsert(in_resource.getAsMap(false));
        return (ACSResource) context().getResourceLocalHome().create(in_resource).getValueObject(true);
    }

    public ACSResource addResource(ACSResource aParameterResource) throws AcsException {
        try {
            return insertResource(aParameterResource);
        } catch (CreateException e) {
            // CreateException becomes InvalidDataException with its message and cause kept.
            throw new InvalidDataException(e.getMessage(), e);
        }
    }

    public void deleteResource(String in_resourceId) throws FinderException, RemoveException {
        // The lower-cased id must name an existing resource, or the finder's exception reaches the
        // caller.
        context().getResourceLocalHome().findByPrimaryKey(lowerCase(in_resourceId)).remove();
    }

    public void removeResource(String aParameterResourceID) {
        try {
            // Both checked failures are wrapped as EJBException.
            deleteResource(aParameterResourceID);
        } catch (FinderException e) {
            throw new EJBException(e);
        } catch (RemoveException e) {
            throw new EJBException(e);
        }
    }

    public void removeResource(ACSResource aParameterResource) {
        removeResource(aParameterResource.getId());
    }

    /** The base URI of the type (env-entry resourceType/&lt;type&gt;), or null for a type without one. */
    public URI getBaseURIForResourceType(String aParameterResourceType) {
        // The env-entry name is "resourceType/" followed by the type. A null type skips the lookup
        // and yields null.
        Object base = (aParameterResourceType == null) ? null : context().getEnvironmentEntry(RESOURCE_TYPES + "/" + aParameterResourceType);
        // The entry's string is parsed by URI.create, which throws IllegalArgumentException on
        // text that is not a valid URI.
        return (base == null) ? null : URI.create((String) base);
    }

    /** The types whose base URI the URI starts with (a base URI or a resource's URI); none when no type fits. */
    public String[] getResourceTypesForURI(URI aParameterResourceURI) {
        List types = new ArrayList();
        for (Iterator i = resourceTypeBases().entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            // This is a plain string prefix test, so a URI equal to a base matches, and bases that
            // are prefixes of each other can both match. Types come back in the TreeMap's order of
            // type name.
            if (aParameterResourceURI.toString().startsWith((String) e.getValue())) types.add(e.getKey());
        }
        return (String[]) types.toArray(new String[types.size()]);
    }

    public ACSResource[] getResources(URI aParameterDocumentURI) {
        return getResources(new URI[] { aParameterDocumentURI });
    }

    /** The resources whose URI (their type's base URI followed by their external id) is one of these. */
    public ACSResource[] getResources(URI[] aParameterDocumentURI) {
        // The bases are read once for all the URIs.
        Map bases = resourceTypeBases();
        Map found = new LinkedHashMap();
        for (int u = 0; u < aParameterDocumentURI.length; u++) {
            String uri = aParameterDocumentURI[u].toString();
            for (Iterator i = bases.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                String base = (String) e.getValue();
                // The URI must be strictly longer than the base, so the remainder is never empty.
                // For example, a 10-character base and a 12-character URI starting with it give a
                // 2-character external id looked up under that type. Every matching base is tried,
                // and found keeps each resource once.
                if (uri.length() > base.length() && uri.startsWith(base)) {
                    addResourceValues(found, resourceEntities((String) e.getKey(), uri.substring(base.length())));
                }
            }
        }
        return toResourceArray(found.values());
    }

    private static final String RESOURCE_TYPES = "resourceType";

    /** Type to base URI, from the env-entries resourceType/&lt;type&gt; of the bean. */
    private static Map resourceTypeBases() {
        // The TreeMap sorts entries by type name, which fixes the order that
        // getResourceTypesForURI returns.
        Map bases = new TreeMap();
        try {
            // A JNDI listing of the bean's env subcontext gives the type names. Each value is then
            // fetched through AcsContext under the same name that getBaseURIForResourceType uses.
            for (NamingEnumeration e = new InitialContext().list("java:comp/env/" + RESOURCE_TYPES); e.hasMore();) {
                String type = ((NameClassPair) e.next()).getName();
                Object base = context().getEnvironmentEntry(RESOURCE_TYPES + "/" + type);
                // Types whose entry yields null are left out.
                if (base != null) bases.put(type, base);
            }
        } catch (NamingException e) {
            // no resource types declared
        }
        // When the listing fails with NamingException the map is returned empty, so the URI
        // methods find no types.
        return bases;
    }

    private ACSResource[] resourceAncestors(String resourceId) {
        try {
            // The lookup is a remote call on the member service, with true, no third criterion and
            // the current time as passed. Its RemoteException becomes EJBException.
            return toResourceArray(context().getAcsMember().getParentResources(resourceId, true, null, new Date()));
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    private static ResourceLocal findResourceEntity(String resourceId) {
        try {
            // Every FinderException becomes null, as for identities and logins.
            return context().getResourceLocalHome().findByPrimaryKey(lowerCase(resourceId));
        } catch (FinderException e) {
            return null;
        }
    }

    private static Collection resourceEntities(String type, String externalId) {
        try {
            // Note the argument order: external id first, type second. The two trailing criteria
            // are null. A finder failure is unchecked here.
            return context().getResourceLocalHome().findByExternalIdAndType(externalId, type, null, null);
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    /** Adds the values of the resources, once each, by id. */
    private static void addResourceValues(Map found, Collection resources) {
        for (Iterator i = resources.iterator(); i.hasNext();) {
            ResourceLocal resource = (ResourceLocal) i.next();
            // containsKey is tested before getValueObject, so each value is built once even when
            // several lookups find the same resource. Values are in short form.
            if (!found.containsKey(resource.getId())) found.put(resource.getId(), resource.getValueObject(false));
        }
    }

    private static ACSResource[] toResourceArray(Collection values) {
        // EMPTY_ARRAY serves as the type template. A larger array of that type is made when there
        // are values.
        return (ACSResource[]) values.toArray(ACSResource.EMPTY_ARRAY);
    }

    // ================ Licences ================

    public ACSLicence addLicence(ACSLicence aParameterLicence) throws AcsException {
        try {
            return insertLicence(aParameterLicence);
        } catch (CreateException e) {
            // CreateException becomes InvalidDataException with its message and cause kept.
            throw new InvalidDataException(e.getMessage(), e);
        }
    }

    public ACSLicence getLicence(String aParameterLicenceID) {
        return getLicence(aParameterLicenceID, false);
    }

    /** The identity's licence for the resource (see getLicence(identityId, resourceId, full)). */
    public ACSLicence getLicence(String aParameterIdentityID, String aParameterResourceID) {
        return getLicence(aParameterIdentityID, aParameterResourceID, false);
    }

    public ACSLicence[] getLicences(ACSLicenceMatcher aParameterLicenceMatcher) {
        try {
            // A null query loads every licence in full before the matcher filters them.
            return (ACSLicence[]) queryLicences(aParameterLicenceMatcher, null).toArray(ACSLicence.EMPTY_ARRAY);
        } catch (InvalidQueryException e) {
            throw new EJBException(e);
        }
    }

    public void removeLicence(String aParameterLicenceID) {
        try {
            // Both checked failures are wrapped as EJBException.
            deleteLicence(aParameterLicenceID);
        } catch (FinderException e) {
            throw new EJBException(e);
        } catch (RemoveException e) {
            throw new EJBException(e);
        }
    }

    public void removeLicence(ACSLicence aParameterLicence) {
        removeLicence(aParameterLicence.getId());
    }

    /** Writes the value onto the stored licence of its id; a new identity or resource must exist. */
    public ACSLicence updateLicence(ACSLicence aParameterLicence) throws AcsException {
        LicenceLocal licence = findLicence(aParameterLicence.getId());
        if (licence == null) throw new InvalidDataException("Licence does not exist with id " + aParameterLicence.getId());
        String identityId = lowerCase(aParameterLicence.getIdentityId());
        String resourceId = lowerCase(aParameterLicence.getResourceId());
        // Only a changed identity or resource is checked. Each id from the value is lower-cased
        // and compared with the stored one, and a missing or unchanged id becomes null, which
        // checkIdentityAndResource skips. For example, a value keeping the identity but naming a
        // new resource checks the resource only.
        checkIdentityAndResource((identityId == null || identityId.equals(licence.getIdentityId())) ? null : identityId,
                (resourceId == null || resourceId.equals(licence.getResourceId())) ? null : resourceId);
        // The whole value is written only after both checks pass. The result is re-read in full.
        licence.setValueObject(aParameterLicence);
        return (ACSLicence) licence.getValueObject(true);
    }

    public void deleteLicence(String in_licenceId) throws FinderException, RemoveException {
        context().getLicenceLocalHome().findByPrimaryKey(lowerCase(in_licenceId)).remove();
    }

    /** getLicences(identity id, type, asAt, depth) for one identity. */
    public Set findLicencesForIdentity(String in_licenceType, String in_identityId, Date in_asAt, boolean in_depth) throws InvalidQueryException {
        // The single id goes through the set-based getLicences, so depth and type filtering work
        // the same as for many ids.
        return getLicences(Collections.singleton(in_identityId), in_licenceType, in_asAt, in_depth);
    }

    public ACSLicence getLicence(String in_licenceId, boolean in_full) {
        LicenceLocal licence = findLicence(in_licenceId);
        return (licence == null) ? null : (ACSLicence) licence.getValueObject(in_full);
    }

    public Object getLicence(String in_licenceId, LicenceCommand in_command) {
        in_command.setContext(context());
        return in_command.getLicence(in_licenceId);
    }

    /** The enabled licence of the identity for the resource that is valid now, or null. */
    public ACSLicence getLicence(String in_identityId, String in_resourceId, boolean in_full) {
        // Singleton sets mean a single finder call, each side with 14 null slots. Enabled licences
        // valid now are asked for, and only the first in finder order is returned.
        Iterator i = licenceEntities(Collections.singleton(in_identityId), Collections.singleton(in_resourceId), AcsState.STATE_ENABLED, new Date()).iterator();
        return i.hasNext() ? (ACSLicence) ((LicenceLocal) i.next()).getValueObject(in_full) : null;
    }

    /** The values of the identity's enabled licences. */
    public Set getLicences(String in_identityId) {
        return getLicences(Collections.singleton(in_identityId));
    }

    /** The values of the identities' enabled licences. */
    public Set getLicences(Set in_identityIds) {
        // Null type and date with no depth: every enabled licence held directly by the identities.
        return getLicences(in_identityIds, null, null, false);
    }

    public Set getLicences(String in_identityId, LicenceCommand in_command) {
        in_command.setContext(context());
        return in_command.getLicences(in_identityId);
    }

    public Set getLicences(Set in_identityIds, LicenceCommand in_command) {
        in_command.setContext(context());
        return in_command.getLicences(in_identityIds);
    }

    public Set getLicences(Set in_identityIds, Set in_resourceIds, ResourceLicenceCommand in_command) {
        in_command.setContext(context());
        return in_command.getLicences(in_identityIds, in_resourceIds);
    }

    public Set getLicences(Set in_identityIds, String in_resourceId, ResourceLicenceCommand in_command) {
        in_command.setContext(context());
        return in_command.getLicences(in_identityIds, in_resourceId);
    }

    public Set getLicences(String in_identityId, String in_resourceId, ResourceLicenceCommand in_command) {
        in_command.setContext(context());
        return in_command.getLicences(in_identityId, in_resourceId);
    }

    /**
     * The values of the enabled licences of the identities (with depth, of their ancestors through
     * enabled links too) of the type (null: any), valid at the date (null: any).
     */
    public Set getLicences(Set in_identityIds, String in_licenceType, Date in_asAt, boolean in_depth) {
        // Holders are collected in order: each given id, then with depth its ancestors
        // depth-first, before the next given id. The set keeps each id once, so ids {a, b} both
        // under parent p give [a, p, b] and p is queried once.
        Set<String> holders = new LinkedHashSet<String>();
        for (Iterator i = in_identityIds.iterator(); i.hasNext();) {
            String identityId = lowerCase((String) i.next());
            // An id that lowerCase turns into null is skipped, and its ancestors are not sought.
            if (identityId == null) continue;
            holders.add(identityId);
            if (in_depth) addAncestors(identityId, in_asAt, holders);
        }
        Set values = new LinkedHashSet();
        try {
            for (String holder : holders) {
                // One finder call per holder, enabled only, with asAt passed through.
                for (Iterator i = context().getLicenceLocalHome().findByIdentityId(holder, AcsState.STATE_ENABLED, in_asAt).iterator(); i.hasNext();) {
                    LicenceLocal licence = (LicenceLocal) i.next();
                    // The type is filtered in memory after the finder. Short values are collected,
                    // and equal values collapse in the set.
                    if (in_licenceType == null || in_licenceType.equals(licence.getType())) values.add(licence.getValueObject(false));
                }
            }
        } catch (FinderException e) {
            throw new EJBException(e);
        }
        return values;
    }

    /** Adds the identities that the identity's enabled links, valid at the date, lead up to. */
    private void addAncestors(String identityId, Date asAt, Set<String> found) {
        try {
            for (Iterator i = context().getIdentityMemberLocalHome().findByIdentityIdChild(identityId, AcsState.STATE_ENABLED, asAt).iterator(); i.hasNext();) {
                String parentId = ((ACSRelation) i.next()).getParentId();
                // add returns false for an id already in found, which stops the recursion. A loop
                // of links therefore ends, and each identity is expanded at most once.
                if (found.add(parentId)) addAncestors(parentId, asAt, found);
            }
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    public Set getLicences(ACSLicenceMatcher in_theMatcher, String in_identityId, String in_resourceId, Date in_asAt, String in_orderBy, boolean in_desc) {
        // Both single ids are wrapped into singleton sets for the set-based overload.
        return getLicences(in_theMatcher, Collections.singleton(in_identityId), Collections.singleton(in_resourceId), in_asAt, in_orderBy, in_desc);
    }

    public Set getLicences(ACSLicenceMatcher in_theMatcher, Set in_identityId, String in_resourceId, Date in_asAt, String in_orderBy, boolean in_desc) {
        return getLicences(in_theMatcher, in_identityId, Collections.singleton(in_resourceId), in_asAt, in_orderBy, in_desc);
    }

    /**
     * The full values of the licences (any state) of the identities for the resources that are
     * valid at the date (null: any) and that the matcher (null: all) accepts, ordered by the field
     * or property named (null: by id), in an ordered set.
     */
    public Set getLicences(ACSLicenceMatcher in_theMatcher, Set in_identityId, Set in_resourceId, Date in_asAt, String in_orderBy, boolean in_desc) {
        List<ACSLicence> values = new ArrayList<ACSLicence>();
        // A null state asks the finder for licences in every state.
        for (Iterator i = licenceEntities(in_identityId, in_resourceId, null, in_asAt).iterator(); i.hasNext();) {
            ACSLicence value = (ACSLicence) ((LicenceLocal) i.next()).getValueObject(true);
            if (in_theMatcher == null || in_theMatcher.matches(value)) values.add(value);
        }
        final String field = (in_orderBy == null) ? "id" : in_orderBy;
        // The default order is by id. in_desc flips the sign of every comparison.
        final int sign = in_desc ? -1 : 1;
        Collections.sort(values, new Comparator<ACSLicence>() {
            public int compare(ACSLicence a, ACSLicence b) {
                // Each comparison reads both fields again by introspection. With in_desc, nulls,
                // which compareValues puts first, end up last.
                return sign * compareValues(licenceField(a, field), licenceField(b, field));
            }
        });
        // The LinkedHashSet keeps the sorted order for iteration.
        return new LinkedHashSet(values);
    }

    /** The named bean property of the licence value (id, type, validFrom...), else its property. */
    private static Object licenceField(ACSLicence licence, String field) {
        try {
            // Searches the bean properties of the runtime class by name, and only those with a
            // getter count. For example, "id" is read through getId.
            for (java.beans.PropertyDescriptor p : java.beans.Introspector.getBeanInfo(licence.getClass()).getPropertyDescriptors()) {
                if (p.getName().equals(field) && p.getReadMethod() != null) return p.getReadMethod().invoke(licence);
            }
        } catch (Exception e) {
            // Any reflection failure, from introspection or the getter call, becomes EJBException.
            throw new EJBException(e);
        }
        // Names that are not bean properties are looked up in the licence's property map. An
        // unknown name gives null, which sorts first.
        return licence.getPropertyMap().get(field);
    }

    /** Nulls first, then Comparable order, else by string. */
    private static int compareValues(Object a, Object b) {
        // Examples: (null, null) gives 0, (null, x) gives -1, (x, null) gives 1.
        if (a == null || b == null) return (a == null) ? ((b == null) ? 0 : -1) : 1;
        // Used only when b is an instance of a's class. For example, two Dates compare
        // chronologically.
        if (a instanceof Comparable && a.getClass().isInstance(b)) return ((Comparable) a).compareTo(b);
        // Otherwise both sides compare as strings. For example, Integer 10 against String "9"
        // compares "10" with "9", and 10 sorts first because '1' is before '9'.
        return a.toString().compareTo(b.toString());
    }

    /**
     * The licences of the identities for the resources in the state (null: any), valid at the date
     * (null: any), asked 15 identities by 15 resources at a time.
     */
    private Collection licenceEntities(Set identityIds, Set resourceIds, String state, Date asAt) {
        String[] idents = chunked(identityIds);
        // Both sides are padded to multiples of 15 so that every block can fill all 15 finder
        // slots.
        String[] res = chunked(resourceIds);
        Collection licences = new ArrayList();
        try {
            // Every 15-id block of resources is paired with every 15-id block of identities. For
            // example, 16 identities and 3 resources give 2 by 1 = 2 finder calls. An empty set on
            // either side makes no call and returns an empty collection.
            for (int r = 0; r < res.length; r += 15) {
                for (int i = 0; i < idents.length; i += 15) {
                    // Padding slots pass null. The argument before the state is always null.
                    // Results of all calls are appended in call order.
                    licences.addAll(context().getLicenceLocalHome().findByIdentityIdsResourceIdsType(
                            idents[i], idents[i + 1], idents[i + 2], idents[i + 3], idents[i + 4], idents[i + 5], idents[i + 6], idents[i + 7],
                            idents[i + 8], idents[i + 9], idents[i + 10], idents[i + 11], idents[i + 12], idents[i + 13], idents[i + 14],
                            res[r], res[r + 1], res[r + 2], res[r + 3], res[r + 4], res[r + 5], res[r + 6], res[r + 7],
                            res[r + 8], res[r + 9], res[r + 10], res[r + 11], res[r + 12], res[r + 13], res[r + 14],
                            null, state, asAt));
                }
            }
        } catch (FinderException e) {
            throw new EJBException(e);
        }
        return licences;
    }

    /** The ids in lower case, padded with nulls to a multiple of 15. */
    private static String[] chunked(Set ids) {
        // The size is rounded up to whole blocks of 15. For example, 16 ids give 30 slots, 15 give
        // 15, and 0 give 0.
        String[] array = new String[((ids.size() + 14) / 15) * 15];
        int n = 0;
        // Ids fill the array in set order, and the remaining slots stay null.
        for (Iterator i = ids.iterator(); i.hasNext();) array[n++] = lowerCase((String) i.next());
        return array;
    }

    private LicenceLocal findLicence(String licenceId) {
        try {
            // Every FinderException becomes null, so callers report a missing licence themselves.
            return context().getLicenceLocalHome().findByPrimaryKey(lowerCase(licenceId));
        } catch (FinderException e) {
            return null;
        }
    }

    /** An identity and a resource that are given (not null) must exist and be enabled. */
    private void checkIdentityAndResource(String identityId, String resourceId) throws InvalidDataException {
        try {
            // The finder's result is not used. It serves only as a check that the identity exists
            // and is enabled, and its FinderException becomes an InvalidDataException.
            if (identityId != null) context().getIdentityLocalHome().findByIdentityId(lowerCase(identityId), AcsState.STATE_ENABLED);
        } catch (FinderException e) {
            throw new InvalidDataException("Identity does not exist with id " + identityId);
        }
        try {
            // The same existence-and-enabled check for the resource, with the id passed as
            // received.
            if (resourceId != null) context().getResourceLocalHome().findByResourceId(resourceId, AcsState.STATE_ENABLED);
        } catch (FinderException e) {
            throw new InvalidDataException("Resource does not exist with id " + resourceId);
        }
    }

    /** Inserts the value (identity and resource must exist and be enabled) and gives the stored one. */
    public ACSLicence insertLicence(ACSLicence in_licence) throws InvalidDataException, CreateException {
        // Null ids are rejected here because checkIdentityAndResource treats null as "not given"
        // and would skip the check.
        if (in_licence.getIdentityId() == null) throw new InvalidDataException("Identity does not exist with id null");
        if (in_licence.getResourceId() == null) throw new InvalidDataException("Resource does not exist with id null");
        checkIdentityAndResource(in_licence.getIdentityId(), in_licence.getResourceId());
        // The entity is created from the type alone. setValueObject then writes the rest of the
        // value onto it.
        LicenceLocal licence = context().getLicenceLocalHome().create(in_licence.getType(), null, null);
        licence.setValueObject(in_licence);
        return (ACSLicence) licence.getValueObject(true);
    }

    public String insertLicence(String in_identityId, String in_resourceId, Object in_licence, LicenceCommand in_command) throws InvalidDataException, CreateException {
        in_command.setContext(context());
        return in_command.insertLicence(in_identityId, in_resourceId, in_licence);
    }

    /** The full values of the licences that the query selects (null: all) and the matcher (null: all) accepts. */
    public Set queryLicences(ACSLicenceMatcher in_theMatcher, AcsQuery in_query) throws InvalidQueryException {
        // A null query selects every licence. A query on another entity is an
        // InvalidQueryException.
        AcsQuery query = checked(in_query, AcsQuery.LICENCE);
        JBossQLGenerator generator = JBossQLGeneratorFactory.getJBossQLGenerator(query);
        Set result = new LinkedHashSet();
        try {
            // Same two-stage selection as for identities and resources, then full values are
            // tested by the matcher.
            for (Iterator i = accepted(context().getLicenceLocalHome().query(generator), generator, query.includeHierarchy()).iterator(); i.hasNext();) {
                ACSLicence value = (ACSLicence) ((LicenceLocal) i.next()).getValueObject(true);
                if (in_theMatcher == null || in_theMatcher.matches(value)) result.add(value);
            }
        } catch (FinderException e) {
            throw new EJBException(e);
        }
        return result;
    }

    public Set queryLicences(AcsQuery in_query, LicenceCommand in_command) throws InvalidQueryException {
        in_command.setContext(context());
        return in_command.queryLicences(in_query);
    }

    public void updateLicence(String in_licenceId, Object in_licence, LicenceCommand in_command) throws InvalidDataException, FinderException {
        in_command.setContext(context());
        in_command.updateLicence(in_licenceId, in_licence);
    }

    /**
     * Bulk update (com.lanbevio.acs.util.diff): the given licences are paired by the comparator
     * (null: by id) with the stored ones the matcher (null: all) accepts, and each follows its
     * actions (LicenceDiscrepancyResolver). A Fail throws before anything is written; an error
     * while writing undoes the writes.
     */
    public void updateLicences(ACSLicenceMatcher in_theMatcher, ACSLicence[] in_theLicences, Comparator in_comparator) throws AcsException {
        // The default comparator orders by id string. A licence without an id always compares as
        // less and never as 0, so under it such a licence equals no other.
        Comparator comparator = (in_comparator != null) ? in_comparator : new Comparator<ACSLicence>() {
            public int compare(ACSLicence a, ACSLicence b) {
                return (a.getId() == null || b.getId() == null) ? -1 : a.getId().compareTo(b.getId());
            }
        };
        // The resolver's three hooks call this bean's own methods. A create goes through
        // addLicence and insertLicence's checks, an update through updateLicence's checks, and a
        // removal deletes by the stored id and returns the stored value.
        LicenceDiscrepancyResolver resolver = new LicenceDiscrepancyResolver() {
            protected ACSLicence create(ACSLicence given) throws AcsException {
                return addLicence(given);
            }

            protected ACSLicence update(ACSLicence values) throws AcsException {
                return updateLicence(values);
            }

            protected ACSLicence remove(ACSLicence stored) throws FinderException, RemoveException {
                deleteLicence(stored.getId());
                return stored;
            }
        };
        List operations;
        try {
            // The stored side is whatever getLicences(matcher) yields: every licence loaded in
            // full and filtered by the matcher. A ReconciliationException at this stage becomes an
            // InvalidDataException.
            operations = resolver.diff(Arrays.asList(in_theLicences), Arrays.asList(getLicences(in_theMatcher)), comparator);
        } catch (ReconciliationException e) {
            throw new InvalidDataException(e.getMessage(), e);
        }
        try {
            // Operations run in list order. Only ReconciliationException is caught, and any other
            // exception propagates unchanged.
            for (Iterator i = operations.iterator(); i.hasNext();) ((ReconciliationOperation) i.next()).reconcile();
        } catch (ReconciliationException e) {
            // Marks the container transaction rollback-only, so writes made by earlier operations
            // are not committed. Under the EJB rules this needs a transaction in progress.
            sessionContext.setRollbackOnly();
            throw new InvalidDataException(e.getMessage(), e);
        }
    }
}
