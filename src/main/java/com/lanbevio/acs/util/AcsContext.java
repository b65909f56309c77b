package com.lanbevio.acs.util;

import com.lanbevio.acs.core.interfaces.AcsMember;
import com.lanbevio.acs.core.interfaces.AcsMemberHome;
import com.lanbevio.acs.core.interfaces.IdentityLocalHome;
import com.lanbevio.acs.core.interfaces.IdentityMemberLocalHome;
import com.lanbevio.acs.core.interfaces.LicenceLocalHome;
import com.lanbevio.acs.core.interfaces.LoginLocalHome;
import com.lanbevio.acs.core.interfaces.ResourceLocalHome;
import com.lanbevio.acs.core.interfaces.ResourceMemberLocalHome;
import com.lanbevio.acs.util.interfaces.AcsSequenceLocal;
import com.lanbevio.acs.util.interfaces.AcsSequenceLocalHome;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Utility class providing convience methods and additional functionality for
 * interacting with the AcsContext.
 */
public class AcsContext {

    /**
     * Stays null when the static block below catches a NamingException, and getInstance then
     * returns null.
     */
    private static AcsContext instance = null;

    static {
        try {
            // Only a NamingException is caught here. Any other failure stops the class from
            // loading.
            instance = new AcsContext();
        }
        catch (NamingException nameE) {
            Logger.getLogger("com.lanbevio.acs.util").log(Level.SEVERE, "Unable to create AcsContext instance", nameE);
        }
    }

    /**
     * This class is a singleton, so instances cannot be created externally.
     */
    private AcsContext() throws NamingException {
        super();
    }

    /**
     * @return a singleton instance of AcsContext
     */
    public static AcsContext getInstance() {
        // Returns null if the InitialContext could not be built when the class was loaded.
        return instance;
    }

    /**
     * Each map call is synchronized, but getHome checks and then puts in two steps. Two threads
     * can both look up the same name, and the last put wins. Entries are never evicted.
     */
    private Map<String, EJBHome> homeCache = Collections.synchronizedMap(new HashMap<String, EJBHome>());
    private Map<String, EJBLocalHome> localCache = Collections.synchronizedMap(new HashMap<String, EJBLocalHome>());
    /**
     * Instance field initialisers run inside the constructor. That is why the private constructor
     * declares the NamingException this line can throw.
     */
    private InitialContext ctx = new InitialContext();

    /**
     * Retrieve AcsMember Home interface
     */
    public AcsMemberHome getAcsMemberHome() {
        return (AcsMemberHome) getHome("java:comp/env/ejb/AcsMember");
    }

    /**
     * Retrieve LoginLocal Home interface
     */
    public LoginLocalHome getLoginLocalHome() {
        return (LoginLocalHome) getLocalHome("java:comp/env/ejb/LoginLocal");
    }

    /**
     * Retrieve IdentityLocal Home interface
     */
    public IdentityLocalHome getIdentityLocalHome() {
        return (IdentityLocalHome) getLocalHome("java:comp/env/ejb/IdentityLocal");
    }

    /**
     * Retrieve IdentityMember Home interface
     */
    public IdentityMemberLocalHome getIdentityMemberLocalHome() {
        return (IdentityMemberLocalHome) getLocalHome("java:comp/env/ejb/IdentityMemberLocal");
    }

    /**
     * Retrieve LicenceLocal Home interface
     */
    public LicenceLocalHome getLicenceLocalHome() {
        return (LicenceLocalHome) getLocalHome("java:comp/env/ejb/LicenceLocal");
    }

    /**
     * Retrieve ResourceLocal Home interface
     */
    public ResourceLocalHome getResourceLocalHome() {
        return (ResourceLocalHome) getLocalHome("java:comp/env/ejb/ResourceLocal");
    }

    /**
     * Retrieve ResourceMemberLocal Home interface
     */
    public ResourceMemberLocalHome getResourceMemberLocalHome() {
        return (ResourceMemberLocalHome) getLocalHome("java:comp/env/ejb/ResourceMemberLocal");
    }

    /**
     * Retrieve AcsSequence Home interface
     */
    public AcsSequenceLocalHome getAcsSequenceLocalHome() {
        // COMP_NAME is "java:comp/env/ejb/AcsSequenceLocal".
        return (AcsSequenceLocalHome) getLocalHome(AcsSequenceLocalHome.COMP_NAME);
    }

    /**
     * Create and return a new AcsMember instance
     */
    public AcsMember getAcsMember() {
        try {
            // Creates a new bean on every call. The checked CreateException and RemoteException
            // are wrapped in the unchecked EJBException.
            return getAcsMemberHome().create();
        } catch (CreateException createE) {
            throw new EJBException("Unable to Create AcsMember instance", createE);
        } catch (RemoteException remoteE) {
            throw new EJBException("Unable to Create AcsMember instance", remoteE);
        }
    }

