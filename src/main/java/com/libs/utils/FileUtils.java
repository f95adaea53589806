package com.libs.utils;

/**
 * File and Uri helpers.
 */
public class FileUtils {

    /**
     * True for a content:// Uri string, such as the tree Uri the document picker returns; false
     * for a file path, an empty string or null.
     */
    public static boolean isContentUri(String path) {
        // Null is checked first, so null gives false instead of throwing.
        return path != null && path.startsWith("content://");
    }
}
