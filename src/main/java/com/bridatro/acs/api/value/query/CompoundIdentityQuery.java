/*
 * Base for identity queries built from a set of child queries. query runs each child against the
 * same IdentityService, collects the result sets, and passes them to the subclass's combine
 * method. The combined set is returned read-only.
 */
package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.IdentityService;
import com.bridatro.acs.api.value.Identity;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class CompoundIdentityQuery implements IdentityQuery {
    private Set<IdentityQuery> conditions = new HashSet<IdentityQuery>();

    public CompoundIdentityQuery() {
    }

    public CompoundIdentityQuery(Set<IdentityQuery> conditions) {
        this.setConditions(conditions);
    }

    @Override
    public String toString() {
        String name = this.getClass().getName();
        // Strips the package prefix, so an IntersectionIdentityQuery prints as
        // "IntersectionIdentityQuery [...]"; i stays -1 only for a class with no package.
        int i = name.lastIndexOf('.');
        if (i > -1) { name = name.substring(i + 1); }
        return name + " " + this.conditions;
    }

    public void setConditions(Set<IdentityQuery> conditions) {
        // The given set is kept by reference, not copied, so later changes the caller makes to it
        // change this query's conditions.
        this.conditions = conditions;
    }

    public Set<IdentityQuery> getConditions() {
        return this.conditions;
    }

    protected abstract Set<Identity> combine(Set<Set<Identity>> results);

    public Set<Identity> query(IdentityService ctx) throws RemoteException {
        // Results are gathered in a set, so two children that return equal sets add one entry; an
        // intersection comes out the same either way.
        Set<Set<Identity>> results = new HashSet<Set<Identity>>();
        for (IdentityQuery q : this.conditions) {
            results.add(q.query(ctx));
        }
        Set<Identity> combined = this.combine(results);
        return Collections.unmodifiableSet(combined);
    }
}
