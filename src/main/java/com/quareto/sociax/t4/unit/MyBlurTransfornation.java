/*
 * Works on a shrunken copy of the image. transform scales the bitmap down and copies its pixels
 * into an int array. Each pass then runs boxBlur along rows into a buffer and down columns back
 * into the array, so the array holds the result after every pass. The output comes from Glide's
 * bitmap pool when one fits and is returned at the scaled size, not outWidth by outHeight. getId
 * gives the cache a key that changes with each setting.
 */
package com.quareto.sociax.t4.unit;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that blurs an image (the blurred backdrop of an event's page): the image is
 * scaled down by the sampling factor, then box-blurred with the radius a number of times over
 * (two passes come close to a Gaussian blur).
 */
public class MyBlurTransfornation extends BitmapTransformation {
    private final int radius;
    private final int sampling;
    private final int passes;

    public MyBlurTransfornation(Context context, int radius, int sampling, int passes) {
        super(context);
        this.radius = radius;
        this.sampling = sampling;
        this.passes = passes;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division with a floor of 1: 1080 by 720 with sampling 4 becomes 270 by 180.
        // Sampling must not be 0.
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap scaled = Bitmap.createScaledBitmap(toTransform, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int i = 0; i < passes; i++) {
            // Rows have length width, stride 1, and each starts width apart; columns have length
            // height, stride width, and each starts one apart.
            boxBlur(pixels, buffer, width, height, 1, width);
            boxBlur(buffer, pixels, height, width, width, 1);
        }
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        // createScaledBitmap can hand back the source itself when the size is unchanged (sampling
        // 1), so only a separate copy is recycled.
        if (scaled != toTransform) {
            scaled.recycle();
        }
        return result;
    }

    /**
     * One box blur along lines: each of the lines (one step apart from the next) has length
     * pixels, stride apart; every pixel becomes the mean of the pixels within the radius on its
     * line (the ends repeated).
     */
    private void boxBlur(int[] in, int[] out, int length, int lines, int stride, int step) {
        for (int line = 0; line < lines; line++) {
            int start = line * step;
            // Sums the window around pixel 0, with positions before the start clamped to the first
            // pixel: radius 2 adds pixel 0 three times, then pixels 1 and 2.
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * stride];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            int count = radius * 2 + 1;
            for (int i = 0; i < length; i++) {
                out[start + i * stride] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
                // Slides the window one step: the pixel at i - radius leaves and the one at i +
                // radius + 1 enters, both clamped, so each output costs the same work whatever the
                // radius.
                int leaving = in[start + clamp(i - radius, length) * stride];
                int entering = in[start + clamp(i + radius + 1, length) * stride];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : i >= length ? length - 1 : i;
    }

    @Override
    public String getId() {
        return "MyBlurTransfornation(" + radius + "," + sampling + "," + passes + ")";
    }
}
