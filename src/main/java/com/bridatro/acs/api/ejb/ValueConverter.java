package com.bridatro.acs.api.ejb;

import com.bridatro.acs.api.value.AuditInfo;
import com.bridatro.acs.api.value.Identity;
import com.bridatro.acs.api.value.IdentityState;
import com.bridatro.acs.api.value.Licence;
import com.bridatro.acs.api.value.LicenceState;
import com.bridatro.acs.api.value.Resource;
import com.bridatro.acs.api.value.ResourceState;
import com.bridatro.acs.api.value.Login;
import com.bridatro.acs.api.value.LoginState;
import com.lanbevio.acs.core.values.ACSIdentity;
import com.lanbevio.acs.core.values.ACSIdentityValue;
import com.lanbevio.acs.core.values.ACSLicence;
import com.lanbevio.acs.core.values.ACSLicenceValue;
import com.lanbevio.acs.core.values.ACSResource;
import com.lanbevio.acs.core.values.ACSResourceValue;
import com.lanbevio.acs.core.values.ACSLogin;
import com.lanbevio.acs.core.values.ACSLoginValue;
import com.lanbevio.acs.util.interfaces.Auditable;

import java.util.Map;

/**
 * Conversions between the public api.value types and the core values, shared by the API session
 * beans. States travel as the enum constant's name; a core state that the enum does not have
 * (PENDING, DEAD...) gives null, so writing the value back leaves the stored state as it is.
 */
final class ValueConverter {

    private ValueConverter() {
    }

    /*================ Audit and states ================*/

    /** The audit fields of a core value, or null when it has no creation time or creator. */
    static AuditInfo auditInfo(Auditable value) {
        if (value.getCreatedOn() == null || value.getCreatedBy() == null) return null;
        return new AuditInfo(value.getCreatedOn().getTime(), value.getCreatedBy(),
                (value.getUpdatedOn() == null) ? null : Long.valueOf(value.getUpdatedOn().getTime()), value.getUpdatedBy());
    }

    /** The constant of the enum named by the core state (any case), or null. */
    static <E extends Enum<E>> E state(Class<E> type, String coreState) {
        if (coreState == null) return null;
        for (E e : type.getEnumConstants()) {
            if (e.name().equalsIgnoreCase(coreState)) return e;
        }
        return null;
    }

    /** The core state of an api state, or null. */
    static String state(Enum<?> state) {
        return (state == null) ? null : state.name();
    }

    /*================ Identities ================*/

    static Identity toIdentity(ACSIdentity value) {
        if (value == null) return null;
        AuditInfo audit = auditInfo(value);
        Identity identity = (audit == null) ? new Identity(value.getId()) : new Identity(value.getId(), audit);
        identity.setType(value.getType());
        identity.setName(value.getName());
        identity.setState(state(IdentityState.class, value.getState()));
        identity.setProperties(properties(value.getPropertyMap()));
        return identity;
    }

    /** A core value with the identity's id, type, name, state and properties (no audit fields). */
    static ACSIdentityValue toACSIdentity(Identity identity) {
        ACSIdentityValue value = new ACSIdentityValue(identity.getId(), identity.getType(), identity.getName(), state(identity.getState()));
        value.setPropertyMap(identity.getProperties());
        return value;
    }

    /*================ Logins ================*/

    static Login toLogin(ACSLogin value) {
        if (value == null) return null;
        AuditInfo audit = auditInfo(value);
        Login login = (audit == null) ? new Login(value.getId()) : new Login(value.getId(), audit);
        login.setContext(value.getContext());
        login.setState(state(LoginState.class, value.getState()));
        login.setValidFrom(value.getValidFrom());
        login.setValidTo(value.getValidTo());
        login.setNotes(value.getComments());
        login.setUsername(value.getUsername());
        login.setReferer(value.getReferringURL());
        login.setExternalId(value.getExternalId());
        login.setProperties(properties(value.getPropertyMap()));
        Integer[][] range = ipRange(value);
        if (range != null) login.setIPv4Range(range);
        return login;
    }

