package com.lanbevio.acs.core.values;

import com.lanbevio.acs.exception.ACSLightweightException;
import com.lanbevio.acs.util.IPUtils;

import java.util.Map;

/**
 * A business value object that contains the access data of an identity:
 * username, context, external identifier, referring URL and IP address range.
 *
 */
public class ACSLoginValue extends ACSEntityValue implements ACSLogin {

    private String ctx = null;
    private String extId = null;
    private String name = null;
    /**
     * Index 0 to 3 holds parts 1 to 4 of the address range. A null entry means that part is unset.
     */
    private Integer[] ipLo = new Integer[4];
    private Integer[] ipHi = new Integer[4];
    private String referer = null;
    private String identity = null;

    /**
     * construct a login value
     */

    public ACSLoginValue() {

    }

    /**
     * construct a login value that is identical to another
     */

    public ACSLoginValue(ACSLogin copyFrom, boolean includeIdentity) {
        // The identity stays null unless includeIdentity is set and the source login has one.
        super(copyFrom);
        setUsername(copyFrom.getUsername());
        setContext(copyFrom.getContext());
        setExternalId(copyFrom.getExternalId());
        setReferringURL(copyFrom.getReferringURL());
        setIPPart1Lo(copyFrom.getIPPart1Lo());
        setIPPart1Hi(copyFrom.getIPPart1Hi());
        setIPPart2Lo(copyFrom.getIPPart2Lo());
        setIPPart2Hi(copyFrom.getIPPart2Hi());
        setIPPart3Lo(copyFrom.getIPPart3Lo());
        setIPPart3Hi(copyFrom.getIPPart3Hi());
        setIPPart4Lo(copyFrom.getIPPart4Lo());
        setIPPart4Hi(copyFrom.getIPPart4Hi());
        // the identity is only copied when requested and the source login
        // has one attached
        if (includeIdentity) {
            if (copyFrom.hasACSIdentity()) {
                setACSIdentity(copyFrom.getACSIdentity());
            }
        }
    }

    /** Gets the access context name this object resides in */
    public String getContext() {
        return ctx;
    }

    /** Gets the external id */
    public String getExternalId() {
        return extId;
    }

    /**
     * Gets the IP-address part 1, to be used for constraint checking on
     * IP-address
     */
    public Integer getIPPart1Hi() {
        return ipHi[0];
    }

    public Integer getIPPart1Lo() {
        return ipLo[0];
    }

    public Integer getIPPart2Hi() {
        return ipHi[1];
    }

    public Integer getIPPart2Lo() {
        return ipLo[1];
    }

    public Integer getIPPart3Hi() {
        return ipHi[2];
    }

    public Integer getIPPart3Lo() {
        return ipLo[2];
    }

    public Integer getIPPart4Hi() {
        return ipHi[3];
    }

    public Integer getIPPart4Lo() {
        return ipLo[3];
    }

    /**
     * Flag indicating whether this login has an identity attached
     */
    public boolean hasACSIdentity() {
        return (identity != null);
    }

    /** Fetches the identity this login is bound to */
    public String getACSIdentity() {
        return identity;
    }

    /** Not supported; this implementation has no password */
    public boolean verifyPassword(String password) {
        // Always throws. hasPassword returns false here, so callers can test that first.
        throw new ACSLightweightException(
                "this implementation is ignorant of the password");
    }

    /** Fetches the referring string, eg HTTP referring URL */
    public String getReferringURL() {
        return referer;
    }

    /** Fetches the username credential field */
    public String getUsername() {
        return name;
    }

    /** Set the access context. */
    public void setContext(String context) {
        this.ctx = context;
    }

    /** Set the user's access external id */
    public void setExternalId(String id) {
        this.extId = id;
    }

    /** Set the end of the first element range of an IP address */
    public void setIPPart1Hi(Integer ip) {
        this.ipHi[0] = ip;
    }

    /** Set the start of the first element range of an IP address */
    public void setIPPart1Lo(Integer ip) {
        this.ipLo[0] = ip;
    }

    /** Set the end of the second element range of an IP address */
    public void setIPPart2Hi(Integer ip) {
        this.ipHi[1] = ip;
    }

    /** Set the start of the second element range of an IP address */
    public void setIPPart2Lo(Integer ip) {
        this.ipLo[1] = ip;
    }

    /** Set the end of the third element range of an IP address */
    public void setIPPart3Hi(Integer ip) {
        this.ipHi[2] = ip;
    }

    /** Set the start of the third element range of an IP address */
    public void setIPPart3Lo(Integer ip) {
        this.ipLo[2] = ip;
    }

    /** Set the end of the fourth element range of an IP address */
    public void setIPPart4Hi(Integer ip) {
        this.ipHi[3] = ip;
    }

    /** Set the start of the fourth element range of an IP address */
    public void setIPPart4Lo(Integer ip) {
        this.ipLo[3] = ip;
    }

