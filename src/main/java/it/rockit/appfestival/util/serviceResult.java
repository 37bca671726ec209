package it.rockit.appfestival.util;

/**
 * Callback of every service request: an exception, or the reply (usually a JSONObject).
 */
public interface serviceResult {
    void res(Exception e, Object data);
}
