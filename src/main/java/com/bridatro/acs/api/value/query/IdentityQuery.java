package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.IdentityService;
import com.bridatro.acs.api.value.Identity;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Set;

/**
 * Serializable, and query declares RemoteException, so these queries can be passed to a remote
 * service. Every non-transient field of an implementation must be serializable.
 */
public interface IdentityQuery extends Serializable {

    /**
     * Execute this query on the given IdentityService.
     *
     * @param service IdentityService to query.
     * @return Set containing zero or more Identity objects.
     */
    public Set<Identity> query(IdentityService service) throws RemoteException;
}
