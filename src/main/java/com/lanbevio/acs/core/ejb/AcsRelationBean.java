/*
 * Stores one parent-child link as a row keyed by CHILD_ID and PARENT_ID, on top of the row cache
 * and JDBC helpers it inherits. Subclasses supply the table and turn the two ids into their own
 * primary key and back. insert writes the row and loads it, find and findOne turn matching rows
 * into keys, and ejbLoad rebuilds the two ids from the container's key before reading the row.
 * Both ids are lower-cased on create and cannot be changed afterwards.
 */
package com.lanbevio.acs.core.ejb;

import com.lanbevio.acs.core.AcsState;
import com.lanbevio.acs.core.values.ACSRelation;
import com.lanbevio.acs.core.values.ACSRelationValue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.ObjectNotFoundException;

/**
 * Bean-managed persistence of a parent-child link (one row keyed by child and parent id), shared by
 * the identity and resource member beans.
 */
public abstract class AcsRelationBean extends AcsRowBean implements ACSRelation {
    private String childId;
    private String parentId;

    /**
     * Paired with rowKey: the first placeholder takes the child id and the second the parent id,
     * so the order in both methods must stay in step.
     */
    protected String rowCondition() {
        return "CHILD_ID = ? AND PARENT_ID = ?";
    }

    protected Object[] rowKey() {
        return new Object[] { childId, parentId };
    }

    /**
     * Builds the subclass's primary-key object; insert returns it and find collects one per
     * matching row.
     */
    protected abstract Object key(String childId, String parentId);

    /** @return child id and parent id of a key */
    protected abstract String[] ids(Object key);

    /**
     * Ids are stored lower-cased, the state starts as enabled and CREATED_ON as now, and a failed
     * insert surfaces as a CreateException carrying the cause. The key fields are set only once
     * the row exists, and then load fills the cache so the getters work within the same create
     * call.
     */
    protected Object insert(String child, String parent, String type) throws CreateException {
        if (child == null || parent == null) throw new CreateException("A link needs a child and a parent");
        try {
            execute("INSERT INTO " + table() + " (CHILD_ID, PARENT_ID, TYPE, STATE, CREATED_ON) VALUES (?, ?, ?, ?, ?)",
                    child.toLowerCase(), parent.toLowerCase(), type, AcsState.STATE_ENABLED, new Timestamp(System.currentTimeMillis()));
        } catch (EJBException e) {
            throw new CreateException("Unable to link " + child + " to " + parent + ": " + e.getCause());
        }
        childId = child.toLowerCase();
        parentId = parent.toLowerCase();
        load();
        return key(childId, parentId);
    }

    /**
     * Each setter after the insert issues its own UPDATE. The state is copied only when given, so
     * a null state keeps the enabled default, while the other fields are written even when null.
     */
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
        Collection keys = new ArrayList();
        // Ordering by child then parent id makes the result, and so findOne's pick, repeatable;
        // each row becomes one subclass key.
        for (String[] r : rows("SELECT CHILD_ID, PARENT_ID FROM " + table() + where.sql() + " ORDER BY CHILD_ID, PARENT_ID", where.params())) {
            keys.add(key(r[0], r[1]));
        }
        return keys;
    }

    protected Object findOne(String child, String parent, String type, String state, Date asAt) throws ObjectNotFoundException {
        Collection keys = find(child, parent, type, state, asAt);
        if (keys.isEmpty()) throw new ObjectNotFoundException("No link of " + child + " to " + parent);
        // With several matches this is the first in child-then-parent order.
        return keys.iterator().next();
    }

    public String getChildId() { return childId; }
    public String getParentId() { return parentId; }

    public void setChildId(String value) {
        throw new UnsupportedOperationException("The child of a link cannot change");
    }

    public void setParentId(String value) {
        throw new UnsupportedOperationException("The parent of a link cannot change");
    }

    public ACSRelation getValueObject() {
        return new ACSRelationValue(this);
    }

    /**
     * The container sets the primary key before this call; the ids must be restored first because
     * load selects the row by them.
     */
    public void ejbLoad() {
        String[] both = ids(entityContext.getPrimaryKey());
        childId = both[0];
        parentId = both[1];
        load();
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
        childId = null;
        parentId = null;
    }
}
