package com.lanbevio.acs.core.values;

/**
 * Pattern-matcher for {@link ACSIdentity}, with capability in matching
 * name, logins, children, parents, etc, not simply equality
 */
public class DefaultACSIdentityMatcher extends DefaultACSEntityMatcher implements ACSIdentityMatcher {

    /**
     * Held by reference, so later changes to the passed identity change what is matched.
     */
    private ACSIdentity templateIdentity = null;

    public DefaultACSIdentityMatcher(ACSIdentity templateIdentity) {
        setTemplateIdentity(templateIdentity);
    }

    public ACSIdentity getTemplate() {
        return templateIdentity;
    }

    public void setTemplateIdentity(ACSIdentity templateIdentity) {
        this.templateIdentity = templateIdentity;
    }

    /**
     * Returns true if the entity fields and the name specified in the template
     * Identity match those of the supplied identity.
     *
     * @param identity Identity object to match with
     * @return true if matches, false otherwise
     */
    public boolean matches(ACSIdentity identity) {
        // A null identity never matches. A matcher built with a null template matches nothing.
        if (identity == null || templateIdentity == null) {
            return false;
        }
        return matchesEntity(identity, templateIdentity)
            && matchesName(identity)
            && matchesLogins(identity)
            && matchesChildren(identity)
            && matchesParents(identity);
    }
    
    /**
     * A null template name matches any name. Otherwise equality is exact and case-sensitive.
     */
    private boolean matchesName(ACSIdentity identity) {
        // no name in the template => name matching
        return (templateIdentity.getName() == null ) || templateIdentity.getName().equals(identity.getName());
    }
    
    private boolean matchesLogins(ACSIdentity identity) {
        return true;
    }

    private boolean matchesChildren(ACSIdentity identity) {
        return true;
    }

    private boolean matchesParents(ACSIdentity identity) {
        return true;
    }
}
