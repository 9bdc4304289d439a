package com.zalvabex.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's second set of string flags, kept in a preferences file of their own.
 */
public final class AppPrefs {

    /**
     * Opens the same private "app_prefs" file on every call. These keys are separate from the
     * "sharepreference" file that the lock screen's switches use.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Stores "0" under SetPasscode when it has no value yet: the first-run marker.
     */
    public static void init(Context context) {
        // Only a missing key gets "0". A stored "Yes" or "No" is never overwritten.
        if (!prefs(context).contains("SetPasscode")) {
            putString(context, "SetPasscode", "0");
        }
    }

    /**
     * Never null: a missing key reads as "".
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously, so the value is already on disk when the next screen
        // starts.
        prefs(context).edit().putString(key, value).commit();
    }
}