    /**
     * A core value with the login's fields (notes are the comments) and the identity id given (no
     * audit fields).
     */
    static ACSLoginValue toACSLogin(Login login, String identityId) {
        ACSLoginValue value = new ACSLoginValue();
        value.setId(login.getId());
        value.setACSIdentity(identityId);
        value.setContext(login.getContext());
        value.setState(state(login.getState()));
        value.setValidFrom(login.getValidFrom());
        value.setValidTo(login.getValidTo());
        value.setComments(login.getNotes());
        value.setUsername(login.getUsername());
        value.setReferringURL(login.getReferer());
        value.setExternalId(login.getExternalId());
        value.setPropertyMap(login.getProperties());
        int[][] range = lowHigh(login.getIPv4Range());
        if (range != null) {
            value.setIPPart1Lo(range[0][0]);
            value.setIPPart1Hi(range[1][0]);
            value.setIPPart2Lo(range[0][1]);
            value.setIPPart2Hi(range[1][1]);
            value.setIPPart3Lo(range[0][2]);
            value.setIPPart3Hi(range[1][2]);
            value.setIPPart4Lo(range[0][3]);
            value.setIPPart4Hi(range[1][3]);
        }
        return value;
    }

    /**
     * The low and high ends of a Login's IPv4 rows, or null without rows. One row gives each octet
     * as both ends; with two rows the first is the low end and the second the high end. A missing
     * (null) octet spans 0 to 255: as a low end it is 0, as a high end 255.
     */
    static int[][] lowHigh(Integer[][] rows) {
        if (rows == null || rows.length == 0) return null;
        Integer[] lowRow = rows[0];
        Integer[] highRow = (rows.length > 1) ? rows[1] : rows[0];
        int[][] range = new int[2][4];
        for (int i = 0; i < 4; i++) {
            Integer low = (i < lowRow.length) ? lowRow[i] : null;
            Integer high = (i < highRow.length) ? highRow[i] : null;
            range[0][i] = (low == null) ? 0 : low.intValue();
            range[1][i] = (high == null) ? 255 : high.intValue();
        }
        return range;
    }

    /**
     * The Login rows of a core value's range, or null without one: one row when every octet is a
     * single value or the whole 0 to 255 (null), else a low and a high row.
     */
    static Integer[][] ipRange(ACSLogin value) {
        Integer[] low = { value.getIPPart1Lo(), value.getIPPart2Lo(), value.getIPPart3Lo(), value.getIPPart4Lo() };
        Integer[] high = { value.getIPPart1Hi(), value.getIPPart2Hi(), value.getIPPart3Hi(), value.getIPPart4Hi() };
        for (int i = 0; i < 4; i++) {
            if (low[i] == null || high[i] == null) return null;
        }
        Integer[] single = new Integer[4];
        for (int i = 0; i < 4; i++) {
            if (low[i].equals(high[i])) single[i] = low[i];
            else if (low[i].intValue() == 0 && high[i].intValue() == 255) single[i] = null;
            else return new Integer[][] { low, high };
        }
        return new Integer[][] { single };
    }

    /*================ Licences ================*/

    static Licence toLicence(ACSLicence value) {
        if (value == null) return null;
        AuditInfo audit = auditInfo(value);
        Licence licence = (audit == null) ? new Licence(value.getId()) : new Licence(value.getId(), audit);
        licence.setIdentityId(value.getIdentityId());
        licence.setResourceId(value.getResourceId());
        licence.setType(value.getType());
        licence.setState(state(LicenceState.class, value.getState()));
        licence.setValidFrom(value.getValidFrom());
        licence.setValidTo(value.getValidTo());
        licence.setNotes(value.getComments());
        licence.setProperties(properties(value.getPropertyMap()));
        return licence;
    }

    /** A core value with the licence's fields (notes are the comments; no audit fields). */
    static ACSLicenceValue toACSLicence(Licence licence) {
        ACSLicenceValue value = new ACSLicenceValue(licence.getId(), licence.getIdentityId(), licence.getResourceId(),
                licence.getType(), state(licence.getState()));
        value.setValidFrom(licence.getValidFrom());
        value.setValidTo(licence.getValidTo());
        value.setComments(licence.getNotes());
        value.setPropertyMap(licence.getProperties());
        return value;
    }

    /*================ Resources ================*/

    static Resource toResource(ACSResource value) {
        if (value == null) return null;
        AuditInfo audit = auditInfo(value);
        Resource resource = (audit == null) ? new Resource(value.getId()) : new Resource(value.getId(), audit);
        resource.setType(value.getType());
        resource.setExternalId(value.getExternalId());
        resource.setState(state(ResourceState.class, value.getState()));
        resource.setProperties(properties(value.getPropertyMap()));
        return resource;
    }

    /** A core value with the resource's id, type, external id, state and properties (no audit fields). */
    static ACSResourceValue toACSResource(Resource resource) {
        ACSResourceValue value = new ACSResourceValue(resource.getId(), resource.getType(), resource.getExternalId(),
                state(resource.getState()));
        value.setPropertyMap(resource.getProperties());
        return value;
    }

    private static Map<String, String> properties(Map map) {
        return (Map<String, String>) map;
    }
}