    /** Obtains the IP address range */
    public String getIPAddressRange() {
        // Only part 1 lo is checked. Once it is set, all eight parts must be set, because each is
        // unboxed to int here and a null throws NullPointerException.
        if (getIPPart1Lo() == null) {
            return null;
        } else {
            return IPUtils.formatIPRange(new int[] { getIPPart1Lo(),
                    getIPPart2Lo(), getIPPart3Lo(), getIPPart4Lo() }, new int[] {
                    getIPPart1Hi(), getIPPart2Hi(), getIPPart3Hi(),
                    getIPPart4Hi() });
        }
    }

    /** Set the identity of this object */
    public void setACSIdentity(String value) {
        this.identity = value;
    }

    /** Set the HTTP referer field to use for constraint checking */
    public void setReferringURL(String referringURL) {
        this.referer = referringURL;
    }

    /** Set the user name */
    public void setUsername(String username) {
        this.name = username;
    }

    /**
     * Is this a complete login?
     *
     * @return boolean. Always false at the base level.
     */
    public boolean hasPassword() {
        return false;
    }

    public boolean isMarkedForDelete() {
        // "DEAD" is the state updateExternalId sets when an external id is removed.
        return "DEAD".equals(getState());
    }

    /**
     * See base class definition.
     */
    public Map<String, Object> getAsMap(boolean includeHierarchy) {
        // Optional fields are added only when non-null, but identityId is always put, even as
        // null. The address range is included whenever part 1 lo is set.
        Map<String, Object> returnMap = super.getAsMap();

        // replace id with loginId
        Object id = returnMap.remove("id");
        returnMap.put("loginId", id);

        if (this.getUsername() != null)
            returnMap.put("username", this.getUsername());
        if (this.getContext() != null)
            returnMap.put("context", this.getContext());
        if (this.getReferringURL() != null)
            returnMap.put("referringURL", this.getReferringURL());
        if (this.getIPPart1Lo() != null)
            returnMap.put("ipaddress", this.getIPAddressRange());
        if (this.getExternalId() != null)
            returnMap.put("externalId", this.getExternalId());
        returnMap.put("identityId", this.getACSIdentity());

        return returnMap;
    }

    /** Tidy representation of an access */
    public String toString() {
        StringBuilder sb = new StringBuilder("[ACSLoginValue: Id=").append(
                getId());
        sb.append(",Context=").append(getContext());
        if (hasACSIdentity()) {
            sb.append(",Identity=").append(getACSIdentity());
        }
        sb.append(",State=").append(getState());

        if (name != null)
            sb.append(",Username=").append(getUsername());
        if (extId != null)
            sb.append(",External Id=").append(getExternalId());
        if (referer != null)
            sb.append(",Referring URL=").append(getReferringURL());
        // Appended only when all eight parts are set.
        if (getJointIPAddressRange() != null)
            sb.append(",IP Address Range =").append((getJointIPAddressRange()));

        sb.append(",Properties=").append(getPropertiesAsString());
        return sb.append(']').toString();
    }

    /** Returns a joint IP address range */
    public String getJointIPAddressRange() {
        // Returns null unless all eight parts are set. Each part prints as one number when lo
        // equals hi, otherwise as "lo-hi". Example: lo {10,0,0,1} and hi {10,0,255,1} give
        // "10.0.0-255.1". Parts are compared with intValue() because == on Integer objects
        // compares references.
        StringBuilder ipsb = new StringBuilder();
        if ((ipLo[0] != null) && (ipLo[1] != null) && (ipLo[2] != null)
                && (ipLo[3] != null) &&
                // check for hi's
                (ipHi[0] != null) && (ipHi[1] != null) && (ipHi[2] != null)
                && (ipHi[3] != null)) {
            // part 1
            if (ipLo[0].intValue() == ipHi[0].intValue()) {
                ipsb.append(ipLo[0].intValue());
            } else {
                ipsb.append(ipLo[0].intValue()).append("-").append(
                        ipHi[0].intValue());
            }
            // part 2
            ipsb.append(".");
            if (ipLo[1].intValue() == ipHi[1].intValue()) {
                ipsb.append(ipLo[1].intValue());
            } else {
                ipsb.append(ipLo[1].intValue()).append("-").append(
                        ipHi[1].intValue());
            }
            // part 3
            ipsb.append(".");
            if (ipLo[2].intValue() == ipHi[2].intValue()) {
                ipsb.append(ipLo[2].intValue());
            } else {
                ipsb.append(ipLo[2].intValue()).append("-").append(
                        ipHi[2].intValue());
            }
            // part 4
            ipsb.append(".");
            if (ipLo[3].intValue() == ipHi[3].intValue()) {
                ipsb.append(ipLo[3].intValue());
            } else {
                ipsb.append(ipLo[3].intValue()).append("-").append(
                        ipHi[3].intValue());
            }
            // and return it
            return ipsb.toString();
        } else {
            // incomplete so return null
            return null;
        }
    }

}
