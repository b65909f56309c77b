package com.lanbevio.acs.util.jbossql;

import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.exception.InvalidQueryException;

/**
 * Builds the JBossQLGenerator for an AcsQuery.
 */
public class JBossQLGeneratorFactory {

    private JBossQLGeneratorFactory() {
    }

    /**
     * @param qry the query to translate
     * @return generator carrying the SQL, its parameters and the filter for the query
     * @throws InvalidQueryException if a parameter cannot be mapped
     */
    public static JBossQLGenerator getJBossQLGenerator(AcsQuery qry) throws InvalidQueryException {
        return new JBossQLGenerator(qry);
    }
}
