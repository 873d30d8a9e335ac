/*
 * Thin static helpers over the connectivity service, the display metrics and UnitSociax's keyboard
 * helper.
 */
package com.quareto.sociax.t4.unit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

/** Facts about the device and its screen. */
public class DeviceUtils {

    /** Whether the device is connected through Wi-Fi. */
    public static boolean isWifiOpen(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the info is null, which counts as not Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static float dpToPixel(Context context, float dp) {
        // Unlike UnitSociax.dip2px this keeps the fraction: 10 dp at density 1.5 gives 15.0.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void hideSoftKeyboard(Context context, View view) {
        UnitSociax.hideSoftKeyboard(context, view);
    }
}
