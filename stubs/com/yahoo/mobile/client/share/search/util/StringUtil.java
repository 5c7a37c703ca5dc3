// Stand-in for the Yahoo Search SDK (not served): text helpers.
package com.yahoo.mobile.client.share.search.util;

public final class StringUtil {
    private StringUtil() {
    }

    /** The text with its first letter in upper case. */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
