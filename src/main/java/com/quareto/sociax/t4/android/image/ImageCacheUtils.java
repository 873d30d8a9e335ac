/*
 * Writes bitmaps to JPEG files through one stateless entry point, saveBitmap.
 */
package com.quareto.sociax.t4.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Keeps pictures the app makes (video covers, say) as files. */
public class ImageCacheUtils {

    /**
     * Saves a bitmap as the JPEG file name + ".jpg" in the folder dir on the external storage (in
     * the app's cache when there is none); returns the file, or null when it couldn't be written.
     */
    public static File saveBitmap(Context context, Bitmap bitmap, String name, String dir) {
        // Falls back to the app's private cache folder when external storage is not mounted.
        File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : context.getCacheDir();
        File folder = new File(base, dir);
        // Its result is not checked; a folder that can't be made shows up as an IOException from
        // the stream below.
        folder.mkdirs();
        // E.g. name cover and dir video give <base>/video/cover.jpg; an existing file there is
        // overwritten.
        File file = new File(folder, name + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                // Closed in finally, so the stream is released even if compressing fails.
                out.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
