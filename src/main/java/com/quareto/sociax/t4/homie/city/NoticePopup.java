/*
 * Shows a notice card with a header image, a text body, a confirm button and a close icon,
 * configured through Builder and built by create. The constructor copies the builder's values and
 * builds the views and PopupWindow at once, so the popup is ready when create returns. show halves
 * the activity window's alpha before displaying the card, and the dismiss listener sets it back to
 * full; both go through setWindowAlpha. By default the confirm button dismisses the popup through
 * the builder's stored reference, and a listener passed to setConfirmListener replaces that
 * behaviour.
 */
package com.quareto.sociax.t4.homie.city;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.homieztech.www.R;

public class NoticePopup {


    private Activity activity;
    private String title;
    private ConfirmListener confirmListener;
    private EmptyCallback noticeListener;
    private PopupWindow popupWindow;
    private int animationStyle;
    private int headerResId;
    private int width, height;
    private String content;
    private String confirmLabel;

    private TextView confirmText;
    private TextView contentText;
    private ImageView headerImage;
    private ImageView closeIcon;


    private NoticePopup(Builder builder) {
        this.activity = builder.activity;
        this.title = builder.title;
        this.confirmListener = builder.confirmListener;
        this.noticeListener = builder.noticeListener;
        this.animationStyle = builder.animationStyle;
        this.headerResId = builder.headerResId;
        this.width = builder.width;
        this.height = builder.height;
        this.content = builder.content;
        this.confirmLabel = builder.confirmLabel;
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.homie_notice_pop, null, false);
        confirmText = contentView.findViewById(R.id.event_et_confirm_tv);
        contentText = contentView.findViewById(R.id.tv_content);
        headerImage = contentView.findViewById(R.id.iv_header_view);
        closeIcon = contentView.findViewById(R.id.iv_close);
        // Shows the header drawable, which defaults to pic_renzheng unless the builder sets
        // another.
        headerImage.setImageDrawable(activity.getResources().getDrawable(headerResId));
        confirmText.setText(confirmLabel);
        contentText.setText(content);
        // With a custom listener, the popup stays open unless that listener calls dismiss.
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // Outside touches do not close the card; it closes through the close icon, the default
        // confirm action or dismiss().
        popupWindow.setOutsideTouchable(false);
        // A style of 0 keeps PopupWindow's own default animation; the builder starts with
        // Animations_PopDownMenu_Center.
        if (animationStyle != 0) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismissed();
            }
        });
    }

    protected void onDismissed() {
        setWindowAlpha(1.0f);
    }


    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // verticalMargin is set to 100 on both the dimming and the restoring call.
        lp.verticalMargin = 100.0f;
        activity.getWindow().setAttributes(lp);
    }


    public void show(View rootView, int offsetX, int offsetY, int gravity) {
        // Dimming happens before display, so the background is already at half alpha when the card
        // appears.
        dimBackground();
        try {
            popupWindow.showAtLocation(rootView, gravity, offsetX, offsetY);
        } catch (Throwable e) {
            // Any failure with the requested gravity retries once with CENTER and the same
            // offsets.
            popupWindow.showAtLocation(rootView, Gravity.CENTER, offsetX, offsetY);
        }
        // update() is skipped on API level 24 only.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            popupWindow.update();
        }
    }


    protected void dimBackground() {
        setWindowAlpha(0.5f);
    }


    public void dismiss() {
        this.popupWindow.dismiss();
    }
// ------------------------------------------------------------- 内部类


    public interface EmptyCallback {
    }

    public interface ConfirmListener {
        void onConfirm();
    }


    public static class Builder {
        private Activity activity;
        private String title = "";
        private String confirmLabel = "确定";
        private int headerResId = R.mipmap.pic_renzheng;
        /**
         * Assigned by create. The default confirm listener reads it, so it refers to the popup
         * built most recently.
         */
        private NoticePopup popup;
        private ConfirmListener confirmListener = new ConfirmListener() {
            @Override
            public void onConfirm() {
                popup.dismiss();
            }
        };
        private EmptyCallback noticeListener = new EmptyCallback() {
        };
        private int animationStyle = R.style.Animations_PopDownMenu_Center;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private String content = "";

        public Builder(Activity context) {
            this.activity = context;
        }

        public Builder setConfirmLabel(String confirmLabel) {
            this.confirmLabel = confirmLabel;
            return this;
        }

        public Builder setConfirmListener(ConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public Builder setHeaderResId(int headerResId) {
            this.headerResId = headerResId;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * Each call builds a new popup and replaces the stored reference, so the default confirm
         * action closes the latest one.
         */
        public NoticePopup create() {
            popup = new NoticePopup(this);
            return popup;
        }
    }


}
