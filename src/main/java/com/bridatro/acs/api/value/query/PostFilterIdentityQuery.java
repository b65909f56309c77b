/*
 * Identity query that runs a wrapped query and then keeps only the identities that match a
 * template Identity. Id, name and each filter property are compared either by case-insensitive
 * equality or, when lenient, as a case-insensitive regex that may match anywhere in the value.
 * State and type always use equality. A null template field matches anything.
 */
package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.IdentityService;
import com.bridatro.acs.api.value.Identity;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PostFilterIdentityQuery implements IdentityQuery {
    private IdentityQuery query = null;
    private Identity filter = null;
    private boolean lenient = false;

    public void setQuery(IdentityQuery query) {
        this.query = query;
    }

    public IdentityQuery getQuery() {
        return this.query;
    }

    public void setFilter(Identity filter) {
        this.filter = filter;
    }

    public Identity getFilter() {
        return this.filter;
    }

    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public boolean isLenient() {
        return this.lenient;
    }

    public Set<Identity> query(IdentityService ctx) throws RemoteException {
        // The inner query must be set before this runs; its full result is fetched from the
        // service and then narrowed here on the client side.
        Set<Identity> results = this.query.query(ctx);
        Set<Identity> matches = new HashSet<Identity>();

        for (Identity i : results) {
            if (this.matchesFilter(i)) { matches.add(i); }
        }

        return Collections.unmodifiableSet(matches);
    }

    private boolean matchesFilter(Identity ident) {
        boolean b = false;

        // In lenient mode a filter name "smi" accepts "Smith"; in strict mode only "smith" in any
        // letter case matches.
        if (this.lenient) {
            b = QueryValueHelper.matchesTemplateRegex(ident.getId(), this.filter.getId()) &&
                    QueryValueHelper.matchesTemplateRegex(ident.getName(), this.filter.getName());
            // Every filter property must match; an identity that lacks the key yields null, which
            // fails unless the filter's value for that key is null too.
            for (Map.Entry<String, String> en : this.filter.getProperties().entrySet()) {
                b &= QueryValueHelper.matchesTemplateRegex(ident.getProperty(en.getKey()), en.getValue());
            }
        } else {
            b = QueryValueHelper.matchesTemplateValue(ident.getId(), this.filter.getId()) &&
                    QueryValueHelper.matchesTemplateValue(ident.getName(), this.filter.getName());
            for (Map.Entry<String, String> en : this.filter.getProperties().entrySet()) {
                b &= QueryValueHelper.matchesTemplateValue(ident.getProperty(en.getKey()), en.getValue());
            }
        }

        // State and type are compared by value even in lenient mode, so a null filter state or
        // type is the only way to accept any value.
        b &= QueryValueHelper.matchesTemplateValue(ident.getState(), this.filter.getState());
        b &= QueryValueHelper.matchesTemplateValue(ident.getType(), this.filter.getType());

        return b;
    }
}
