/*
 * Shrinks a picture file in two steps, a power-of-two subsampled decode and then an exact scale,
 * and returns the JPEG result as an in-memory stream.
 */
package com.quareto.sociax.unit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/** Makes pictures small enough to upload. */
public class Compress {
    /** The longest side a compressed picture keeps, in pixels. */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    /** The picture in a file scaled down to at most MAX_SIDE pixels a side and re-encoded as JPEG. */
    public static InputStream compressPic(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first decode reads only the size, not the pixels.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // Doubles the sample while the decoded picture would still have its longest side at or
        // above MAX_SIDE, so the exact scale below only shrinks: 4000x3000 stops at sample 2,
        // decoding to 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > MAX_SIDE) {
            // Keeps the aspect ratio: 2000x1500 becomes 1280x960.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side,
                    bitmap.getHeight() * MAX_SIDE / side, true);
            bitmap.recycle();
            bitmap = scaled;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        bitmap.recycle();
        return new ByteArrayInputStream(out.toByteArray());
    }
}
