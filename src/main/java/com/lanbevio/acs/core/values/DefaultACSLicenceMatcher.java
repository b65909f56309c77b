package com.lanbevio.acs.core.values;

/**
 * Generic default implementation to match ACSLicence Value Objects.
 */
public class DefaultACSLicenceMatcher extends DefaultACSEntityMatcher implements ACSLicenceMatcher {
    private ACSLicence template = null;

    /**
     * Creates a new matching object to use as a pattern for future calls to
     * the {@link #matches(com.lanbevio.acs.core.values.ACSLicence)} method.
     * All non-null properties of this object are matched.
     */
    public DefaultACSLicenceMatcher() {
        this(null);
    }

    /**
     * Creates a new matching object to use as a pattern for future calls to
     * the {@link #matches(com.lanbevio.acs.core.values.ACSLicence)} method.
     * All non-null properties of the template argument are matched.
     *
     * @param t a template value object to match
     */
    public DefaultACSLicenceMatcher(ACSLicence t) {
        // A null argument is replaced by a fresh ACSLicenceValue, so template is never null after
        // construction.
        if (t == null) {
            template = new ACSLicenceValue();
        } else {
            template = new ACSLicenceValue(t);
        }
    }
    
    /**
     * @inheritDoc
     */
    public ACSLicence getTemplate() {
        return template;
    }
    
    /**
     * @inheritDoc
     */
    public boolean matches(ACSLicence licence) {
        // Every constructor sets template and there is no setter, so in practice only a null
        // licence fails here.
        if (licence == null || template == null) {
            return false;
        }
        // Entity fields come first, then the identity and resource ids. Each is a null-is-wildcard
        // equality test.
        return matchesEntity(licence, template) &&
               matchesIdentity(licence) &&
               matchesResource(licence);
    }
    
    /**
     * @param licence the Licence to match.
     * @return true if the supplied value matches the IdentityId of the template.
     */
    protected boolean matchesIdentity(ACSLicence licence) {
        String s = template.getIdentityId();
        return s == null || s.equals(licence.getIdentityId());
    }
    
    /**
     * @param licence the Licence to match.
     * @return true if the supplied value matches the ResourceId of the template.
     */
    protected boolean matchesResource(ACSLicence licence) {
        String s = template.getResourceId();
        return s == null || s.equals(licence.getResourceId());
    }
}
