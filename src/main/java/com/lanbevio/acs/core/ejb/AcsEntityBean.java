package com.lanbevio.acs.core.ejb;

import com.lanbevio.acs.core.AcsState;
import com.lanbevio.acs.core.values.ACSEntity;
import com.lanbevio.acs.core.values.ACSEntityValue;
import com.lanbevio.acs.core.values.ACSProperty;
import com.lanbevio.acs.core.values.ACSPropertyValue;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.exception.InvalidQueryException;
import com.lanbevio.acs.util.AcsContext;
import com.lanbevio.acs.util.jbossql.JBossQLGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

/**
 * Bean-managed persistence shared by the ACS entity beans: one row of the entity's table, read in
 * ejbLoad and written through on each setter (so finders in the same transaction see it), the
 * properties held in ACS_PROPERTY, the audit and state columns, and the finder and query helpers.
 */
public abstract class AcsEntityBean implements EntityBean {
    protected EntityContext entityContext;
    protected String id;
    private Map<String, Object> row = new HashMap<String, Object>();

    /** @return the table of this entity */
    protected abstract String table();

    /** @return the entity name (AcsQuery.IDENTITY...), used for its properties and ids */
    protected abstract String entity();

    /** @return the data map keys that are fields of this entity, mapped to their columns */
    protected abstract Map<String, String> fields();

    /*================ Row access ================*/
    protected Object get(String column) {
        return row.get(column);
    }

    protected void set(String column, Object value) {
        Object stored = (value instanceof Date) ? new Timestamp(((Date) value).getTime()) : value;
        execute("UPDATE " + table() + " SET " + column + " = ? WHERE ID = ?", stored, id);
        row.put(column, (value instanceof Date) ? new Date(((Date) value).getTime()) : value);
    }

    protected String getString(String column) {
        return (String) row.get(column);
    }

