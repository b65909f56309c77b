/*
 * Gives every test one lazily booted embedded container and a few helpers over it. lookup boots
 * the container on first use and caches its naming context, and every other helper goes through
 * lookup, so any of them may be called first. remoteLookup forces that boot and then opens a
 * separate client context over the network. data and unique build property maps and names so that
 * tests sharing one database do not get in each other's way.
 */
package com.lanbevio.acs;

import com.bridatro.acs.api.ejb.IdentityHome;
import com.bridatro.acs.api.ejb.IdentityRemote;
import com.bridatro.acs.api.ejb.LicenceHome;
import com.bridatro.acs.api.ejb.LicenceRemote;
import com.bridatro.acs.api.ejb.ResourceHome;
import com.bridatro.acs.api.ejb.ResourceRemote;
import com.lanbevio.acs.core.interfaces.Acs;
import com.lanbevio.acs.core.interfaces.AcsHome;
import com.lanbevio.acs.core.interfaces.AcsMember;
import com.lanbevio.acs.core.interfaces.AcsMemberHome;
import com.lanbevio.acs.util.Start;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * One embedded container per test JVM, on an in-memory database, remotable as Start.main makes it,
 * reached through the remote homes.
 */
public final class AcsTestSupport {
    /**
     * Shared by all tests in the JVM. It is set once inside the synchronized lookup and never
     * cleared, so the in-memory database keeps its rows from one test to the next.
     */
    private static InitialContext context;

    private AcsTestSupport() {
    }

    /**
     * Synchronized so that two tests cannot both see null and boot the container twice.
     */
    public static synchronized Object lookup(String name) throws Exception {
        if (context == null) context = Start.boot("jdbc:hsqldb:mem:acs;hsqldb.tx=mvcc", true);
        return context.lookup(name);
    }

    /** A name looked up as a remote client does, over ejbd://localhost:4201. */
    public static Object remoteLookup(String name) throws Exception {
        // Called only for its side effect. The result is dropped, but the call makes sure the
        // container is booted before the client context tries to reach it.
        lookup(AcsHome.JNDI_NAME);
        Properties p = new Properties();
        p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.client.RemoteInitialContextFactory");
        p.put(Context.PROVIDER_URL, "ejbd://localhost:4201");
        return new InitialContext(p).lookup(name);
    }

    public static Acs acs() throws Exception {
        return ((AcsHome) lookup(AcsHome.JNDI_NAME)).create();
    }

    public static AcsMember member() throws Exception {
        return ((AcsMemberHome) lookup(AcsMemberHome.JNDI_NAME)).create();
    }

    public static IdentityRemote identityService() throws Exception {
        return ((IdentityHome) lookup("acs/api/Identity")).create();
    }

    public static LicenceRemote licenceService() throws Exception {
        return ((LicenceHome) lookup("acs/api/Licence")).create();
    }

    public static ResourceRemote resourceService() throws Exception {
        return ((ResourceHome) lookup("acs/api/Resource")).create();
    }

    /**
     * Reads the arguments as alternating key and value pairs: data("name", "Ann", "type",
     * "person") gives {name=Ann, type=person}. An odd count throws ArrayIndexOutOfBoundsException
     * on the last key, and a repeated key keeps its later value.
     */
    public static Map<String, String> data(String... keysAndValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** A name that no other test uses, so tests can share the database. */
    public static String unique(String prefix) {
        // Appends System.nanoTime, so the result is the prefix followed by digits.
        return prefix + System.nanoTime();
    }
}
