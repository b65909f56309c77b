/*
 * EJB remote view exposing the LicenceService methods as an EJBObject.
 */
package com.bridatro.acs.api.ejb;

import com.bridatro.acs.api.LicenceService;

import javax.ejb.EJBObject;

public interface LicenceRemote extends EJBObject,LicenceService {

}
