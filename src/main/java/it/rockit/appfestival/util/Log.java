package it.rockit.appfestival.util;

/**
 * The app's log, on android.util.Log under one tag.
 */
public class Log {
    public static final String TAG = "appfestival";

    public static void info(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void error(Exception e) {
        android.util.Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
