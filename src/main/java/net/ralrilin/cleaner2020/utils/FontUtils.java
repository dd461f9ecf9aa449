/*
 * Loads the bold and regular Exo2 typefaces from the app's assets folder through one shared
 * instance. Each method builds its Typeface from the given context's AssetManager when called, so
 * callers that draw often should keep the result.
 */
package net.ralrilin.cleaner2020.utils;

import android.content.Context;
import android.graphics.Typeface;

import org.jetbrains.annotations.NotNull;

public final class FontUtils {
    public static final FontUtils INSTANCE = new FontUtils();

    private FontUtils() {}

    @NotNull
    public final Typeface getExoBold(@NotNull Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Exo2_Bold.ttf");
    }

    @NotNull
    public final Typeface getExoRegular(@NotNull Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Exo2_Regular.ttf");
    }
}
