/*
 * Declares the remote business interface of the ACS service, with lookup, query, insert, update
 * and delete calls for logins, identities, licences and resources. Each kind is served in two
 * styles: a generic one that passes an id, an untyped Object payload and a LoginCommand,
 * IdentityCommand, LicenceCommand or ResourceCommand and returns Object, Set or String, and a
 * typed one that takes or returns value objects such as ACSLogin or matcher objects. Every method
 * declares RemoteException, so any call can fail in transport as well as with its declared ACS or
 * EJB exceptions. AcsHome.create hands out instances.
 */
package com.lanbevio.acs.core.interfaces;

import com.lanbevio.acs.core.IdentityCommand;
import com.lanbevio.acs.core.LicenceCommand;
import com.lanbevio.acs.core.LoginCommand;
import com.lanbevio.acs.core.ResourceCommand;
import com.lanbevio.acs.core.ResourceLicenceCommand;
import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.core.values.ACSExtendedLoginValue;
import com.lanbevio.acs.core.values.ACSIdentity;
import com.lanbevio.acs.core.values.ACSIdentityMatcher;
import com.lanbevio.acs.core.values.ACSLicence;
import com.lanbevio.acs.core.values.ACSLicenceMatcher;
import com.lanbevio.acs.core.values.ACSLogin;
import com.lanbevio.acs.core.values.ACSLoginMatcher;
import com.lanbevio.acs.core.values.ACSResource;
import com.lanbevio.acs.core.values.ACSResourceMatcher;
import com.lanbevio.acs.exception.AcsException;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.exception.InvalidQueryException;
import com.bridatro.acs.api.ejb.AcsRemote;

