package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.ResourceService;
import com.bridatro.acs.api.value.Resource;
import com.bridatro.acs.api.value.ResourceState;

import java.net.URI;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Matches resources on sets of IDs, URIs, types and states. All four sets are never null and are
 * owned by this object.
 */
public class CombinationResourceQuery implements ResourceQuery {
    private Set<String> resourceIds = new HashSet<String>();
    private Set<URI> resourceURIs = new HashSet<URI>();
    private Set<String> types = new HashSet<String>();
    private Set<ResourceState> states = new HashSet<ResourceState>();

    public CombinationResourceQuery() {
    }

    @Override
    public String toString() {
        return MessageFormat.format("CombinationResourceQuery [resourceIds={0},resourceURIs={1},types={2},states={3}]",
                this.resourceIds, this.resourceURIs, this.types, this.states);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != CombinationResourceQuery.class) {
            return false;
        }

        CombinationResourceQuery other = (CombinationResourceQuery) o;
        // Compared by content, so two queries whose four sets are all empty are equal.
        return ((this.resourceIds.equals(other.resourceIds)) &&
                (this.resourceURIs.equals(other.resourceURIs)) &&
                (this.types.equals(other.types)) &&
                (this.states.equals(other.states)));
    }

    @Override
    public int hashCode() {
        int h = 17;
        // A Set's hashCode is the sum of its elements' hashes, so the result does not depend on
        // iteration order.
        h = h * 37 + this.resourceIds.hashCode();
        h = h * 37 + this.resourceURIs.hashCode();
        h = h * 37 + this.types.hashCode();
        h = h * 37 + this.states.hashCode();
        return h;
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

    /**
     * Set the IDs that the resources query should match exactly.
     *
     * @param resourceIds Set containing zero or more resource IDs.
     */
    public void setResourceIds(Set<String> resourceIds) {
        // Clears first, then copies the argument's elements. A null argument leaves the set empty
        // rather than keeping the old values.
        this.resourceIds.clear();
        if (resourceIds != null) {
            this.resourceIds.addAll(resourceIds);
        }
    }

    /**
     * Get the IDs that the resources query should match exactly.
     *
     * @return A read-only Set of resource IDs.
     */
    public Set<String> getResourceIds() {
        // Read-only view of the live set. It tracks later setter calls and rejects modification.
        return Collections.unmodifiableSet(this.resourceIds);
    }

    /**
     * Set the URIs that the resources query should match exactly.
     *
     * @param resourceURIs Set containing zero or more resource URIs.
     */
    public void setResourceURIs(Set<URI> resourceURIs) {
        // Same clear-then-copy rule as setResourceIds.
        this.resourceURIs.clear();
        if (resourceURIs != null) {
            this.resourceURIs.addAll(resourceURIs);
        }
    }

    /**
     * Get the URIs that the resources query should match exactly.
     *
     * @return A read-only Set of URIs.
     */
    public Set<URI> getResourceURIs() {
        return Collections.unmodifiableSet(this.resourceURIs);
    }

    /**
     * Set the types that the resources query should match exactly.
     *
     * @param types Set containing zero or more types.
     */
    public void setTypes(Set<String> types) {
        // Same clear-then-copy rule; null empties the set.
        this.types.clear();
        if (types != null) {
            this.types.addAll(types);
        }
    }

    /**
     * Get the types that the resources should match exactly.
     *
     * @return A read-only Set of types.
     */
    public Set<String> getTypes() {
        return Collections.unmodifiableSet(this.types);
    }

    /**
     * Set the states that the resources query should match exactly.
     *
     * @param states Set containing zero or more states.
     */
    public void setStates(Set<ResourceState> states) {
        // Same clear-then-copy rule; null empties the set.
        this.states.clear();
        if (states != null) {
            this.states.addAll(states);
        }
    }

    /**
     * Get the states that the resources should match exactly.
     *
     * @return A read-only Set of states.
     */
    public Set<ResourceState> getStates() {
        return Collections.unmodifiableSet(this.states);
    }
}
