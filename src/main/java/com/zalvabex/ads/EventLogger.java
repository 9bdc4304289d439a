/*
 * Writes an event to the info log under the tag EventLogger, prefixed with the package name.
 */
package com.zalvabex.ads;

import android.content.Context;
import android.util.Log;

public final class EventLogger {

    public static void logEvent(Context context, String event) {
        Log.i("EventLogger", context.getPackageName() + ": " + event);
    }
}
