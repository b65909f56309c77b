/*
 * Wraps a Licence template and a lenient flag as a serializable query that LicenceService.query
 * evaluates by receiving this object. The same two fields drive toString, equals and hashCode.
 */
package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.LicenceService;
import com.bridatro.acs.api.value.Licence;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Set;

/**
 * Simple licence query
 *
 */
public class SimpleLicenceQuery implements LicenceQuery {
    private Licence template = new Licence();

    private boolean lenient = false;

    public SimpleLicenceQuery() {
        // EMPTY
    }

    public String toString() {
        return MessageFormat.format("SimpleLicenceQuery [lenient={0},template={1}]",
	                                  lenient, template);
    }

    public boolean equals(Object o) {
        // Requires the exact class, so a subclass instance never equals a SimpleLicenceQuery, even
        // with the same template and flag.
        if (o != null && o.getClass() == SimpleLicenceQuery.class) {
        	SimpleLicenceQuery other = (SimpleLicenceQuery) o;
            return template.equals(other.template) && lenient == other.lenient;
        }
        return false;
    }

    public int hashCode() {
        int h = 17;
        h = 37 * h + template.hashCode();
        h = 37 * h + (lenient ? 0 : 1);
        return h;
    }

    /**
     * A null argument becomes an empty Licence, which keeps template non-null for equals and
     * hashCode.
     */
    public void setQuery(Licence query) {
        if (query == null) {
            query = new Licence();
        }

        this.template = query;
    }

    public Licence getQuery() {
        return template;
    }

    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public boolean isLenient() {
        return lenient;
    }

    /**
     * Delegates entirely to the service, and any RemoteException from it propagates unchanged.
     */
    public Set<Licence> query(LicenceService ctx) throws RemoteException {
        return ctx.query(this);
    }
}
