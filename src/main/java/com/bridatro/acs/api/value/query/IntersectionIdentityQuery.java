package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.value.Identity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class IntersectionIdentityQuery extends CompoundIdentityQuery {

    public IntersectionIdentityQuery() {
        super();
    }

    public IntersectionIdentityQuery(Set<IdentityQuery> conditions) {
        super(conditions);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != IntersectionIdentityQuery.class) {
            return false;
        }

        IntersectionIdentityQuery other = (IntersectionIdentityQuery) o;
        // Only the conditions count: two intersections with equal condition sets are equal.
        return (other.getConditions().equals(this.getConditions()));
    }

    @Override
    public int hashCode() {
        int h = 37;
        h = h * 17 + this.getConditions().hashCode();
        return h;
    }

    /**
     * The first result is copied and each later one is intersected into it. For example, {a,b,c},
     * {b,c} and {c,d} give {c}, and the order does not matter. No conditions give an empty set.
     */
    protected Set<Identity> combine(Set<Set<Identity>> results) {
        Set<Identity> combined = null;
        for (Set<Identity> res : results) {
            if (combined == null) {
                combined = new HashSet<Identity>(res);
            } else {
                combined.retainAll(res);
            }
        }
        return Collections.unmodifiableSet(combined == null ? new HashSet<Identity>() : combined);
    }
}
