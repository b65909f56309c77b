package com.bridatro.acs.api.ejb;

import com.bridatro.acs.api.value.AcsRuntimeException;
import com.bridatro.acs.api.value.AuthenticatedIdentity;
import com.bridatro.acs.api.value.CyclicIdentityRelationshipException;
import com.bridatro.acs.api.value.DuplicateIdentityRelationshipException;
import com.bridatro.acs.api.value.Identity;
import com.bridatro.acs.api.value.Login;
import com.bridatro.acs.api.value.OverlappingIPAddressException;
import com.bridatro.acs.api.value.PasswordStrengthException;
import com.bridatro.acs.api.value.UsernameInUseException;
import com.bridatro.acs.api.value.query.AuthenticationQuery;
import com.bridatro.acs.api.value.query.AxisIdentityQuery;
import com.bridatro.acs.api.value.query.ExternalIdCredentialQuery;
import com.bridatro.acs.api.value.query.IPv4AddressCredentialQuery;
import com.bridatro.acs.api.value.query.IdentityQuery;
import com.bridatro.acs.api.value.query.QueryValueHelper;
import com.bridatro.acs.api.value.query.RefererCredentialQuery;
import com.bridatro.acs.api.value.query.SimpleIdentityQuery;
import com.bridatro.acs.api.value.query.UsernamePasswordCredentialQuery;
import com.lanbevio.acs.core.IdentityCommandImpl;
import com.lanbevio.acs.core.LoginCommandImpl;
import com.lanbevio.acs.core.interfaces.Acs;
import com.lanbevio.acs.core.interfaces.AcsMember;
import com.lanbevio.acs.core.interfaces.IdentityLocal;
import com.lanbevio.acs.core.interfaces.IdentityMemberLocal;
import com.lanbevio.acs.core.interfaces.LoginLocal;
import com.lanbevio.acs.core.values.ACSEntity;
import com.lanbevio.acs.core.values.ACSIdentity;
import com.lanbevio.acs.core.values.ACSIdentityMatcher;
import com.lanbevio.acs.core.values.ACSIdentityValue;
import com.lanbevio.acs.core.values.ACSLogin;
import com.lanbevio.acs.core.values.ACSLoginMatcher;
import com.lanbevio.acs.core.values.ACSLoginValue;
import com.lanbevio.acs.exception.IllegalRelationshipException;
import com.lanbevio.acs.util.AcsContext;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * Stateless session bean behind IdentityHome/IdentityRemote: the IdentityService over the Acs and
 * AcsMember beans. Each write records its auditStr as createdBy on create and updatedBy on update.
 */
public class IdentityServiceBean extends ApiServiceBean {

    /** The password strength rule: at least this many characters. */
    static final int MINIMUM_PASSWORD_LENGTH = 6;

    // ================ Identities ================

    /** The identity, or null when there is none with that id. */
    public Identity getIdentity(String id) {
        try {
            return ValueConverter.toIdentity(acs().getIdentity(id, false));
        } catch (RemoteException e) {
            throw failure(e);
        }
    }

    /** Creates the identity (its id, if any, is not used) with auditStr as createdBy. */
    public Identity addIdentity(Identity i, String auditStr) {
        ACSIdentityValue value = ValueConverter.toACSIdentity(i);
        value.setId(null);
        value.setCreatedBy(auditStr);
        try {
            return ValueConverter.toIdentity(acs().insertIdentity(value));
        } catch (Exception e) {
            throw failure(e);
        }
    }

    /**
     * Writes type, name, state (where given) and properties of the identity, with auditStr as
     * updatedBy. Properties that the identity no longer has are removed.
     */
    public Identity updateIdentity(Identity i, String auditStr) {
        try {
            Acs acs = acs();
            ACSIdentity stored = existingIdentity(acs, i.getId());
            removeProperties(localIdentity(stored.getId()), stored.getPropertyMap(), i.getProperties());
            ACSIdentityValue value = ValueConverter.toACSIdentity(i);
            value.setId(stored.getId());
            value.setComments(stored.getComments());
            value.setValidFrom(stored.getValidFrom());
            value.setValidTo(stored.getValidTo());
            value.setCreatedBy(stored.getCreatedBy());
            value.setUpdatedBy(auditStr);
            return ValueConverter.toIdentity(acs.updateIdentity(value));
        } catch (Exception e) {
            throw failure(e);
        }
    }

