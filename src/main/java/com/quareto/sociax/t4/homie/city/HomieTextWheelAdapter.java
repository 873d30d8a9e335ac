/*
 * Feeds a wheel view with text rows from a list of strings, inflating each row from
 * item_homie_string and writing into item_address. currentItem, maxsize and minsize pass straight
 * to WheelTextAdapter.
 */
package com.quareto.sociax.t4.homie.city;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.homieztech.www.R;
import com.quareto.sociax.t4.android.widget.wheelview.WheelTextAdapter;

import java.util.List;

public class HomieTextWheelAdapter extends WheelTextAdapter {

    List<String> items;

    protected HomieTextWheelAdapter(Context context, List<String> items, int currentItem, int maxsize, int minsize) {
        super(context, R.layout.item_homie_string, R.id.item_address, currentItem, maxsize, minsize);
        this.items = items;
    }


    @Override
    public View getView(int index, View cachedView, ViewGroup parent) {
        return super.getView(index, cachedView, parent);
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        // String concatenation turns a null entry into the text "null" instead of passing null on.
        return ""+items.get(index);
    }
}
