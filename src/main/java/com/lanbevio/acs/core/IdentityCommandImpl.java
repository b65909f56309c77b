/*
 * Resolves identities in several ways: by id, from login credentials (username, password, IPv4
 * address, referring URL), and through JBossQL queries with an in-memory post-filter; it also
 * validates and then applies updates and inserts. For a credential lookup, the login home finders
 * return candidate logins, and each one is rechecked in memory. Each accepted login's identity is
 * then added, followed recursively by its enabled, current parent identities. Values are identity
 * ids by default, and the protected createValue, meetsCriteria and perform* methods let subclasses
 * change values, filtering and persistence. Every lookup goes through getContext(), so the context
 * must be set first.
 */
package com.lanbevio.acs.core;

import com.lanbevio.acs.core.data.Validator;
import com.lanbevio.acs.core.data.ValidatorFactory;
import com.lanbevio.acs.core.interfaces.IdentityLocal;
import com.lanbevio.acs.core.interfaces.IdentityLocalHome;
import com.lanbevio.acs.core.interfaces.IdentityMemberLocal;
import com.lanbevio.acs.core.interfaces.LoginLocal;
import com.lanbevio.acs.core.interfaces.LoginLocalHome;
import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.exception.InvalidQueryException;
import com.lanbevio.acs.util.jbossql.JBossQLGenerator;
import com.lanbevio.acs.util.jbossql.JBossQLGeneratorFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public class IdentityCommandImpl extends CommandImpl implements IdentityCommand
{
    /**
     * Lowercased context name. When it is null, meetsCriteria(LoginLocal) accepts a login of any
     * context; otherwise only logins whose getContext() equals it exactly are accepted.
     */
    protected final String context;
    
    public IdentityCommandImpl()
    {
        this(null);
    }
    public IdentityCommandImpl(String context)
    {
        this.context = lowerCaseOrNull(context);
    }
    
    public Object getIdentity(String identityId)
    {
        try {
            // Only enabled identities are looked up, and a FinderException becomes a null result
            // rather than an exception.
            IdentityLocal identity = findById(lowerCaseOrNull(identityId), AcsState.STATE_ENABLED);

            // Also null when the subclass criteria reject the identity.
            if (!meetsCriteria(identity, false)) return null;
            return createValue(identity);
        }

        catch (FinderException findE) {
            return null;
        }
    }
    
    public Set getIdentities(String username, String password, byte[] ipAddress, String referringURL)
    {
        // Built by createResultSet so a subclass can choose the set type; add() relies on Set.add
        // returning false for a value already present.
        Set values = createResultSet();
        
        // Format values
        
        String uname = trimmedOrNull(lowerCaseOrNull(username));
        String refURL = lowerCaseOrNull(referringURL);
        // Java bytes are signed, so & 0xff maps each octet into 0-255; for example, byte -64
        // becomes 192. Only the first four bytes are read.
        int[] ip = (ipAddress == null) ? null : new int[] { ipAddress[0] & 0xff,
                                                            ipAddress[1] & 0xff,
                                                            ipAddress[2] & 0xff,
                                                            ipAddress[3] & 0xff };
        
        // Find all logins for criteria
        
        try {
            // The finders only supply candidate logins; each one is rechecked against username,
            // password, URL, IP range and context before its identity is added.
            Collection logins = find(uname, password, ip, refURL);

            // Loop through each login and add identity to set if it meets the criteria so far.
            
            Iterator iter = logins.iterator();
            LoginLocal login;

            while (iter.hasNext()) {
                login = (LoginLocal)iter.next();

                // add follows the login to its identity and from there to that identity's parents.
                if (meetsCriteria(login, uname, password, ip, refURL)) add(login, values);
            }
        }
        
        catch (FinderException findE) { }
        
        // Only find can throw FinderException here, so a failed lookup yields an empty set.
        return values;
    }

    public Set queryIdentities(AcsQuery qry) throws InvalidQueryException
    {
        // The generator built from the query supplies both the home's query and the filter that is
        // applied to each entity's map afterwards.
        JBossQLGenerator gen = JBossQLGeneratorFactory.getJBossQLGenerator(qry);
        Set results = new HashSet();
        
        try {
            Set identities = getContext().getIdentityLocalHome().query(gen);
            Iterator iter = identities.iterator();

            while (iter.hasNext()) {
                IdentityLocal identity = (IdentityLocal)iter.next();

                if (meetsCriteria(identity, false)) {
                    // The same map, built according to qry.includeHierarchy(), is passed both to
                    // the filter and to createValue(identity, entityMap).
                    Map entityMap = identity.getAsMap(qry.includeHierarchy());

                    // Unlike getIdentities, no parents are added, and the result is a plain
                    // HashSet rather than the set from createResultSet.
                    if (gen.getFilter().accept(entityMap)) results.add(createValue(identity, entityMap));
                }
            }
        }

        catch (FinderException findE) { }
        
        return results;
    }

    public final void updateIdentity(String identityId, Object data) throws InvalidDataException, FinderException
    {
        // The lookup comes first, so a missing or non-enabled identity throws FinderException
        // before validation; the validator is then chosen by the stored identity's type.
        IdentityLocal identity = findById(lowerCaseOrNull(identityId), AcsState.STATE_ENABLED);
        Map validationMap = getValidationMap(data);
        Validator validator = ValidatorFactory.getInstance().
                createValidator("Identity", identity.getType());
        
        // If validation throws InvalidDataException, performUpdate is never reached and nothing is
        // changed.
        validator.validateUpdate(validationMap);
        performUpdate(identity, data);
    }
    
    public final String insertIdentity(Object data) throws CreateException, InvalidDataException
    {
        Map validationMap = getValidationMap(data);
        // getValidationMap has already rejected non-Map input; the validator is picked by the
        // map's "type" entry.
        Validator validator = ValidatorFactory.getInstance().
                createValidator("Identity",
                                (String)validationMap.get("type"));
        
        validator.validateInsert(validationMap);        
        return performCreate(data);
    }

    protected Set createResultSet()
    {
        return new HashSet();
    }
    
    protected IdentityLocal findById(String identityId, String state) throws FinderException
    {
        IdentityLocalHome home = getContext().getIdentityLocalHome();
        
        return home.findByIdentityId(lowerCaseOrNull(identityId), state);
    }
    
    /**
     * Picks a login home finder according to which of username, IP and referring URL are present,
     * passing context, STATE_ENABLED and the current time. With none of the three it returns an
     * empty set without querying.
     */
    protected Collection find(String username, String password, int[] ip, String referringURL) throws FinderException
    {
        String uname = trimmedOrNull(lowerCaseOrNull(username));
        String refURL = lowerCaseOrNull(referringURL);
        LoginLocalHome home = getContext().getLoginLocalHome();
        
        if (refURL == null) {
            if (ip == null) return (uname == null) ? Collections.EMPTY_SET
                                                   : home.findByUsername(context, uname, AcsState.STATE_ENABLED, new Date());
            else return (uname == null) ? home.findByIPAddress(context, ip[0], ip[1], ip[2], ip[3], AcsState.STATE_ENABLED, new Date())
                                        : home.findByUsernameOrIP(context, uname, ip[0], ip[1], ip[2], ip[3], AcsState.STATE_ENABLED, new Date());
        }

        else {
            if (refURL.indexOf('?') == -1) {
                if (ip == null) return (uname == null) ? home.findByReferringURL(context, refURL, AcsState.STATE_ENABLED, new Date())
                                                       : home.findByUsernameOrURL(context, uname, refURL, AcsState.STATE_ENABLED, new Date());
                else return (uname == null) ? home.findByReferringURLOrIP(context, refURL, ip[0], ip[1], ip[2], ip[3], AcsState.STATE_ENABLED, new Date())
                                            : home.findByUsernameURLOrIP(context, uname, refURL, ip[0], ip[1], ip[2], ip[3], AcsState.STATE_ENABLED, new Date());
            }

            else {
                // For a URL with a query string, the part before '?' is passed as well; for
                // example, "page?id=1" gives the base "page".
                String baseURL = refURL.substring(0, refURL.indexOf('?'));

                if (ip == null) return (uname == null) ? home.findByReferringURL(context, refURL, baseURL, AcsState.STATE_ENABLED, new Date())
                                                       : home.findByUsernameOrURL(context, uname, refURL, baseURL, AcsState.STATE_ENABLED, new Date());
                else return (uname == null) ? home.findByReferringURLOrIP(context, refURL, baseURL, ip[0], ip[1], ip[2], ip[3], AcsState.STATE_ENABLED, new Date())
                                            : home.findByUsernameURLOrIP(context, uname, refURL, baseURL, ip[0], ip[1], ip[2], ip[3], AcsState.STATE_ENABLED, new Date());
            }
        }
    }

    protected boolean add(LoginLocal login, Set result)
    {
        // Check identity meets basic criteria: it is enabled and is valid now

        IdentityLocal identity = login.getIdentity();

        // An identity reached through a login must be enabled, inside its validity dates and
        // accepted by meetsCriteria(identity, false) before it is recorded.
        return isCurrent(identity) && (meetsCriteria(identity, false)) && add(identity, result);
    }

    /**
     * A null validFrom or validTo means no bound on that side. Both bounds are inclusive, so an
     * identity whose validTo equals now still counts.
     */
    private static boolean isCurrent(IdentityLocal identity)
    {
        Date now = new Date();

        return AcsState.STATE_ENABLED.equals(identity.getState()) &&
               (identity.getValidFrom() == null || !identity.getValidFrom().after(now)) &&
               (identity.getValidTo() == null || !identity.getValidTo().before(now));
    }
    
    protected boolean add(IdentityLocal identity, Set result)
    {
        final String METHOD = "add(IdentityLocal,Set)";
        
	    // Parents are explored only when the value is newly added. With the default id values this
	    // stops repeated work, and keeps a membership cycle such as A parent of B parent of A from
	    // recursing forever.
	    if (result.add(createValue(identity))) {

            // Also need to check parents

            try {
                // Enabled membership rows that are current now and name this identity as child
                // give the parent ids.
                Collection parentMembers =
                        getContext().getIdentityMemberLocalHome().findByIdentityIdChild(identity.getId(), AcsState.STATE_ENABLED, new Date());
                Iterator i = parentMembers.iterator();
                
                while (i.hasNext()) {
                    String parentIdentityId = ((IdentityMemberLocal)i.next()).getParentId();
                    
                    try {
                        IdentityLocal parent = getContext().getIdentityLocalHome().findByIdentityId(parentIdentityId, AcsState.STATE_ENABLED);

                        // Parents are checked with inherited=true so subclass criteria can treat
                        // inherited identities differently; each accepted parent recurses to its
                        // own parents through add.
                        if (isCurrent(parent) && meetsCriteria(parent, true)) {
                            add(parent, result);
                        }
                    }
                    
                    catch (FinderException fE) {
                        // A missing parent is logged and skipped, so the remaining parents are
                        // still processed.
                        getLogger().logp(Level.WARNING, className(),
                        		METHOD, "Failed to find " +
                        		parentIdentityId, fE);
                    }
                }
            }

            catch (FinderException fE) {
                // If the membership lookup fails, this is only logged; the identity stays in the
                // result and true is returned.
                getLogger().logp(Level.WARNING, className(),
                		METHOD, "Failed to find parents of " +
                		identity.getId(), fE);
            }
		    
            return true;
	    }

        else return false;
    }
    
    /**
     * Every condition must hold. A login with a null username or null referring URL, or with IP
     * checking disabled, accepts any value for that field. Otherwise the username and URL must
     * equal the lowercased input, the password must verify and the IP must be in range.
     */
    protected boolean meetsCriteria(LoginLocal login, String username, String password, int[] ipAddress, String referringURL)
    {
        String uname = trimmedOrNull(lowerCaseOrNull(username));
        String refURL = lowerCaseOrNull(referringURL);
        
        if (refURL == null || refURL.indexOf('?') == -1) {
	        return ((login.getUsername() == null || login.getUsername().equals(uname)) &&
	                login.verifyPassword(password) &&
	                (login.getReferringURL() == null || login.getReferringURL().equals(refURL)) &&
                    (!login.isIPAddressEnabled() || login.isIPAddressInRange(ipAddress)) &&
                    meetsCriteria(login));
        }

        else {
            // With a query string, a stored URL matches either the lowercased full URL or the part
            // before '?'; for example, a stored "page" matches "page?id=1".
            String baseURL = refURL.substring(0, refURL.indexOf('?'));
            
            return ((login.getUsername() == null || login.getUsername().equals(uname)) &&
                    login.verifyPassword(password) &&
                    (login.getReferringURL() == null || login.getReferringURL().equals(refURL) || login.getReferringURL().equals(baseURL)) &&
                    (!login.isIPAddressEnabled() || login.isIPAddressInRange(ipAddress))&&
                    meetsCriteria(login));
        }
    }
    
    protected boolean meetsCriteria(LoginLocal login)
    {
        return ((context == null) || context.equals(login.getContext()));
    }

    /**
     * Accepts every identity; inherited is true when the identity is reached as a parent, and
     * subclasses can override this to filter.
     */
    protected boolean meetsCriteria(IdentityLocal identity, boolean inherited)
    {
        return true;
    }

    /**
     * The default value is the identity id, so result sets hold ids.
     */
    protected Object createValue(IdentityLocal identity)
    {
        return identity.getId();
    }

    /**
     * The entity map is ignored by default.
     */
    protected Object createValue(IdentityLocal identity, Map entityMap)
    {
        return createValue(identity);
    }
        
    protected void performUpdate(IdentityLocal identity, Object data) throws InvalidDataException
    {
        if (data instanceof Map) identity.update((Map)data);
        else throw new IllegalArgumentException("Input Object must be a map, or this method should be overriden");
    }
    
    protected String performCreate(Object data) throws CreateException, InvalidDataException
    {
        if (data instanceof Map) {
            // Works on a copy, so removing name, type and id leaves the caller's map unchanged;
            // name and type go to create and the remaining entries to update.
            Map copy =  new HashMap((Map)data);            
            String name = (String)copy.remove("name");
            String type = (String)copy.remove("type");

            copy.remove("id"); // will be in the map but must not be updated here.
            
            IdentityLocal identity = getContext().getIdentityLocalHome().create(type, name);

            identity.update(copy);
            
            return identity.getId();
        }

        else throw new IllegalArgumentException("Input Object must be a map, or this method should be overriden");
    }
}
