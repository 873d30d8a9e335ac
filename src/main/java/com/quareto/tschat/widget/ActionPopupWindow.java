/*
 * Bottom-sheet popup menu. A Builder gathers up to eight optional text rows (six items, a
 * description and a bottom entry), their colours and click listeners, and display flags. build()
 * passes the Builder to the constructor, which copies every value and, unless shouldInit() says
 * otherwise, inflates and configures the popup at once. Only rows with non-empty text are filled
 * in and wired to their listener, and a row click does not dismiss the popup by itself. show()
 * first writes dimAlpha into the activity window's alpha and then shows the sheet at the bottom of
 * the screen; the dismiss listener set in initViews puts the alpha back to 1 when the popup
 * closes.
 */
package com.quareto.tschat.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quareto.tschat.R;

/**
 * 自定义PopupWindow
 * 底部弹出
 */
public class ActionPopupWindow extends PopupWindow {
    /**
     * Inflated in initViews and null until init() has run, so dismiss() with animationStyle -1
     * relies on init having been called.
     */
    protected View contentView;
    /**
     * Supplies the layout inflater, the display metrics and the window whose alpha is changed, so
     * it must be set on the Builder before build().
     */
    private Activity activity;
    private View anchorView;
    // popupWindow对应的View

    /**
     * Content文本
     */
    private String item1Text;
    private String item2Text;
    private String item3Text;
    private String item4Text;
    /**
     * Texts of the description row and the bottom entry, bound to tv_pop_des and tv_pop_bottom.
     */
    private String desText, bottomText;
    private String item5Text;
    private String item6Text;

    /**
     * Content文本颜色
     */
    private int item1Color;
    private int item2Color;
    private int item3Color;
    private int item4Color;
    private int item5Color;
    private int item6Color;
    private int desColor;

    /**
     * Transparent background passed to setBackgroundDrawable, so the sheet shows only what its
     * layout draws.
     */
    private Drawable backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
    /**
     * -1 turns animation off (init sets no style and dismiss clears the content animation), 0
     * selects style_actionPopupAnimation, and a positive value is used as the style resource
     * itself.
     */
    private int animationStyle;
    private int dimAlphaValue;
    private boolean showLine; // 是否显示 "取消" 上的线条
    private boolean focusable; // 是否拦截点击事件
    private boolean outsideTouchable;
    private float dimAlpha; // 屏幕压暗比例
    /**
     * Example: 0.8 on a display 1080 pixels wide gives (int)(1080 * 0.8) = 864 pixels; init()
     * turns any value of 0 or below into MATCH_PARENT.
     */
    private float widthRatio; // 宽度占屏幕宽度的比例，0 为全屏宽

    /**
     * Content点击事件
     */
    private Item1Listener item1Listener;
    private Item2Listener item2Listener;
    private Item3Listener item3Listener;
    private Item4Listener item4Listener;
    private Item5Listener item5Listener;
    private Item6Listener item6Listener;
    private DescriptionListener descriptionListener;
    private BottomListener bottomListener;

    // 监听当前PopupWindow状态的改改变
    private StateListener stateListener;

    /**
     * Copies the Builder's values field by field, so later setter calls on the same Builder do not
     * reach this popup.
     */
    public ActionPopupWindow(Builder builder) {
        activity = builder.activity;
        anchorView = builder.anchorView;

        item1Text = builder.item1Text;
        item2Text = builder.item2Text;
        item3Text = builder.item3Text;
        item4Text = builder.item4Text;
        item5Text = builder.item5Text;
        item6Text = builder.item6Text;
        animationStyle = builder.animationStyle;
        desText = builder.desText;
        bottomText = builder.bottomText;

        item1Color = builder.item1Color;
        item2Color = builder.item2Color;
        item3Color = builder.item3Color;
        item4Color = builder.item4Color;
        item5Color = builder.item5Color;
        item6Color = builder.item6Color;
        desColor = builder.desColor;

        dimAlphaValue = builder.dimAlphaValue;
        outsideTouchable = builder.outsideTouchable;
        focusable = builder.focusable;
        dimAlpha = builder.dimAlpha;
        showLine = builder.showLine;
        widthRatio = builder.widthRatio;

        item1Listener = builder.item1Listener;
        item2Listener = builder.item2Listener;
        item3Listener = builder.item3Listener;
        item4Listener = builder.item4Listener;
        item5Listener = builder.item5Listener;
        item6Listener = builder.item6Listener;
        descriptionListener = builder.descriptionListener;
        bottomListener = builder.bottomListener;

        stateListener = builder.stateListener;

        // shouldInit() runs inside the constructor, so a subclass override executes before that
        // subclass's own field initialisers; returning false leaves contentView null until init()
        // is called.
        if (shouldInit()) {
            init();
        }
    }

    /**
     * Subclass hook; this class returns true, so it initialises during construction.
     */
    protected boolean shouldInit() {
        return true;
    }

