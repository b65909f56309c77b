/*
 * Base for licence queries made of child queries. query runs every child against one
 * LicenceService and hands all the result sets to the subclass's combine. The merged set is
 * wrapped read-only before it is returned.
 */
package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.LicenceService;
import com.bridatro.acs.api.value.Licence;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class CompoundLicenceQuery implements LicenceQuery {
    private Set<LicenceQuery> conditions = new HashSet<LicenceQuery>();

    public CompoundLicenceQuery() {
    }

    public CompoundLicenceQuery(Set<LicenceQuery> conditions) {
        this.setConditions(conditions);
    }

    @Override
    public String toString() {
        String name = this.getClass().getName();
        // Keeps only the simple class name, e.g. "IntersectionLicenceQuery [...]", followed by the
        // conditions set's own text.
        int i = name.lastIndexOf('.');
        if (i > -1) { name = name.substring(i + 1); }
        return name + " " + this.conditions;
    }

    public void setConditions(Set<LicenceQuery> conditions) {
        this.conditions = conditions;
    }

    public Set<LicenceQuery> getConditions() {
        return this.conditions;
    }

    /**
     * Called once per query with each child's results; the set is empty when there are no
     * conditions, so implementations must handle that.
     */
    protected abstract Set<Licence> combine(Set<Set<Licence>> results);

    public Set<Licence> query(LicenceService ctx) throws RemoteException {
        // Equal result sets from different children collapse into one entry here, which leaves an
        // intersection unchanged.
        Set<Set<Licence>> results = new HashSet<Set<Licence>>();
        for (LicenceQuery q : this.conditions) {
            results.add(q.query(ctx));
        }
        Set<Licence> combined = this.combine(results);
        return Collections.unmodifiableSet(combined);
    }
}
