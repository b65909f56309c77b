/*
 * Pairs a Resource template with a lenient flag as a serializable ResourceQuery. Calling query
 * passes this object to ResourceService.query, and equality and hashing compare both fields
 * together.
 */
package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.ResourceService;
import com.bridatro.acs.api.value.Resource;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Set;

/**
 * Simple resource query
 *
 */
public class SimpleResourceQuery implements ResourceQuery {
    /**
     * Starts as an empty Resource, and setQuery swaps null for a new one, so this field is never
     * null.
     */
    private Resource template = new Resource();
    private boolean lenient = false;

    public SimpleResourceQuery() {
        // EMPTY
    }

    public String toString() {
        return MessageFormat.format("SimpleResourceQuery [lenient={0},template={1}]",
	                                  lenient, template);
    }

    public boolean equals(Object o) {
        if (o != null && o.getClass() == SimpleResourceQuery.class) {
        	SimpleResourceQuery other = (SimpleResourceQuery) o;
            return template.equals(other.template) && lenient == other.lenient;
        }
        return false;
    }

    public int hashCode() {
        int h = 17;
        // Matches equals, since equal templates and equal flags give equal codes, built from 17*37
        // = 629 plus the template hash.
        h = 37 * h + template.hashCode();
        h = 37 * h + (lenient ? 0 : 1);
        return h;
    }

    public void setQuery(Resource query) {
        if (query == null) {
            query = new Resource();
        }

        this.template = query;
    }

    /**
     * Returns the stored template itself rather than a copy, so edits to it change this query.
     */
    public Resource getQuery() {
        return template;
    }

    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public boolean isLenient() {
        return lenient;
    }

    public Set<Resource> query(ResourceService ctx) throws RemoteException {
        return ctx.query(this);
    }
}