    /**
     * initViews must come first, because setContentView below needs the inflated contentView.
     */
    protected void init() {
        initViews();

        // Full screen width (or widthRatio of it) and height that fits the content, so the sheet
        // spans the bottom edge.
        setWidth(widthRatio > 0 ? (int) (activity.getResources().getDisplayMetrics().widthPixels * widthRatio) : ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // With the Builder default of true, the popup takes key events, so the back key can close
        // it.
        setFocusable(focusable);
        setOutsideTouchable(outsideTouchable);
        setBackgroundDrawable(backgroundDrawable);
        setContentView(contentView);

        // The window is resized for the soft keyboard instead of being covered by it.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (animationStyle != -1) {
            setAnimationStyle(animationStyle > 0 ? animationStyle : R.style.style_actionPopupAnimation);
        }
    }

    /**
     * A subclass may return another layout, but initViews still looks up a_line and every tv_pop_*
     * id, and a_line is used without a null check.
     */
    protected int getLayoutResId() {
        return R.layout.ppw_for_action;
    }

    protected void initViews() {
        // Inflated with a null parent, so the root's layout_* attributes from the XML are not
        // applied; the popup size comes from setWidth and setHeight in init().
        contentView = LayoutInflater.from(activity).inflate(getLayoutResId(), null);

        View line = contentView.findViewById(R.id.a_line);
        line.setVisibility(showLine ? View.VISIBLE : View.GONE);

        // Each row is bound on its own; a null or empty text leaves that TextView as the layout
        // defines it, with no text, listener or colour applied.
        bindItem(R.id.tv_pop_item1, item1Color, item1Text, item1Listener);
        bindItem(R.id.tv_pop_item2, item2Color, item2Text, item2Listener);
        bindItem(R.id.tv_pop_item3, item3Color, item3Text, item3Listener);
        bindItem(R.id.tv_pop_item4, item4Color, item4Text, item4Listener);
        bindItem(R.id.tv_pop_des, desColor, desText, descriptionListener);
        bindItem(R.id.tv_pop_item5, item5Color, item5Text, item5Listener);
        bindItem(R.id.tv_pop_item6, item6Color, item6Text, item6Listener);
        // The bottom entry reuses item5Color, so a colour given through setBottomColor also
        // applies to the item5 row.
        bindItem(R.id.tv_pop_bottom, item5Color, bottomText, bottomListener);

        // 监听PopupWindow消失事件，用于设置背景透明度
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * The listener reference is captured when init runs, and a null listener still leaves the row
     * clickable, but the click does nothing.
     */
    private void bindItem(@IdRes int textViewId, int color, String text, final ItemClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            TextView textView = (TextView) contentView.findViewById(textViewId);
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick();
                    }
                }
            });

            // A colour of 0 keeps the layout's text colour, so fully transparent black (ARGB 0)
            // cannot be chosen through the Builder.
            if (color != 0) {
                textView.setTextColor(color);
            }
        }
    }

    /**
     * 设置窗口的透明度
     *
     * @param bgAlpha 透明度
     */
    private void setWindowAlpha(float bgAlpha) {
        // Edits to these params take effect only when they are passed back through setAttributes
        // below; for example, bgAlpha 0.5 draws the whole activity window at half opacity until
        // dismissal sets 1.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

        // 0.0-1.0 alpha 代表透明度，1.0表示完全不透明,0.0表示完全透明
        lp.alpha = bgAlpha;
        // 设置当前的view至于屏幕底部
        lp.verticalMargin=100;

        activity.getWindow().setAttributes(lp);
    }

    /**
     * Entry point for callers: the Builder's constructor is protected, so code outside this
     * package and its subclasses obtains a Builder here.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fields with no setter here keep their defaults: anchorView, the item4, item6 and
     * description colours, item5/item6 text, the item5, item6 and description listeners,
     * focusable, animationStyle and stateListener.
     */
    public static class Builder {
        /**
         * Required: initViews inflates through it, so calling build() without setActivity fails
         * with a NullPointerException.
         */
        private Activity activity;
        private View anchorView;

        // 文字
        private String item1Text; // 按钮1
        private String item2Text; // 按钮2
        private String item3Text; // 按钮3
        private String item4Text; // 按钮4
        private String item5Text; // 按钮5
        private String item6Text; // 按钮6
        private String desText; //描述文本
        private String bottomText; //底部文本

        // 文字颜色
        private int item1Color;
        private int item2Color;
        private int item3Color;
        private int item4Color;
        private int item5Color;
        private int item6Color;
        private int desColor;

        // 属性
        private int animationStyle;
        // 背景透明度（0-1）
        private float dimAlpha;
        private int dimAlphaValue;
        // 是否显示 "取消" 上的线条
        private boolean showLine = true;
        // 是否拦截点击事件
        private boolean focusable = true;
        /**
         * Defaults to true, so a touch outside the sheet dismisses it.
         */
        private boolean outsideTouchable = true;
        /**
         * Defaults to 0, which init() turns into full screen width.
         */
        private float widthRatio;

        // 监听
        private Item1Listener item1Listener;
        private Item2Listener item2Listener;
        private Item3Listener item3Listener;
        private Item4Listener item4Listener;
        private Item5Listener item5Listener;
        private Item6Listener item6Listener;
        private DescriptionListener descriptionListener;
        private BottomListener bottomListener;

        // PopupWindow状态变化监听
        private StateListener stateListener;

        protected Builder() {
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setItem1Text(String item1Text) {
            this.item1Text = item1Text;
            return this;
        }

        public Builder setItem2Text(String item2Text) {
            this.item2Text = item2Text;
            return this;
        }

        public Builder setItem3Text(String item3Text) {
            this.item3Text = item3Text;
            return this;
        }

        public Builder setItem4Text(String item4Text) {
            this.item4Text = item4Text;
            return this;
        }

        /**
         * Writes desText, the description row.
         */
        public Builder setDesText(String desText) {
            this.desText = desText;
            return this;
        }

        /**
         * Sets showLine, the line above the bottom entry.
         */
        public Builder setShowLine(boolean showLine) {
            this.showLine = showLine;
            return this;
        }

        public Builder setBottomText(String bottomText) {
            this.bottomText = bottomText;
            return this;
        }

        public Builder setItem1Color(int item1Color) {
            this.item1Color = item1Color;
            return this;
        }

        public Builder setItem2Color(int item2Color) {
            this.item2Color = item2Color;
            return this;
        }

        public Builder setItem3Color(int item3Color) {
            this.item3Color = item3Color;
            return this;
        }

        /**
         * Stores into dimAlphaValue. The dim level show() uses comes from
         * setDimAlpha.
         */
        public Builder setDimAlphaValue(int dimAlphaValue) {
            this.dimAlphaValue = dimAlphaValue;
            return this;
        }

        /**
         * The bottom entry is drawn in item5Color.
         */
        public Builder setBottomColor(int bottomColor) {
            this.item5Color = bottomColor;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setWidthRatio(float widthRatio) {
            this.widthRatio = widthRatio;
            return this;
        }

        public Builder setItem1Listener(Item1Listener item1Listener) {
            this.item1Listener = item1Listener;
            return this;
        }

        public Builder setItem2Listener(Item2Listener item2Listener) {
            this.item2Listener = item2Listener;
            return this;
        }

        public Builder setItem3Listener(Item3Listener item3Listener) {
            this.item3Listener = item3Listener;
            return this;
        }

        public Builder setItem4Listener(Item4Listener item4Listener) {
            this.item4Listener = item4Listener;
            return this;
        }

        public Builder setBottomListener(BottomListener bottomListener) {
            this.bottomListener = bottomListener;
            return this;
        }

        /**
         * show() writes this value straight into the activity window alpha, so 1 leaves the
         * activity opaque and 0.5 makes it half transparent.
         */
        public Builder setDimAlpha(float dimAlpha) {
            this.dimAlpha = dimAlpha;
            return this;
        }

        /**
         * Returns a popup whose views already exist but which is not yet visible; call show() to
         * display it.
         */
        public ActionPopupWindow build() {
            return new ActionPopupWindow(this);
        }
    }

    /**
     * 在默认位置展示
     */
    public void show() {
        // Only the activity's window changes; the popup lives in its own window and keeps full
        // opacity.
        setWindowAlpha(dimAlpha);

        // showAtLocation uses the given view only for its window token, so with Gravity.BOTTOM and
        // zero offsets the sheet sits at the bottom of the screen whichever view is passed.
        if (anchorView == null) {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Reports onShow only after the framework has shown the popup; a null stateListener is
     * skipped.
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (stateListener != null) {
            stateListener.onShow();
        }
    }

    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        if (stateListener != null) {
            stateListener.onShow();
        }
    }

    /**
     * The order is: clear any content animation when animations are off, dismiss, then report
     * onDismiss, so the listener sees the popup already closed.
     */
    public void dismiss() {
        if (animationStyle == -1) {
            contentView.clearAnimation();
        }
        super.dismiss();

        if (stateListener != null) {
            stateListener.onDismiss();
        }
    }

    /**
     * Same as dismiss(), including the alpha restore and the state callback.
     */
    public void close() {
        dismiss();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
    }

    /**
     * onShow follows showAtLocation or the four-argument showAsDropDown; onDismiss follows
     * dismiss() or close().
     */
    public interface StateListener {
        void onDismiss();

        void onShow();
    }

    /**
     * Common supertype that lets bindItem wire any row; the per-row subinterfaces below make each
     * Builder setter take its own type.
     */
    public interface ItemClickListener {
        void onItemClick();
    }

    public interface Item1Listener extends ItemClickListener {
    }

    public interface Item2Listener extends ItemClickListener {
    }

    public interface Item3Listener extends ItemClickListener {
    }

    public interface Item4Listener extends ItemClickListener {
    }

    public interface Item5Listener extends ItemClickListener {
    }

    public interface Item6Listener extends ItemClickListener {
    }

    public interface DescriptionListener extends ItemClickListener {
    }

    public interface BottomListener extends ItemClickListener {
    }
}
