/*
 * Turns an AcsQuery into two parts: an id-selecting SQL string with its bind values, and an
 * in-memory filter. The constructor walks the query's parameters once, in order. Each known field
 * becomes a SQL condition plus one bind value, and a field on a related entity becomes an IN
 * subquery chosen from RELATIONS. Property names and parent/child ids become Check objects
 * instead. The static TABLES, FIELDS and RELATIONS maps drive the translation. A caller binds
 * getParameters to the placeholders of getQuery, then runs getFilter on each entity's getAsMap.
 */
package com.lanbevio.acs.util.jbossql;

import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.core.qry.AcsQueryParameter;
import com.lanbevio.acs.exception.InvalidQueryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Translates an AcsQuery into an SQL query returning the ids of the matching entities
 * (<code>SELECT e.ID FROM &lt;table&gt; e WHERE ...</code> with '?' placeholders) plus a filter
 * for what the SQL cannot check (properties, parent./child. ids), applied to the entity's getAsMap.
 */
public class JBossQLGenerator {

    /**
     * Checks an entity map (getAsMap) against the parts of the query the SQL cannot express.
     */
    public interface Filter {
        /**
         * Returns true when the entity map passes every check.
         */
        boolean accept(Map entityMap);
    }

    /**
     * Fields every entity has; fields() merges each entity's own names after these.
     */
    private static final String[] COMMON_FIELDS = {"id", "type", "state", "comments", "validFrom", "validTo",
            "createdBy", "createdOn", "updatedBy", "updatedOn"};
    /**
     * Fields compared as timestamps by exact equality, where wildcards are rejected.
     */
    private static final Set DATE_FIELDS = new HashSet(Arrays.asList(
            new String[] {"validFrom", "validTo", "createdOn", "updatedOn"}));

    private static final Map TABLES = new HashMap();
    /**
     * Entity to a map of field name to column name, built by fields().
     */
    private static final Map FIELDS = new HashMap();
    /** own entity + "/" + foreign entity -> {own column, foreign table, foreign column} */
    private static final Map RELATIONS = new HashMap();

    static {
        TABLES.put(AcsQuery.IDENTITY, "ACS_IDENTITY");
        TABLES.put(AcsQuery.LOGIN, "ACS_LOGIN");
        TABLES.put(AcsQuery.LICENCE, "ACS_LICENCE");
        TABLES.put(AcsQuery.RESOURCE, "ACS_RESOURCE");

        FIELDS.put(AcsQuery.IDENTITY, fields(new String[] {"name"}));
        FIELDS.put(AcsQuery.LOGIN, fields(new String[] {"username", "password", "context", "externalId", "referringURL", "identityId"}));
        FIELDS.put(AcsQuery.RESOURCE, fields(new String[] {"externalId", "description"}));
        FIELDS.put(AcsQuery.LICENCE, fields(new String[] {"identityId", "resourceId", "parentLicenceId"}));

        // Licence by identity, for example, gives e.IDENTITY_ID IN (SELECT ID FROM ACS_IDENTITY
        // WHERE ...).
        RELATIONS.put(AcsQuery.LICENCE + "/" + AcsQuery.IDENTITY, new String[] {"IDENTITY_ID", "ACS_IDENTITY", "ID"});
        RELATIONS.put(AcsQuery.LICENCE + "/" + AcsQuery.RESOURCE, new String[] {"RESOURCE_ID", "ACS_RESOURCE", "ID"});
        RELATIONS.put(AcsQuery.LOGIN + "/" + AcsQuery.IDENTITY, new String[] {"IDENTITY_ID", "ACS_IDENTITY", "ID"});
        // Reverse direction: identity by login gives e.ID IN (SELECT IDENTITY_ID FROM ACS_LOGIN
        // WHERE ...).
        RELATIONS.put(AcsQuery.IDENTITY + "/" + AcsQuery.LOGIN, new String[] {"ID", "ACS_LOGIN", "IDENTITY_ID"});
        RELATIONS.put(AcsQuery.IDENTITY + "/" + AcsQuery.LICENCE, new String[] {"ID", "ACS_LICENCE", "IDENTITY_ID"});
        RELATIONS.put(AcsQuery.RESOURCE + "/" + AcsQuery.LICENCE, new String[] {"ID", "ACS_LICENCE", "RESOURCE_ID"});
    }

