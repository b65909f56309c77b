package com.lanbevio.acs.core.ejb;

import com.lanbevio.acs.core.AcsState;
import com.lanbevio.acs.core.values.ACSEntity;
import com.lanbevio.acs.core.values.ACSProperty;
import com.lanbevio.acs.core.values.ACSPropertyValue;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.exception.InvalidQueryException;
import com.lanbevio.acs.util.jbossql.JBossQLGenerator;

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
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

/**
 * The ACS entity beans: a row keyed by its id, the properties held in ACS_PROPERTY, and the
 * finder and query helpers.
 */
public abstract class AcsEntityBean extends AcsRowBean {
    protected String id;

    protected String rowCondition() {
        return "ID = ?";
    }

    protected Object[] rowKey() {
        return new Object[] { id };
    }

    /** @return the entity name (AcsQuery.IDENTITY...), used for its properties and ids */
    protected abstract String entity();

    /** @return the data map keys that are fields of this entity, mapped to their columns */
    protected abstract Map<String, String> fields();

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

    /*================ Identity ================*/
    public String getId() {
        return id;
    }

    public void setId(String newId) {
        throw new UnsupportedOperationException("The id of " + entity() + " " + id + " cannot change");
    }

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
        for (String[] r : rows("SELECT NAME, PROP_VALUE FROM ACS_PROPERTY WHERE ENTITY = ? AND OWNER_ID = ?", entity(), id)) map.put(r[0], r[1]);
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
        return getValueObject(includeHierarchy).getAsMap(includeHierarchy);
    }

    public abstract ACSEntity getValueObject(boolean full);

    /*================ Life cycle ================*/
    public void ejbLoad() {
        id = (String) entityContext.getPrimaryKey();
        load();
    }

    public void ejbRemove() throws RemoveException {
        execute("DELETE FROM ACS_PROPERTY WHERE ENTITY = ? AND OWNER_ID = ?", entity(), id);
        super.ejbRemove();
    }

    public void ejbActivate() {
        id = (String) entityContext.getPrimaryKey();
    }

    public void ejbPassivate() {
        id = null;
    }
}
