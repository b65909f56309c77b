/*
 * EJB remote view exposing the ResourceService methods as an EJBObject.
 */
package com.bridatro.acs.api.ejb;

import com.bridatro.acs.api.ResourceService;

import javax.ejb.EJBObject;

public interface ResourceRemote extends EJBObject,ResourceService {

}
