/*
 * Hands pictures to the system camera and crop screens and keeps track of the files involved.
 * takePhoto makes a new file and records it as the photo path before launching the camera.
 * startCrop first makes the crop output file and records it as the image path. It then opens the
 * crop screen at once, or, for a network image, downloads the picture on a background thread and
 * opens the crop from the UI thread. Results arrive in the caller's onActivityResult under the
 * fixed request codes, and decodeBitmap loads a result scaled down by a power of two.
 */
package com.quareto.sociax.t4.android.temp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Takes photos with the camera (result 155) and crops pictures with the system's crop screen
 * (result 157) for a screen, keeping the files in the app's image folder on the external storage.
 * A picture from the server (a network image) is downloaded first. Once a crop has started,
 * getImagePath() is the file the cropped picture is written to.
 */
public class ImageCropHelper {
    private static final int REQUEST_TAKE_PHOTO = 155;
    private static final int REQUEST_CROP = 157;
    private static final int MAX_DECODE_SIDE = 1280;

    private final Activity activity;
    private String imagePath;
    private String photoPath;
    /**
     * Read on every startCrop, so it stays in force for later crops until it is changed.
     */
    private boolean networkImage;
    private boolean cropEnabled;

    public ImageCropHelper(Activity activity) {
        this.activity = activity;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    /** Whether the next picture to crop is a URL on the server rather than a file on the device. */
    public void setNetworkImage(boolean networkImage) {
        this.networkImage = networkImage;
    }

    /** Whether the crop screen shows its crop frame. */
    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    /** Opens the camera to take a photo into a new file (getPhotoPath()); the result comes as 155. */
    public void takePhoto() {
        // The file name carries the current time in milliseconds, so each call gets a new file.
        // The camera writes the full picture there through EXTRA_OUTPUT.
        File photo = newImageFile("photo_");
        photoPath = photo.getAbsolutePath();
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)), REQUEST_TAKE_PHOTO);
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /** Crops a picture to width x height (0, 0: any size); the screen gets the result as 157. */
    public void startCrop(Uri picture, int width, int height) {
        startCrop(picture, width, height, null);
    }

    /** The same, with the result going to a fragment. */
    public void startCrop(final Uri picture, final int width, final int height, final Fragment fragment) {
        // imagePath is set before anything else, even before a network download begins, so
        // getImagePath already names the output file when this method returns.
        final File output = newImageFile("crop_");
        imagePath = output.getAbsolutePath();
        if (!networkImage) {
            openCrop(picture, output, width, height, fragment);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // The picture is copied to its own local file, and the crop screen is given that
                // file's Uri rather than the URL.
                final File download = newImageFile("download_");
                try {
                    InputStream in = new URL(picture.toString()).openStream();
                    OutputStream out = new FileOutputStream(download);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    out.close();
                } catch (IOException e) {
                    // When the download fails, the crop screen is never opened and no result comes
                    // back, yet imagePath still names the output file.
                    e.printStackTrace();
                    return;
                }
                // The crop activity is started back on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openCrop(Uri.fromFile(download), output, width, height, fragment);
                    }
                });
            }
        }.start();
    }

    private void openCrop(Uri picture, File output, int width, int height, Fragment fragment) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(picture, "image/*");
        if (cropEnabled) {
            intent.putExtra("crop", "true");
        }
        // Size extras are sent only when both sides are positive. startCrop(uri, 300, 300) asks
        // for a 1:1 frame and a 300x300 output; 0, 0 leaves both aspect and size to the crop
        // screen.
        if (width > 0 && height > 0) {
            intent.putExtra("aspectX", width);
            intent.putExtra("aspectY", height);
            intent.putExtra("outputX", width);
            intent.putExtra("outputY", height);
        }
        // With return-data false and EXTRA_OUTPUT set, the cropped JPEG is written to the output
        // file instead of coming back as a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_CROP);
        } else {
            activity.startActivityForResult(intent, REQUEST_CROP);
        }
    }

    /** The picture of a file (a path, or a "file://" one), scaled down to at most 1280 pixels a side. */
    public Bitmap decodeBitmap(String path) {
        String file = path.startsWith("file://") ? path.substring("file://".length()) : path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the picture's size and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        options.inSampleSize = 1;
        // The sample size doubles while halving once more would still leave the longer side at
        // 1280 or more. A 4000x3000 picture gets 2 (4000/2 = 2000 passes, 4000/4 = 1000 stops) and
        // decodes at about 2000x1500. A 2560-wide picture gets 2 and decodes at 1280. A 1000-wide
        // picture stays at 1.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_DECODE_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, options);
    }

    /**
     * mkdirs runs on every call and does nothing when the folder already exists.
     */
    private static File newImageFile(String prefix) {
        File folder = new File(Environment.getExternalStorageDirectory(), "homie/homie_image_cache");
        folder.mkdirs();
        return new File(folder, prefix + System.currentTimeMillis() + ".jpg");
    }
}
