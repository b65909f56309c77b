/*
 * Stores and looks up the ways in to an identity as rows of ACS_LOGIN, reading and writing columns
 * through the inherited get, set, insert, find and findOne helpers. Creation parses an optional
 * IPv4 range into eight octet columns and inserts one row with a generated id, while the ACSLogin
 * variant inserts empty columns and fills them in ejbPostCreate. Finders start from a Where on
 * context, state and date and add their own conditions; the OR finders pass their alternatives
 * through anyOf. Username, context and referring URL are lower-cased on each write path shown:
 * ejbCreate, the setters, updateField and setValueObject.
 */
package com.lanbevio.acs.core.ejb;

import com.lanbevio.acs.core.AcsState;
import com.lanbevio.acs.core.interfaces.IdentityLocal;
import com.lanbevio.acs.core.interfaces.LoginLocalHome;
import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.core.values.ACSEntity;
import com.lanbevio.acs.core.values.ACSExtendedLoginValue;
import com.lanbevio.acs.core.values.ACSLogin;
import com.lanbevio.acs.core.values.ACSLoginValue;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.util.AcsContext;
import com.lanbevio.acs.util.IPUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/**
 * Login entity bean (LoginLocal): the way in of an identity, in a context: a username and
 * password, an IPv4 range (octet by octet, LOW1..LOW4 to HIGH1..HIGH4), a referring URL or an
 * external id. Username, context and referring URL are stored in lower case, as the
 * authentication looks them up; the password is stored as given.
 */
public class LoginBean extends AcsEntityBean {
    /**
     * Maps updateField keys to columns; updateField lower-cases any value written through this
     * map, which is why "password" has to be handled before the lookup.
     */
    private static final Map<String, String> FIELDS = new HashMap<String, String>();

    static {
        FIELDS.put("context", "CONTEXT");
        FIELDS.put("username", "USERNAME");
        FIELDS.put("password", "PASSWORD");
        FIELDS.put("referringURL", "REFERRING_URL");
    }

    /**
     * Index i names the columns of octet i + 1; creation, the range setters, octets and
     * isIPAddressInRange all walk these two arrays in step.
     */
    private static final String[] LOW = { "LOW1", "LOW2", "LOW3", "LOW4" };
    private static final String[] HIGH = { "HIGH1", "HIGH2", "HIGH3", "HIGH4" };

    protected String table() { return "ACS_LOGIN"; }
    protected String entity() { return AcsQuery.LOGIN; }
    protected Map<String, String> fields() { return FIELDS; }

    protected Object findLocal(String key) throws FinderException {
        return ((LoginLocalHome) entityContext.getEJBLocalHome()).findByPrimaryKey(key);
    }

    /*================ Create ================*/
    /** As LoginCommandImpl.performCreate calls it: (context, username, password, ipRange, referringURL). */
    public String ejbCreate(String context, String username, String password, String ipAddressRange, String referringURL)
            throws CreateException {
        // Moves context from first to third place to fit the six-argument form and leaves the
        // identity null.
        return ejbCreate(username, password, context, ipAddressRange, referringURL, null);
    }

    public void ejbPostCreate(String context, String username, String password, String ipAddressRange, String referringURL) {
    }

    public String ejbCreate(String username, String password, String context, String ipAddressRange, String referringURL,
            String acsIdentity) throws CreateException {
        int[][] range = null;
        // A null, empty or whitespace-only range leaves range null, so all eight octet columns are
        // inserted as null.
        if (ipAddressRange != null && ipAddressRange.trim().length() > 0) {
            try {
                range = IPUtils.parseIPRange(ipAddressRange.trim());
            } catch (IllegalArgumentException e) {
                // The parse message is replaced by one that carries the rejected text.
                throw new CreateException("Not an IP range: " + ipAddressRange);
            }
        }
        // 26 slots: five name/value pairs (10) plus eight octet columns as name/value pairs (16);
        // c ends at exactly 26.
        Object[] columns = new Object[10 + 16];
        int c = 0;
        columns[c++] = "USERNAME";      columns[c++] = lowerCase(username);
        columns[c++] = "PASSWORD";      columns[c++] = password;
        columns[c++] = "CONTEXT";       columns[c++] = lowerCase(context);
        columns[c++] = "REFERRING_URL"; columns[c++] = lowerCase(referringURL);
        columns[c++] = "IDENTITY_ID";   columns[c++] = lowerCase(acsIdentity);
        for (int i = 0; i < 4; i++) {
            // range[0] holds the lower bounds and range[1] the upper ones, so a third part of
            // "1-5" gives LOW3 = 1 and HIGH3 = 5.
            columns[c++] = LOW[i];  columns[c++] = (range == null) ? null : Integer.valueOf(range[0][i]);
            columns[c++] = HIGH[i]; columns[c++] = (range == null) ? null : Integer.valueOf(range[1][i]);
        }
        // The id comes from the context's login id generator, given the login entity identifier,
        // not from any argument.
        return insert(AcsContext.getInstance().generateLoginId(AcsQuery.getEntityIdentifier(AcsQuery.LOGIN)), columns);
    }

