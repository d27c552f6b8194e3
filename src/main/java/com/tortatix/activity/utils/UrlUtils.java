/*
 * Parses a URL query string into a name-to-value map, decoding names and values as UTF-8.
 */
package com.tortatix.activity.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public final class UrlUtils {
    private UrlUtils() {
    }

    /**
     * @return a=1&amp;b=x%20y as {a=1, b=x y}; a pair without = has the value ""
     */
    public static HashMap<String, String> parseQuery(String query) {
        HashMap<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first = splits, so "k=a=b" maps k to "a=b". A repeated name keeps its last
            // value, and the empty piece in "a=1&&b=2" is skipped.
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            // Both %20 and + decode to a space; a malformed % escape makes URLDecoder throw
            // IllegalArgumentException.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
