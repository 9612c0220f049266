/*
 * Static join and truncate helpers; join delegates to String.join, and truncate returns s itself
 * when it already fits.
 */
package com.evvitec.common.utils;

/**
 * String helpers used by the process runners and the property reader.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Joins the items' string forms with the separator; no items give "".
     */
    public static String join(Iterable<? extends CharSequence> items, String separator) {
        return String.join(separator, items);
    }

    /**
     * Returns at most the first maxWidth characters of s.
     */
    public static String truncate(String s, int maxWidth) {
        // A negative maxWidth always reaches substring and throws, and a null s throws at
        // length().
        return s.length() <= maxWidth ? s : s.substring(0, maxWidth);
    }
}