    /**
     * Create and return a new AcsSequence instance
     */
    public AcsSequenceLocal getAcsSequenceLocal() {
        try {
            return getAcsSequenceLocalHome().create();
        } catch (CreateException createE) {
            throw new EJBException("Unable to Create AcsSequence instance", createE);
        }
    }
    
    /**
     * Get an EJB Home interface from a previously defined jndi entry
     * @param jndiName The jndi name of the EJB home interface
     */
    public EJBHome getHome(final String jndiName) {
        // A failed lookup is not cached, so the next call tries JNDI again. A bound object that is
        // not an EJBHome raises ClassCastException, which is not wrapped.
        EJBHome home = null;
        if (homeCache.containsKey(jndiName)) {
            home = homeCache.get(jndiName);
        }
        else {
            try {
                home = (EJBHome) ctx.lookup(jndiName);
                homeCache.put(jndiName, home);
            } catch (NamingException nameE) {
                throw new EJBException("Unable to find home interface for " + jndiName, nameE);
            }
        }
        return home;
    }
    
    /**
     * Get an EJB Local Home interface from a previously defined jndi entry
     * @param jndiName The jndi name of the EJB home interface
     */
    public EJBLocalHome getLocalHome(final String jndiName) {
        EJBLocalHome home = null;
        if (localCache.containsKey(jndiName)) {
            home = localCache.get(jndiName);
        }
        else {
            try {
                home = (EJBLocalHome) ctx.lookup(jndiName);
                localCache.put(jndiName, home);
            } catch (NamingException nameE) {
                throw new EJBException("Unable to find home interface for " + jndiName, nameE);
            }
        }
        return home;
    }
    
    /**
     * Retrieve value of an environment entry previously defined in the ejb-jar.xml file
     * @param name Name of entry to be retrieved
     * @return value of entry or null if not found
     */    
    public Object getEnvironmentEntry(final String name) {
        try {
            // The name is relative to java:comp/env/, so "maxUsers" is looked up as
            // "java:comp/env/maxUsers". Any NamingException, not only a missing entry, gives null.
            return ctx.lookup("java:comp/env/" + name);
        }
        catch (NamingException nameE) {
            //okay so if entry wasn't found... return null.
            getLogger(this).log(Level.FINEST, "No entry env-entry with name " + name, nameE);
            return null;
        }
    }

    /**
     * Retrieve a logger for the object
     */
    public Logger getLogger(final Object o) {
        // Named after the package of the argument's class. Throws NullPointerException if o is
        // null or its class has no package.
        return Logger.getLogger(o.getClass().getPackage().getName());
    }

    /**
     * Generates an unused identity id
     */
    public String generateIdentityId(String prefix) {
        //generate Id
        Integer nextval = getAcsSequenceLocal().getIdentityId();
        // A null prefix counts as empty, so prefix "ID" with nextval 42 gives "ID42", and a null
        // prefix gives "42". Each call creates a new sequence bean.
        return (prefix != null ? prefix : "") + nextval;
    }

    /**
     * Generates an unused login id
     */
    public String generateLoginId(String prefix) {
        //generate Id
        Integer nextval = getAcsSequenceLocal().getLoginId();
        return (prefix != null ? prefix : "") + nextval;
    }

    /**
     * Generates an unused licence id
     */
    public String generateLicenceId(String prefix) {
        //generate Id
        Integer nextval = getAcsSequenceLocal().getLicenceId();
        return (prefix != null ? prefix : "") + nextval;
    }
    
    /**
     * Retrieve a connection to the ACS datasource.
     * Remember to close the connection when finished with.
     * @see AcsContext#close(java.sql.Connection)
     */
    public Connection getConnection() {
        Connection con = null;
        try {
            // The DataSource is looked up on every call and is not cached like the homes are.
            DataSource ds = (DataSource) ctx.lookup("java:comp/env/jdbc/DataSource");
            con = ds.getConnection();
        }
        catch (Exception e) {
            // Every failure, including a failed cast, is reported as an unchecked EJBException.
            throw new EJBException("Unable to create ACS connection", e);
        }
        return con;
    }

    /**
     * Process the closing of an ACS connection.  If the connection
     * is null then simply do nothing.  The purpose of this method
     * is to pick up the SQLException which may be thrown from the
     * call to close on the connection.
     * @param con The connection instance to attempt to close.
     */
    public void close(final Connection con) {
        // Accepting null lets callers set con to null and call close in a finally block even if
        // getConnection threw.
        if (con != null) {
            try {
                con.close();
            }
            catch (SQLException sqlE) {
                // A failure to close is only logged and never rethrown, so it cannot hide an
                // exception already leaving a finally block.
                getLogger(this).log(Level.WARNING, "Unable to close ACS connection", sqlE);
            }
        }
    }
}
