/*
 * Converts between dotted IPv4 range strings and pairs of low and high octet arrays. formatIPRange
 * renders each octet pair through getRangeString and fills the shared pattern, while parseIPRange
 * splits a string with that same pattern and maps each field back through getLoHi. The two
 * round-trip: lo {10,0,0,5} with hi {10,0,255,5} gives "10.0.*.5", and parsing that gives back
 * both arrays.
 */
package com.lanbevio.acs.util;

import java.text.MessageFormat;
import java.text.ParseException;

/**
 * Formats and parses IP address ranges
 */
public class IPUtils {

    /**
     * Four dot-separated fields. Each holds a single value, a "lo-hi" span, or "*". A MessageFormat
     * is not safe for threads at once, so each use holds its lock.
     */
    public static final MessageFormat fmt = new MessageFormat("{0}.{1}.{2}.{3}");

    public static String formatIPRange(final int[] lo, final int[] hi) {
        // Each array must hold exactly four octets, one per field of the pattern.
        if ((lo == null) || (lo.length != 4)) {
            throw new IllegalArgumentException("Invalid IP Address");
        }
        if ((hi == null) || (hi.length != 4)) {
            throw new IllegalArgumentException("Invalid IP Address");
        }

        //construct a new {min-max} range
        Object[] objs = new Object[4];
        for (int i = 0; i < 4; i++) {
            objs[i] = getRangeString(lo[i], hi[i]);
        }
        synchronized (fmt) {
            return fmt.format(objs);
        }
    }

    public static int[][] parseIPRange(final String range) {
        // Row 0 collects the low octets and row 1 the high octets.
        int[][] result = new int[2][4];
        try {
            Object[] objs;
            synchronized (fmt) {
                objs = fmt.parse(range);
            }
            for (int i = 0; i < 4; i++) {
                int[] lohi = getLoHi((String) objs[i]);
                result[0][i] = lohi[0];
                result[1][i] = lohi[1];
            }
        } catch (ParseException parseE) {
            // Only a pattern mismatch is turned into this exception; a non-numeric field throws
            // NumberFormatException from getLoHi instead.
            throw new IllegalArgumentException("IP Address is not in a recognisable format");
        }
        return result;
    }

    public static String getRangeString(final int lo, final int hi) {
        // Equality is tested first, so 0 to 0 gives "0" rather than a span.
        if (lo == hi) {
            return String.valueOf(lo);
        }
        if ((lo == 0) && (hi == 255)) {
            return "*";
        }
        return lo + "-" + hi;
    }

    public static int[] getLoHi(final String rangePart) {
        int[] lohi = new int[2];
        // Any field ending in "*" stands for the full 0 to 255 span.
        if (rangePart.endsWith("*")) {
            lohi[0] = 0;
            lohi[1] = 255;
        } else if (rangePart.indexOf("-") != -1) {
            // Splits at the first hyphen, so "10-20" gives lo 10 and hi 20.
            lohi[0] = Integer.parseInt(rangePart.substring(0, rangePart.indexOf("-")));
            lohi[1] = Integer.parseInt(rangePart.substring(rangePart.indexOf("-") + 1, rangePart.length()));
        } else {
            lohi[0] = lohi[1] = Integer.parseInt(rangePart);
        }
        return lohi;
    }
}
