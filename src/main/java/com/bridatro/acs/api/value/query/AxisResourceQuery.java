package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.ResourceService;
import com.bridatro.acs.api.value.Resource;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Set;

/**
 * Resource counterpart of AxisIdentityQuery: origin resources plus an axis, both of which may be
 * null.
 */
public class AxisResourceQuery implements ResourceQuery {
    private Set<Resource> origins = null;
    private QueryAxis axis = null;

    public AxisResourceQuery() {
    }

    @Override
    public String toString() {
        return MessageFormat.format("AxisResourceQuery [axis={0},origins={1}]", this.axis, this.origins);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != AxisResourceQuery.class) {
            return false;
        }

        AxisResourceQuery other = (AxisResourceQuery) o;
        // The axis is compared with ==, which works because each enum constant is a single
        // instance. A null axis equals only null.
        return (this.equals(this.origins, other.origins) && (this.axis == other.axis));
    }

    /**
     * Two nulls are equal; one null and one non-null are not.
     */
    private boolean equals(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return true;
        }
        if (o1 != null && o2 != null) {
            return o1.equals(o2);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 17;
        h = h * 37 + (this.origins == null ? 0 : this.origins.hashCode());
        h = h * 37 + (this.axis == null ? 0 : this.axis.hashCode());
        return h;
    }

    /**
     * Set the original points for traversing
     */
    public void setOriginResources(Set<Resource> origins) {
        // Stores the caller's set itself, so changing that set afterwards changes this query's
        // equals and hashCode.
        this.origins = origins;
    }

    /**
     * Returns the origin points, where traversing start.
     */
    public Set<Resource> getOriginResources() {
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
     * Run the query against the given ResourceService.
     *
     * @param ctx ResourceService to query.
     * @return Set containing zero or more Resource objects.
     */
    public Set<Resource> query(ResourceService ctx) throws RemoteException {
        return ctx.query(this);
    }
}
