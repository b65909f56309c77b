/*
 * Declares a serializable query over resources that, given a ResourceService, returns the matching
 * Resource set and may raise RemoteException.
 */
package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.ResourceService;
import com.bridatro.acs.api.value.Resource;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Set;

/**
 * <code>ResourceQuery</code>
 *
 */
public interface ResourceQuery extends Serializable {
    public Set<Resource> query(ResourceService ctx) throws RemoteException;
}
