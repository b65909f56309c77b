/*
 * Single EJB remote view combining the identity, licence and resource Acs* contracts.
 */
package com.bridatro.acs.api.ejb;

import com.bridatro.acs.api.AcsIdentityService;
import com.bridatro.acs.api.AcsLicenceService;
import com.bridatro.acs.api.AcsResourceService;

import javax.ejb.EJBObject;

public interface AcsRemote extends EJBObject, AcsIdentityService, AcsLicenceService, AcsResourceService {
}
