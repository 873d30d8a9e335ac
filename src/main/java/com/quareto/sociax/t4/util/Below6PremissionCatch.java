/*
 * Chooses its test by platform level: from Android 6 it asks the runtime permission system, and
 * before that it tries the device itself.
 */
package com.quareto.sociax.t4.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;

/**
 * Permission checks that also work below Android 6, where a denied permission can't be asked
 * about and only shows as a failure to use the device.
 */
public class Below6PremissionCatch {

    /** Whether the camera may be used: granted on Android 6 and later, and opening it works before. */
    public static boolean cameraIsCanUse(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }
        Camera camera = null;
        try {
            // Camera.open throws a RuntimeException when it can't connect and returns null without
            // a back camera; both give false.
            camera = Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                // Released at once so the test doesn't keep the camera from the screen that uses
                // it.
                camera.release();
            }
        }
    }
}
