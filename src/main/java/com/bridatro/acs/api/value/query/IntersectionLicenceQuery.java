package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.value.Licence;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class IntersectionLicenceQuery extends CompoundLicenceQuery {

    public IntersectionLicenceQuery() {
        super();
    }

    public IntersectionLicenceQuery(Set<LicenceQuery> conditions) {
        super(conditions);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != IntersectionLicenceQuery.class) {
            return false;
        }

        IntersectionLicenceQuery other = (IntersectionLicenceQuery) o;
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
     * The first result is copied and each later one is intersected into it. For example, {a,b},
     * {b} and {b,c} give {b}, in any order. No conditions give an empty set.
     */
    protected Set<Licence> combine(Set<Set<Licence>> results) {
        Set<Licence> combined = null;
        for (Set<Licence> res : results) {
            if (combined == null) {
                combined = new HashSet<Licence>(res);
            } else {
                combined.retainAll(res);
            }
        }
        return Collections.unmodifiableSet(combined == null ? new HashSet<Licence>() : combined);
    }
}
