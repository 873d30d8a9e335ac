/*
 * Looks an image path up in the media store's external images table by its DATA column. When a row
 * matches, it builds a content Uri from that row's id.
 */
package com.quareto.sociax.t4.unit;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** Uris of files on the device. */
public class UriUtils {

    /**
     * The media store's content Uri of an image file (a path, or a "file://" one), or the file's
     * own Uri when the media store doesn't know it.
     */
    public static Uri pathToUri(Context context, String path) {
        String file = path.startsWith("file://") ? path.substring("file://".length()) : path;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{file}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                }
            } finally {
                // The cursor is closed on both the found and the not-found paths.
                cursor.close();
            }
        }
        return Uri.fromFile(new File(file));
    }
}
