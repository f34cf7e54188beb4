package util;

import android.util.Log;

/**
 * The app's one error log. Failures are written to logcat and never rethrown, so a broken row or
 * task does not take the screen down with it.
 */
public class ErrorLogger {

    public static final String TAG = "appachi";

    public static void log(Throwable ex) {
        Log.e(TAG, String.valueOf(ex.getMessage()), ex);
    }

    public static void logException(Exception ex) {
        log(ex);
    }

    public static void logError(Error ex) {
        log(ex);
    }
}
