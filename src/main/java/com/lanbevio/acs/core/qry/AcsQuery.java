package com.lanbevio.acs.core.qry;

import com.lanbevio.acs.exception.InvalidQueryException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A value object representing an ACS query
 *
 * 
 */
public class AcsQuery implements Serializable  {

	private static final long serialVersionUID = 1L;

	/** Constant value for querying Logins */
	public static final String LOGIN = "Login";
	/** Constant value for querying Identities */
	public static final String IDENTITY = "Identity";
	/** Constant value for querying Licences */
	public static final String LICENCE = "Licence";
	/** Constant value for querying Resources */
	public static final String RESOURCE = "Resource";
	// NOTE: If you add another constant then modify constructor below

    private String entity;
    private List parameters;
	private boolean includeHierarchy;

    /**
     * Creates a query on the specified entity.
     * 
     * @param entity one of the entitiy value constants.
     * @param includeHierarchy if true will include parents and children in query
     */
	public AcsQuery(String entity, boolean includeHierarchy) {
		// Only the exact constant spellings are accepted here, and null is rejected. Use
		// getEntity(String) first to map case-insensitive input such as "login" to a constant.
		if (entity == null || !(entity.equals(LOGIN) || entity.equals(IDENTITY) || entity.equals(LICENCE) || entity.equals(RESOURCE))) {
            throw new IllegalArgumentException("AcsQuery must be created with one of the entity constants. Supplied value: " + entity);
        }
     	this.entity = entity;
		this.includeHierarchy = includeHierarchy;
		parameters = new ArrayList();
	}
	
    /**
     * Creates a query on the specified entity.
     * 
     * @param entity one of the entitiy value constants.
     */
	public AcsQuery(String entity) {
        // The hierarchy flag defaults to false.
        this(entity, false);
	}

    /**
     * Add a query parameter to the query.
     *
     * @param param  New parameter.
     */
	public void addParameter(AcsQueryParameter param) {
		parameters.add(param);
	}

    /**
     * Get a list of all query parameters for the query.
     *
     * @return  All parameters.
     */
	public List getParameters() {
	    // This returns the live list, so changes made through it alter this query.
	    return parameters;
	}
	
    /**
     * Get the entity of the query.
     *
     * @return  Entity being queried.
     */
	public String getEntity() {
		return entity;
	}
	
	/**
	 * @return Returns the includeHierarchy flag.
	 */
    public boolean includeHierarchy() {
        return includeHierarchy;
    }
    
    /**
     * Given a string return the correct entity constant. 
     * 
     * @param value
     * @return Entity constant
     */
    public static String getEntity(String value) throws InvalidQueryException {
    	// The match ignores case and returns the canonical constant. A null value matches nothing
    	// and ends in InvalidQueryException.
    	if (LOGIN.equalsIgnoreCase(value)) return LOGIN;
    	if (IDENTITY.equalsIgnoreCase(value)) return IDENTITY;
    	if (LICENCE.equalsIgnoreCase(value)) return LICENCE;
		if (RESOURCE.equalsIgnoreCase(value)) return RESOURCE;
		throw new InvalidQueryException("Unrecognised entity:" + value);
    }

    /**
     * Get the identification (prefix) for the entity being queried.
     * 
     * @return Identifier prefix
     */
    public String getEntityIdentifier() {
        return getEntityIdentifier(entity);
    }
    
    /**
     * Given an entity name will return the correct identifier. This
     * just takes the first two letters and converts them to lower case.
     * 
     * @param entityName
     * @return Identifier for sequence
     */
    public static String getEntityIdentifier(String entityName) {
        // The identifier is the first two letters in lower case: "Login" gives "lo", "Identity"
        // "id", "Licence" "li" and "Resource" "re". A name shorter than two characters throws
        // StringIndexOutOfBoundsException.
        return entityName.substring(0, 2).toLowerCase();
    }
    
    /**
     * From all the specified parameters, returns those with which contain an identifier for the entity
     * (i.e. lg12).
     * 
     * @return List of Id parameters
     */
    public List getIdParameters() {
        // This builds a new list, keeping the order in which parameters were added.
        List results = new ArrayList();
        Iterator iter = parameters.iterator();
        while (iter.hasNext()) {
            AcsQueryParameter param = (AcsQueryParameter) iter.next();
            if (param.isId()) results.add(param);
        }
        return results;
    }
    
    /**
     * Get a set of all foreign entittes requested in the query. i.e. if the query
     * specifies lg.di = 'whatever' and lg.id = 12 then only one foreign entity will
     * be returned - Identity.
     * 
     * @return Set of foreign entity names
     */
    public Set getForeignEntities() throws InvalidQueryException {
        // Being a set, several parameters on the same foreign entity give one entry. Names
        // starting "parent." or "child." are never foreign. An unrecognised prefix throws
        // InvalidQueryException.
        Set results = new HashSet();
        Iterator iter = parameters.iterator();
        while (iter.hasNext()) {
            AcsQueryParameter param = (AcsQueryParameter) iter.next();
            if (param.isForeign()) results.add(param.getForeignEntity());
        }
        return results;
    }

    /**
     * Reports whether parent(s) of the entity are to be included in the
     * query.
     * 
     * @return boolean
     */
    public boolean includeParent() {
        // One "parent."-prefixed parameter is enough. This check does not look at the
        // includeHierarchy flag.
        Iterator iter = parameters.iterator();
        while (iter.hasNext()) {
            AcsQueryParameter param = (AcsQueryParameter) iter.next();
            if (param.isParent()) return true;
        }
        return false;
    }

	/**
	 * Reports whether child(ren) of the entity are to be included in the
	 * query.
	 * 
	 * @return boolean
	 */
	public boolean includeChild() {
        // One "child."-prefixed parameter is enough, regardless of includeHierarchy.
        Iterator iter = parameters.iterator();
        while (iter.hasNext()) {
            AcsQueryParameter param = (AcsQueryParameter) iter.next();
            if (param.isChild()) return true;
        }
        return false;
	}
    
    public String toString() {
        return "Entity: " + entity + ", Params:" + parameters;
    }
	
}