    public void ejbPostCreate(String username, String password, String context, String ipAddressRange, String referringURL,
            String acsIdentity) {
    }

    public String ejbCreate(ACSLogin loginValue) throws CreateException {
        // The value is ignored here: a row with all columns null is inserted under a freshly
        // generated id, and ejbPostCreate then copies the value in.
        return ejbCreate(null, null, null, null, null, null);
    }

    public void ejbPostCreate(ACSLogin loginValue) throws CreateException {
        try {
            // An InvalidDataException keeps only its message when it becomes a CreateException.
            setValueObject(loginValue);
        } catch (InvalidDataException e) {
            throw new CreateException(e.getMessage());
        }
    }

    /*================ Finders: a null argument matches anything ================*/
    private static Where valid(String context, String state, Date date) {
        // Shared start of the finders that take a state; a null context, state or date adds no
        // condition.
        return new Where().eq("CONTEXT", context).eq("STATE", state).at(date);
    }

    /** Per octet: LOWn <= on <= HIGHn for each of the four. */
    private static String inRange() {
        // Two placeholders per octet, in the same order that octets supplies its values.
        return "(LOW1 <= ? AND HIGH1 >= ? AND LOW2 <= ? AND HIGH2 >= ? AND LOW3 <= ? AND HIGH3 >= ? AND LOW4 <= ? AND HIGH4 >= ?)";
    }

    private static Object[] octets(int o1, int o2, int o3, int o4) {
        return new Object[] { o1, o1, o2, o2, o3, o3, o4, o4 };
    }

    /** ORs the conditions; a condition with a null value matches anything, so the OR is left out. */
    private static Where anyOf(Where where, Object[]... conditionsAndValues) {
        // Each condition array is laid out as cond builds it: the SQL text first, then its values.
        StringBuilder sql = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        for (Object[] condition : conditionsAndValues) {
            for (int i = 1; i < condition.length; i++) {
                // One null value drops every alternative, not only its own, and returns where
                // unchanged: in ejbFindByUsernameOrIP a null username leaves just context, state
                // and date. IP conditions hold boxed ints, so they are never null.
                if (condition[i] == null) return where;
            }
            sql.append(sql.length() == 0 ? "(" : " OR ").append(condition[0]);
            for (int i = 1; i < condition.length; i++) params.add(condition[i]);
        }
        return where.add(sql.append(")").toString(), params.toArray());
    }

    private static Object[] cond(String sql, Object... values) {
        // Prepends the SQL to its values, so cond("USERNAME = ?", "bob") yields {"USERNAME = ?",
        // "bob"}.
        Object[] all = new Object[values.length + 1];
        all[0] = sql;
        System.arraycopy(values, 0, all, 1, values.length);
        return all;
    }

    private static Object[] ipCond(int o1, int o2, int o3, int o4) {
        // The array from octets is passed as the varargs array itself, so its eight values are
        // spread out after the SQL rather than nested.
        return cond(inRange(), octets(o1, o2, o3, o4));
    }

    public Collection ejbFindByUsername(String context, String username, String state, Date matchDate) {
        return find(valid(context, state, matchDate).eq("USERNAME", username));
    }

    public String ejbFindByUsernameAndPassword(String username, String password, String context, String acsIdentity, Date matchDate)
            throws FinderException {
        Where where = new Where().eq("USERNAME", username).eq("CONTEXT", context).eq("IDENTITY_ID", acsIdentity).at(matchDate);
        // The password is only checked when one is given, and both sides are lower-cased, so this
        // finder ignores letter case while verifyPassword does not.
        if (password != null) where.add("LOWER(PASSWORD) = LOWER(?)", password);
        return findOne(where);
    }

    public Collection ejbFindByUsernameAndProperty(String username, String context, String pName, String pValue, String acsIdentity,
            Date matchDate) {
        Where where = new Where().eq("USERNAME", username).eq("CONTEXT", context).eq("IDENTITY_ID", acsIdentity).at(matchDate);
        // The property subquery is added when either a name or a value is given; with both null
        // any login qualifies.
        if (pName != null || pValue != null) {
            Where property = new Where().add("ENTITY = ?", AcsQuery.LOGIN).eq("NAME", pName).eq("PROP_VALUE", pValue);
            where.add("ID IN (SELECT OWNER_ID FROM ACS_PROPERTY" + property.sql() + ")", property.params());
        }
        return find(where);
    }

