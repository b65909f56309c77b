/*
 * Keeps an entity's parent and child links, each a relation local object supplied by the subclass
 * through parentLinks, childLinks and link. The map getters key links by the id at the other end,
 * and every write method reads those maps first, then creates, updates, revives, marks DEAD or
 * removes links through them. setParents and setChildren delete links left out of the given set
 * outright, while removeParent and removeChild only mark them DEAD, so such links still appear in
 * the maps. Removing the entity removes all its links before its own row.
 */
package com.lanbevio.acs.core.ejb;

import com.lanbevio.acs.core.AcsState;
import com.lanbevio.acs.core.values.ACSRelation;
import com.lanbevio.acs.exception.IllegalRelationshipException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 * An entity with parents and children, linked through relation entities (ACSRelation local
 * objects). Removing a link marks it DEAD, as the value objects do; setParents and setChildren
 * make the links equal to the given set.
 */
public abstract class AcsHierarchicalBean extends AcsEntityBean {

    /** @return the links whose child is this entity */
    protected abstract Collection parentLinks();

    /** @return the links whose parent is this entity */
    protected abstract Collection childLinks();

    /** Creates the link between a child and a parent. */
    protected abstract ACSRelation link(String childId, String parentId, String type) throws CreateException;

    public Set getParents() {
        return new HashSet(parentLinks());
    }

    public Set getChildren() {
        return new HashSet(childLinks());
    }

    /**
     * Keyed by parent id; if two links share a parent id, the one met later in iteration replaces
     * the earlier.
     */
    public Map getParentMap() {
        Map map = new HashMap();
        for (Iterator i = parentLinks().iterator(); i.hasNext();) {
            ACSRelation r = (ACSRelation) i.next();
            map.put(r.getParentId(), r);
        }
        return map;
    }

    public Map getChildrenMap() {
        Map map = new HashMap();
        for (Iterator i = childLinks().iterator(); i.hasNext();) {
            ACSRelation r = (ACSRelation) i.next();
            map.put(r.getChildId(), r);
        }
        return map;
    }

    public void setParents(Set parents) {
        sync(parents, getParentMap(), true);
    }

    public void setChildren(Set children) {
        sync(children, getChildrenMap(), false);
    }

    /**
     * Matches each given relation to an existing link by the other end's id, creating a link with
     * the relation's type where none exists, then copies the relation onto it; existing links
     * whose id was not given are removed outright rather than marked DEAD. Checked create and
     * remove failures are rethrown as EJBException.
     */
    private void sync(Set given, Map existing, boolean parents) {
        Set kept = new HashSet();
        try {
            for (Iterator i = given.iterator(); i.hasNext();) {
                ACSRelation r = (ACSRelation) i.next();
                String other = parents ? r.getParentId() : r.getChildId();
                kept.add(other);
                ACSRelation link = (ACSRelation) existing.get(other);
                if (link == null) link = parents ? link(id, other, r.getType()) : link(other, id, r.getType());
                copy(r, link);
            }
            for (Iterator i = existing.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                if (!kept.contains(e.getKey())) ((EJBLocalObject) e.getValue()).remove();
            }
        } catch (CreateException e) {
            throw new EJBException(e);
        } catch (RemoveException e) {
            throw new EJBException(e);
        }
    }

    /**
     * Type and state are copied only when set, but comments and both validity dates always, so a
     * null there clears the link's value. Copying an object onto itself is skipped.
     */
    private static void copy(ACSRelation from, ACSRelation to) {
        if (from == to) return;
        if (from.getType() != null) to.setType(from.getType());
        if (from.getState() != null) to.setState(from.getState());
        to.setComments(from.getComments());
        to.setValidFrom(from.getValidFrom());
        to.setValidTo(from.getValidTo());
    }

    /**
     * Unlike addParent and addChild, this makes no check for a self link, an existing link or a
     * reverse link before creating.
     */
    public ACSRelation createRelation(ACSRelation relation) throws CreateException {
        ACSRelation link = link(relation.getChildId(), relation.getParentId(), relation.getType());
        copy(relation, link);
        return link.getValueObject();
    }

    public void addParent(String parentId) throws IllegalRelationshipException {
        add(parentId, getParentMap(), getChildrenMap(), true);
    }

    public void addChild(String childId) throws IllegalRelationshipException {
        add(childId, getChildrenMap(), getParentMap(), false);
    }

    /**
     * Rejects a null id, a link to itself, and a link whose reverse (same two ids, opposite
     * direction) exists and is not DEAD, so two entities cannot each be the other's parent. An
     * existing link is revived only when DEAD; one in any other state is left as it is. New links
     * get a null type.
     */
    private void add(String other, Map same, Map opposite, boolean parent) throws IllegalRelationshipException {
        String key = lowerCase(other);
        ACSRelation reverse = (ACSRelation) opposite.get(key);
        if (key == null || key.equals(id) || (reverse != null && !AcsState.STATE_DEAD.equals(reverse.getState()))) {
            throw new IllegalRelationshipException("Cannot link " + id + " and " + other);
        }
        ACSRelation link = (ACSRelation) same.get(key);
        try {
            if (link == null) {
                if (parent) link(id, key, null);
                else link(key, id, null);
            } else if (AcsState.STATE_DEAD.equals(link.getState())) {
                link.setState(AcsState.STATE_ENABLED);
            }
        } catch (CreateException e) {
            throw new EJBException(e);
        }
    }

    public boolean removeChild(String childId) {
        return kill(getChildrenMap(), childId);
    }

    public boolean[] removeChildren(String[] childIds) {
        return kill(getChildrenMap(), childIds);
    }

    public boolean removeParent(String parentId) {
        return kill(getParentMap(), parentId);
    }

    public boolean[] removeParents(String[] parentIds) {
        return kill(getParentMap(), parentIds);
    }

    /**
     * Looks up the lowercased id and returns true for any link found, even one already DEAD.
     */
    private static boolean kill(Map links, String other) {
        ACSRelation link = (ACSRelation) links.get(lowerCase(other));
        if (link == null) return false;
        link.setState(AcsState.STATE_DEAD);
        return true;
    }

    /**
     * Each result entry answers the id at the same index, e.g. ids {a, x} where only a is linked
     * give {true, false}.
     */
    private static boolean[] kill(Map links, String[] others) {
        boolean[] done = new boolean[others.length];
        for (int i = 0; i < others.length; i++) done[i] = kill(links, others[i]);
        return done;
    }

    /** The entity's links go with it. */
    public void ejbRemove() throws RemoveException {
        // Links are removed first; the super call then deletes the properties and the entity's own
        // row.
        for (Iterator i = parentLinks().iterator(); i.hasNext();) ((EJBLocalObject) i.next()).remove();
        for (Iterator i = childLinks().iterator(); i.hasNext();) ((EJBLocalObject) i.next()).remove();
        super.ejbRemove();
    }
}
