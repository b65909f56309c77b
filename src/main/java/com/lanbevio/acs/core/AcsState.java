/*
 * String constants naming entity states; the command classes pass STATE_ENABLED to their finders
 * and state checks.
 */
package com.lanbevio.acs.core;

public class AcsState
{
  public static final String STATE_ENABLED = "ENABLED";
  public static final String STATE_DISABLED = "DISABLED";
  public static final String STATE_DEAD = "DEAD";
  public static final String STATE_REJECTED = "REJECTED";
  
  // Private Constructor
    
  private AcsState(){ }
}
