package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.LicenceService;
import com.bridatro.acs.api.value.Licence;
import com.bridatro.acs.api.value.LicenceState;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Matches licences on sets of identity IDs, resource IDs, types and states, plus an optional date.
 * The four sets are never null and are owned by this object.
 */
public class CombinationLicenceQuery implements LicenceQuery {
    private Set<String> identityIds = new HashSet<String>();
    private Set<String> resourceIds = new HashSet<String>();
    private Set<String> types = new HashSet<String>();
    private Set<LicenceState> states = new HashSet<LicenceState>();
    /**
     * Null means there is no date constraint.
     */
    private Date date = null;

    public CombinationLicenceQuery() {
    }

    @Override
    public String toString() {
        return MessageFormat.format("CombinationLicenceQuery [identityIds={0},resourceIds={1},types={2},states={3},date={4}]",
                this.identityIds, this.resourceIds, this.types, this.states, this.date);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != CombinationLicenceQuery.class) {
            return false;
        }

        CombinationLicenceQuery other = (CombinationLicenceQuery) o;
        // Sets compare by content, so the insertion order and duplicates in the caller's input
        // never matter.
        return ((this.identityIds.equals(other.identityIds)) &&
                (this.resourceIds.equals(other.resourceIds)) &&
                (this.types.equals(other.types)) &&
                (this.states.equals(other.states)) &&
                (this.equals(this.date, other.date)));
    }

    private boolean equals(Object o1, Object o2) {
        return ((o1 == null && o2 == null) || (o1 != null && o1.equals(o2)));
    }

    @Override
    public int hashCode() {
        int h = 17;
        h = h * 37 + this.identityIds.hashCode();
        h = h * 37 + this.resourceIds.hashCode();
        h = h * 37 + this.types.hashCode();
        h = h * 37 + this.states.hashCode();
        // A null date adds 0 to the hash.
        h = h * 37 + (this.date == null ? 0 : this.date.hashCode());
        return h;
    }

    /**
     * Run the query against the given LicenceService.
     *
     * @param ctx LicenceService to query.
     * @return Set containing zero or more Licence objects.
     */
    public Set<Licence> query(LicenceService ctx) throws RemoteException {
        return ctx.query(this);
    }

    /**
     * Set the IDs that the licences query should match exactly.
     *
     * @param identityIds Set containing zero or more identity IDs.
     */
    public void setIdentityIds(Set<String> identityIds) {
        // Replaces rather than merges: the set is emptied first, then filled with a copy of the
        // argument. A null argument leaves the set empty.
        this.identityIds.clear();
        if (identityIds != null) {
            this.identityIds.addAll(identityIds);
        }
    }

    /**
     * Get the IDs that the licences query should match exactly.
     *
     * @return A read-only Set of identity IDs.
     */
    public Set<String> getIdentityIds() {
        // Read-only view of the live set. It reflects later setter calls, and any attempt to
        // modify it throws UnsupportedOperationException.
        return Collections.unmodifiableSet(this.identityIds);
    }

    /**
     * Set the IDs to find licences to the Resources.
     *
     * @param resourceIds Set containing zero or more resource IDs.
     */
    public void setResourceIds(Set<String> resourceIds) {
        // Same rule as setIdentityIds: clear first, then copy; null leaves the set empty.
        this.resourceIds.clear();
        if (resourceIds != null) {
            this.resourceIds.addAll(resourceIds);
        }
    }

    /**
     * Get the IDs to resources that licences should match.
     *
     * @return A read-only Set of resource IDs.
     */
    public Set<String> getResourceIds() {
        return Collections.unmodifiableSet(this.resourceIds);
    }

    /**
     * Set the types that the licences query should match exactly.
     *
     * @param types Set containing zero or more types.
     */
    public void setTypes(Set<String> types) {
        this.types.clear();
        if (types != null) {
            this.types.addAll(types);
        }
    }

    /**
     * Get the types that the licences should match exactly.
     *
     * @return A read-only Set of types.
     */
    public Set<String> getTypes() {
        return Collections.unmodifiableSet(this.types);
    }

    /**
     * Set the states that the licences query should match exactly.
     *
     * @param states Set containing zero or more states.
     */
    public void setStates(Set<LicenceState> states) {
        this.states.clear();
        if (states != null) {
            this.states.addAll(states);
        }
    }

    /**
     * Get the states that the licences should match exactly.
     *
     * @return A read-only Set of states.
     */
    public Set<LicenceState> getStates() {
        return Collections.unmodifiableSet(this.states);
    }

    /**
     * Set the date the Licences should be valid on, can be null (if there is no such constraint).
     */
    public void setDate(Date d) {
        // Copied on the way in, so later changes to the caller's Date do not reach this query.
        this.date = (d == null ? null : new Date(d.getTime()));
    }

    /**
     * Get the date the licences should be valid on. Null, if no such date was given in the constraints.
     */
    public Date getDate() {
        // Copied on the way out, so callers cannot alter the stored date through the returned
        // object.
        return (this.date == null ? null : new Date(this.date.getTime()));
    }
}
