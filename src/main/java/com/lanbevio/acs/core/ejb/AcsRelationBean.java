package com.lanbevio.acs.core.ejb;

import com.lanbevio.acs.core.AcsState;
import com.lanbevio.acs.core.values.ACSRelation;
import com.lanbevio.acs.core.values.ACSRelationValue;
import com.lanbevio.acs.util.AcsContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;

/**
 * Bean-managed persistence of a parent-child link (one row keyed by child and parent id), shared by
 * the identity and resource member beans. Setters write through, as in AcsEntityBean.
 */
public abstract class AcsRelationBean implements EntityBean, ACSRelation {
    protected EntityContext entityContext;
    private String childId;
    private String parentId;
    private ACSRelationValue row = new ACSRelationValue();

    protected abstract String table();

    protected abstract Object key(String childId, String parentId);

    /** @return child id and parent id of a key */
    protected abstract String[] ids(Object key);

    protected Object insert(String child, String parent, String type) throws CreateException {
        if (child == null || parent == null) throw new CreateException("A link needs a child and a parent");
        try {
            AcsEntityBean.execute("INSERT INTO " + table() + " (CHILD_ID, PARENT_ID, TYPE, STATE, CREATED_ON) VALUES (?, ?, ?, ?, ?)",
                    child.toLowerCase(), parent.toLowerCase(), type, AcsState.STATE_ENABLED, new Timestamp(System.currentTimeMillis()));
        } catch (EJBException e) {
            throw new CreateException("Unable to link " + child + " to " + parent + ": " + e.getCause());
        }
        childId = child.toLowerCase();
        parentId = parent.toLowerCase();
        load();
        return key(childId, parentId);
    }

    protected Object insert(ACSRelation ref) throws CreateException {
        Object created = insert(ref.getChildId(), ref.getParentId(), ref.getType());
        if (ref.getState() != null) setState(ref.getState());
        setComments(ref.getComments());
        setValidFrom(ref.getValidFrom());
        setValidTo(ref.getValidTo());
        setCreatedBy(ref.getCreatedBy());
        return created;
    }

    /**
     * Links matching the conditions; a null argument matches anything, and a date matches a link
     * valid on it.
     */
    protected Collection find(String child, String parent, String type, String state, Date asAt) {
        AcsEntityBean.Where where = new AcsEntityBean.Where().eq("CHILD_ID", child).eq("PARENT_ID", parent)
                .eq("TYPE", type).eq("STATE", state).at(asAt);
        List<String> pairs = AcsEntityBean.select("SELECT CHILD_ID || ' ' || PARENT_ID FROM " + table()
                + where.sql() + " ORDER BY CHILD_ID, PARENT_ID", where.params());
        Collection keys = new ArrayList();
        for (String pair : pairs) {
            String[] both = pair.split(" ");
            keys.add(key(both[0], both[1]));
        }
        return keys;
    }

    protected Object findOne(String child, String parent, String type, String state, Date asAt) throws ObjectNotFoundException {
        Collection keys = find(child, parent, type, state, asAt);
        if (keys.isEmpty()) throw new ObjectNotFoundException("No link of " + child + " to " + parent);
        return keys.iterator().next();
    }

    private void load() {
        Connection con = AcsContext.getInstance().getConnection();
        try {
            PreparedStatement ps = con.prepareStatement("SELECT TYPE, STATE, COMMENTS, VALID_FROM, VALID_TO, CREATED_BY, CREATED_ON, UPDATED_BY, UPDATED_ON FROM "
                    + table() + " WHERE CHILD_ID = ? AND PARENT_ID = ?");
            ps.setString(1, childId);
            ps.setString(2, parentId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) throw new NoSuchEntityException("No link of " + childId + " to " + parentId);
            ACSRelationValue loaded = new ACSRelationValue(childId, parentId);
            loaded.setType(rs.getString(1));
            loaded.setState(rs.getString(2));
            loaded.setComments(rs.getString(3));
            loaded.setValidFrom(date(rs.getTimestamp(4)));
            loaded.setValidTo(date(rs.getTimestamp(5)));
            loaded.setCreatedBy(rs.getString(6));
            loaded.setCreatedOn(date(rs.getTimestamp(7)));
            loaded.setUpdatedBy(rs.getString(8));
            loaded.setUpdatedOn(date(rs.getTimestamp(9)));
            rs.close();
            ps.close();
            row = loaded;
        } catch (SQLException e) {
            throw new EJBException(e);
        } finally {
            AcsContext.getInstance().close(con);
        }
    }

    private static Date date(Timestamp t) {
        return (t == null) ? null : new Date(t.getTime());
    }

    private void set(String column, Object value) {
        AcsEntityBean.execute("UPDATE " + table() + " SET " + column + " = ? WHERE CHILD_ID = ? AND PARENT_ID = ?",
                (value instanceof Date) ? new Timestamp(((Date) value).getTime()) : value, childId, parentId);
        load();
    }

    public String getChildId() { return childId; }
    public String getParentId() { return parentId; }

    public void setChildId(String value) {
        throw new UnsupportedOperationException("The child of a link cannot change");
    }

    public void setParentId(String value) {
        throw new UnsupportedOperationException("The parent of a link cannot change");
    }

    public String getType() { return row.getType(); }
    public void setType(String value) { set("TYPE", value); }
    public String getState() { return row.getState(); }
    public void setState(String value) { set("STATE", value); }
    public String getComments() { return row.getComments(); }
    public void setComments(String value) { set("COMMENTS", value); }
    public Date getValidFrom() { return row.getValidFrom(); }
    public void setValidFrom(Date value) { set("VALID_FROM", value); }
    public Date getValidTo() { return row.getValidTo(); }
    public void setValidTo(Date value) { set("VALID_TO", value); }
    public Date getCreatedOn() { return row.getCreatedOn(); }
    public void setCreatedOn(Date value) { set("CREATED_ON", value); }
    public String getCreatedBy() { return row.getCreatedBy(); }
    public void setCreatedBy(String value) { set("CREATED_BY", value); }
    public Date getUpdatedOn() { return row.getUpdatedOn(); }
    public void setUpdatedOn(Date value) { set("UPDATED_ON", value); }
    public String getUpdatedBy() { return row.getUpdatedBy(); }
    public void setUpdatedBy(String value) { set("UPDATED_BY", value); }

    public ACSRelation getValueObject() {
        return new ACSRelationValue(row);
    }

    public void ejbLoad() {
        String[] both = ids(entityContext.getPrimaryKey());
        childId = both[0];
        parentId = both[1];
        load();
    }

    public void ejbStore() {
    }

    public void ejbRemove() {
        AcsEntityBean.execute("DELETE FROM " + table() + " WHERE CHILD_ID = ? AND PARENT_ID = ?", childId, parentId);
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
        childId = null;
        parentId = null;
    }

    public void setEntityContext(EntityContext ctx) {
        entityContext = ctx;
    }

    public void unsetEntityContext() {
        entityContext = null;
    }
}
