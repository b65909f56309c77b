package com.lanbevio.acs.core.values;

import java.text.MessageFormat;

/**
 * Generic default implementation to match ACSResource Value Objects.
 */
public class DefaultACSResourceMatcher extends DefaultACSEntityMatcher implements ACSResourceMatcher {
    private ACSResource template = null;
    
    /**
     * Creates a new matching object to use as a pattern for future calls to
     * the {@link #matches(com.lanbevio.acs.core.values.ACSResource)} method.
     * All non-null properties of this object are matched.
     */
    public DefaultACSResourceMatcher() {
        this(null);
    }
    
    /**
     * Creates a new matching object to use as a pattern for future calls to
     * the {@link #matches(com.lanbevio.acs.core.values.ACSResource)} method.
     * All non-null properties of the template argument are matched.
     *
     * @param t a template value object to match
     */
    public DefaultACSResourceMatcher(ACSResource t) {
        // A null argument is replaced by a fresh ACSResourceValue, so template is never null after
        // construction.
        if (t == null) {
            template = new ACSResourceValue();
        } else {
            template = new ACSResourceValue(t);
        }
    }

    /**
     * @inheritDoc
     */
    public String toString() {
        return MessageFormat.format("[DefaultACSResourceMatcher: template={0}]", template);
    }

    /**
     * @inheritDoc
     */
    public ACSResource getTemplate() {
        return template;
    }
    
    /**
     * @inheritDoc
     */
    public boolean matches(ACSResource resource) {
        // A null resource never matches.
        if (resource == null || template == null) {
            return false;
        }
        
        // Entity fields come first, then description and external id. Each is a null-is-wildcard
        // equality test.
        return matchesEntity(resource, template) &&
               matchesDescription(resource) &&
               matchesExternalId(resource);
    }
    
    /**
     * @param resource the ACSResource to match
     * @return true if the supplied value matches the Description of the template
     */
    protected boolean matchesDescription(ACSResource resource) {
        // A null template description matches any description. Otherwise it needs exact equality,
        // not a substring.
        String s = template.getDescription();
        return s == null || s.equals(resource.getDescription());
    }
    
    /**
     * @param resource the ACSResource to match
     * @return true if the supplied value matches the ExternalId of the template
     */
    protected boolean matchesExternalId(ACSResource resource) {
        String s = template.getExternalId();
        return s == null || s.equals(resource.getExternalId());
    }
}
