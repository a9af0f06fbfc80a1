/*
 * Helpers for the app's external files directory and for getting or creating a file in a
 * directory.
 */
package com.obbefen.iot.access.common;

import android.content.Context;

import java.io.File;

public final class FileUtils {

    public static File getExternalFilesDir(Context context, String directoryName) {
        return context.getExternalFilesDir(directoryName);
    }

    /**
     * Returns the existing regular file or a new empty one. Returns null if the path is a
     * directory, creation fails, or creation throws.
     */
    public static File getOrCreateFile(File directory, String filename) {
        try {
            File file = new File(directory, filename);
            if (file.exists() && file.isFile()) {
                return file;
            }

            if (!file.exists() && !file.isFile() && file.createNewFile()) {
                return file;
            }
        } catch (Exception e) {
            // Fail return null;
        }

        return null;
    }

}
