package com.lanbevio.acs.core.qry;

import com.lanbevio.acs.exception.InvalidQueryException;

import java.io.Serializable;

/**
 * A value object representing an ACS query parameter
 *
 * 
 */
public class AcsQueryParameter implements Serializable {

	private static final long serialVersionUID = 1L;

    /** The SQL wildcard character used for query parameters */
    public static final char WILDCARD = '%';
    
    private String name;
    private String value;

    /**
     * Creates a parameter with the specified name and value. If the name indicates that
     * the parameter is an identifier for the entity (i.e. id) then the value is converted
     * to lower case.
     *
     * @param name Name of parameter
     * @param value Value of parameter
     */
    public AcsQueryParameter(String name, String value) {
        // The full name, prefix included, is stored first, because isId() and getName() below read
        // it.
        this.name = name;
        // isId() matches only a bare "id", while getName() strips the prefix, so "lo.id" is
        // lower-cased too. The later checks compare the full name, so a prefixed context, password
        // or username keeps its value unchanged. A null value throws in every branch but the last.
        if (isId() || getName().equals("id")) {
            this.value = value.toLowerCase();
        } else if (name.equals("context")) {
            this.value = value.toLowerCase();
        } else if (name.equals("password")) {
            this.value = value.trim();
        } else if (name.equals("username")) {
            this.value = value.toLowerCase().trim();
        } else {
            this.value = value;
        }
    }

    /**
     * Get the name of the parameter, without any entity prefix.
     *
     * @return  Name of parameter.
     */
    public String getName() {
        // Only the first dot splits the name: "lo.username" gives "username" and "parent.a.b"
        // gives "a.b".
        return name.indexOf('.')!=-1?name.substring(name.indexOf('.')+1):name;
    }

    /**
     * Get the value of the parameter.
     *
     * @return  Value of parameter.
     */
    public String getValue() {
        return value;
    }
    
    public boolean containsWildcards() {
        // A '%' anywhere in the value makes getOp() return LIKE.
        return (value.indexOf(WILDCARD)!=-1);
    }

    /**
     * Return whether this parameter is used to retrieve an identifier
     * of the entity
     *
     * @return  true if the parameter is for an identifier.
     */
    public boolean isId() {
        return (name.equals("id"));
    }

    /**
     * Determine whether the parameter wants to retrieve on a related entity
     * i.e. lg.username = 'frodo'.
     * 
     * @return true if a reference to another entity
     */
    public boolean isForeign() {
        // Any dotted name counts as foreign except the "parent." and "child." prefixes.
        return (name.indexOf('.') != -1 && !isParent() && !isChild());
    }
    
    /**
     * Determine if a parameter is deemed as being part of a parents query
     * i.e. parent.isN0998 = true.
     * 
     * @return boolean
     */
    public boolean isParent() {
    	return (name.startsWith("parent."));
    }

	/**
	 * Determine if a parameter is deemed as being part of a child query
	 * i.e. child.agId = 45.
	 * 
	 * @return boolean
	 */
	public boolean isChild() {
		return (name.startsWith("child."));
	}
    
    /**
     * Assuming that the above method (isForeign()) has been evaluated, this
     * returns the name of entity being referenced. This must conform to 
     * one of the constants in the <code>AcsQuery</code> class.
     * 
     * @return name of entity
     */
    public String getForeignEntity() throws InvalidQueryException {
        // The text before the first dot is resolved ignoring case, so "identity.x" gives IDENTITY.
        // A non-foreign parameter gives null.
        return isForeign()?AcsQuery.getEntity(name.substring(0, name.indexOf('.'))):null;
    }
    
    /**
     * Returns the appropriate operation to use for the parameter which may be
     * either '=' or 'LIKE' depending on whether or not the parameter contains
     * wildcards.
     * 
     * @return operation
     */
    public String getOp() {
    	return containsWildcards()?"LIKE":"=";
    }
    
    public String toString() {
        return "name:" + name + ", value:" + value;
    }
    
}
