/*
 * Extends ACSLoginValue with a password stored exactly as given, without trimming or case change;
 * both constructors defer wholly to the superclass and leave the password null.
 */
package com.lanbevio.acs.core.values;

/**
 * Class represents a partially mutable ACSLogin object.
 *
 * 
 */
public class ACSExtendedLoginValue extends ACSLoginValue {
    
	private String password;
	
	public ACSExtendedLoginValue() {
		super();
	}
	
	public ACSExtendedLoginValue(ACSLogin copyFrom, boolean isIdentityRequired) {
	    super(copyFrom, isIdentityRequired);
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
}
