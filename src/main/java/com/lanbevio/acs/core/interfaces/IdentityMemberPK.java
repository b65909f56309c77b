/*
 * Compound key of an identity membership made of child id and parent id, with no type, used by
 * IdentityMemberLocalHome.findByPrimaryKey; equality and hashing cover both fields and treat null
 * fields as matching.
 */
package com.lanbevio.acs.core.interfaces;

public class IdentityMemberPK implements java.io.Serializable {

    public String childId;
    public String parentId;

    public IdentityMemberPK() {
    }

    public IdentityMemberPK(String childId, String parentId) {
        this.childId = childId;
        this.parentId = parentId;
    }

    public String getChildId() {
        return childId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setChildId(String in) {
        this.childId = in;
    }

    public void setParentId(String in) {
        this.parentId = in;
    }

    /**
     * Sums the two field hashes, a null field counting as 0, so a pair and its reverse share a
     * hash code while equals still tells them apart.
     */
    public int hashCode() {
        int _hashCode = 0;

        if (childId != null) _hashCode += childId.hashCode();
        if (parentId != null) _hashCode += parentId.hashCode();
        return _hashCode;
    }

    /**
     * Equal when each field matches by String.equals or is null on both sides.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof IdentityMemberPK)) return false;
        IdentityMemberPK pk = (IdentityMemberPK) obj;
        boolean eq = true;

        if (obj == null) {
            eq = false;
        } else {
            if (childId != null) {
                eq = eq && childId.equals(pk.getChildId());
            } else {
                eq = eq && pk.getChildId() == null;
            }
            if (parentId != null) {
                eq = eq && parentId.equals(pk.getParentId());
            } else {
                eq = eq && pk.getParentId() == null;
            }
        }
        return eq;
    }

    public String toString()
    {
        // Wraps the ids in dots and brackets: child c1 and parent p1 give [.c1.p1.].
        StringBuffer toStringValue = new StringBuffer("[.");
        toStringValue.append(childId).append('.');
        toStringValue.append(parentId).append('.');
        toStringValue.append(']');
        return toStringValue.toString();
    }

};
