/*
 * Hands out consecutive integers for named counters kept in the ACS_SEQUENCE table, one row per
 * name. The identity, login and licence getters each call getId with a fixed name. getId bumps
 * that row, creating it on first use, then reads the value back minus one. For a new name the
 * calls return 1, 2, 3 and so on. The connection comes from AcsContext and is handed back to it on
 * every path.
 */
package com.lanbevio.acs.util.ejb;

import com.lanbevio.acs.util.AcsContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * The AcsSequence session bean: named counters in ACS_SEQUENCE, each starting at 1.
 */
public class AcsSequenceBean implements SessionBean {

    public void ejbCreate() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void ejbRemove() {
    }

    public void setSessionContext(SessionContext ctx) {
    }

    public Integer getIdentityId() {
        return getId("identity");
    }

    public Integer getLoginId() {
        return getId("login");
    }

    public Integer getLicenceId() {
        return getId("licence");
    }

    public Integer getId(final String name) {
        AcsContext context = AcsContext.getInstance();
        Connection con = context.getConnection();
        try {
            PreparedStatement update = con.prepareStatement("UPDATE ACS_SEQUENCE SET NEXT_VALUE = NEXT_VALUE + 1 WHERE NAME = ?");
            update.setString(1, name);
            // Zero rows updated means the name has no row yet. The row is inserted with 2 so that
            // the read below yields 1, matching what later increments yield.
            if (update.executeUpdate() == 0) {
                PreparedStatement insert = con.prepareStatement("INSERT INTO ACS_SEQUENCE (NAME, NEXT_VALUE) VALUES (?, 2)");
                insert.setString(1, name);
                insert.executeUpdate();
                insert.close();
            }
            update.close();
            // NEXT_VALUE already points past the claimed number, so subtracting one returns the
            // value this call took.
            PreparedStatement select = con.prepareStatement("SELECT NEXT_VALUE - 1 FROM ACS_SEQUENCE WHERE NAME = ?");
            select.setString(1, name);
            ResultSet rs = select.executeQuery();
            rs.next();
            Integer next = Integer.valueOf(rs.getInt(1));
            rs.close();
            select.close();
            return next;
        } catch (SQLException e) {
            // SQL failures reach the caller as an EJBException that names the sequence.
            throw new EJBException("Unable to get the next value of sequence " + name, e);
        } finally {
            // Runs after success or failure, so the connection is always returned to AcsContext.
            context.close(con);
        }
    }
}
