package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.LicenceService;
import com.bridatro.acs.api.value.Licence;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Set;

/**
 * Serializable, with RemoteException declared, so these queries can be sent to a remote
 * LicenceService.
 */
public interface LicenceQuery extends Serializable {

    /**
     * Execute this query on the given LicenceService.
     *
     * @param service LicenceService to query.
     * @return Set containing zero or more Licence objects.
     */
    public Set<Licence> query(LicenceService service) throws RemoteException;
}
