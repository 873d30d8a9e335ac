/*
 * Builds the picker from the school list in its constructor. The names go into the wheel adapter
 * in the same order as the list, so a wheel index is also an index into schools. Only the two
 * buttons are wired, and what happens after a confirm is left to the listener.
 */
package com.quareto.sociax.t4.android.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.homieztech.www.R;
import com.quareto.sociax.t4.android.widget.wheelview.ListWheelAdapter;
import com.quareto.sociax.t4.android.widget.wheelview.WheelView;
import com.quareto.sociax.t4.model.SchoolModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup with one wheel of the user's schools (layout event_pick_pop_layout), starting on the
 * current school. Confirm reports the position in the list; cancel and outside taps close it.
 */
public class SchoolPickerPopup extends PopupWindow {

    public interface SchoolSelectListener {
        void onSchoolSelected(int position);
    }

    public SchoolPickerPopup(Activity activity, List<SchoolModel> schools, String currentSchoolName, final SchoolSelectListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.event_pick_pop_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        List<String> names = new ArrayList<String>();
        for (SchoolModel school : schools) {
            // Names are taken in list order, keeping wheel positions aligned with schools.
            names.add(school.getSchool().getName());
        }
        final WheelView wheel = (WheelView) getContentView().findViewById(R.id.pick_pop_wv);
        wheel.setViewAdapter(new ListWheelAdapter(activity, names));
        wheel.setVisibleItems(3);
        // E.g. schools A, B and C with current school B start the wheel at 1; a name that is not
        // in the list, or null, gives -1.
        wheel.setCurrentItem(names.indexOf(currentSchoolName));
        getContentView().findViewById(R.id.pick_pop_confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the wheel's current index without closing the popup.
                listener.onSchoolSelected(wheel.getCurrentItem());
            }
        });
        getContentView().findViewById(R.id.pick_pop_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
