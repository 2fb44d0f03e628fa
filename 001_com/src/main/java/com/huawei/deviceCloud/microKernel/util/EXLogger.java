/*
 * Writes to the Android log under the tag microKernel through one shared instance, with one method
 * per log level.
 */
package com.huawei.deviceCloud.microKernel.util;

import android.util.Log;

/**
 * Logger of the micro kernel. Each call joins its parts into one message; a trailing Throwable is
 * logged as the exception.
 */
public final class EXLogger {
    private static final String TAG = "microKernel";

    private static final EXLogger INSTANCE = new EXLogger();

    public static EXLogger getInstance() {
        return INSTANCE;
    }

    public void d(Object... parts) {
        log(Log.DEBUG, parts);
    }

    public void i(Object... parts) {
        log(Log.INFO, parts);
    }

    public void w(Object... parts) {
        log(Log.WARN, parts);
    }

    public void e(Object... parts) {
        log(Log.ERROR, parts);
    }

    private static void log(int priority, Object[] parts) {
        Throwable thrown = null;
        int count = parts.length;
        // Only the last argument is taken as the exception; a Throwable anywhere else is joined by
        // its toString.
        if (count > 0 && parts[count - 1] instanceof Throwable) {
            thrown = (Throwable) parts[--count];
        }
        StringBuilder message = new StringBuilder();
        // Parts are joined with no separator, so callers supply the spaces: d("Plugin ", "P", "
        // started") logs "Plugin P started".
        for (int i = 0; i < count; i++) {
            message.append(parts[i]);
        }
        if (thrown != null) {
            // The stack trace follows the message after a newline.
            message.append('\n').append(Log.getStackTraceString(thrown));
        }
        Log.println(priority, TAG, message.toString());
    }
}
