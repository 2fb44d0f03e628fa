/*
 * Writes messages at error level only while the static debug flag, which starts false, is set.
 */
package com.android.huawei.pay.plugin;

import android.util.Log;

public final class DebugLog {

    private static boolean debugEnabled = false;

    public static void logDebug(String tag, String content) {
        if (debugEnabled) {
        	Log.e(tag, content);
        }
    }
}
