package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.IdentityService;
import com.bridatro.acs.api.value.Identity;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Set;

/**
 * Selects identities reached from the origin identities along one axis. Both fields start as null
 * and may stay null.
 */
public class AxisIdentityQuery implements IdentityQuery {
    private Set<Identity> origins = null;
    private QueryAxis axis = null;

    public AxisIdentityQuery() {
    }

    @Override
    public String toString() {
        return MessageFormat.format("AxisIdentityQuery[axis={0},origins={1}]", this.axis, this.origins);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !o.getClass().equals(AxisIdentityQuery.class)) {
            return false;
        }

        AxisIdentityQuery other = (AxisIdentityQuery) o;
        return ((this.equals(this.origins, other.origins)) && (this.equals(this.axis, other.axis)));
    }

    /**
     * Null-safe comparison: two nulls are equal, but a null and a non-null are not.
     */
    private boolean equals(Object o1, Object o2) {
        return ((o1 == null && o2 == null) || (o1 != null && o1.equals(o2)));
    }

    @Override
    public int hashCode() {
        int h = 31;
        // A null field adds 0, which agrees with equals treating two nulls as equal.
        h = h * 17 + (this.origins == null ? 0 : this.origins.hashCode());
        h = h * 17 + (this.axis == null ? 0 : this.axis.hashCode());
        return h;
    }

    /**
     * Set the original points for traversing
     */
    public void setOriginIdentities(Set<Identity> origins) {
        // Keeps the caller's set rather than a copy, so later changes to it change this query's
        // equals and hashCode.
        this.origins = origins;
    }

    /**
     * Returns the origin points, where traversing start.
     */
    public Set<Identity> getOriginIdentities() {
        return this.origins;
    }

    /**
     * Set the concrete direction to identify this relation
     * (parent, child, ancestor, ...)
     */
    public void setAxis(QueryAxis axis) {
        this.axis = axis;
    }

    /**
     * Get the concrete direction to identify this relation
     * (parent, child, ancestor, ...)
     */
    public QueryAxis getAxis() {
        return this.axis;
    }

    /**
     * Run the query against the given IdentityService.
     *
     * @param ctx IdentityService to query.
     * @return Set containing zero or more Identity objects.
     */
    public Set<Identity> query(IdentityService ctx) throws RemoteException {
        return ctx.query(this);
    }
}
