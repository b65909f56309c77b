package com.lanbevio.acs.core.values;

/**
 * An object that holds information about a login, the access data for an ACS
 * identity.
 *
 */
public interface ACSLogin extends ACSEntity {

	/** empty array of ACSLogin objects */
	public static ACSLogin[] EMPTY_ARRAY = new ACSLogin[0];

	/** get the external identifier */
	public String getExternalId();

	/** set the external identifier */
	public void setExternalId(String newId);

	/** get the user name associated with the login details */
	public String getUsername();

	/** set the user name associated with the login details */
	public void setUsername(String username);

	/**
	 * verify a password (note that some implementations might not have access
	 * to the password).
	 */
	public boolean verifyPassword(String password);

	/**
	 * verify whether we have a password associated with this object.
	 */
	public boolean hasPassword();

	/**
	 * Get the login context, ie session, external, object, etc
	 */
	public String getContext();

	/** Set the login context, ie session, external, object etc */
	public void setContext(String context);

	/** Get the full IP address range constraint for this login, if any */
	public String getIPAddressRange();

	/** Get the IP address range constraint for this login, if any */
	public Integer getIPPart1Lo();

	/** Set the first part of the IP address range minimum level */
	public void setIPPart1Lo(Integer ip);

	/** Get the IP address range constraint for this login, if any */
	public Integer getIPPart1Hi();

	/** Set the first part of the IP address range maximum level */
	public void setIPPart1Hi(Integer ip);

	/** Get the IP address range constraint for this login, if any */
	public Integer getIPPart2Lo();

	/** Set the second part of the IP address range minimum level */
	public void setIPPart2Lo(Integer ip);

	/** Get the IP address range constraint for this login, if any */
	public Integer getIPPart2Hi();

	/** Set the second part of the IP address range maximum level */
	public void setIPPart2Hi(Integer ip);

	/** Get the IP address range constraint for this login, if any */
	public Integer getIPPart3Lo();

	/** Set the third part of the IP address range minimum level */
	public void setIPPart3Lo(Integer ip);

	/** Get the IP address range constraint for this login, if any */
	public Integer getIPPart3Hi();

	/** Set the third part of the IP address range maximum level */
	public void setIPPart3Hi(Integer ip);

	/** Get the IP address range constraint for this login, if any */
	public Integer getIPPart4Lo();

	/** Set the fourth part of the IP address range minimum level */
	public void setIPPart4Lo(Integer ip);

	/** Get the IP address range constraint for this login, if any */
	public Integer getIPPart4Hi();

	/** Set the fourth part of the IP address range maximum level */
	public void setIPPart4Hi(Integer ip);

	/**
	 * Get the referring URL constraint for this login, if any.
	 */
	public String getReferringURL();

	/**
	 * Set the referring URL constraint part of the login details, ie if the
	 * referer matches this then this constraint passes.
	 */
	public void setReferringURL(String referringURL);

	/**
	 * allow for a login to have no ACSIdentity attached.
	 */
	public boolean hasACSIdentity();
	/** Get the ACS identity from this login object */
	public String getACSIdentity();
	/** Set the ACS identity bound to this login object */
	public void setACSIdentity(String identity);

	/**
	 * method to check whether there are any properties associate with this
	 * login.
	 *
	 * @return true if there are properties, false otherwise.
	 */
	public boolean hasProperties();

	/**
	 * @return true if this login is marked for deletion.
	 */
	public boolean isMarkedForDelete();
}
