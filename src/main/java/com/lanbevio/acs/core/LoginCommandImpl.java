/*
 * Looks up, queries, updates and creates login entities through the local homes that getContext()
 * supplies. Read paths find entities and pass each one through meetsCriteria, then turn it into a
 * returned value with createValue. By default these hooks accept every login and return its id,
 * and subclasses override them to filter or shape results. Write paths are final: they first
 * validate the map from getValidationMap with the "Login" validator, then hand the raw data to
 * performUpdate or performCreate, which in this class need a Map. Finder failures on reads are
 * swallowed and give null or an empty set.
 */
package com.lanbevio.acs.core;

import com.lanbevio.acs.core.data.Validator;
import com.lanbevio.acs.core.data.ValidatorFactory;
import com.lanbevio.acs.core.interfaces.IdentityLocal;
import com.lanbevio.acs.core.interfaces.LoginLocal;
import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.exception.InvalidQueryException;
import com.lanbevio.acs.util.jbossql.JBossQLGenerator;
import com.lanbevio.acs.util.jbossql.JBossQLGeneratorFactory;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/**
 * Base implementation of LoginCommand
 */
public class LoginCommandImpl extends CommandImpl implements LoginCommand {
    public LoginCommandImpl() {
    }

    @Override
    public Object getLogin(String loginId) {
        try {
            // Only a login that is enabled and valid at the current time is found; a
            // FinderException skips straight to the null return below.
            LoginLocal login = findById(lowerCaseOrNull(loginId), AcsState.STATE_ENABLED, new Date());

            // A login a subclass rejects is reported the same way as one that does not exist.
            if (!meetsCriteria(login)) {
                return null;
            }

            return createValue(login);
        } catch (FinderException findE) {
        }

        return null;
    }

    @Override
    public Set getLogins(String identityId, Object criteria) {
        // Built by an overridable factory so a subclass can pick the Set type; if the finder
        // throws, the caller gets this set empty.
        Set results = createResultSet();

        try {
            // The base find gives the identity's logins; subclasses may narrow them by criteria.
            Collection logins = find(identityId, criteria);
            Iterator iter = logins.iterator();

            while (iter.hasNext()) {
                LoginLocal login = (LoginLocal) iter.next();

                if (meetsCriteria(login)) {
                    // The result goes back to a remote caller, so it holds createValue results
                    // (as the other lookups return), not the local entities.
                    results.add(createValue(login));
                }
            }
        } catch (FinderException findE) {
        }

        return results;
    }

    @Override
    public Set queryLogins(AcsQuery qry) throws InvalidQueryException {
        // The generator drives the home query and also supplies a filter that each entity's map
        // must pass afterwards, so the result is the intersection of both.
        JBossQLGenerator gen = JBossQLGeneratorFactory.getJBossQLGenerator(qry);
        Set results = new HashSet();

        try {
            Set logins = getContext()
                .getLoginLocalHome()
                .query(gen);
            Iterator iter = logins.iterator();

            while (iter.hasNext()) {
                LoginLocal login = (LoginLocal) iter.next();

                // The criteria check runs before the entity map is built, and that one map then
                // serves both the generator's filter and createValue(login, entityMap).
                if (meetsCriteria(login)) {
                    Map entityMap = login.getAsMap();

                    if (gen.getFilter()
                               .accept(entityMap)) {
                        results.add(createValue(login, entityMap));
                    }
                }
            }
        } catch (FinderException findE) {
        }

        return results;
    }

    @Override
    public final void updateLogin(String loginId, Object data)
        throws InvalidDataException, FinderException {
        // Finding the login first means an unknown or disabled id throws FinderException before
        // any validation is done.
        LoginLocal login = findById(lowerCaseOrNull(loginId), AcsState.STATE_ENABLED, new Date());
        Map validationMap = getValidationMap(data);

        Validator validator = ValidatorFactory.getInstance()
                                              .createValidator("Login");
        // Validation comes before performUpdate, so data that fails it never reaches the entity.
        validator.validateUpdate(validationMap);

        performUpdate(login, data);
    }

    @Override
    public final String insertLogin(String identityId, Object data)
        throws CreateException, InvalidDataException {
        IdentityLocal identity = null;

        try {
            // A missing or disabled identity is reported as InvalidDataException, the same
            // exception type as data that fails validation.
            identity = getContext()
                .getIdentityLocalHome()
                .findByIdentityId(identityId, AcsState.STATE_ENABLED);
        } catch (FinderException findE) {
            throw new InvalidDataException("Identity does not exist with id " +
                identityId);
        }

        Map validationMap = getValidationMap(data);

        Validator validator = ValidatorFactory.getInstance()
                                              .createValidator("Login");
        validator.validateInsert(validationMap);

        // The login is created only after both the identity lookup and validation have succeeded.
        return performCreate(identity, data);
    }

    protected LoginLocal findById(String loginId, String state, Date date)
        throws FinderException {
        return getContext()
                   .getLoginLocalHome()
                   .findByLoginId(lowerCaseOrNull(loginId), state, date);
    }

    /**
     * The base class gives all logins of the identity and ignores the criteria; subclasses may
     * use them.
     */
    protected Set find(String identityId, Object criteria) throws FinderException {
        // The identity id goes in as the fifth finder argument with every other filter null, and
        // the result is copied into a HashSet.
        return new HashSet(getContext()
                               .getLoginLocalHome()
                               .findByUsernameAndProperty(null, null, null, null,
                lowerCaseOrNull(identityId), null));
    }

    protected Set createResultSet() {
        return new HashSet();
    }

    protected Object createValue(LoginLocal login) {
        return login.getId();
    }

    /**
     * Query results fall back to the one-argument form, so a subclass that overrides only
     * createValue(login) shapes every lookup path.
     */
    protected Object createValue(LoginLocal login, Map entityMap) {
        return createValue(login);
    }

    protected boolean meetsCriteria(LoginLocal login) {
        return true;
    }

    protected void performUpdate(LoginLocal login, Object data)
        throws InvalidDataException {
        // This class can only apply Map data; any other type needs a subclass that overrides this
        // method.
        if (data instanceof Map) {
            login.update((Map) data);
        } else {
            throw new IllegalArgumentException(
                "Input Object must be a map, or this method should be overriden");
        }
    }

    protected String performCreate(IdentityLocal identity, Object data)
        throws CreateException, InvalidDataException {
        if (data instanceof Map) {
            // Working on a copy keeps the caller's map unchanged while the constructor fields are
            // removed.
            Map copy = new HashMap((Map) data);
            String context = (String) copy.remove("context");
            String username = (String) copy.remove("username");
            String password = (String) copy.remove("password");
            String ip = (String) copy.remove("ip");
            String referringurl = (String) copy.remove("referringURL");
            // Removing "id" keeps it from being passed on by update below. Example:
            // {"username":"ann","password":"pw","nickname":"a"} creates a login with null context,
            // ip and referringURL, then updates only nickname.
            copy.remove("id");

            LoginLocal login = getContext()
                .getLoginLocalHome()
                .create(context, username, password, ip, referringurl);
            login.update(copy);
            // The identity is linked after the entity exists, and the new login's id becomes the
            // returned value.
            login.setIdentity(identity);
            return login.getId();
        } else {
            throw new IllegalArgumentException(
                "Input Object must be a map, or this method should be overriden");
        }
    }
}
