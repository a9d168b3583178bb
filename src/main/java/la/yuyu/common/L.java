/*
 * Forwards debug, info and error messages to android.util.Log under one shared tag, so all of them
 * can be filtered by that tag.
 */
package la.yuyu.common;

import android.util.Log;

/**
 * Logger with one fixed tag.
 */
public class L {
    private static final String TAG = "yuyu";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
