/*
 * Base for commands: it holds the AcsContext that subclasses take their local homes from, so
 * setContext must be called before any lookup. It also offers helpers that normalise strings, turn
 * input into a validation Map and create a package-named logger on first use.
 */
package com.lanbevio.acs.core;

import com.lanbevio.acs.util.AcsContext;

import java.util.Map;
import java.util.logging.Logger;

/**
* <p> Title: CommandImpl </p>
* <p> Description: Abstract implementation of Command providing
* method replacement for validation </p>
*/

public abstract class CommandImpl implements Command
{
    private AcsContext ctx;
    /**
     * Transient, so it is null after deserialisation and getLogger rebuilds it on first use.
     */
    private transient Logger logger;
    
    
    public void setContext(AcsContext ctx)
    {
        this.ctx = ctx;
    }
    
    public AcsContext getContext()
    {
        return ctx;
    }
    
    /**
     * Accepts only Map input; a subclass taking other data must override this to build a Map,
     * otherwise IllegalArgumentException is thrown.
     */
    protected Map getValidationMap(Object data)
    {
        if (data instanceof Map) return (Map)data;
        else throw new IllegalArgumentException("Input Object must be a map, or this " +
                                                "method should be overriden to create a Map");
    }
    
    protected String lowerCaseOrNull(String string)
    {
        return (string == null) ? null : string.toLowerCase();
    }

    protected String trimmedOrNull(String string)
    {
        return (string == null) ? null : string.trim();
    }

    protected Logger getLogger()
    {
        if (logger == null)
            logger = Logger.getLogger(getClass().getPackage().getName());
        
        return logger;
    }

    protected final String className()
    {
        return getClass().getName();
    }
}
