/*
 * Gives an entity bean one cached database row and writes each change straight to the table.
 * Subclasses name the table, the WHERE condition and its key values. load reads the whole row into
 * a map by column name, get reads that map, and set first updates the one column in the database
 * and only then the map. Each JDBC helper takes its own connection from AcsContext, closes it when
 * done and wraps SQL failures in EJBException. Since every setter writes through, ejbStore has
 * nothing to do, and ejbRemove deletes the row by the same condition.
 */
package com.lanbevio.acs.core.ejb;

import com.lanbevio.acs.util.AcsContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.NoSuchEntityException;
import javax.ejb.RemoveException;

/**
 * Bean-managed persistence shared by the ACS entity and link beans: one row of a table, read in
 * ejbLoad and written through on each setter (so finders in the same transaction see it), with
 * the type, state and audit columns, and the JDBC helpers.
 */
public abstract class AcsRowBean implements EntityBean {
    protected EntityContext entityContext;
    /**
     * Column name to value, with timestamps held as java.util.Date; replaced as a whole by each
     * successful load.
     */
    private Map<String, Object> row = new HashMap<String, Object>();

    /** @return the table of this bean */
    protected abstract String table();

    /** @return the condition that selects this bean's row, with rowKey() as its parameters */
    protected abstract String rowCondition();

    /**
     * Values for the placeholders of rowCondition, in the same order.
     */
    protected abstract Object[] rowKey();

    /*================ Row access ================*/
    protected Object get(String column) {
        return row.get(column);
    }

    protected void set(String column, Object value) {
        Object stored = (value instanceof Date) ? new Timestamp(((Date) value).getTime()) : value;
        // The value goes first because it fills the SET placeholder, followed by the key values
        // for the WHERE; for a link row that is [value, childId, parentId]. The cache then gets a
        // fresh Date rather than the Timestamp, matching what load stores, and is changed only
        // after the UPDATE succeeds.
        List<Object> params = new ArrayList<Object>(Arrays.asList(rowKey()));
        params.add(0, stored);
        execute("UPDATE " + table() + " SET " + column + " = ? WHERE " + rowCondition(), params.toArray());
        row.put(column, (value instanceof Date) ? new Date(((Date) value).getTime()) : value);
    }

    protected String getString(String column) {
        return (String) row.get(column);
    }

    /** Ids and the lower-cased login fields are kept in lower case. */
    static String lowerCase(String value) {
        return (value == null) ? null : value.toLowerCase();
    }

    protected void load() {
        Map<String, Object> loaded = null;
        Connection con = AcsContext.getInstance().getConnection();
        try {
            PreparedStatement ps = prepare(con, "SELECT * FROM " + table() + " WHERE " + rowCondition(), rowKey());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                loaded = new HashMap<String, Object>();
                ResultSetMetaData md = rs.getMetaData();
                // Keys are the column names the driver's metadata reports; the getters below look
                // them up in upper case.
                for (int c = 1; c <= md.getColumnCount(); c++) {
                    Object v = rs.getObject(c);
                    // Timestamps become plain Dates, so values read back have the same type as
                    // those set through set.
                    loaded.put(md.getColumnName(c), (v instanceof Timestamp) ? new Date(((Timestamp) v).getTime()) : v);
                }
            }
            rs.close();
            ps.close();
        } catch (SQLException e) {
            throw new EJBException(e);
        } finally {
            AcsContext.getInstance().close(con);
        }
        // Checked after the connection is closed; with no row the old cache stays and the
        // container sees NoSuchEntityException.
        if (loaded == null) throw new NoSuchEntityException("No row " + Arrays.toString(rowKey()) + " in " + table());
        row = loaded;
    }

    /*================ JDBC helpers ================*/
    protected static int execute(String sql, Object... params) {
        // Returns the update count; the connection is closed whether or not the statement fails.
        Connection con = AcsContext.getInstance().getConnection();
        try {
            PreparedStatement ps = prepare(con, sql, params);
            int count = ps.executeUpdate();
            ps.close();
            return count;
        } catch (SQLException e) {
            throw new EJBException(e);
        } finally {
            AcsContext.getInstance().close(con);
        }
    }

    /** @return the first column of every row that the query gives */
    protected static List<String> select(String sql, Object... params) {
        List<String> result = new ArrayList<String>();
        // A query with no rows gives an empty list.
        for (String[] r : rows(sql, params)) result.add(r[0]);
        return result;
    }

    /** @return every row that the query gives, its columns as strings */
    protected static List<String[]> rows(String sql, Object... params) {
        Connection con = AcsContext.getInstance().getConnection();
        try {
            PreparedStatement ps = prepare(con, sql, params);
            ResultSet rs = ps.executeQuery();
            List<String[]> result = new ArrayList<String[]>();
            while (rs.next()) {
                String[] r = new String[rs.getMetaData().getColumnCount()];
                // JDBC columns count from 1 and the array from 0.
                for (int c = 0; c < r.length; c++) r[c] = rs.getString(c + 1);
                result.add(r);
            }
            rs.close();
            ps.close();
            return result;
        } catch (SQLException e) {
            throw new EJBException(e);
        } finally {
            AcsContext.getInstance().close(con);
        }
    }

    private static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            // A Timestamp is itself a Date, so it passes unchanged; any other Date becomes a
            // Timestamp with the same milliseconds.
            ps.setObject(i + 1, (p instanceof Date && !(p instanceof Timestamp)) ? new Timestamp(((Date) p).getTime()) : p);
        }
        return ps;
    }

    /*================ Type, state and audit ================*/
    public String getType() { return getString("TYPE"); }
    public void setType(String value) { set("TYPE", value); }
    public String getState() { return getString("STATE"); }
    public void setState(String value) { set("STATE", value); }
    public String getComments() { return getString("COMMENTS"); }
    public void setComments(String value) { set("COMMENTS", value); }
    public Date getValidFrom() { return (Date) get("VALID_FROM"); }
    public void setValidFrom(Date value) { set("VALID_FROM", value); }
    public Date getValidTo() { return (Date) get("VALID_TO"); }
    public void setValidTo(Date value) { set("VALID_TO", value); }
    public Date getCreatedOn() { return (Date) get("CREATED_ON"); }
    public void setCreatedOn(Date value) { set("CREATED_ON", value); }
    public String getCreatedBy() { return getString("CREATED_BY"); }
    public void setCreatedBy(String value) { set("CREATED_BY", value); }
    public Date getUpdatedOn() { return (Date) get("UPDATED_ON"); }
    public void setUpdatedOn(Date value) { set("UPDATED_ON", value); }
    public String getUpdatedBy() { return getString("UPDATED_BY"); }
    public void setUpdatedBy(String value) { set("UPDATED_BY", value); }

    /*================ Life cycle ================*/
    public void ejbStore() {
    }

    public void ejbRemove() throws RemoveException {
        // Deletes by the same condition as load and set; subclasses may do work around it, as
        // IdentityBean removes its logins first.
        execute("DELETE FROM " + table() + " WHERE " + rowCondition(), rowKey());
    }

    public void setEntityContext(EntityContext ctx) {
        entityContext = ctx;
    }

    public void unsetEntityContext() {
        entityContext = null;
    }
}
