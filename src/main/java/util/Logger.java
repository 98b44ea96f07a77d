/*
 * Writes messages to the Android error log, only while isShow is set.
 */
package util;

import android.util.Log;

public class Logger {
    private static boolean isShow = false;
    private static String TAG = "DEBUG";
    public static void i(String msg) {
        if (isShow)
            Log.e(TAG, msg);
    }
}
