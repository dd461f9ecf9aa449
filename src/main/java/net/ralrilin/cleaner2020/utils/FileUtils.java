/*
 * Lists the entries of one directory as path strings through a single shared instance, returning
 * an empty list instead of failing when nothing can be read.
 */
package net.ralrilin.cleaner2020.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class FileUtils {
    public static final FileUtils INSTANCE = new FileUtils();

    private FileUtils() {}

    @NotNull
    public final List<String> listFiles(@NotNull String dirPath) {
        File directory = new File(dirPath);
        File[] fList = directory.listFiles();

        List<String> filePaths = new ArrayList<>();
        // listFiles() gives null when the path is no readable directory
        if (fList == null) {
            return filePaths;
        }
        // Every entry returned by File.listFiles is kept, subdirectories included, in the order
        // that call gives, which is not sorted.
        for (File file : fList) {
            // The path is joined with a plain "/", so a dirPath ending in "/" gives a double
            // slash, for example "a/" and "b" give "a//b".
            filePaths.add(dirPath + "/" + file.getName());
        }

        return filePaths;
    }
}
