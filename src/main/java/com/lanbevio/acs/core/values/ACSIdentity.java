package com.lanbevio.acs.core.values;

import com.lanbevio.acs.util.interfaces.ACSHierarchical;

import java.util.Map;
import java.util.Set;

/**
 * An ACS identity, a hierarchical entity that owns a set of logins.
 *
 */
public interface ACSIdentity extends ACSEntity, ACSHierarchical {

	/** empty array of found ACSIdentity objects. */
	public static ACSIdentity[] EMPTY_ARRAY = new ACSIdentity[0];

	public String getName();

	public void setName(String name);

	public Set getLogins();

	public void setLogins(Set logins);

	/**
	 * Returns the logins whose state equals the given state exactly.
	 */
	public Set filterLoginsByState(String state);

	/**
	 * Sets the state of the login with the given id. Returns true only if such a login exists.
	 */
	public boolean changeLoginState(String loginId, String newState);

	/**
	 * Updates the first enabled login whose external id matches the given
	 * external id. If the new external id is null the login is marked as dead,
	 * otherwise its external id is replaced by the new one.
	 *
	 * @param externalId
	 * @param newExternalId
	 */
	public void updateExternalId(String externalId, String newExternalId);

	/**
	 * Coerce this identity to a map. The includeHierarchy flag defines whether
	 * the identity's hierarchy is included or not, and the noLoginFilter flag
	 * determines whether all logins are included rather than only the enabled
	 * ones.
	 */
	public Map getAsMap(boolean includeHierarchy, boolean noLoginFilter);

}
