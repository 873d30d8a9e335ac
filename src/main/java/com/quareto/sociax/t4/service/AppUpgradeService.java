/*
 * Runs as a one-shot check. Each start sends a version request, and the callback compares the
 * server's version_code with the installed versionCode. If the server's is higher, it shows a long
 * toast naming the new version, then stops this start.
 */
package com.quareto.sociax.t4.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.widget.Toast;

import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import org.json.JSONObject;

/** Asks the server for the current app version and tells the user when it is newer than this one. */
public class AppUpgradeService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Quareto.getInstance().getPublicApi().getVersion(new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                JSONObject version = (JSONObject) data;
                try {
                    // optInt gives 0 when version_code is missing, so a bad reply never counts as
                    // newer.
                    if (version.optInt("version_code") > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                        Toast.makeText(AppUpgradeService.this, "发现新版本 " + version.optString("version_name"), Toast.LENGTH_LONG).show();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // stopSelf with this startId stops the service only if no later start has arrived,
                // so an overlapping check is not cut short.
                stopSelf(startId);
            }

            @Override
            public void onError(Object error) {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