    private final String query;
    /**
     * Gets one value per SQL condition, added in the same order, so the nth value binds the nth
     * '?'.
     */
    private final List parameters = new ArrayList();
    /**
     * Filled by the constructor and read later by the filter; checks add nothing to parameters.
     */
    private final List checks = new ArrayList();
    /**
     * Joins the checks with AND and stops at the first failure; with no checks it accepts every
     * map.
     */
    private final Filter filter = new Filter() {
        public boolean accept(Map entityMap) {
            Iterator iter = checks.iterator();
            while (iter.hasNext()) {
                Check check = (Check) iter.next();
                if (!check.accept(entityMap)) return false;
            }
            return true;
        }
    };

    /**
     * @param qry query to translate
     * @throws InvalidQueryException if a parameter cannot be mapped
     */
    public JBossQLGenerator(AcsQuery qry) throws InvalidQueryException {
        String entity = qry.getEntity();
        StringBuffer sql = new StringBuffer("SELECT e.ID FROM ").append(TABLES.get(entity)).append(" e");
        List conditions = new ArrayList();

        Iterator iter = qry.getParameters().iterator();
        while (iter.hasNext()) {
            AcsQueryParameter param = (AcsQueryParameter) iter.next();
            String name = param.getName();
            String condition;

            // Parent and child ids cannot be matched in SQL. They become checks on the "parents"
            // or "children" collection, with the value lowercased first.
            if (param.isParent() || param.isChild()) {
                checks.add(new Check(param.isParent() ? "parents" : "children", null, param.getValue().toLowerCase()));
                continue;
            }
            // A foreign-style parameter whose prefix names the queried entity itself falls through
            // to the own-field branch.
            if (param.isForeign() && !isOwnPrefix(qry, param)) {
                String foreign = foreignEntity(param);
                String[] rel = (String[]) RELATIONS.get(entity + "/" + foreign);
                if (rel == null) {
                    throw new InvalidQueryException("Cannot query " + entity + " by " + foreign
                            + " (parameter " + param + ")");
                }
                // The field name is looked up among the related entity's fields, not the queried
                // one's.
                String column = (String) ((Map) FIELDS.get(foreign)).get(name);
                if (column == null) {
                    throw new InvalidQueryException("Unknown field '" + name + "' of " + foreign
                            + " (parameter " + param + ")");
                }
                // Querying licences by identity name gives e.IDENTITY_ID IN (SELECT ID FROM
                // ACS_IDENTITY WHERE NAME <op> ?), where the inner column has no alias.
                condition = "e." + rel[0] + " IN (SELECT " + rel[2] + " FROM " + rel[1] + " WHERE "
                        + comparison(column, name, param) + ")";
            } else {
                // An unknown own field does not throw. It is taken as a property name and checked
                // in memory against the "properties" map.
                String column = (String) ((Map) FIELDS.get(entity)).get(name);
                if (column == null) {
                    checks.add(new Check("properties", name, param.getValue()));
                    continue;
                }
                condition = comparison("e." + column, name, param);
            }
            // The condition and its value are added together to keep placeholders and bind values
            // aligned.
            conditions.add(condition);
            parameters.add(param.getValue());
        }

        // Conditions are joined with AND. With none, no WHERE is written and every id in the table
        // is selected.
        for (int i = 0; i < conditions.size(); i++) {
            sql.append(i == 0 ? " WHERE " : " AND ").append(conditions.get(i));
        }
        query = sql.toString();
    }

    /**
     * @return SQL selecting the ids of the matching entities, with '?' placeholders
     */
    public String getQuery() {
        return query;
    }

    /**
     * @return the String values for the placeholders of getQuery(), in order
     */
    public List getParameters() {
        return parameters;
    }

    /**
     * @return filter for the checks the SQL cannot do; it accepts when all of them pass
     */
    public Filter getFilter() {
        return filter;
    }

