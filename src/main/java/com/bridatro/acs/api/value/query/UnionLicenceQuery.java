/*
 * Unions licence sub-queries held by the compound base. Two union queries are equal exactly when
 * their condition sets are equal, and a subclass is never equal.
 */
package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.value.Licence;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Union licence query
 *
 */
public class UnionLicenceQuery extends CompoundLicenceQuery {

    public UnionLicenceQuery() {
        // EMPTY
    }

    public UnionLicenceQuery(Set<LicenceQuery> conditions) {
        super(conditions);
    }

    public boolean equals(Object o) {
        if (o != null && o.getClass() == UnionLicenceQuery.class) {
        	UnionLicenceQuery other = (UnionLicenceQuery) o;
            return other.getConditions().equals(getConditions());
        }
        return false;
    }

    public int hashCode() {
        int h = 37;
        h = 17 * h + getConditions().hashCode();
        return h;
    }

    /**
     * Each per-condition set is added into one HashSet, so a licence found by two conditions
     * appears once. The result is wrapped as unmodifiable, so callers cannot add to it.
     */
    protected Set<Licence> combine(Set<Set<Licence>> results) {
        Set<Licence> combined = new HashSet<Licence>();
        for (Set<Licence> res : results) {
            combined.addAll(res);
        }
        return Collections.unmodifiableSet(combined);
    }
}