    /** Removes the identity with its logins and links. */
    public void removeIdentity(Identity i, String auditStr) {
        try {
            Acs acs = acs();
            existingIdentity(acs, i.getId());
            acs.deleteIdentity(i.getId());
        } catch (Exception e) {
            throw failure(e);
        }
    }

    private static ACSIdentity existingIdentity(Acs acs, String id) throws RemoteException {
        ACSIdentity stored = (id == null) ? null : acs.getIdentity(id, false);
        if (stored == null) throw new AcsRuntimeException("No identity with id " + id);
        return stored;
    }

    private static IdentityLocal localIdentity(String id) {
        try {
            return AcsContext.getInstance().getIdentityLocalHome().findByPrimaryKey(id);
        } catch (FinderException e) {
            throw new AcsRuntimeException("No identity with id " + id, e);
        }
    }

    /** Removes from the entity the stored properties that the wanted map does not name. */
    private static void removeProperties(ACSEntity entity, Map stored, Map<String, String> wanted) {
        for (Iterator n = stored.keySet().iterator(); n.hasNext();) {
            String name = (String) n.next();
            if (!wanted.containsKey(name)) {
                if (entity instanceof IdentityLocal) ((IdentityLocal) entity).removeProperty(name);
                else ((LoginLocal) entity).removeProperty(name);
            }
        }
    }

    // ================ Logins ================

    /** All logins of the identity, whatever their state. */
    public Set<Login> getLogins(Identity i) {
        try {
            Acs acs = acs();
            existingIdentity(acs, i.getId());
            return new HashSet<Login>(acs.getLogins(i.getId(), null, new LoginValues()));
        } catch (RemoteException e) {
            throw failure(e);
        }
    }

    /**
     * Creates the login (its id, if any, is not used) for the identity, with auditStr as createdBy.
     * Its username must be free and its IPv4 range must not overlap another login's in its context.
     */
    public Login addLogin(Identity i, Login l, String auditStr) {
        try {
            Acs acs = acs();
            existingIdentity(acs, i.getId());
            ACSLoginValue value = ValueConverter.toACSLogin(l, i.getId());
            value.setId(null);
            checkConflicts(acs, value, null);
            value.setCreatedBy(auditStr);
            return ValueConverter.toLogin(acs.createLogin(value, null));
        } catch (Exception e) {
            throw failure(e);
        }
    }

    /**
     * Writes the login of the identity as given (its password stays), with auditStr as updatedBy,
     * under the same rules as addLogin. Properties that the login no longer has are removed.
     */
    public Login updateLogin(Identity i, Login l, String auditStr) {
        try {
            Acs acs = acs();
            ACSLogin stored = ownLogin(acs, i, l);
            ACSLoginValue value = ValueConverter.toACSLogin(l, i.getId());
            checkConflicts(acs, value, stored.getId());
            if (value.getState() == null) value.setState(stored.getState());
            value.setCreatedBy(stored.getCreatedBy());
            value.setUpdatedBy(auditStr);
            removeProperties(localLogin(stored.getId()), stored.getPropertyMap(), l.getProperties());
            acs.updateLogin(value);
            return ValueConverter.toLogin(acs.getFullLogin(stored.getId()));
        } catch (Exception e) {
            throw failure(e);
        }
    }

    public void removeLogin(Identity i, Login l, String auditStr) {
        try {
            Acs acs = acs();
            acs.deleteLogin(ownLogin(acs, i, l).getId());
        } catch (Exception e) {
            throw failure(e);
        }
    }

