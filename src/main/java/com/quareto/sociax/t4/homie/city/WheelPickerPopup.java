/*
 * Shows a popup anchored to the bottom of the screen with a wheel for picking one string from a
 * list, and dims the host activity's window while it is open. The constructor inflates the layout
 * and wires the buttons. show() dims the window, displays the popup, and then builds the wheel so
 * that it starts on the current selected string. Wheel changes and scroll starts keep selected in
 * step with the wheel and restyle the item views. Confirm reports selected and its index to the
 * SelectListener, and every dismissal restores the window alpha before notifying any
 * DismissListener.
 */
package com.quareto.sociax.t4.homie.city;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.t4.android.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

public class WheelPickerPopup implements com.quareto.sociax.t4.android.widget.wheelview.OnWheelChangedListener, com.quareto.sociax.t4.android.widget.wheelview.OnWheelScrollListener {
    private Activity activity;
    private PopupWindow popupWindow;

    private TextView confirmTv;
    private TextView cancelTv;
    private WheelView wheelView;

    private List<String> items;
    private HomieTextWheelAdapter adapter;
    private int animStyle;
    private String selected;
    private SelectListener selectListener;
    private DismissListener dismissListener;

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * width and height size the PopupWindow directly, and an animStyle of 0 leaves the popup's
     * default animation in place.
     */
    public WheelPickerPopup(Activity activity, ArrayList<String> items, int animStyle, int width, int height, String selected) {
        this.activity = activity;
        this.items = items;
        this.animStyle = animStyle;
        this.selected = selected;
        createPopup(width, height);
        init();

    }


    private void init() {
    }


    private void createPopup(int width, int height) {
        View vPopup = LayoutInflater.from(activity).inflate(R.layout.event_pick_pop_layout, null);
        cancelTv = (TextView) vPopup.findViewById(R.id.pick_pop_cancel_tv);
        confirmTv = (TextView) vPopup.findViewById(R.id.pick_pop_confirm_tv);
        wheelView = (WheelView) vPopup.findViewById(R.id.pick_pop_wv);
        popupWindow = new PopupWindow(vPopup, width, height);
        // With the popup focusable and outside-touchable, a tap outside it dismisses it, which
        // goes through the same dismiss listener as the buttons.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        if (animStyle != 0) {
            popupWindow.setAnimationStyle(animStyle);
        }
        // This runs for confirm, cancel and outside taps alike, so the window alpha is restored on
        // every way the popup can close.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopupDismissed();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }

        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    // pos is the first index of the selected text in items, so for duplicate
                    // strings it reports the earliest one, and -1 if the text is absent.
                    selectListener.onItemSelected(selected, items.indexOf(selected));
                }
                popupWindow.dismiss();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }


    private void setupWheel() {
        // The 24 and 18 passed to the adapter match the selected and unselected text sizes that
        // highlightItem applies.
        adapter = new HomieTextWheelAdapter(activity, items, findIndex(selected), 24, 18);
        wheelView.setViewAdapter(adapter);
        wheelView.setVisibleItems(3);
        wheelView.setCurrentItem(findIndex(selected));
        wheelView.addChangingListener(this);
        wheelView.addScrollingListener(this);
        // Reading selected back from the wheel normalises it; if the preset string was empty or
        // not in items, findIndex gave 0 and selected becomes items[0].
        selected = (String) adapter.getItemText(wheelView.getCurrentItem());
        highlightItem(selected);
    }


    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // The identity check ignores events from any wheel other than this popup's own.
        if (wheel == wheelView) {
            selected = (String) adapter.getItemText(wheel.getCurrentItem());
            highlightItem(selected);
            // The adapter's selected index comes from indexOf rather than the wheel position, so
            // with duplicate strings it points at the first copy.
            adapter.setSelectedIndex(items.indexOf(selected));
        }
    }

    @Override
    public void onScrollingStarted(WheelView view) {
        // Updating here restyles the items as soon as a drag begins, not only when the value
        // changes.
        if (view == wheelView) {
            selected = (String) adapter.getItemText(view.getCurrentItem());
            highlightItem(selected);
        }
    }

    @Override
    public void onScrollingFinished(WheelView view) {
    }

    /**
     * Every item view whose text equals selected gets the large white style, and the rest get
     * small grey text at 0.32 alpha. Both selected and the adapter must be set, so this only works
     * after setupWheel has run.
     */
    public void highlightItem(String selected) {
        ArrayList<View> views = adapter.getItemViews();
        int size = views.size();
        for (int i = 0; i < size; i++) {

            TextView textView = (TextView) views.get(i);
            if (selected.equals(textView.getText().toString())) {
                textView.setTextSize(24);
                textView.setTextColor(activity.getResources().getColor(R.color.homie_text_white_light));
                textView.setAlpha(1f);
            } else {
                textView.setTextColor(activity.getResources().getColor(R.color.homie_unselect_gray));
                textView.setTextSize(18);
                textView.setAlpha(0.32f);
            }
        }

    }

    /**
     * Returns the first matching position, or 0 for null, empty or unmatched input; with items [A,
     * B, C], "C" gives 2 and "D" gives 0.
     */
    private int findIndex(String s) {
        if (!TextUtils.isEmpty(s)) {
            for (int i = 0; i < items.size(); i++) {
                if (s.equals(items.get(i))) {
                    return i;
                }
            }
        }
        return 0;
    }

    public interface SelectListener {
        void onItemSelected(String s, int pos);
    }

    public interface DismissListener {
        void onDismiss();
    }


    /**
     * Popup that has been dismissed need to set background to default.
     */
    protected void onPopupDismissed() {
        setWindowAlpha(1f);
    }

    /**
     * Each call also writes verticalMargin = 100 into the activity window's attributes, on both
     * dimming and restoring.
     */
    private void setWindowAlpha(float value) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = value;
        params.verticalMargin = 100;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Show the popup.
     *
     * @param v any view to locate the popup window.
     */
    public void show(View v) {
        dimWindow();
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // The wheel is rebuilt on each show from the current selected, so reopening starts on the
        // last value the wheel showed, even if the previous popup was cancelled.
        setupWheel();
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            popupWindow.update();
        }
    }

    /**
     * Before show popup need to dim window.
     */
    protected void dimWindow() {
        // Sets the activity window alpha to 0.8; onPopupDismissed sets it back to 1.
        setWindowAlpha(0.8f);
    }

}
