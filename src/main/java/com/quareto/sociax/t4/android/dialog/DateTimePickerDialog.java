/*
 * Shows a focusable popup at the bottom of a parent view with three wheels fed by the caller's
 * day, hour and minute lists. The constructor builds everything once. The listener field is read
 * only when confirm is tapped, so setOnSelectListener may be called any time before that. On
 * confirm the day label is read back as a date and rewritten with dashes, then joined with the
 * hour and minute texts exactly as they appear in their lists.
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

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Bottom popup with three wheels (layout dialog_date_time_picker): the day (labels such as
 * "2024年1月5日 周五"), the hour and the minute. Confirm reports the choice as "yyyy-MM-dd HH:mm";
 * cancel and outside taps just close it.
 */
public class DateTimePickerDialog {
    private PopupWindow popupWindow;
    private DateTimeSelectListener listener;

    public interface DateTimeSelectListener {
        void onSelect(String value);
    }

    public DateTimePickerDialog(Activity activity, List<String> days, List<String> hours, List<String> minutes, int animStyle, int width, int height) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_date_time_picker, null);
        // The last argument makes the popup focusable, so it takes touches and key events;
        // together with setOutsideTouchable, a tap outside closes it.
        popupWindow = new PopupWindow(layout, width, height, true);
        popupWindow.setOutsideTouchable(true);
        // Zero means no animation style is set, and the popup keeps its default.
        if (animStyle != 0) {
            popupWindow.setAnimationStyle(animStyle);
        }
        final ListWheelAdapter dayAdapter = new ListWheelAdapter(activity, days);
        final ListWheelAdapter hourAdapter = new ListWheelAdapter(activity, hours);
        final ListWheelAdapter minuteAdapter = new ListWheelAdapter(activity, minutes);
        final WheelView dayWheel = wheel(layout, R.id.wv_picker_day, dayAdapter);
        final WheelView hourWheel = wheel(layout, R.id.wv_picker_hour, hourAdapter);
        final WheelView minuteWheel = wheel(layout, R.id.wv_picker_minute, minuteAdapter);
        layout.findViewById(R.id.pick_pop_confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The day text must match the year-month-day pattern from its start. Parsing
                    // stops after the date, so a trailing weekday such as " 周五" is ignored:
                    // "2024年1月5日 周五" gives "2024-01-05".
                    String day = dayAdapter.getItemText(dayWheel.getCurrentItem()).toString();
                    String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                            .format(new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).parse(day, new ParsePosition(0)));
                    // The hour and minute are used as displayed, so the lists must already hold
                    // texts such as "09" to give "2024-01-05 09:30".
                    listener.onSelect(date + " " + hourAdapter.getItemText(hourWheel.getCurrentItem())
                            + ":" + minuteAdapter.getItemText(minuteWheel.getCurrentItem()));
                }
                // The popup closes whether or not a listener is set.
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

    /**
     * Binds one wheel to its adapter with three rows visible; all three wheels share this setup.
     */
    private WheelView wheel(View layout, int id, ListWheelAdapter adapter) {
        WheelView wheel = (WheelView) layout.findViewById(id);
        wheel.setViewAdapter(adapter);
        wheel.setVisibleItems(3);
        return wheel;
    }

    public void setOnSelectListener(DateTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show(View parent) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
