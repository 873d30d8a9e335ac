/*
 * Copies the category names out of the given models in their order and shows them on one wheel at
 * the bottom of a parent view. On confirm it passes the text under the wheel to the listener. The
 * listener is read at click time, so it may be set after construction. The popup closes on confirm
 * whether or not a listener is set.
 */
package com.quareto.sociax.t4.android.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.homieztech.www.R;
import com.quareto.sociax.t4.android.widget.wheelview.ListWheelAdapter;
import com.quareto.sociax.t4.android.widget.wheelview.WheelView;
import com.quareto.sociax.t4.model.EventCiModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup with one wheel of event category names (layout event_pick_pop_layout), starting on
 * the selected name. Confirm reports the name on the wheel ("" when there are none); cancel and
 * outside taps just close it.
 */
public class OptionPickerDialog {
    private PopupWindow popupWindow;
    private OptionSelectListener listener;

    public interface OptionSelectListener {
        void onSelect(String value);
    }

    public OptionPickerDialog(Activity activity, List<EventCiModel> options, int animStyle, int width, int height, String selected) {
        // Names keep the order of options, so wheel index i holds the i-th category's name.
        List<String> names = new ArrayList<String>();
        for (EventCiModel option : options) {
            names.add(option.getName());
        }
        View layout = LayoutInflater.from(activity).inflate(R.layout.event_pick_pop_layout, null);
        popupWindow = new PopupWindow(layout, width, height, true);
        popupWindow.setOutsideTouchable(true);
        // Zero keeps the default animation.
        if (animStyle != 0) {
            popupWindow.setAnimationStyle(animStyle);
        }
        final ListWheelAdapter adapter = new ListWheelAdapter(activity, names);
        final WheelView wheel = (WheelView) layout.findViewById(R.id.pick_pop_wv);
        wheel.setViewAdapter(adapter);
        wheel.setVisibleItems(3);
        // indexOf compares with equals and takes the first match, so with duplicate names the
        // wheel starts on the earliest one.
        wheel.setCurrentItem(names.indexOf(selected));
        layout.findViewById(R.id.pick_pop_confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only the displayed text is reported, not the model, so a caller that needs
                    // the category's other fields must look it up by name.
                    listener.onSelect(adapter.getItemText(wheel.getCurrentItem()).toString());
                }
                popupWindow.dismiss();
            }
        });
        layout.findViewById(R.id.pick_pop_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    public void setOnSelectListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    public void show(View parent) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