    public Collection ejbFindByReferringURL(String context, String referringURL, String state, Date matchDate) {
        return find(valid(context, state, matchDate).eq("REFERRING_URL", referringURL));
    }

    public Collection ejbFindByReferringURL(String context, String referringURL, String baseURL, String state, Date matchDate) {
        // Matches the referring URL or the base URL; if either is null, anyOf drops the URL
        // condition altogether.
        return find(anyOf(valid(context, state, matchDate), cond("REFERRING_URL = ?", referringURL), cond("REFERRING_URL = ?", baseURL)));
    }

    public Collection ejbFindByIPAddress(String context, int o1, int o2, int o3, int o4, String state, Date matchDate) {
        // Every octet must lie inside its stored bounds; under SQL rules a comparison with a null
        // column is not true, so rows without a range never match.
        return find(valid(context, state, matchDate).add(inRange(), octets(o1, o2, o3, o4)));
    }

    public Collection ejbFindByIPRange(String context, int low1, int low2, int low3, int low4, int high1, int high2, int high3,
            int high4, String acsIdentity, Date matchDate) {
        // Bounds are passed crosswise (LOWn <= highn, HIGHn >= lown), which matches stored ranges
        // that overlap the given one in every octet: a stored 1-5 and a given 4-9 match, as 1 <= 9
        // and 5 >= 4.
        return find(new Where().eq("CONTEXT", context).eq("IDENTITY_ID", acsIdentity).at(matchDate)
                .add(inRange(), high1, low1, high2, low2, high3, low3, high4, low4));
    }

    public Collection ejbFindByUsernameOrURL(String context, String username, String referringURL, String state, Date matchDate) {
        // Matches the username or the referring URL; a null in either removes both alternatives.
        return find(anyOf(valid(context, state, matchDate), cond("USERNAME = ?", username), cond("REFERRING_URL = ?", referringURL)));
    }

    public Collection ejbFindByUsernameOrURL(String context, String username, String referringURL, String baseURL, String state,
            Date matchDate) {
        return find(anyOf(valid(context, state, matchDate), cond("USERNAME = ?", username), cond("REFERRING_URL = ?", referringURL),
                cond("REFERRING_URL = ?", baseURL)));
    }

    public Collection ejbFindByUsernameOrIP(String context, String username, int o1, int o2, int o3, int o4, String state,
            Date matchDate) {
        // Only a null username can drop the OR here, since the IP values are never null.
        return find(anyOf(valid(context, state, matchDate), cond("USERNAME = ?", username), ipCond(o1, o2, o3, o4)));
    }

    public Collection ejbFindByReferringURLOrIP(String context, String referringURL, int o1, int o2, int o3, int o4, String state,
            Date matchDate) {
        return find(anyOf(valid(context, state, matchDate), cond("REFERRING_URL = ?", referringURL), ipCond(o1, o2, o3, o4)));
    }

    public Collection ejbFindByReferringURLOrIP(String context, String referringURL, String baseURL, int o1, int o2, int o3, int o4,
            String state, Date matchDate) {
        return find(anyOf(valid(context, state, matchDate), cond("REFERRING_URL = ?", referringURL), cond("REFERRING_URL = ?", baseURL),
                ipCond(o1, o2, o3, o4)));
    }

    public Collection ejbFindByUsernameURLOrIP(String context, String username, String referringURL, int o1, int o2, int o3, int o4,
            String state, Date matchDate) {
        return find(anyOf(valid(context, state, matchDate), cond("USERNAME = ?", username), cond("REFERRING_URL = ?", referringURL),
                ipCond(o1, o2, o3, o4)));
    }

    public Collection ejbFindByUsernameURLOrIP(String context, String username, String referringURL, String baseURL, int o1, int o2,
            int o3, int o4, String state, Date matchDate) {
        return find(anyOf(valid(context, state, matchDate), cond("USERNAME = ?", username), cond("REFERRING_URL = ?", referringURL),
                cond("REFERRING_URL = ?", baseURL), ipCond(o1, o2, o3, o4)));
    }

    public String ejbFindByExternalId(String externalId, String context, String acsIdentity, Date matchDate) throws FinderException {
        // Unlike the other finders, the state is fixed to enabled rather than taken from the
        // caller.
        return findOne(new Where().add("EXTERNAL_ID = ?", externalId).eq("CONTEXT", context).eq("IDENTITY_ID", acsIdentity)
                .add("STATE = ?", AcsState.STATE_ENABLED).at(matchDate));
    }

