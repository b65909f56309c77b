package com.lanbevio.acs.core.values;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** 
 * <p>ACSIdentityMatcher using regex Patterns to match the name and the
 * property values of the identity.
 * 
 * <p>The name and property values of the template are regex for 
 * 'contains matching'. Eg, to find all names which contain &quot;abc&quot;,
 * use a template with the name &quot;abc&quot;.
 * 
 * <p>Id, state, type and validity-dates support 'exact matching'; fields that
 * are null in the template are skipped.
 */
public class RegexACSIdentityMatcher
    extends DefaultACSEntityMatcher
    implements ACSIdentityMatcher {
    
    private ACSIdentity template  = null;
    private Pattern namePattern = null;
    private Map <String, Pattern> propertyPatterns = new HashMap<String, Pattern>();

    public RegexACSIdentityMatcher(ACSIdentity t) {
        // The matcher works on the value object returned by getValueObject(true) rather than on t
        // itself. t must not be null.
        template = (ACSIdentity) t.getValueObject(true);
        String name = template.getName();
        if (name != null) {
            // Wrapping the name in .* makes matches() a contains test: "abc" becomes ".*abc.*" and
            // matches "xabcy". The name is used as a regex, so metacharacters keep their regex
            // meaning.
            namePattern = Pattern.compile(".*" + name + ".*");
            // the template keeps the value wrapped in '%' wildcards
            template.setName("%"+name+"%");
        }
        Map<String, String> properties = template.getPropertyMap();
        // With no properties, propertyPatterns stays empty and every value passes the property
        // check.
        if (properties == null || properties.isEmpty())
            return;
        for (Map.Entry<String, String> en : properties.entrySet()) {
            // The pattern is compiled from the raw value before the entry is rewritten with '%'.
            // Swapping these two lines would put '%' into the pattern.
            propertyPatterns.put(en.getKey(), Pattern.compile(".*" + en.getValue()+ ".*"));
            en.setValue("%"+en.getValue()+"%");
        }
        template.setPropertyMap(properties);
    }

    /**
     * @inheritDoc
     */
    public ACSIdentity getTemplate() {
        return template;
    }
    
    public boolean matches(ACSIdentity value) {
        // matchesEntity is not used here. The template's name and properties now hold '%'-wrapped
        // strings that its equality tests would reject.
        return  matchesId(value, template)
                && matchesState(value, template)
                && matchesType(value, template)
                && matchesValidDates(value, template)
                && matchesName(value.getName())
                && matchesProperties(value.getPropertyMap());
    }

    private boolean matchesName(String name) {
        return namePattern==null || (name != null && namePattern.matcher(name).matches());
    }

    /**
     * Only keys present in both the value and the patterns are tested. A template key that is
     * missing from the value does not cause a failure.
     */
    private boolean matchesProperties(Map<String, String> properties) {
        if (propertyPatterns.isEmpty() || properties == null)
            return true;
        for (Map.Entry<String, String> en : properties.entrySet()) {
            Pattern pt = propertyPatterns.get(en.getKey());
            if (pt!=null && !pt.matcher(en.getValue()).matches())
                return false;
        }
        return true;        
    }
}
