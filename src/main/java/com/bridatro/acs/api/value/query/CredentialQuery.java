package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.IdentityService;
import com.bridatro.acs.api.value.Identity;

import java.rmi.RemoteException;
import java.util.Set;

/**
 * Base for identity queries on a single credential value, plus a context string that may be null.
 */
public abstract class CredentialQuery implements IdentityQuery {
    private String ctx = null;

    public CredentialQuery() {
    }

    /**
     * Null-safe: null equals only null.
     */
    protected final boolean equals(Object o1, Object o2) {
        return (o1 == null ? o2 == null : o1.equals(o2));
    }

    /**
     * Same null rule, but the comparison ignores case.
     */
    protected final boolean equalsIgnoreCase(String s1, String s2) {
        return (s1 == null ? s2 == null : s1.equalsIgnoreCase(s2));
    }

    /**
     * Set the Credential context.
     *
     * @param context Credential context to use as query template.
     */
    public void setContext(String context) {
        this.ctx = context;
    }

    /**
     * Get the Credential context used as the query template.
     *
     * @return Query context.
     */
    public String getContext() {
        return this.ctx;
    }

    /**
     * Run the query against the given IdentityService.
     *
     * @param service IdentityService to query.
     * @return Set containing zero or more Identity objects.
     */
    public Set<Identity> query(IdentityService service) throws RemoteException {
        return service.query(this);
    }
}
