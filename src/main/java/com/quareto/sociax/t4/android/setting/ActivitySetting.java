/*
 * Settings screen whose three rows share one click handler that switches on the view id. The rows
 * clear the app cache with a toast, ask the server for the latest version and compare it with the
 * installed one, or log out by restarting the launch activity in a fresh task.
 */
package com.quareto.sociax.t4.android.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.QuaretoActivity;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.sharesdk.ShareSDKManager;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.tschat.chat.TSChatManager;

import org.json.JSONObject;

/** Settings: clear the cache, check for a newer version, log out. */
public class ActivitySetting extends QuaretoAbscractActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_clear_cache).setOnClickListener(this);
        findViewById(R.id.tv_check_version).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clear_cache:
                // Clears at once, with no confirmation step, and then confirms with a toast.
                Quareto.getCache().clear();
                ToastUtils.showToast("缓存已清除");
                break;
            case R.id.tv_check_version:
                checkVersion();
                break;
            case R.id.tv_logout:
                // As when the server refuses the user: the chat closes, and the launch screen logs
                // out and opens login with the screens behind closed.
                TSChatManager.close();
                ShareSDKManager.logout();
                Intent intent = new Intent(this, QuaretoActivity.class);
                intent.putExtra("login_out", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Expects a JSONObject reply holding version_code and version_name. optInt gives 0 when
     * version_code is missing, so such a reply reads as up to date. For example, server 12 against
     * installed 11 shows the new version's name, while 11 against 11 shows the up-to-date toast.
     */
    private void checkVersion() {
        Quareto.getInstance().getPublicApi().getVersion(new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                JSONObject version = (JSONObject) data;
                try {
                    if (version.optInt("version_code") > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                        ToastUtils.showToast("发现新版本 " + version.optString("version_name"));
                    } else {
                        ToastUtils.showToast("已是最新版本");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // If the package lookup throws, only a stack trace is printed and no toast
                    // appears.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
                ToastUtils.showToast(String.valueOf(error));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public String getTitleText() {
        return "设置";
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(R.drawable.btn_back, this);
    }
}
