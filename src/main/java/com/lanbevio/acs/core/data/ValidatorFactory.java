package com.lanbevio.acs.core.data;

/**
 * Gives the Validator for an entity: "Identity", "Login", "Licence" or "Resource".
 * There is one rule set per entity; the type is accepted but does not change it.
 */
public class ValidatorFactory
{
    private static final ValidatorFactory INSTANCE = new ValidatorFactory();

    public static ValidatorFactory getInstance()
    {
        return INSTANCE;
    }

    public Validator createValidator(String entity)
    {
        return createValidator(entity, null);
    }

    public Validator createValidator(String entity, String type)
    {
        if ("Identity".equals(entity)) return new Validator(entity, new String[] { "name", "type" });
        if ("Login".equals(entity)) return new Validator(entity, new String[0]);
        if ("Licence".equals(entity)) return new Validator(entity, new String[] { "type" });
        if ("Resource".equals(entity)) return new Validator(entity, new String[] { "type" });

        throw new IllegalArgumentException("No validator for entity " + entity);
    }
}
