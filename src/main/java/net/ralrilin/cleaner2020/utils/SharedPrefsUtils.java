/*
 * Reads and writes typed values in a single private SharedPreferences file named "app_prefs",
 * through one shared instance. Each getter returns a fixed default when the key is absent: "" for
 * strings and 0 for the numeric types. Each setter commits with apply(), so the new value is
 * visible to getters at once and is written to disk in the background. A key must be read with the
 * same type it was written with, since SharedPreferences throws ClassCastException on a mismatch,
 * for example putLong then getInt.
 */
package net.ralrilin.cleaner2020.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.jetbrains.annotations.NotNull;

public final class SharedPrefsUtils {
    public static final SharedPrefsUtils INSTANCE = new SharedPrefsUtils();

    private SharedPrefsUtils() {}

    @NotNull
    public final String getString(@NotNull Context context, @NotNull String key) {
        String result = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .getString(key, "");
        // The null check keeps the @NotNull promise even if the stored lookup yields null.
        return result == null ? "" : result;
    }

    public final void putString(@NotNull Context context, @NotNull String key, @NotNull String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public final long getLong(@NotNull Context context, @NotNull String key) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .getLong(key, 0L);
    }

    public final void putLong(@NotNull Context context, @NotNull String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * The stored value is a float widened back to double, so precision set by putDouble is lost:
     * 3.14159265358979 comes back as about 3.1415927.
     */
    public final double getDouble(@NotNull Context context, @NotNull String key) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .getFloat(key, 0f);
    }

    public final void putDouble(@NotNull Context context, @NotNull String key, double value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit();
        // Narrowing to float drops digits past about seven significant ones, and doubles beyond
        // the float range become infinity.
        editor.putFloat(key, (float) value);
        editor.apply();
    }

    public final int getInt(@NotNull Context context, @NotNull String key) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .getInt(key, 0);
    }

    public final void putInt(@NotNull Context context, @NotNull String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }
}
