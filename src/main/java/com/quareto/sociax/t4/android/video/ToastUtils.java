/*
 * Posts every toast to a Handler on the main looper, so callers on worker threads can use it. The
 * resource overload looks up the text on the caller's thread first.
 */
package com.quareto.sociax.t4.android.video;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quareto.sociax.thinksnsbase.base.BaseApplication;

/**
 * Short toasts on the application context; callable from any thread (shown on the main thread).
 */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(int resId) {
        showToast(BaseApplication.getContext().getString(resId));
    }
}
