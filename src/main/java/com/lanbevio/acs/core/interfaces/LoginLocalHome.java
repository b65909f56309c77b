package com.lanbevio.acs.core.interfaces;

import com.lanbevio.acs.core.values.ACSLogin;
import com.lanbevio.acs.exception.InvalidQueryException;
import com.lanbevio.acs.util.jbossql.JBossQLGenerator;

import java.util.Collection;
import java.util.Date;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface LoginLocalHome extends EJBLocalHome {
    /**
     * Name looked up in the calling component's own environment (java:comp/env). It resolves only
     * where that component declares an ejb-local-ref named ejb/LoginLocal, so renaming it means
     * changing every such declaration.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/LoginLocal";
 
    /**
     * Global JNDI name bound to this local home. Because the home is local, what the lookup
     * returns works only inside the same JVM, and the name must match the binding configured for
     * the bean.
     */
    public static final String JNDI_NAME = "acs/core/Login";

    /**
     * employed to create login by username and password and important properties
     *
     * @param username
     * @param password plain text password
     * @param ipAddressRange String containing an IP range eg. "203.0.113.7-203.0.113.78"
     * @param context
     * @param referringURL
     * @param acsIdentity
     * @throws javax.ejb.CreateException
     */
    public LoginLocal create(String username,
                             String password,
                             String context,
                             String ipAddressRange,
                             String referringURL,
                             String acsIdentity)
            throws CreateException;

    /**
     * employed to create login by username and password and important properties - Identity = null
     *
     * @param context
     * @param username
     * @param password plain text password
     * @param ipAddressRange String containing an IP range in IPUtils' form, eg. "203.0.113.7-78"
     * @param referringURL
     * @throws javax.ejb.CreateException
     */
    public LoginLocal create(String context,
                             String username,
                             String password,
                             String ipAddressRange,
                             String referringURL)
            throws CreateException;

    /**
     * employed to create login by a value object
     *
     * @param loginValue
     * @throws javax.ejb.CreateException
     */
    public LoginLocal create(ACSLogin loginValue)
            throws CreateException;

    /**
     * @param context - exact search, if null, any context will match
     * @param username - exact search, if null, any username will match
     * @param state - state of validity, if null, any state will match
     * @param matchDate - date to search on, begins before this date, ends after
     * @return Collection of LoginLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findByUsername(String context,
                                     String username,
                                     String state,
                                     Date matchDate)
            throws FinderException;

    /**
     * @param username - exact search, if null, any username will match
     * @param password - exact search, if null, any password will match
     * @param context - exact search, if null, any context will match
     * @param acsIdentity - exact search, if null, any identity will match
     * @param matchDate - date to search on, begins before this date, ends after
     * @return LoginLocal EJBLocal object from database
     * @throws javax.ejb.FinderException
     */
    public LoginLocal findByUsernameAndPassword(String username,
                                                String password,
                                                String context,
                                                String acsIdentity,
                                                Date matchDate)
            throws FinderException;

    /**
     * @param username - exact search, if null, any username will match
     * @param context - exact search, if null, any context will match
     * @param pName - Login property name
     * @param pValue - Login property value
     * @param acsIdentity - exact search, if null, any identity will match
     * @param matchDate - date to search on, begins before this date, ends after
     * @return Collection of LoginLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findByUsernameAndProperty(String username,
                                                String context,
                                                String pName,
                                                String pValue,
                                                String acsIdentity,
                                                Date matchDate)
            throws FinderException;

    /**
     * @param context - exact search, if null, any context will match
     * @param referringURL - exact search, if null, any referring URL will match
     * @param state - state of validity, if null, any state will match
     * @param matchDate - date to search on, begins before this date, ends after
     * @return Collection of LoginLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findByReferringURL(String context,
                                         String referringURL,
                                         String state,
                                         Date matchDate)
            throws FinderException;

    /**
     * @param context - exact search, if null, any context will match
     * @param referringURL - the referring URL with its query string
     * @param baseURL - the referring URL without its query string
     * @param state - state of validity, if null, any state will match
     * @param matchDate - date to search on, begins before this date, ends after
     * @return Collection of LoginLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findByReferringURL(String context,
                                         String referringURL,
                                         String baseURL,
                                         String state,
                                         Date matchDate)
            throws FinderException;

    /**
     * @param context - exact search, if null, any context will match
     * @param o1 - octet
     * @param o2 - octet
     * @param o3 - octet
     * @param o4 - octet
     * @param state - state of validity, if null, any state will match
     * @param matchDate - date to search on, begins before this date, ends after
     * @return Collection of LoginLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findByIPAddress(String context,
                                      int o1,
                                      int o2,
                                      int o3,
                                      int o4,
                                      String state,
                                      Date matchDate)
            throws FinderException;

    /**
     * @param context - exact search, if null, any context will match
     * @param low1 - low IP octet
     * @param low2 - low IP octet
     * @param low3 - low IP octet
     * @param low4 - low IP octet
     * @param high1 - high IP octet
     * @param high2 - high IP octet
     * @param high3 - high IP octet
     * @param high4 - high IP octet
     * @param acsIdentity - exact search, if null, any identity will match
     * @param matchDate - date to search on, begins before this date, ends after
     * @return Collection of LoginLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findByIPRange(String context,
                                    int low1,
                                    int low2,
                                    int low3,
                                    int low4,
                                    int high1,
                                    int high2,
                                    int high3,
                                    int high4,
                                    String acsIdentity,
                                    Date matchDate)
            throws FinderException;

    /**
     * @param context - exact search, if null, any context will match
     * @param username - exact search
     * @param referringURL - exact search
     * @param state - state of validity, if null, any state will match
     * @param matchDate - date to search on, begins before this date, ends after
     * @return Collection of LoginLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findByUsernameOrURL(String context,
                                          String username,
                                          String referringURL,
                                          String state,
                                          Date matchDate)
            throws FinderException;

    /**
     * @param context - exact search, if null, any context will match
     * @param username - exact search
     * @param referringURL - the referring URL with its query string
     * @param baseURL - the referring URL without its query string
     * @param state - state of validity, if null, any state will match
     * @param matchDate - date to search on, begins before this date, ends after
     * @return Collection of LoginLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findByUsernameOrURL(String context,
                                          String username,
                                          String referringURL,
                                          String baseURL,
                                          String state,
                                          Date matchDate)
            throws FinderException;

    /**
     * @param context - exact search, if null, any context will match
     * @param username - exact search
     * @param o1 - octet
     * @param o2 - octet
     * @param o3 - octet
     * @param o4 - octet
     * @param state - state of validity, if null, any state will match
     * @param matchDate - date to search on, begins before this date, ends after
     * @return Collection of LoginLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findByUsernameOrIP(String context,
                                         String username,
                                         int o1,
                                         int o2,
                                         int o3,
                                         int o4,
                                         String state,
                                         Date matchDate)
            throws FinderException;

    /**
     * @param context - exact search, if null, any context will match
     * @param referringURL - exact search
     * @param o1 - octet
     * @param o2 - octet
     * @param o3 - octet
     * @param o4 - octet
     * @param state - state of validity, if null, any state will match
     * @param matchDate - date to search on, begins before this date, ends after
     * @return Collection of LoginLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findByReferringURLOrIP(String context,
                                             String referringURL,
                                             int o1,
                                             int o2,
                                             int o3,
                                             int o4,
                                             String state,
                                             Date matchDate)
            throws FinderException;

    /**
     * @param context - exact search, if null, any context will match
     * @param referringURL - the referring URL with its query string
     * @param baseURL - the referring URL without its query string
     * @param o1 - octet
     * @param o2 - octet
     * @param o3 - octet
     * @param o4 - octet
     * @param state - state of validity, if null, any state will match
     * @param matchDate - date to search on, begins before this date, ends after
     * @return Collection of LoginLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findByReferringURLOrIP(String context,
                                             String referringURL,
                                             String baseURL,
                                             int o1,
                                             int o2,
                                             int o3,
                                             int o4,
                                             String state,
                                             Date matchDate)
            throws FinderException;

    /**
     * @param context - exact search, if null, any context will match
     * @param username - exact search
     * @param referringURL - exact search
     * @param o1 - octet
     * @param o2 - octet
     * @param o3 - octet
     * @param o4 - octet
     * @param state - state of validity, if null, any state will match
     * @param matchDate - date to search on, begins before this date, ends after
     * @return Collection of LoginLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findByUsernameURLOrIP(String context,
                                            String username,
                                            String referringURL,
                                            int o1,
                                            int o2,
                                            int o3,
                                            int o4,
                                            String state,
                                            Date matchDate)
            throws FinderException;

    /**
     * @param context - exact search, if null, any context will match
     * @param username - exact search
     * @param referringURL - the referring URL with its query string
     * @param baseURL - the referring URL without its query string
     * @param o1 - octet
     * @param o2 - octet
     * @param o3 - octet
     * @param o4 - octet
     * @param state - state of validity, if null, any state will match
     * @param matchDate - date to search on, begins before this date, ends after
     * @return Collection of LoginLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Collection findByUsernameURLOrIP(String context,
                                            String username,
                                            String referringURL,
                                            String baseURL,
                                            int o1,
                                            int o2,
                                            int o3,
                                            int o4,
                                            String state,
                                            Date matchDate)
            throws FinderException;

    /**
     * @param externalId
     * @param context - exact search, if null, any context will match
     * @param acsIdentity - exact search, if null, any identity will match
     * @param matchDate - date to search on, begins before this date, ends after
     * @return LoginLocal EJBLocal object from database
     * @throws javax.ejb.FinderException if Login with externalId doesn't match database, or
     * is deactivated or is restricted by context or acsIdentity
     */
    public LoginLocal findByExternalId(String externalId,
                                       String context,
                                       String acsIdentity,
                                       Date matchDate)
            throws FinderException;

    /**
     * @param loginId - exact search
     * @param state - state of validity, if null, any state will match
     * @param matchDate - date to search on, begins before this date, ends after
     * @return LoginLocal EJBLocal object from database
     * @throws javax.ejb.FinderException
     */
    public LoginLocal findByLoginId(String loginId,
                                    String state,
                                    Date matchDate)
            throws FinderException;

    /**
     * @param id - found by primary key
     * @throws javax.ejb.FinderException
     */
    public LoginLocal findByPrimaryKey(String id)
            throws FinderException;

    /**
     * @param generator JBossQLGenerator containing the query
     * @return Set of LoginLocal EJBLocal objects from database
     * @throws javax.ejb.FinderException
     */
    public Set query(JBossQLGenerator generator)
            throws FinderException, InvalidQueryException;
}
