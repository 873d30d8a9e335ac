package com.quareto.sociax.t4.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.homieztech.www.R;

/**
 * 点击两次退出
 * 拦截手机KEYCODE_BACK键
 */
public class ExitConfirmHandler {

    private final Activity activity;
    private Toast toast;
    private Handler handler;
    private Runnable resetTask;
    private boolean exitPending;

    public ExitConfirmHandler(Activity activity) {
        this.activity = activity;
        handler = new Handler(Looper.getMainLooper());
        initResetTask();
    }

    /**
     * Returns true when the back key was consumed. The first press arms exit and shows a toast. A
     * second press within 2000 ms finishes the activity and exits the app. Nothing is consumed
     * while JZVideoPlayer.backPress() returns true.
     */
    public boolean handleBack(int keyCode, KeyEvent event) {
        boolean consumed = false;

        if ( keyCode == KeyEvent.KEYCODE_BACK && !JZVideoPlayer.backPress()) {
            consumed = true;
            if (exitPending) {
                // Drop the pending reset so it cannot run after the activity has finished.
                handler.removeCallbacks(resetTask);
                if (toast != null) {
                    toast.cancel();
                }
                activity.finish();

	            ((Quareto)activity.getApplicationContext()).exitApp();
            } else {
                exitPending = true;
                if (toast == null) {
                    toast = Toast.makeText(activity,
                            R.string.tip_double_click_exit,
                            2000);
                }
                toast.show();
                // Disarms the pending exit after 2000 ms.
                handler.postDelayed(resetTask,
                        2000L);
            }
        }

        return consumed;
    }

    private void initResetTask() {
        resetTask = new Runnable() {
            @Override public void run() {
                exitPending = false;
                if (toast != null) {
                    toast.cancel();
                }
            }
        };
    }
}
