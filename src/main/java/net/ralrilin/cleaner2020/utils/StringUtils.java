package net.ralrilin.cleaner2020.utils;

import org.jetbrains.annotations.NotNull;

public final class StringUtils {
    public static final StringUtils INSTANCE = new StringUtils();

    private StringUtils() {}

    @NotNull
    public final String minutesToHoursString(int minutes) {
        int hours = minutes / 60;
        int mins = minutes % 60;
        if (hours <= 0) {
            return mins + "m";
        } else {
            return hours + "h " + mins + "m";
        }
    }
}