    public String ejbFindByLoginId(String loginId, String state, Date matchDate) throws FinderException {
        return findOne(new Where().add("ID = ?", loginId).eq("STATE", state).at(matchDate));
    }

    /*================ Fields ================*/
    public String getUsername() { return getString("USERNAME"); }
    /**
     * Lower-cased to match the form the finders look up; the password setter keeps letter case.
     */
    public void setUsername(String value) { set("USERNAME", lowerCase(value)); }
    public String getPassword() { return getString("PASSWORD"); }
    public void setPassword(String value) { set("PASSWORD", value); }
    public String getContext() { return getString("CONTEXT"); }
    public void setContext(String value) { set("CONTEXT", lowerCase(value)); }
    public String getExternalId() { return getString("EXTERNAL_ID"); }
    /**
     * The external id is stored with its case kept.
     */
    public void setExternalId(String value) { set("EXTERNAL_ID", value); }
    public String getReferringURL() { return getString("REFERRING_URL"); }
    public void setReferringURL(String value) { set("REFERRING_URL", lowerCase(value)); }

    /** A login with no password accepts any; otherwise the password must be the same, letter case too. */
    public boolean verifyPassword(String password) {
        return getPassword() == null || getPassword().equals(password);
    }

    public boolean hasPassword() {
        return getPassword() != null;
    }

    public boolean isMarkedForDelete() {
        // Calling equals on the constant means a null state gives false rather than an exception.
        return AcsState.STATE_DEAD.equals(getState());
    }

    /*================ IPv4 range ================*/
    public Integer getIPPart1Lo() { return (Integer) get("LOW1"); }
    public void setIPPart1Lo(Integer ip) { set("LOW1", ip); }
    public Integer getIPPart1Hi() { return (Integer) get("HIGH1"); }
    public void setIPPart1Hi(Integer ip) { set("HIGH1", ip); }
    public Integer getIPPart2Lo() { return (Integer) get("LOW2"); }
    public void setIPPart2Lo(Integer ip) { set("LOW2", ip); }
    public Integer getIPPart2Hi() { return (Integer) get("HIGH2"); }
    public void setIPPart2Hi(Integer ip) { set("HIGH2", ip); }
    public Integer getIPPart3Lo() { return (Integer) get("LOW3"); }
    public void setIPPart3Lo(Integer ip) { set("LOW3", ip); }
    public Integer getIPPart3Hi() { return (Integer) get("HIGH3"); }
    public void setIPPart3Hi(Integer ip) { set("HIGH3", ip); }
    public Integer getIPPart4Lo() { return (Integer) get("LOW4"); }
    public void setIPPart4Lo(Integer ip) { set("LOW4", ip); }
    public Integer getIPPart4Hi() { return (Integer) get("HIGH4"); }
    public void setIPPart4Hi(Integer ip) { set("HIGH4", ip); }

    /** @return true when all eight octet parts are set */
    public boolean isIPAddressEnabled() {
        for (int i = 0; i < 4; i++) {
            // A single unset bound disables the whole range.
            if (get(LOW[i]) == null || get(HIGH[i]) == null) return false;
        }
        return true;
    }

    /** @return the range in IPUtils' form ("10.0.1-5.*"), or null without one */
    public String getIPAddressRange() {
        // Null as soon as one of the eight parts is missing; otherwise the low and high octets are
        // formatted together.
        return isIPAddressEnabled() ? IPUtils.formatIPRange(getIPAddressLow(), getIPAddressHigh()) : null;
    }

    /** A null or empty string clears the range. */
    public void setIPAddressRange(String rangeString) {
        if (rangeString == null || rangeString.trim().length() == 0) {
            clearIPAddressRange();
        } else {
            // A malformed string throws IllegalArgumentException from IPUtils; updateField turns
            // that into an InvalidDataException.
            int[][] range = IPUtils.parseIPRange(rangeString.trim());
            setIPAddressRange(range[0], range[1]);
        }
    }

    /**
     * Both arrays need at least four entries; extra entries are ignored.
     */
    public void setIPAddressRange(int[] low, int[] high) {
        for (int i = 0; i < 4; i++) {
            set(LOW[i], Integer.valueOf(low[i]));
            set(HIGH[i], Integer.valueOf(high[i]));
        }
    }

    public void clearIPAddressRange() {
        for (int i = 0; i < 4; i++) {
            set(LOW[i], null);
            set(HIGH[i], null);
        }
    }

    public int[] getIPAddressLow() {
        return octets(LOW);
    }

