package com.lanbevio.acs.core.data;

import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.util.IPUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Checks an entity's data map before insert or update. Made by ValidatorFactory.
 * <ul>
 * <li>Insert: the fields create needs are present and non-empty; a login also needs a way in
 * (a username with a password, an "ip" range or a "referringURL").</li>
 * <li>Insert and update: validFrom / validTo, when given, are dates as yyyy-MM-dd; a login's
 * "ip", when given, is an IP range that IPUtils parses, with octets 0..255.</li>
 * </ul>
 * Null or empty values count as not given.
 */
public class Validator
{
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    private final String entity;
    private final String[] required;

    Validator(String entity, String[] required)
    {
        this.entity = entity;
        this.required = required;
    }

    public void validateInsert(Map data) throws InvalidDataException
    {
        for (int i = 0; i < required.length; i++) {
            if (isEmpty(data.get(required[i])))
                throw new InvalidDataException(entity + " " + required[i] + " is required");
        }

        if ("Login".equals(entity)) {
            boolean hasUsername = !isEmpty(data.get("username"));

            if (hasUsername && isEmpty(data.get("password")))
                throw new InvalidDataException("Login password is required with a username");
            if (!hasUsername && isEmpty(data.get("ip")) && isEmpty(data.get("referringURL")))
                throw new InvalidDataException("Login needs a username, an ip range or a referringURL");
        }

        validateUpdate(data);
    }

    public void validateUpdate(Map data) throws InvalidDataException
    {
        checkDate(data, "validFrom");
        checkDate(data, "validTo");
        if ("Login".equals(entity)) checkIPRange(data, "ip");
    }

    private void checkDate(Map data, String key) throws InvalidDataException
    {
        Object value = data.get(key);

        if (isEmpty(value) || value instanceof Date) return;

        String text = value.toString();
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        ParsePosition pos = new ParsePosition(0);

        format.setLenient(false);
        if (format.parse(text, pos) == null || pos.getIndex() != text.length())
            throw new InvalidDataException(entity + " " + key + " is not a date as " + DATE_FORMAT + ": " + text);
    }

    private void checkIPRange(Map data, String key) throws InvalidDataException
    {
        Object value = data.get(key);

        if (isEmpty(value)) return;

        int[][] range;

        try {
            range = IPUtils.parseIPRange(value.toString());
        }

        catch (IllegalArgumentException e) { // includes NumberFormatException
            throw new InvalidDataException(entity + " " + key + " is not an IP range: " + value, e);
        }

        for (int i = 0; i < 4; i++) {
            if (range[0][i] < 0 || range[0][i] > 255 || range[1][i] < 0 || range[1][i] > 255)
                throw new InvalidDataException(entity + " " + key + " has an octet outside 0..255: " + value);
        }
    }

    private static boolean isEmpty(Object value)
    {
        return value == null || value.toString().trim().length() == 0;
    }
}
