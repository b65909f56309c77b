package com.bridatro.acs.api.value;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * Defines a property by its unique name.
 */
public class PropertyDefinition implements Serializable
{
    /**
     * The property's unique naming key.
     */
    private String name = null;

    /**
     * Constructs a new property definition.
     * 
     * @param name (not null) unique name for property
     */
    public PropertyDefinition(String name)
    {
        // Rejecting null here lets equals, hashCode and getName rely on a name always being
        // present, with no further checks.
        if (name == null)
            throw new NullPointerException("Null property definition name is not allowed");

        this.name = name;
    }

    /**
     * Returns a string representation of this property definition, including
     * its name.
     * 
     * @return string representation of this property definition
     */
    public String toString()
    {
        return MessageFormat.format("PropertyDefinition[name={0}]", name);
    }

    /**
     * Tests for equality with another property definition.
     * 
     * @param o the object to test
     * @return true if the argument is a property definition with the same name
     */
    public boolean equals(Object o)
    {
        // Uses getClass equality, so a subclass never equals a PropertyDefinition. Equality rests
        // on the name alone, which matches hashCode. For example, two definitions named "x" are
        // equal.
        if (o != null && o.getClass().equals(PropertyDefinition.class))
            return name.equals(((PropertyDefinition) o).name);
        else
            return false;
    }

    /**
     * Returns the hash code of the property name.
     * 
     * @return hash code of the name
     */
    public int hashCode()
    {
        return name.hashCode();
    }

    /**
     * Returns the unique property name.
     * 
     * @return (not null) unique name for property
     */
    public String getName()
    {
        return name;
    }
}
