package com.lanbevio.acs.core.values;

import java.text.MessageFormat;

/**
 * Generic default implementation to match ACSLogin Value Objects.
 */
public class DefaultACSLoginMatcher extends DefaultACSEntityMatcher implements ACSLoginMatcher {
    private ACSLogin template = null;
    private String pwd = null;
    /**
     * pwdSpecified separates "no password given" from "password given as null". Only this flag
     * decides whether the password is checked.
     */
    private boolean pwdSpecified = false;

    /**
     * Creates a new matching object to use as a pattern for future calls to
     * the {@link #matches(com.lanbevio.acs.core.values.ACSLogin)} method.
     * All non-null properties of this object are matched.
     */
    public DefaultACSLoginMatcher() {
        this(null);
    }

    /**
     * Creates a new matching object to use as a pattern for future calls to
     * the {@link #matches(com.lanbevio.acs.core.values.ACSLogin)} method.
     * All non-null properties of the template argument are matched.
     *
     * @param t a template value object to match
     */
    public DefaultACSLoginMatcher(ACSLogin t) {
        if (t == null) {
            template = new ACSLoginValue();
        } else {
            template = new ACSLoginValue(t, true);
        }
    }

    /**
     * Creates a new matching object to use as a pattern for future calls to
     * the {@link #matches(com.lanbevio.acs.core.values.ACSLogin)} method.
     * All non-null properties of the template argument are matched. This also
     * specifies a password value, even if it is null, to match against the
     * password of the value-object being matched.
     *
     * @param t a template value object to match
     * @param password a String to compare to the password of the value-object
     *      being matched.
     */
    public DefaultACSLoginMatcher(ACSLogin t, String password) {
        // The flag is set even when password is null, so this constructor always turns on password
        // checking.
        this(t);
        pwd = password;
        pwdSpecified = true;
    }

    /**
     * @inheritDoc
     */
    public String toString() {
        return MessageFormat.format("[DefaultACSLoginMatcher: template={0}, isPasswordMatcher={1}]", template, isPasswordMatcher());
    }

    /**
     * @inheritDoc
     */
    public ACSLogin getTemplate() {
        return template;
    }

    /**
     * @inheritDoc
     */
    public boolean isPasswordMatcher() {
        return pwdSpecified;
    }

    /**
     * @inheritDoc
     */
    public boolean matches(ACSLogin other) {
        // Because && short-circuits, the password is verified only after entity, context, external
        // id and IP range have all matched.
        return matchesEntity(other, template) &&
               matchesContext(other) &&
               matchesExternalId(other) &&
               matchesIPRange(other) &&
               matchesPassword(other) &&
               matchesReferringURL(other) &&
               matchesUsername(other) &&
               matchesIdentity(other);
    }

    /**
     * @inheritDoc
     */
    public void setPassword(String password) {
        pwd = password;
        pwdSpecified = true;
    }

    /**
     * @inheritDoc
     */
    public void clearPassword() {
        // Both fields are reset together, so matching stops checking the password rather than
        // checking it against null.
        pwd = null;
        pwdSpecified = false;
    }

    /**
     * @param other the ACSLogin to match.
     * @return true if the supplied value matches the Context of the template.
     */
    protected boolean matchesContext(ACSLogin other) {
        String s = template.getContext();
        return s == null || s.equals(other.getContext());
    }

    /**
     * @param other the ACSLogin to match.
     * @return true if the supplied value matches the ExternalId of the template.
     */
    protected boolean matchesExternalId(ACSLogin other) {
        String s = template.getExternalId();
        return s == null || s.equals(other.getExternalId());
    }

    /**
     * @param other the ACSLogin to match.
     * @return true if the supplied value matches the IP-range of the template.
     */
    protected boolean matchesIPRange(ACSLogin other) {
        // Only the template's first low octet decides whether an IP range is set. If it is null,
        // any login passes.
        Integer[] thisLo = {template.getIPPart1Lo(), template.getIPPart2Lo(), template.getIPPart3Lo(), template.getIPPart4Lo()};
        if (thisLo[0] == null) {
            return true;
        }
        Integer[] thisHi = {template.getIPPart1Hi(), template.getIPPart2Hi(), template.getIPPart3Hi(), template.getIPPart4Hi()};
        Integer[] otherLo = {other.getIPPart1Lo(), other.getIPPart2Lo(), other.getIPPart3Lo(), other.getIPPart4Lo()};
        Integer[] otherHi = {other.getIPPart1Hi(), other.getIPPart2Hi(), other.getIPPart3Hi(), other.getIPPart4Hi()};

        // A login without a range does not match a template with one.
        if (otherLo[0] == null) {
            return false;
        }

        boolean match = true;

        // The template range must lie inside the other range in each of the four octets: template
        // lo >= other lo and template hi <= other hi. A template octet of 10..20 fits inside
        // 0..255, but fails against 15..255 because 10 < 15.
        for (int i = 0; i < 4 && match; i++) {
            match &= thisLo[i].intValue() >= otherLo[i].intValue()
                    && thisHi[i].intValue() <= otherHi[i].intValue();
        }
        return match;
    }
    
    /**
     * @param other the ACSLogin to match.
     * @return true if the supplied value matches the password of the template.
     */
    protected boolean matchesPassword(ACSLogin other) {
        boolean match = false;
        if (isPasswordMatcher()) {
            // When a password is required, a login without one fails and verifyPassword is not
            // called.
            if (other.hasPassword()) {
                match = other.verifyPassword(pwd);
            } else {
                match = false;
            }
        } else {
            // No need to verify password.
            match = true;
        }
        return match;
    }

    /**
     * @param other the ACSLogin to match.
     * @return true if the supplied value matches the ReferringURL of the template.
     */
    protected boolean matchesReferringURL(ACSLogin other) {
        String s = template.getReferringURL();
        return s == null || s.equals(other.getReferringURL());
    }

    /**
     * @param other the ACSLogin to match.
     * @return true if the supplied value matches the Username of the template.
     */
    protected boolean matchesUsername(ACSLogin other) {
        String s = template.getUsername();
        return s == null || s.equals(other.getUsername());
    }
    
    /**
     * @param other the ACSLogin to match.
     * @return true if the supplied value matches the Identity of the template,
     *      or if either has no Identity.
     */
    protected boolean matchesIdentity(ACSLogin other) {
        // Identities are compared only when both sides carry one. A missing identity on either
        // side counts as a match.
        if (template.hasACSIdentity() && other.hasACSIdentity()) {
            return template.getACSIdentity().equals(other.getACSIdentity());
        }
        return true;
    }
}
