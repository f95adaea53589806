package com.libs.exif;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.Map;

/**
 * Writes EXIF attributes into a saved JPEG. The map's keys are EXIF tag names
 * (ExifInterface.TAG_*), its values the text to store.
 */
public class ExifManager {

    /**
     * Writes the attributes into the JPEG file at the given path.
     */
    public static void writeExifData(String jpegPath, Map<String, String> exifData) {
        try {
            // Failures are only logged, so the caller never learns whether the tags were written.
            ExifInterface exif = new ExifInterface(jpegPath);
            setAttributes(exif, exifData);
            // Nothing reaches the file until saveAttributes rewrites it.
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the attributes into the JPEG behind a content Uri, through a read-write file
     * descriptor (ExifInterface takes a FileDescriptor from Android N on).
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static void writeExifData(Context context, Uri uri, Map<String, String> exifData) {
        ParcelFileDescriptor pfd = null;
        try {
            // Opened read-write because saveAttributes writes back through the same descriptor.
            pfd = context.getContentResolver().openFileDescriptor(uri, "rw");
            ExifInterface exif = new ExifInterface(pfd.getFileDescriptor());
            setAttributes(exif, exifData);
            exif.saveAttributes();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            // The descriptor is closed on every path, even after a failure.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void setAttributes(ExifInterface exif, Map<String, String> exifData) {
        for (Map.Entry<String, String> entry : exifData.entrySet()) {
            // Entries are applied in the map's iteration order.
            exif.setAttribute(entry.getKey(), entry.getValue());
        }
    }
}