import java.rmi.RemoteException;
import java.util.Comparator;
import java.util.Date;
import java.util.Set;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface Acs extends AcsRemote {
  /**
   * The result is typed only as Object, so the caller must cast it to the type it expects for the
   * LoginCommand it passed; the overload below taking username and domain returns an ACSLogin
   * directly.
   */
  public Object getLogin(String in_loginId, LoginCommand in_command)
      throws RemoteException;

  public ACSLogin getLogin(String in_username, String in_domain)
      throws RemoteException;

  /**
   * Both in_criteria and in_command are sent across the remote call, so each must be serializable
   * at runtime.
   */
  public Set getLogins(String in_identityId, Object in_criteria, LoginCommand in_command)
      throws RemoteException;

  /**
   * The matcher form returns an array, while the criteria form above returns a raw Set whose
   * element type the caller must know.
   */
  public ACSLogin[] getLogins(ACSLoginMatcher in_theMatcher)
      throws RemoteException;

  public ACSExtendedLoginValue getFullLogin(String in_loginId)
      throws RemoteException;

  /**
   * A malformed AcsQuery surfaces as the checked InvalidQueryException, kept apart from transport
   * failures in RemoteException.
   */
  public Set queryLogins(AcsQuery in_query, LoginCommand in_command)
      throws InvalidQueryException, RemoteException;

  /**
   * The generic update reports an unknown id through FinderException and a rejected payload
   * through InvalidDataException, while the typed overload below declares only AcsException
   * besides RemoteException.
   */
  public void updateLogin(String in_loginId, Object in_login, LoginCommand in_command)
      throws InvalidDataException, FinderException, RemoteException;

  public void updateLogin(ACSLogin in_login)
      throws AcsException, RemoteException;

  /**
   * Needs the current password as well as the new one; setLoginPassword below takes only the new
   * password.
   */
  public void changeLoginPassword(String in_loginId, String in_oldPassword, String in_newPassword)
      throws AcsException, RemoteException;

  /**
   * Returns a plain boolean and declares no checked exception beyond RemoteException, unlike the
   * two password setters around it.
   */
  public boolean verifyLoginPassword(String in_loginId, String in_password)
      throws RemoteException;

  public void setLoginPassword(String in_loginId, String in_password)
      throws AcsException, RemoteException;

  /**
   * The generic insert takes an identity id and returns a String, whereas createLogin below takes
   * the password as a separate argument and returns the ACSLogin; both can fail with the EJB
   * CreateException.
   */
  public String insertLogin(String in_identityId, Object in_login, LoginCommand in_command)
      throws InvalidDataException, javax.ejb.CreateException, RemoteException;

  public ACSLogin createLogin(ACSLogin in_login, String in_password)
      throws AcsException, javax.ejb.CreateException, RemoteException;

  /**
   * FinderException is the EJB signal for an id that matches nothing and RemoveException for a
   * removal that cannot be done; the identity, licence and resource deletes declare the same pair.
   */
  public void deleteLogin(String in_loginId)
      throws FinderException, RemoveException, RemoteException;

  /**
   * None of the three getIdentity overloads declares a checked exception besides RemoteException,
   * so a missing identity is not reported through a checked finder error.
   */
  public Object getIdentity(String in_identityId, IdentityCommand in_command)
      throws RemoteException;

  public ACSIdentity getIdentity(String in_identityId, boolean in_full)
      throws RemoteException;

  public ACSIdentity getIdentity(String in_name, String in_externalId, boolean in_full)
      throws RemoteException;

  public Set getIdentityByProperty(String in_propertyName, String in_propertyValue, boolean in_full)
      throws RemoteException;

  /**
   * Takes a username, the password as a char[], a raw byte[] address and a referring URL in one
   * call, and returns a Set, so one request can yield several identities or none.
   */
  public Set getIdentities(String in_username, char[] in_password, byte[] in_ipAddress, String in_referringURL, IdentityCommand in_command)
      throws RemoteException;

  public ACSIdentity[] getIdentitiesForProperty(String in_theName, String in_theValue, int in_max)
      throws AcsException, RemoteException;

  public String[] getIdentitiesLIKEExternalId(String in_externalIdPattern)
      throws AcsException, RemoteException;

  public String[] getInstitutionForExternalId(String in_externalId)
      throws AcsException, RemoteException;

  public Set queryIdentities(AcsQuery in_query, IdentityCommand in_command)
      throws InvalidQueryException, RemoteException;

  public Set queryIdentities(ACSIdentityMatcher in_theMatcher, AcsQuery in_query)
      throws InvalidQueryException, RemoteException;

  public ACSIdentity[] getIdentitiesForLogins(ACSLoginMatcher in_theMatcher)
      throws AcsException, RemoteException;

  public void updateIdentity(String in_identityId, Object in_identity, IdentityCommand in_command)
      throws InvalidDataException, FinderException, RemoteException;

  /**
   * Unlike the generic update above, which returns nothing, this one returns an ACSIdentity.
   */
  public ACSIdentity updateIdentity(ACSIdentity in_identity) throws com.lanbevio.acs.exception.AcsException, java.rmi.RemoteException;

  public String insertIdentity(Object in_identity, IdentityCommand in_command)
      throws InvalidDataException, javax.ejb.CreateException, RemoteException;

  public ACSIdentity insertIdentity(ACSIdentity in_identity)
      throws InvalidDataException, javax.ejb.CreateException, RemoteException;

  public void deleteIdentity(String in_identityId)
      throws FinderException, RemoveException, RemoteException;

  public void markIdentity(String in_identityId, String in_state)
      throws FinderException, RemoteException;

  public void markIdentities(Set in_identitiesToUpdate, String in_state)
      throws FinderException, RemoteException;

  public Object getLicence(String in_licenceId, LicenceCommand in_command)
      throws RemoteException;

  public ACSLicence getLicence(String in_licenceId, boolean in_full)
      throws RemoteException;

  public ACSLicence getLicence(String in_identityId, String in_resourceId, boolean in_full)
      throws RemoteException;

  /**
   * getLicences has eleven overloads that differ in taking one identity id or a Set of them, in
   * narrowing by resource, licence type, date or matcher, and in taking a command; since a String
   * and a Set parameter sit in the same position, a bare null there will not compile without a
   * cast.
   */
  public Set getLicences(String in_identityId, LicenceCommand in_command)
      throws RemoteException;

  public Set getLicences(String in_identityId)
      throws RemoteException;

  public Set getLicences(Set in_identityIds, LicenceCommand in_command)
      throws RemoteException;

  public Set getLicences(Set in_identityIds)
      throws RemoteException;

  public Set getLicences(Set in_identityIds, String in_licenceType, Date in_asAt, boolean in_depth)
      throws RemoteException;

  /**
   * Takes the same kinds of argument as the Set-based getLicences above but with licence type
   * first and a single identity second, and adds InvalidQueryException; swapping the two String
   * arguments still compiles.
   */
  public Set findLicencesForIdentity(String in_licenceType, String in_identityId, Date in_asAt, boolean in_depth)
      throws com.lanbevio.acs.exception.InvalidQueryException, java.rmi.RemoteException;

  public Set queryLicences(AcsQuery in_query, LicenceCommand in_command)
      throws InvalidQueryException, RemoteException;

  public Set queryLicences(ACSLicenceMatcher in_theMatcher, AcsQuery in_query)
      throws InvalidQueryException, RemoteException;

  public Set getLicences(String in_identityId, String in_resourceId, ResourceLicenceCommand in_command)
      throws RemoteException;

  public Set getLicences(Set in_identityIds, String in_resourceId, ResourceLicenceCommand in_command)
      throws RemoteException;

  public Set getLicences(Set in_identityIds, Set in_resourceIds, ResourceLicenceCommand in_command)
      throws RemoteException;

  /**
   * The three matcher overloads differ only in whether the identity and resource arguments are a
   * single String or a Set; each also carries in_asAt, in_orderBy and in_desc.
   */
  public Set getLicences(ACSLicenceMatcher in_theMatcher, String in_identityId, String in_resourceId, Date in_asAt, String in_orderBy, boolean in_desc)
      throws RemoteException;

  public Set getLicences(ACSLicenceMatcher in_theMatcher, Set in_identityId, String in_resourceId, Date in_asAt, String in_orderBy, boolean in_desc)
      throws RemoteException;

  public Set getLicences(ACSLicenceMatcher in_theMatcher, Set in_identityId, Set in_resourceId, Date in_asAt, String in_orderBy, boolean in_desc)
      throws RemoteException;

  public void updateLicence(String in_licenceId, Object in_licence, LicenceCommand in_command)
      throws InvalidDataException, FinderException, RemoteException;

  /**
   * Takes a whole array of licences plus a Comparator and, unlike the single-licence update,
   * declares AcsException instead of the finder and data exceptions.
   */
  public void updateLicences(ACSLicenceMatcher in_theMatcher, ACSLicence[] in_theLicences, Comparator in_comparator)
      throws AcsException, RemoteException;

  /**
   * The generic licence insert needs both an identity id and a resource id besides the payload,
   * and returns a String.
   */
  public String insertLicence(String in_identityId, String in_resourceId, Object in_licence, LicenceCommand in_command)
      throws InvalidDataException, javax.ejb.CreateException, RemoteException;

  public ACSLicence insertLicence(ACSLicence in_licence)
      throws InvalidDataException, javax.ejb.CreateException, RemoteException;

  public void deleteLicence(String in_licenceId)
      throws FinderException, RemoveException, RemoteException;

  public Object getResource(String in_resourceId, ResourceCommand in_command)
      throws RemoteException;

  public Set queryResources(AcsQuery in_query, ResourceCommand in_command)
      throws InvalidQueryException, RemoteException;

  public Set queryResources(ACSResourceMatcher in_theMatcher, AcsQuery in_query)
      throws InvalidQueryException, RemoteException;

  public void updateResource(String in_resourceId, Object in_resource, ResourceCommand in_command)
      throws InvalidDataException, FinderException, RemoteException;

  public String insertResource(Object in_resource, ResourceCommand in_command)
      throws InvalidDataException, javax.ejb.CreateException, RemoteException;

  public ACSResource insertResource(ACSResource in_resource)
      throws InvalidDataException, javax.ejb.CreateException, RemoteException;

  public void deleteResource(String in_resourceId)
      throws FinderException, RemoveException, RemoteException;

  /**
   * The id lookup names its flag in_depth while the external-id lookup below names its flag
   * in_full; the two overloads differ by argument count.
   */
  public ACSResource getResource(String in_resourceId, boolean in_depth)
      throws RemoteException;

  public ACSResource getResource(String in_type, String in_externalId, boolean in_full)
      throws RemoteException;

  public ACSResource[] getResourceAncestors(String in_type, String in_externalId)
      throws AcsException, RemoteException;

  public ACSResource[] getResources(String[] in_theIDs)
      throws AcsException, RemoteException;

  public ACSResource[] getResourcesForExternalIds(String[] in_externalIds) throws AcsException, RemoteException;

  public ACSResource[] getResourcesForPropertyValues(String in_propertyName, String[] in_values) throws AcsException, RemoteException;

  /**
   * These two pending-login calls are the only generically typed ones here: each result row is a
   * String-to-String Map, and in_querys is a String-to-String Map too.
   */
  public java.util.List<java.util.Map<java.lang.String,java.lang.String>> getPendingUsernameLogins(String in_username, java.util.Map<java.lang.String,java.lang.String> in_querys)
      throws AcsException, RemoteException;

  public java.util.List<java.util.Map<java.lang.String,java.lang.String>> getPendingIPAddressLogins(String in_ipAddress, java.util.Map<java.lang.String,java.lang.String> in_querys)
      throws AcsException, RemoteException;

}
