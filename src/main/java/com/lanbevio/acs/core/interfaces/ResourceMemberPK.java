/*
 * Composite key for a resource member, made of a child id and a parent id. Both fields are public
 * and can be changed after construction. equals and hashCode compare both ids, treating two nulls
 * as a match.
 */
package com.lanbevio.acs.core.interfaces;

import java.io.Serializable;

public class ResourceMemberPK implements Serializable {
    public String childId;
    public String parentId;

    public ResourceMemberPK() {
    }

    public ResourceMemberPK(String child,
                         String parent) {
        this.childId = child;
        this.parentId = parent;
    }

    public String getChildId() {
        return childId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setChildId(String s) {
        childId = s;
    }

    public void setParentId(String s) {
        parentId = s;
    }

    @Override
    public int hashCode() {
        // Adds the two ids' hash codes, with null counting as 0, so ("a","b") and ("b","a") get
        // the same hash even though equals tells them apart.
        int _hashCode = 0;
        if (childId != null)
            _hashCode += childId.hashCode(); 
        if (parentId != null)
            _hashCode += parentId.hashCode(); 
        return _hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ResourceMemberPK))
            return false;
        ResourceMemberPK pk = (ResourceMemberPK) obj; 
        boolean eq = true;
        if (obj == null)
            eq = false;
        else {
            // Each id must match field by field, and a null id matches only a null id.
            if (childId != null)
                eq = eq && childId.equals(pk.getChildId());
            else
                eq = eq && pk.getChildId() == null;        
            if (parentId != null)
                eq = eq && parentId.equals(pk.getParentId());
            else
                eq = eq && pk.getParentId() == null;        
        }
        return eq;
    }

    @Override
    public String toString() {
        // For child "c1" and parent "p9" this gives "[.c1.p9.]", and a null id prints as "null".
        StringBuffer toStringValue = new StringBuffer("[.");
        toStringValue.append(childId).append('.');
        toStringValue.append(parentId).append('.');
        toStringValue.append(']');
        return toStringValue.toString();
    } 
}
