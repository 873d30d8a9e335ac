/*
 * Puts a list of strings into a wheel picker, one string per row. Row 0 starts as the selected,
 * larger row until the wheel sets its own current item. The list is held as given, so the wheel
 * shows changes to it on its next rebuild.
 */
package com.quareto.sociax.t4.android.widget.wheelview;

import android.content.Context;

import com.homieztech.www.R;

import java.util.List;

/**
 * Wheel adapter over a list of texts, in the app's picker row (item_homie_string); the selected row
 * at 24sp, the others at 18sp. An empty list shows nothing and reads as "".
 */
public class ListWheelAdapter extends WheelTextAdapter {
    private List<String> items;

    public ListWheelAdapter(Context context, List<String> items) {
        super(context, R.layout.item_homie_string, R.id.item_address, 0, 24, 18);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        // An empty list returns "" instead of calling get, which would throw.
        return items.isEmpty() ? "" : items.get(index);
    }
}
