/*
 * Contract for objects that carry named string properties. They can be read as a Set, as a map
 * from name to value, or flattened into one string, and they can be added either as a name and
 * value pair or as an ACSProperty.
 */
package com.lanbevio.acs.util.interfaces;

import com.lanbevio.acs.core.values.ACSProperty;

import java.util.Map;
import java.util.Set;

public interface PropertyEnabled {
    
                      /** @return the Properties */
                      public Set	    getProperties();
                      public void	    setProperties(Set value);
                          
                      public boolean	    hasProperty(final String propertyName );
                      
                      /* these methods define how properties are referenced and managed. */

                      public void	    addProperty(final String propertyName,
                                                final String propertyValue);
                      
                      public void	    addProperty(final ACSProperty property);
                      
                      public Map	    getPropertyMap();
                      
                      /**
                       * setPropertyMap takes a typed Map of String to String, but getPropertyMap
                       * returns a raw Map.
                       */
                      public void	    setPropertyMap(final Map<String, String> propertyMap);
                      
                      public String  getPropertiesAsString();
                      
                      /**
                       * hasProperty asks about one name, while this asks whether there are any
                       * properties at all.
                       */
                      public boolean hasProperties();
}
