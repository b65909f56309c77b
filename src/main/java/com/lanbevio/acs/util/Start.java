package com.lanbevio.acs.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Starts the ACS module in embedded OpenEJB with its database, remotable over
 * ejbd://localhost:4201, and waits until stopped. The database (HSQLDB) lives in the file given as
 * the first argument (default data/acs); its tables are created from acs-schema.sql when missing.
 */
public final class Start {

    private Start() {
    }

    /** Creates the tables that are missing in the database at the JDBC URL. */
    public static void createSchema(String jdbcUrl) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(Start.class.getResourceAsStream("/acs-schema.sql"), "UTF-8"));
        try (Connection con = DriverManager.getConnection(jdbcUrl, "sa", ""); Statement st = con.createStatement()) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.trim().length() > 0) st.execute(line);
            }
        } finally {
            in.close();
        }
    }

    /** Boots the container with the module deployed on the database at the JDBC URL. */
    public static InitialContext boot(String jdbcUrl, boolean remotable) throws Exception {
        createSchema(jdbcUrl);
        Properties p = new Properties();
        p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
        p.put("acsDS", "new://Resource?type=DataSource");
        p.put("acsDS.JdbcDriver", "org.hsqldb.jdbc.JDBCDriver");
        p.put("acsDS.JdbcUrl", jdbcUrl);
        p.put("acsDS.UserName", "sa");
        p.put("acsDS.Password", "");
        p.put("acsDS.JtaManaged", "true");
        p.put("openejb.embedded.remotable", String.valueOf(remotable));
        return new InitialContext(p);
    }

    public static void main(String[] args) throws Exception {
        String file = (args.length > 0) ? args[0] : "data/acs";
        boot("jdbc:hsqldb:file:" + file + ";hsqldb.tx=mvcc;shutdown=true", true);
        System.out.println("ACS serving acs/core/Acs, acs/core/AcsMember, acs/api/Identity, acs/api/Licence, acs/api/Resource on ejbd://localhost:4201 (database " + file + "); stop with Ctrl-C");
        Thread.sleep(Long.MAX_VALUE);
    }
}