    public int[] getIPAddressHigh() {
        return octets(HIGH);
    }

    private int[] octets(String[] columns) {
        // Returns null without a full range, so the casts below never meet a null.
        if (!isIPAddressEnabled()) return null;
        int[] result = new int[4];
        for (int i = 0; i < 4; i++) result[i] = ((Integer) get(columns[i])).intValue();
        return result;
    }

    /** @return true when each octet of the address lies within its part of the range; false without a range or address */
    public boolean isIPAddressInRange(int[] ip) {
        if (ip == null || ip.length != 4 || !isIPAddressEnabled()) return false;
        for (int i = 0; i < 4; i++) {
            if (ip[i] < ((Integer) get(LOW[i])).intValue() || ip[i] > ((Integer) get(HIGH[i])).intValue()) return false;
        }
        return true;
    }

    /*================ Identity ================*/
    public String getACSIdentity() { return getString("IDENTITY_ID"); }
    /**
     * Identity ids are lower-cased like usernames and contexts.
     */
    public void setACSIdentity(String value) { set("IDENTITY_ID", lowerCase(value)); }

    public boolean hasACSIdentity() {
        return getACSIdentity() != null;
    }

    /** @return the owning identity, or null when there is none (any more) */
    public IdentityLocal getIdentity() {
        // With no identity id the lookup is skipped.
        if (getACSIdentity() == null) return null;
        try {
            return AcsContext.getInstance().getIdentityLocalHome().findByPrimaryKey(getACSIdentity());
        } catch (FinderException e) {
            // A lookup that fails returns null but leaves the stored identity id in place.
            return null;
        }
    }

    public void setIdentity(IdentityLocal identity) {
        // A null identity clears the link.
        setACSIdentity((identity == null) ? null : identity.getId());
    }

    /*================ Maps and values ================*/
    /** The fields: context, username, password, referringURL and ip (an IPUtils range; empty clears it). */
    protected boolean updateField(String key, Object value) throws InvalidDataException {
        // Any value is taken as its toString text, so the ip key may be given a non-string value.
        String text = (value == null) ? null : value.toString();
        if ("ip".equals(key)) {
            try {
                setIPAddressRange(text);
            } catch (IllegalArgumentException e) {
                // Wraps the parse failure and keeps it as the cause.
                throw new InvalidDataException("Not an IP range: " + text, e);
            }
            return true;
        }
        // Must come before the FIELDS lookup, which would lower-case the password.
        if ("password".equals(key)) {
            setPassword(text);
            return true;
        }
        String column = FIELDS.get(key);
        // An unknown key returns false and changes nothing.
        if (column == null) return false;
        set(column, lowerCase(text));
        return true;
    }

    /** @return an ACSLoginValue, or with full an ACSExtendedLoginValue carrying the password */
    public ACSEntity getValueObject(boolean full) {
        // Without full the password is left out; only the extended value carries it.
        if (!full) return new ACSLoginValue((ACSLogin) entityContext.getEJBLocalObject(), true);
        ACSExtendedLoginValue value = new ACSExtendedLoginValue((ACSLogin) entityContext.getEJBLocalObject(), true);
        value.setPassword(getPassword());
        return value;
    }

    /**
     * Username, context, external id, referring URL and range as the value holds them (null clears),
     * the identity where it has one, the password where it is an ACSExtendedLoginValue with one,
     * then state, audit fields and properties.
     */
    public void setValueObject(ACSLogin value) throws InvalidDataException {
        setUsername(value.getUsername());
        setContext(value.getContext());
        setExternalId(value.getExternalId());
        setReferringURL(value.getReferringURL());
        // Laid out low, high per octet, so parts[2 * i] and parts[2 * i + 1] belong to octet i +
        // 1.
        Integer[] parts = { value.getIPPart1Lo(), value.getIPPart1Hi(), value.getIPPart2Lo(), value.getIPPart2Hi(),
                value.getIPPart3Lo(), value.getIPPart3Hi(), value.getIPPart4Lo(), value.getIPPart4Hi() };
        for (int i = 0; i < 4; i++) {
            set(LOW[i], parts[2 * i]);
            set(HIGH[i], parts[2 * i + 1]);
        }
        // A value without an identity leaves the stored one unchanged instead of clearing it.
        if (value.hasACSIdentity()) setACSIdentity(value.getACSIdentity());
        // A plain ACSLoginValue, or an extended one without a password, never clears the stored
        // password.
        if (value instanceof ACSExtendedLoginValue && ((ACSExtendedLoginValue) value).getPassword() != null) {
            setPassword(((ACSExtendedLoginValue) value).getPassword());
        }
        copyCommon(value);
    }
}
