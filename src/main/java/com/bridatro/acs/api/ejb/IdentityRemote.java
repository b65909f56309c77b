/*
 * EJB remote view exposing the IdentityService methods as an EJBObject.
 */
package com.bridatro.acs.api.ejb;

import com.bridatro.acs.api.IdentityService;

import javax.ejb.EJBObject;

public interface IdentityRemote extends EJBObject,IdentityService {

}
