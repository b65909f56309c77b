package com.bridatro.acs.api.value.query;

import java.util.regex.Pattern;

public class QueryValueHelper {

    public static boolean matchesTemplateValue(Object value, Object templateValue) {
        // A null template matches anything. A String value matches the template's string form
        // ignoring case, so "Active" matches "active".
        return (templateValue == null ||
                ((value instanceof String) && ((String) value).equalsIgnoreCase(String.valueOf(templateValue))) ||
                (templateValue.equals(value)));
    }

    public static boolean matchesTemplateRegex(String value, String templateValue) {
        // The template is a regex wrapped in .* on both sides, so "smi" matches "Smith". A null
        // value matches only a null template.
        return (templateValue == null || (value != null && Pattern.compile(".*" + templateValue + ".*", Pattern.CASE_INSENSITIVE).matcher(value).matches()));
    }

    private QueryValueHelper() {
    }
}