    /** Sets the password (at least MINIMUM_PASSWORD_LENGTH characters), with auditStr as updatedBy. */
    public void setPassword(Login l, String clearTextPassword, String auditStr) throws PasswordStrengthException {
        if (clearTextPassword == null || clearTextPassword.length() < MINIMUM_PASSWORD_LENGTH) {
            throw new PasswordStrengthException("A password needs at least " + MINIMUM_PASSWORD_LENGTH + " characters");
        }
        try {
            Acs acs = acs();
            ACSLogin stored = (l.getId() == null) ? null : acs.getFullLogin(l.getId());
            if (stored == null) throw new AcsRuntimeException("No login with id " + l.getId());
            acs.setLoginPassword(stored.getId(), clearTextPassword);
            ACSLoginValue value = new ACSLoginValue(stored, true);
            value.setUpdatedBy(auditStr);
            acs.updateLogin(value);
        } catch (Exception e) {
            throw failure(e);
        }
    }

    /** The stored login, which must belong to the identity. */
    private static ACSLogin ownLogin(Acs acs, Identity i, Login l) throws RemoteException {
        ACSLogin stored = (l.getId() == null) ? null : acs.getFullLogin(l.getId());
        if (stored == null) throw new AcsRuntimeException("No login with id " + l.getId());
        if (i.getId() == null || !i.getId().equalsIgnoreCase(stored.getACSIdentity())) {
            throw new AcsRuntimeException("Login " + l.getId() + " does not belong to identity " + i.getId());
        }
        return stored;
    }

    private static LoginLocal localLogin(String id) {
        try {
            return AcsContext.getInstance().getLoginLocalHome().findByPrimaryKey(id);
        } catch (FinderException e) {
            throw new AcsRuntimeException("No login with id " + id, e);
        }
    }

    /**
     * UsernameInUseException when another login of the context has the username,
     * OverlappingIPAddressException when another login's IPv4 range in the context overlaps.
     */
    private static void checkConflicts(Acs acs, ACSLogin login, String ownId) throws RemoteException {
        if (login.getUsername() != null) {
            ACSLogin[] taken = acs.getLogins(new ConflictMatcher(ownId, login.getContext(), login.getUsername(), null));
            if (taken.length > 0) {
                throw new UsernameInUseException("The username " + login.getUsername() + " is in use in context " + login.getContext(),
                        ValueConverter.toLogin(taken[0]));
            }
        }
        int[][] range = ValueConverter.lowHigh(ValueConverter.ipRange(login));
        if (range != null) {
            ACSLogin[] overlapping = acs.getLogins(new ConflictMatcher(ownId, login.getContext(), null, range));
            if (overlapping.length > 0) {
                throw new OverlappingIPAddressException("The IPv4 range overlaps that of login " + overlapping[0].getId()
                        + " in context " + login.getContext(), null);
            }
        }
    }

    // ================ Groups ================

    /**
     * Makes the identity a member of the group. DuplicateIdentityRelationshipException when it is
     * one already, CyclicIdentityRelationshipException when the group is the identity or one of its
     * members (at any depth). The link records auditStr.
     */
    public void addIdentityToGroup(Identity i, Identity g, String auditStr) {
        try {
            Acs acs = acs();
            AcsMember member = member();
            ACSIdentity child = existingIdentity(acs, i.getId());
            ACSIdentity parent = existingIdentity(acs, g.getId());
            if (member.getParentIdentityIds(child.getId(), false, null, null).contains(parent.getId())) {
                throw new DuplicateIdentityRelationshipException(child.getId() + " is already a member of " + parent.getId(), i, g);
            }
            if (child.getId().equals(parent.getId()) || member.getChildIdentityIds(child.getId(), true, null, null).contains(parent.getId())) {
                throw new CyclicIdentityRelationshipException(parent.getId() + " is a member of " + child.getId(), i, g);
            }
            try {
                acs.addIdentityToGroup(child, parent);
            } catch (IllegalRelationshipException e) {
                throw new CyclicIdentityRelationshipException(e.getMessage(), i, g);
            }
            IdentityMemberLocal link = link(child.getId(), parent.getId());
            if (link.getCreatedBy() == null) link.setCreatedBy(auditStr);
            else link.setUpdatedBy(auditStr);
        } catch (Exception e) {
            throw failure(e);
        }
    }

