/*
 * Keeps a key and a value fixed at construction; escaping happens again on each getValue call and
 * is never stored.
 */
package it.rockit.appfestival.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One request field: getValue gives it URL-escaped, getValue_noescape as it was given.
 */
public class param {
    private final String key;
    private final String value;

    public param(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        // A null value comes back as null rather than being encoded.
        if (value == null) return null;
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.error(e);
            return value;
        }
    }

    public String getValue_noescape() {
        return value;
    }
}
