/*
 * Writes debug log lines only while the private flag, fixed at false here, is set.
 */
package com.mirinix.tillroll2.Utils;

import android.util.Log;

public class Logger {
    private static boolean mEnableLogging = false;

    public static void printLog(String tag, String message) {
        if (mEnableLogging) {
            Log.d(tag, message);
        }
    }
}
