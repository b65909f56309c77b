/*
 * Local EJB view of one property that is itself an ACSProperty; its value can be set but its name
 * cannot, and getValueObject yields a plain ACSProperty.
 */
package com.lanbevio.acs.util.interfaces;

import com.lanbevio.acs.core.values.ACSProperty;

import javax.ejb.EJBLocalObject;

public interface PropertyLocal extends
EJBLocalObject,
ACSProperty {    
    
    public String getName();
    public String getValue();
    public void   setValue(final String value); //property names can't be changed!
    
    public ACSProperty getValueObject();
    public void        setValueObject(ACSProperty value);
    
}
