/*
 * Forms the union of several identity sub-queries. The compound base holds the condition set, and
 * combine merges the per-condition result sets into one read-only set. Equality and hashing depend
 * only on that condition set.
 */
package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.value.Identity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Union identity query
 *
 */
public class UnionIdentityQuery extends CompoundIdentityQuery {

    public UnionIdentityQuery() {
        // EMPTY
    }

    public UnionIdentityQuery(Set<IdentityQuery> conditions) {
        super(conditions);
    }

    public boolean equals(Object o) {
        if (o != null && o.getClass() == UnionIdentityQuery.class) {
            UnionIdentityQuery other = (UnionIdentityQuery) o;
            return other.getConditions().equals(getConditions());
        }
        return false;
    }

    public int hashCode() {
        int h = 37;
        h = 17 * h + getConditions().hashCode();
        return h;
    }

    protected Set<Identity> combine(Set<Set<Identity>> results) {
        // A HashSet drops identities found by more than one condition, and having no results at
        // all yields an empty set.
        Set<Identity> combined = new HashSet<Identity>();
        for (Set<Identity> res : results) {
            combined.addAll(res);
        }
        return Collections.unmodifiableSet(combined);
    }
}