    /**
     * Maps camelCase field names to upper snake columns: validFrom gives VALID_FROM, and
     * referringURL gives REFERRING_URL, because only a lowercase-to-uppercase step gets an
     * underscore.
     */
    private static Map fields(String[] own) {
        Map map = new HashMap();
        List all = new ArrayList(Arrays.asList(COMMON_FIELDS));
        all.addAll(Arrays.asList(own));
        Iterator iter = all.iterator();
        while (iter.hasNext()) {
            String field = (String) iter.next();
            map.put(field, field.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase());
        }
        return map;
    }

    private static boolean isOwnPrefix(AcsQuery qry, AcsQueryParameter param) throws InvalidQueryException {
        // Drops the first five characters (the length of "name:") and keeps the text up to the
        // first dot as the prefix.
        String prefix = param.toString().substring("name:".length());
        prefix = prefix.substring(0, prefix.indexOf('.'));
        return prefix.equals(qry.getEntityIdentifier()) || foreignEntity(param).equals(qry.getEntity());
    }

    /**
     * Rethrows with the parameter in the message, keeping the original as the cause.
     */
    private static String foreignEntity(AcsQueryParameter param) throws InvalidQueryException {
        try {
            return param.getForeignEntity();
        } catch (InvalidQueryException e) {
            throw new InvalidQueryException("Unrecognised entity in parameter " + param, e);
        }
    }

    private static String comparison(String column, String field, AcsQueryParameter param)
            throws InvalidQueryException {
        // Date fields ignore the parameter's operator and always compare for equality after
        // casting the bound string, for example e.VALID_FROM = CAST(? AS TIMESTAMP).
        if (DATE_FIELDS.contains(field)) {
            if (param.containsWildcards()) {
                throw new InvalidQueryException("Wildcards are not allowed on dates (parameter " + param + ")");
            }
            return column + " = CAST(? AS TIMESTAMP)";
        }
        // Other fields use the parameter's own operator against a single placeholder.
        return column + " " + param.getOp() + " ?";
    }

    /**
     * One filter check: a property value ("properties" + name) or an id in "parents"/"children".
     */
    private static class Check {
        /**
         * Key into the entity map: "properties", "parents" or "children".
         */
        private final String key;
        /**
         * Property name for property checks, and null for parent or child checks.
         */
        private final String name;
        private final Pattern pattern;
        private final String value;

        Check(String key, String name, String value) {
            this.key = key;
            this.name = name;
            this.value = value;
            // The value is turned into an anchored regex. Each piece is quoted literally and each
            // wildcard becomes .*, with DOTALL so it spans newlines. The split limit of -1 keeps
            // trailing empty pieces: "ab" followed by the wildcard gives pieces "ab" and "", so
            // the regex is quote("ab") then .*, which matches anything starting with ab.
            if (value.indexOf(AcsQueryParameter.WILDCARD) != -1) {
                StringBuffer regex = new StringBuffer();
                String[] pieces = value.split(String.valueOf(AcsQueryParameter.WILDCARD), -1);
                for (int i = 0; i < pieces.length; i++) {
                    if (i > 0) regex.append(".*");
                    if (pieces[i].length() > 0) regex.append(Pattern.quote(pieces[i]));
                }
                pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
            } else {
                pattern = null;
            }
        }

        boolean accept(Map entityMap) {
            Object found = entityMap.get(key);
            // An entity map without the key is rejected.
            if (found == null) return false;
            if (name != null) {
                // A property check fails when the property is absent or null; otherwise its string
                // form must match.
                Object property = ((Map) found).get(name);
                return property != null && matches(String.valueOf(property));
            }
            // For parents or children, any one non-null id that matches accepts; an empty
            // collection rejects.
            Iterator iter = ((Collection) found).iterator();
            while (iter.hasNext()) {
                Object id = iter.next();
                if (id != null && matches(String.valueOf(id))) return true;
            }
            return false;
        }

        private boolean matches(String candidate) {
            // With no wildcard the comparison is exact string equality; with one, the whole
            // candidate must match the pattern.
            return pattern == null ? value.equals(candidate) : pattern.matcher(candidate).matches();
        }
    }
}