    /** Inserts the row with the given columns, state ENABLED and createdOn now, and loads it. */
    protected String insert(String newId, Object... columnsAndValues) throws CreateException {
        StringBuilder cols = new StringBuilder("ID, STATE, CREATED_ON");
        StringBuilder marks = new StringBuilder("?, ?, ?");
        List<Object> values = new ArrayList<Object>();
        values.add(newId);
        values.add(AcsState.STATE_ENABLED);
        values.add(new Timestamp(System.currentTimeMillis()));
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            cols.append(", ").append(columnsAndValues[i]);
            marks.append(", ?");
            Object v = columnsAndValues[i + 1];
            values.add((v instanceof Date) ? new Timestamp(((Date) v).getTime()) : v);
        }
        try {
            execute("INSERT INTO " + table() + " (" + cols + ") VALUES (" + marks + ")", values.toArray());
        } catch (EJBException e) {
            throw new CreateException("Unable to create " + entity() + " " + newId + ": " + e.getCause());
        }
        id = newId;
        load();
        return newId;
    }

    protected void load() {
        Map<String, Object> loaded = null;
        Connection con = AcsContext.getInstance().getConnection();
        try {
            PreparedStatement ps = con.prepareStatement("SELECT * FROM " + table() + " WHERE ID = ?");
            ps.setString(1, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                loaded = new HashMap<String, Object>();
                ResultSetMetaData md = rs.getMetaData();
                for (int c = 1; c <= md.getColumnCount(); c++) {
                    Object v = rs.getObject(c);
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
        if (loaded == null) throw new NoSuchEntityException(entity() + " " + id + " does not exist");
        row = loaded;
    }

    /*================ JDBC helpers ================*/
    protected static int execute(String sql, Object... params) {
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
        Connection con = AcsContext.getInstance().getConnection();
        try {
            PreparedStatement ps = prepare(con, sql, params);
            ResultSet rs = ps.executeQuery();
            List<String> result = new ArrayList<String>();
            while (rs.next()) result.add(rs.getString(1));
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
            ps.setObject(i + 1, (p instanceof Date && !(p instanceof Timestamp)) ? new Timestamp(((Date) p).getTime()) : p);
        }
        return ps;
    }

    /**
     * Conditions of a finder, ANDed. A null argument matches anything, and a date matches a row
     * whose validFrom is null or not after it and whose validTo is null or not before it.
     */
    protected static class Where {
        private final StringBuilder sql = new StringBuilder();
        private final List<Object> params = new ArrayList<Object>();

        public Where add(String condition, Object... values) {
            sql.append(sql.length() == 0 ? " WHERE " : " AND ").append(condition);
            for (Object v : values) params.add(v);
            return this;
        }

        public Where eq(String column, Object value) {
            return (value == null) ? this : add(column + " = ?", value);
        }

        public Where at(Date date) {
            return (date == null) ? this : add("(VALID_FROM IS NULL OR VALID_FROM <= ?) AND (VALID_TO IS NULL OR VALID_TO >= ?)", date, date);
        }

        /** Matches a row whose column is one of the values; null values match nothing. */
        public Where in(String column, Object... values) {
            StringBuilder marks = new StringBuilder();
            List<Object> given = new ArrayList<Object>();
            for (Object v : values) {
                if (v == null) continue;
                marks.append(marks.length() == 0 ? "?" : ", ?");
                given.add(v);
            }
            return given.isEmpty() ? add("1 = 0") : add(column + " IN (" + marks + ")", given.toArray());
        }

        public String sql() {
            return sql.toString();
        }

        public Object[] params() {
            return params.toArray();
        }

        public List<String> ids(String table) {
            return select("SELECT ID FROM " + table + sql + " ORDER BY ID", params.toArray());
        }
    }

    protected Collection find(Where where) {
        return where.ids(table());
    }

    protected String findOne(Where where) throws ObjectNotFoundException {
        List<String> ids = where.ids(table());
        if (ids.isEmpty()) throw new ObjectNotFoundException("No " + entity() + " found");
        return ids.get(0);
    }

    public String ejbFindByPrimaryKey(String key) throws FinderException {
        return findOne(new Where().add("ID = ?", key));
    }

    /** Runs the generator's query and gives the entities it selects, as local objects. */
    public Set ejbHomeQuery(JBossQLGenerator generator) throws FinderException, InvalidQueryException {
        Set result = new HashSet();
        for (String found : select(generator.getQuery(), generator.getParameters().toArray())) {
            result.add(findLocal(found));
        }
        return result;
    }

    /** @return the local object of this entity with the given key, from its own home */
    protected abstract Object findLocal(String key) throws FinderException;

    /*================ Identity, type, state and audit ================*/
    public String getId() {
        return id;
    }

    public void setId(String newId) {
        throw new UnsupportedOperationException("The id of " + entity() + " " + id + " cannot change");
    }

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

    public boolean isEnabled() {
        return AcsState.STATE_ENABLED.equalsIgnoreCase(getState());
    }

    /** Copies state, type (where given) and audit fields of a value onto this entity. */
    protected void copyCommon(ACSEntity value) {
        if (value.getType() != null) setType(value.getType());
        if (value.getState() != null) setState(value.getState());
        setComments(value.getComments());
        setValidFrom(value.getValidFrom());
        setValidTo(value.getValidTo());
        if (value.getCreatedBy() != null) setCreatedBy(value.getCreatedBy());
        setUpdatedBy(value.getUpdatedBy());
        setUpdatedOn(new Date());
        setPropertyMap(value.getPropertyMap());
    }

    /*================ Properties ================*/
    public Set getProperties() {
        Set result = new HashSet();
        Map<String, String> map = getPropertyMap();
        for (Map.Entry<String, String> e : map.entrySet()) {
            result.add(new ACSPropertyValue(id, e.getKey(), e.getValue()));
        }
        return result;
    }

    public void setProperties(Set properties) {
        execute("DELETE FROM ACS_PROPERTY WHERE ENTITY = ? AND OWNER_ID = ?", entity(), id);
        for (Iterator i = properties.iterator(); i.hasNext();) addProperty((ACSProperty) i.next());
    }

    public Map getPropertyMap() {
        Map<String, String> map = new HashMap<String, String>();
        Connection con = AcsContext.getInstance().getConnection();
        try {
            PreparedStatement ps = prepare(con, "SELECT NAME, PROP_VALUE FROM ACS_PROPERTY WHERE ENTITY = ? AND OWNER_ID = ?", entity(), id);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) map.put(rs.getString(1), rs.getString(2));
            rs.close();
            ps.close();
        } catch (SQLException e) {
            throw new EJBException(e);
        } finally {
            AcsContext.getInstance().close(con);
        }
        return map;
    }

    /** Merges the map into the properties: given names are set, others stay. */
    public void setPropertyMap(Map<String, String> propertyMap) {
        for (Map.Entry<String, String> e : propertyMap.entrySet()) setProperty(e.getKey(), e.getValue());
    }

    public String getProperty(String name) {
        return (String) getPropertyMap().get(name);
    }

    public boolean hasProperty(String name) {
        return getPropertyMap().containsKey(name);
    }

    public boolean hasProperties() {
        return !getPropertyMap().isEmpty();
    }

    public void addProperty(String name, String value) {
        setProperty(name, value);
    }

    public void addProperty(ACSProperty property) {
        setProperty(property.getName(), property.getValue());
    }

    public boolean setProperty(String name, String value) {
        if (name == null) return false;
        if (execute("UPDATE ACS_PROPERTY SET PROP_VALUE = ? WHERE ENTITY = ? AND OWNER_ID = ? AND NAME = ?", value, entity(), id, name) == 0) {
            execute("INSERT INTO ACS_PROPERTY (ENTITY, OWNER_ID, NAME, PROP_VALUE) VALUES (?, ?, ?, ?)", entity(), id, name, value);
        }
        return true;
    }

    /** The third argument (a username or property type) is not kept. */
    public boolean setProperty(String name, String value, String unused) {
        return setProperty(name, value);
    }

    public boolean removeProperty(String name) {
        return execute("DELETE FROM ACS_PROPERTY WHERE ENTITY = ? AND OWNER_ID = ? AND NAME = ?", entity(), id, name) > 0;
    }

    public String getPropertiesAsString() {
        return getPropertyMap().toString();
    }

    /*================ Maps and values ================*/
    /**
     * Applies a data map: keys that are fields of the entity set them, "id" is ignored and every
     * other key is a property.
     */
    public void update(Map values) throws InvalidDataException {
        for (Iterator i = values.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            String key = (String) e.getKey();
            if ("id".equals(key)) continue;
            if (!updateField(key, e.getValue())) setProperty(key, (e.getValue() == null) ? null : e.getValue().toString());
        }
        setUpdatedOn(new Date());
    }

    /** @return true when the key is a field of this entity, after setting it */
    protected boolean updateField(String key, Object value) throws InvalidDataException {
        String column = fields().get(key);
        if (column == null) return false;
        set(column, (value instanceof String && column.startsWith("VALID_")) ? parseDate((String) value) : value);
        return true;
    }

    protected static Date parseDate(String value) throws InvalidDataException {
        if (value == null || value.trim().length() == 0) return null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            return format.parse(value.trim());
        } catch (ParseException e) {
            throw new InvalidDataException("Not a date as yyyy-MM-dd: " + value, e);
        }
    }

    public Map getAsMap() {
        return getAsMap(false);
    }

    public Map getAsMap(boolean includeHierarchy) {
        return ((ACSEntityValue) getValueObject(includeHierarchy)).getAsMap(includeHierarchy);
    }

    public abstract ACSEntity getValueObject(boolean full);

    /*================ Life cycle ================*/
    public void ejbLoad() {
        id = (String) entityContext.getPrimaryKey();
        load();
    }

    public void ejbStore() {
    }

    public void ejbRemove() throws RemoveException {
        execute("DELETE FROM ACS_PROPERTY WHERE ENTITY = ? AND OWNER_ID = ?", entity(), id);
        execute("DELETE FROM " + table() + " WHERE ID = ?", id);
    }

    public void ejbActivate() {
        id = (String) entityContext.getPrimaryKey();
    }

    public void ejbPassivate() {
        id = null;
        row = new HashMap<String, Object>();
    }

    public void setEntityContext(EntityContext ctx) {
        entityContext = ctx;
    }

    public void unsetEntityContext() {
        entityContext = null;
    }
}
