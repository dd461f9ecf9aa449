/*
 * Reads the system memory figures from ActivityManager and converts the total and available bytes
 * to whole megabytes through one shared instance.
 */
package net.ralrilin.cleaner2020.utils;

import android.app.ActivityManager;
import android.content.Context;

import org.jetbrains.annotations.NotNull;

/**
 * Memory figures from ActivityManager, in megabytes.
 */
public final class MemoryUtils {
    public static final MemoryUtils INSTANCE = new MemoryUtils();

    private MemoryUtils() {}

    public final long getFullRam(@NotNull Context context) {
        // 1048576 is 1024 × 1024, and integer division truncates: 4,294,967,296 bytes gives 4096,
        // and any part of a megabyte is dropped.
        return getMemoryInfo(context).totalMem / 1048576L;
    }

    public final long getAvailRam(@NotNull Context context) {
        return getMemoryInfo(context).availMem / 1048576L;
    }

    /**
     * A new MemoryInfo is filled on each call, so each figure reflects the moment it is requested
     * rather than a cached snapshot.
     */
    private ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo;
    }
}
