package com.lanbevio.acs.core.values;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Abstract base class for entity matchers. Returns true if the value-object
 * supplied matches the template.
 */
abstract class DefaultACSEntityMatcher {
    /**
     * Checks the id, state, type, validity-dates and properties of the
     * template Entity against the <code>value</code>.
     * 
     * @param value the Entity to match.
     * @param template the Entity to match against.
     * @return true if the supplied value matches the template.
     */
    protected final boolean matchesEntity(ACSEntity value, ACSEntity template) {
        // Each check treats a null template field as a wildcard. The && chain stops at the first
        // mismatch, so the property walk runs only after the id, state, type and date checks pass.
        return matchesId(value, template)
            && matchesState(value, template)
            && matchesType(value, template)
            && matchesValidDates(value, template)
            && matchesProperties(value, template);
    }
    
    /**
     * Checks the id of the template Entity against the <code>value</code>.
     * 
     * @param value the Entity to match.
     * @param template the Entity to match against.
     * @return true if the supplied value matches the id of the template.
     */
    protected final boolean matchesId(ACSEntity value, ACSEntity template) {
        // A null template id matches any value id, including a null one. A non-null id needs
        // exact, case-sensitive equality.
        String s = template.getId();
        return s == null || s.equals(value.getId());
    }

    /**
     * Checks the state of the template Entity against the <code>value</code>.
     * 
     * @param value the Entity to match.
     * @param template the Entity to match against.
     * @return true if the supplied value matches the state of the template.
     */
    protected final boolean matchesState(ACSEntity value, ACSEntity template) {
        String s = template.getState();
        return s == null || s.equals(value.getState());
    }

    /**
     * Checks the type of the template Entity against the <code>value</code>.
     * 
     * @param value the Entity to match.
     * @param template the Entity to match against.
     * @return true if the supplied value matches the type of the template.
     */
    protected final boolean matchesType(ACSEntity value, ACSEntity template) {
        String s = template.getType();
        return s == null || s.equals(value.getType());
    }

    /**
     * Checks the validity-dates of the template Entity against the 
     * <code>value</code>.
     * 
     * @param value the Entity to match.
     * @param template the Entity to match against.
     * @return true if the supplied value matches the validity-dates of the template.
     */
    protected final boolean matchesValidDates(ACSEntity value, ACSEntity template) {
        // Each bound is tested only when the template sets it, and by equality rather than as a
        // range. A template validFrom matches only a value with that same instant.
        Date from = template.getValidFrom();
        Date to = template.getValidTo();
        return (from == null || from.equals(value.getValidFrom()))
            && (to == null || to.equals(value.getValidTo()));
    }
    
    /**
     * Checks the properties of the template Entity against the 
     * <code>value</code>.
     * 
     * @param value the Entity to match.
     * @param template the Entity to match against.
     * @return true if the supplied value matches the properties of the template.
     */
    protected final boolean matchesProperties(ACSEntity value, ACSEntity template) {
        // An absent or empty property collection in the template matches every value.
        if (template.getProperties() == null || template.getProperties().size() == 0) {
            return true;
        }
        Map<String,String> otherProperties = value.getPropertyMap();
        Map<String,String> templateProperties = template.getPropertyMap();
        for (Iterator<String> iterator = templateProperties.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            // Every template key must be present in the value with an equal value, and extra keys
            // in the value are ignored. Template {a=1} matches {a=1, b=2} but not {a=2} or {b=2}.
            if (!otherProperties.containsKey(key) || !otherProperties.get(key).equals(templateProperties.get(key))) {
                return false;
            }
        }
        return true;        
    }
}