    /** Ends the identity's membership of the group (if any); the link records auditStr. */
    public void removeIdentityFromGroup(Identity i, Identity g, String auditStr) {
        try {
            Acs acs = acs();
            ACSIdentity child = existingIdentity(acs, i.getId());
            ACSIdentity parent = existingIdentity(acs, g.getId());
            if (!member().getParentIdentityIds(child.getId(), false, null, null).contains(parent.getId())) return;
            acs.removeIdentityFromGroup(child, parent);
            link(child.getId(), parent.getId()).setUpdatedBy(auditStr);
        } catch (Exception e) {
            throw failure(e);
        }
    }

    private static IdentityMemberLocal link(String childId, String parentId) {
        try {
            return AcsContext.getInstance().getIdentityMemberLocalHome().find(childId, parentId, null, null);
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    // ================ Queries ================

    /** Runs the query by its class; Union, Intersection and PostFilter queries run on the client. */
    public Set<Identity> query(IdentityQuery q) {
        try {
            if (q instanceof SimpleIdentityQuery) return simpleQuery((SimpleIdentityQuery) q);
            if (q instanceof AuthenticationQuery) return authenticationQuery((AuthenticationQuery) q);
            if (q instanceof AxisIdentityQuery) return axisQuery((AxisIdentityQuery) q);
            if (q instanceof UsernamePasswordCredentialQuery) {
                UsernamePasswordCredentialQuery c = (UsernamePasswordCredentialQuery) q;
                return authenticate(c.getContext(), null, c.getUsername(), c.getPassword(), null, null);
            }
            if (q instanceof IPv4AddressCredentialQuery) {
                IPv4AddressCredentialQuery c = (IPv4AddressCredentialQuery) q;
                int[] ip = c.getIpAddress();
                byte[] address = new byte[4];
                for (int n = 0; n < 4; n++) address[n] = (byte) ip[n];
                return authenticate(c.getContext(), null, null, null, address, null);
            }
            if (q instanceof RefererCredentialQuery) {
                RefererCredentialQuery c = (RefererCredentialQuery) q;
                return authenticate(c.getContext(), null, null, null, null, c.getReferer());
            }
            if (q instanceof ExternalIdCredentialQuery) {
                ExternalIdCredentialQuery c = (ExternalIdCredentialQuery) q;
                if (c.getExternalId() == null) return new HashSet<Identity>();
                return authenticate(c.getContext(), c.getExternalId(), null, null, null, null);
            }
        } catch (RemoteException e) {
            throw failure(e);
        }
        throw new AcsRuntimeException("Not a query that the identity service runs: " + q);
    }

    /** The identities that match the template (lenient or exact, as QueryValueHelper rules). */
    private Set<Identity> simpleQuery(SimpleIdentityQuery q) throws RemoteException {
        Set<Identity> result = new HashSet<Identity>();
        ACSIdentity[] found = acs().getIdentities(new IdentityTemplateMatcher(q.getQuery(), q.isLenient()));
        for (int n = 0; n < found.length; n++) result.add(ValueConverter.toIdentity(found[n]));
        return result;
    }

    /**
     * The identities that match the identity template and own a login that matches the login
     * template, each with such a login (AuthenticatedIdentity).
     */
    private Set<Identity> authenticationQuery(AuthenticationQuery q) throws RemoteException {
        Acs acs = acs();
        Set<Identity> result = new HashSet<Identity>();
        ACSLogin[] logins = acs.getLogins(new LoginTemplateMatcher(q.getLoginQuery(), q.isLenient()));
        for (int n = 0; n < logins.length; n++) {
            if (logins[n].getACSIdentity() == null) continue;
            Identity identity = ValueConverter.toIdentity(acs.getIdentity(logins[n].getACSIdentity(), false));
            if (identity != null && matches(identity, q.getIdentityQuery(), q.isLenient())) {
                result.add(new AuthenticatedIdentity(identity, ValueConverter.toLogin(logins[n])));
            }
        }
        return result;
    }

    /** The identities along the axis from the origins, over the enabled links valid now. */
    private Set<Identity> axisQuery(AxisIdentityQuery q) throws RemoteException {
        Set<Identity> result = new HashSet<Identity>();
        if (q.getOriginIdentities() == null) return result;
        Acs acs = acs();
        AcsMember member = member();
        Date now = new Date();
        boolean[] axis = decode(q.getAxis());
        boolean up = axis[0], depth = axis[1], self = axis[2];
        for (Identity origin : q.getOriginIdentities()) {
            if (origin == null || origin.getId() == null) continue;
            if (self) {
                Identity stored = ValueConverter.toIdentity(acs.getIdentity(origin.getId(), false));
                if (stored != null) result.add(stored);
            }
            Set related = up ? member.getParentIdentities(origin.getId(), depth, null, now)
                             : member.getChildIdentities(origin.getId(), depth, null, now);
            for (Iterator r = related.iterator(); r.hasNext();) result.add(ValueConverter.toIdentity((ACSIdentity) r.next()));
        }
        return result;
    }

    /**
     * Authentication in the context (null: any) by external id, or by username and password, IPv4
     * address or referring URL, as Acs.getIdentities does it: the identities of the enabled, valid
     * logins that match, and their parents, each with the login that matched.
     */
    private Set<Identity> authenticate(String context, String externalId, String username, char[] password, byte[] address,
            String referer) throws RemoteException {
        Set found = acs().getIdentities(username, password, address, referer, new CredentialCommand(context, externalId));
        return new HashSet<Identity>(found);
    }

    // ================ Matching rules ================

    /**
     * QueryValueHelper's rules: exact, every field matches by value (text ignoring case); lenient,
     * id, name and properties match as regular expressions within the text, type and state by value.
     * A null template field matches anything.
     */
    static boolean matches(Identity identity, Identity template, boolean lenient) {
        boolean b = text(identity.getId(), template.getId(), lenient) && text(identity.getName(), template.getName(), lenient);
        for (Map.Entry<String, String> e : template.getProperties().entrySet()) {
            b &= text(identity.getProperty(e.getKey()), e.getValue(), lenient);
        }
        b &= QueryValueHelper.matchesTemplateValue(identity.getType(), template.getType());
        b &= QueryValueHelper.matchesTemplateValue(identity.getState(), template.getState());
        return b;
    }

    /**
     * The same rules for logins: id, context, username, referer, external id, notes and properties
     * as text; state and validity dates by value; an IPv4 range template matches the same range.
     */
    static boolean matches(Login login, Login template, boolean lenient) {
        boolean b = text(login.getId(), template.getId(), lenient) && text(login.getContext(), template.getContext(), lenient)
                && text(login.getUsername(), template.getUsername(), lenient) && text(login.getReferer(), template.getReferer(), lenient)
                && text(login.getExternalId(), template.getExternalId(), lenient) && text(login.getNotes(), template.getNotes(), lenient);
        for (Map.Entry<String, String> e : template.getProperties().entrySet()) {
            b &= text(login.getProperty(e.getKey()), e.getValue(), lenient);
        }
        b &= QueryValueHelper.matchesTemplateValue(login.getState(), template.getState());
        b &= QueryValueHelper.matchesTemplateValue(login.getValidFrom(), template.getValidFrom());
        b &= QueryValueHelper.matchesTemplateValue(login.getValidTo(), template.getValidTo());
        if (template.getIPv4Range() != null) {
            b &= Arrays.deepEquals(ValueConverter.lowHigh(template.getIPv4Range()), ValueConverter.lowHigh(login.getIPv4Range()));
        }
        return b;
    }

    /** Selects, in the Acs bean, the identities that match an api template. */
    static class IdentityTemplateMatcher implements ACSIdentityMatcher {
        private final Identity template;
        private final boolean lenient;

        IdentityTemplateMatcher(Identity template, boolean lenient) {
            this.template = template;
            this.lenient = lenient;
        }

        public boolean matches(ACSIdentity identity) {
            return IdentityServiceBean.matches(ValueConverter.toIdentity(identity), template, lenient);
        }

        public ACSIdentity getTemplate() {
            return null;
        }
    }

    /** Selects, in the Acs bean, the logins that match an api template. */
    static class LoginTemplateMatcher implements ACSLoginMatcher {
        private final Login template;
        private final boolean lenient;

        LoginTemplateMatcher(Login template, boolean lenient) {
            this.template = template;
            this.lenient = lenient;
        }

        public boolean matches(ACSLogin login) {
            return IdentityServiceBean.matches(ValueConverter.toLogin(login), template, lenient);
        }

        public boolean isPasswordMatcher() {
            return false;
        }

        public ACSLogin getTemplate() {
            return null;
        }
    }

    /**
     * Selects, in the Acs bean, the logins other than ownId in the same context (ignoring case)
     * with the username (ignoring case) or with an IPv4 range that overlaps the range.
     */
    static class ConflictMatcher implements ACSLoginMatcher {
        private final String ownId;
        private final String context;
        private final String username;
        private final int[][] range;

        ConflictMatcher(String ownId, String context, String username, int[][] range) {
            this.ownId = ownId;
            this.context = context;
            this.username = username;
            this.range = range;
        }

        public boolean matches(ACSLogin login) {
            if (login.getId().equalsIgnoreCase(ownId)) return false;
            if ((context == null) ? login.getContext() != null : !context.equalsIgnoreCase(login.getContext())) return false;
            if (username != null) return username.equalsIgnoreCase(login.getUsername());
            int[][] other = ValueConverter.lowHigh(ValueConverter.ipRange(login));
            if (range == null || other == null) return false;
            for (int n = 0; n < 4; n++) {
                if (range[0][n] > other[1][n] || other[0][n] > range[1][n]) return false;
            }
            return true;
        }

        public boolean isPasswordMatcher() {
            return false;
        }

        public ACSLogin getTemplate() {
            return null;
        }
    }

    /** The logins of an identity as api values. */
    static class LoginValues extends LoginCommandImpl {
        protected Object createValue(LoginLocal login) {
            return ValueConverter.toLogin(login);
        }
    }

    /**
     * Authentication that gives AuthenticatedIdentity values (each identity, parents included, with
     * the login that matched), and that also authenticates by external id: the enabled login, valid
     * now, with the external id in the context.
     */
    static class CredentialCommand extends IdentityCommandImpl {
        private final String externalId;
        private transient Login matched;

        CredentialCommand(String context, String externalId) {
            super(context);
            this.externalId = externalId;
        }

        protected Collection find(String username, String password, int[] ip, String referringURL) throws FinderException {
            if (externalId == null) return super.find(username, password, ip, referringURL);
            return Collections.singleton(getContext().getLoginLocalHome().findByExternalId(externalId, context, null, new Date()));
        }

        protected boolean meetsCriteria(LoginLocal login, String username, String password, int[] ipAddress, String referringURL) {
            if (externalId == null) return super.meetsCriteria(login, username, password, ipAddress, referringURL);
            return meetsCriteria(login);
        }

        protected boolean add(LoginLocal login, Set result) {
            matched = ValueConverter.toLogin(login);
            return super.add(login, result);
        }

        protected Object createValue(IdentityLocal identity) {
            return new AuthenticatedIdentity(ValueConverter.toIdentity(identity), matched);
        }
    }
}
