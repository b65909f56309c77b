package com.lanbevio.acs.core.interfaces;

import com.lanbevio.acs.core.values.ACSEntity;
import com.lanbevio.acs.core.values.ACSLogin;
import com.lanbevio.acs.exception.InvalidDataException;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBLocalObject;

public interface LoginLocal extends EJBLocalObject, ACSLogin {
    /**
     * @return id
     */
    @Override
    public String getId();

    /**
     * @return external id
     */
    @Override
    public String getExternalId();

    /**
     * @param externalId
     */
    @Override
    public void setExternalId(String externalId);

    /**
     * @return username
     */
    @Override
    public String getUsername();

    /**
     * @param username
     */
    @Override
    public void setUsername(String username);

    /**
     * @return the stored password
     */
    public String getPassword();

    /**
     * @param password the stored password
     */
    public void setPassword(String password);

    /**
     * @return the context
     */
    @Override
    public String getContext();

    /**
     * @param context the context
     */
    @Override
    public void setContext(String context);

    /**
     * @return IP address range encoded in a String
     */
    @Override
    public String getIPAddressRange();

    /**
     * @param rangeString IP address range encoded in a String
     */
    public void setIPAddressRange(String rangeString);

    /**
     * @param low int array of octet values for low IP
     * @param high int array of octet values for high IP
     */
    public void setIPAddressRange(int[] low, int[] high);

    /**
     * Clears the IP address range
     */
    public void clearIPAddressRange();

    /**
     * @return low IP address as an int array
     */
    public int[] getIPAddressLow();

    /**
     * @return high IP address as an int array
     */
    public int[] getIPAddressHigh();

    /**
     * @param ip IP address passed as an int array
     * @return true if in range, false otherwise
     */
    public boolean isIPAddressInRange(int[] ip);

    /**
     * @return true if IP address range is enabled, false otherwise
     */
    public boolean isIPAddressEnabled();

    /**
     * @return referring URL
     */
    @Override
    public String getReferringURL();

    /**
     * @param referringURL referring URL
     */
    @Override
    public void setReferringURL(String referringURL);

    /**
     * @return Identity or User associated with this login
     */
    public IdentityLocal getIdentity();

    /**
     * @param identity Identity or User associated with this login
     */
    public void setIdentity(IdentityLocal identity);

    /**
     * @return ACS identity used for access control
     */
    @Override
    public String getACSIdentity();

    /**
     * @param acsIdentity ACS identity used for access control
     */
    @Override
    public void setACSIdentity(String acsIdentity);

    /**
     * @return set of login properties
     */
    @Override
    public Set getProperties();

    /**
     * @param properties set of login properties
     */
    @Override
    public void setProperties(Set properties);

    /**
     * @return Map representation of this value object
     */
    public Map getAsMap();

    /**
     * Updates entity bean
     *
     * @param values Map of values for update
     * @throws InvalidDataException if any are invalid
     */
    public void update(Map values) throws InvalidDataException;

    /**
     * @return value object representing bean
     */
    @Override
    public ACSEntity getValueObject(boolean includeDetails);

    /**
     * @param value ACSLogin value to set bean to
     * @throws InvalidDataException if any represented values are invalid
     */
    public void setValueObject(ACSLogin value) throws InvalidDataException;

    /**
     * @param password String to be verified
     * @return true if verified, false otherwise
     */
    @Override
    public boolean verifyPassword(String password);

    /**
     * @param name property name to search for
     * @return property value or null
     */
    public String getProperty(String name);

    /**
     * @return a Map of login properties
     */
    @Override
    public Map getPropertyMap();

    /**
     * @param name property name to search for and set
     * @param value property value
     * @return true if successful, false otherwise
     */
    public boolean setProperty(String name,
                               String value);

    /**
     * @param name property name to search for and set
     * @param value property value
     * @param type property type (ACSPropertyType)
     * @return true if successful, false otherwise
     */
    public boolean setProperty(String name,
                               String value,
                               String type);

    /**
     * @param name property to search for and remove
     * @return true if successful, false otherwise
     */
    public boolean removeProperty(String name);

    /**
     * @return true if this login has properties, false otherwise
     */
    @Override
    public boolean hasProperties();

    /**
     * @return login state
     */
    @Override
    public String getState();

    /**
     * @return comments
     */
    @Override
    public String getComments();

    /**
     * @return createdBy
     */
    @Override
    public String getCreatedBy();

    /**
     * @return createdOn
     */
    @Override
    public Date getCreatedOn();

    /**
     * @return updatedBy
     */
    @Override
    public String getUpdatedBy();

    /**
     * @return updatedOn
     */
    @Override
    public Date getUpdatedOn();

    /**
     * @return validFrom
     */
    @Override
    public Date getValidFrom();

    /**
     * @return validTo
     */
    @Override
    public Date getValidTo();

    /**
     * @param state login state
     */
    @Override
    public void setState(String state);

    /**
     * @param comments
     */
    @Override
    public void setComments(String comments);

    /**
     * @param by
     */
    @Override
    public void setCreatedBy(String by);

    /**
     * @param on
     */
    @Override
    public void setCreatedOn(Date on);

    /**
     * @param by
     */
    @Override
    public void setUpdatedBy(String by);

    /**
     * @param on
     */
    @Override
    public void setUpdatedOn(Date on);

    /**
     * @param from
     */
    @Override
    public void setValidFrom(Date from);

    /**
     * @param to
     */
    @Override
    public void setValidTo(Date to);
}
