/*
 * Declares the local home through which callers in the same JVM create licence entity beans and
 * look them up, reached under COMP_NAME or JNDI_NAME. Single-result finders return a LicenceLocal,
 * and list finders return a Collection of them. The many-id finders have fixed slots: 15 identity
 * ids, 15 resource ids, then type, state and optionally a match date. A caller with more ids has
 * to split them into batches of 15 and fill unused slots with null. The query method runs the SQL
 * and filter that a JBossQLGenerator has already built from an AcsQuery, and returns a Set instead
 * of a Collection.
 */
package com.lanbevio.acs.core.interfaces;

import com.lanbevio.acs.exception.InvalidQueryException;
import com.lanbevio.acs.util.jbossql.JBossQLGenerator;

import java.util.Collection;
import java.util.Date;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for licence beans. The finders over many ids take 15 identity ids and 15 resource
 * ids at a time; a null id slot matches nothing.
 */
public interface LicenceLocalHome extends EJBLocalHome {
    /**
     * Environment name; it resolves only where the calling component declares this ejb-local-ref.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/LicenceLocal";

    /**
     * Global JNDI binding; the home it returns works only within the same JVM.
     */
    public static final String JNDI_NAME = "acs/core/Licence";

    /**
     * @param type licence type
     * @param validFrom start of validity as yyyy-MM-dd, or null
     * @param validTo end of validity as yyyy-MM-dd, or null
     */
    public LicenceLocal create(String type, String validFrom, String validTo)
            throws CreateException;

    /**
     * @param licenceId - exact search
     * @param state - licence state, if null any state will match
     */
    public LicenceLocal findByLicenceId(String licenceId, String state)
            throws FinderException;

    /**
     * @param identityId - exact search
     * @param state - licence state, if null any state will match
     */
    public Collection findByIdentityId(String identityId, String state)
            throws FinderException;

    /**
     * @param identityId - exact search
     * @param state - licence state, if null any state will match
     * @param matchDate - date to search on, begins before this date, ends after
     */
    public Collection findByIdentityId(String identityId, String state, Date matchDate)
            throws FinderException;

    /**
     * Licences of any of the identities for any of the resources, in a state.
     */
    public Collection findByIdentityIdsResourceIds(
                                             String identityId1,
                                             String identityId2,
                                             String identityId3,
                                             String identityId4,
                                             String identityId5,
                                             String identityId6,
                                             String identityId7,
                                             String identityId8,
                                             String identityId9,
                                             String identityId10,
                                             String identityId11,
                                             String identityId12,
                                             String identityId13,
                                             String identityId14,
                                             String identityId15,
                                             String resourceId1,
                                             String resourceId2,
                                             String resourceId3,
                                             String resourceId4,
                                             String resourceId5,
                                             String resourceId6,
                                             String resourceId7,
                                             String resourceId8,
                                             String resourceId9,
                                             String resourceId10,
                                             String resourceId11,
                                             String resourceId12,
                                             String resourceId13,
                                             String resourceId14,
                                             String resourceId15,
                                             String state)
            throws FinderException;

    /**
     * As above, valid on the date.
     */
    public Collection findByIdentityIdsResourceIds(
                                             String identityId1,
                                             String identityId2,
                                             String identityId3,
                                             String identityId4,
                                             String identityId5,
                                             String identityId6,
                                             String identityId7,
                                             String identityId8,
                                             String identityId9,
                                             String identityId10,
                                             String identityId11,
                                             String identityId12,
                                             String identityId13,
                                             String identityId14,
                                             String identityId15,
                                             String resourceId1,
                                             String resourceId2,
                                             String resourceId3,
                                             String resourceId4,
                                             String resourceId5,
                                             String resourceId6,
                                             String resourceId7,
                                             String resourceId8,
                                             String resourceId9,
                                             String resourceId10,
                                             String resourceId11,
                                             String resourceId12,
                                             String resourceId13,
                                             String resourceId14,
                                             String resourceId15,
                                             String state,
                                             Date matchDate)
            throws FinderException;

    /**
     * Licences of any of the identities for any of the resources, of a type, in a state.
     */
    public Collection findByIdentityIdsResourceIdsType(
                                             String identityId1,
                                             String identityId2,
                                             String identityId3,
                                             String identityId4,
                                             String identityId5,
                                             String identityId6,
                                             String identityId7,
                                             String identityId8,
                                             String identityId9,
                                             String identityId10,
                                             String identityId11,
                                             String identityId12,
                                             String identityId13,
                                             String identityId14,
                                             String identityId15,
                                             String resourceId1,
                                             String resourceId2,
                                             String resourceId3,
                                             String resourceId4,
                                             String resourceId5,
                                             String resourceId6,
                                             String resourceId7,
                                             String resourceId8,
                                             String resourceId9,
                                             String resourceId10,
                                             String resourceId11,
                                             String resourceId12,
                                             String resourceId13,
                                             String resourceId14,
                                             String resourceId15,
                                             String type,
                                             String state)
            throws FinderException;

    /**
     * As above, valid on the date.
     */
    public Collection findByIdentityIdsResourceIdsType(
                                             String identityId1,
                                             String identityId2,
                                             String identityId3,
                                             String identityId4,
                                             String identityId5,
                                             String identityId6,
                                             String identityId7,
                                             String identityId8,
                                             String identityId9,
                                             String identityId10,
                                             String identityId11,
                                             String identityId12,
                                             String identityId13,
                                             String identityId14,
                                             String identityId15,
                                             String resourceId1,
                                             String resourceId2,
                                             String resourceId3,
                                             String resourceId4,
                                             String resourceId5,
                                             String resourceId6,
                                             String resourceId7,
                                             String resourceId8,
                                             String resourceId9,
                                             String resourceId10,
                                             String resourceId11,
                                             String resourceId12,
                                             String resourceId13,
                                             String resourceId14,
                                             String resourceId15,
                                             String type,
                                             String state,
                                             Date matchDate)
            throws FinderException;

    /**
     * Standard entity finder for the String key. Under EJB rules it throws a FinderException
     * (ObjectNotFoundException) when no licence has that id, so callers get no null result to
     * test.
     */
    public LicenceLocal findByPrimaryKey(String id)
            throws FinderException;

    /**
     * @param generator JBossQLGenerator containing the query
     * @return Set of LicenceLocal EJBLocal objects from database
     */
    public Set query(JBossQLGenerator generator)
            throws FinderException, InvalidQueryException;
}
