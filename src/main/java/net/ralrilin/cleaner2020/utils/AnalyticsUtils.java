/*
 * Writes a debug log line with the given screen name under the "AnalyticsUtils" tag, through one
 * shared instance whose constructor is private.
 */
package net.ralrilin.cleaner2020.utils;

import android.util.Log;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class AnalyticsUtils {
    public static final AnalyticsUtils INSTANCE = new AnalyticsUtils();

    private AnalyticsUtils() {}

    public final void trackOpenScreen(@NotNull String screenName) {
        Log.d("AnalyticsUtils", "trackOpenScreen: " + screenName);
        HashMap<String, String> params = new HashMap<>();
        params.put("screenName", screenName);
    }
}
