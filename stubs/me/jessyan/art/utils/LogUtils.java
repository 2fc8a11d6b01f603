// Stand-in for MVPArt (me.jessyan.art): debug logging that can be switched off.
package me.jessyan.art.utils;

import android.util.Log;

public class LogUtils {
    private static boolean isLog = true;

    public static void setLog(boolean log) {
        isLog = log;
    }

    public static void debugInfo(String tag, String msg) {
        if (isLog) {
            Log.d(tag, msg);
        }
    }
}
