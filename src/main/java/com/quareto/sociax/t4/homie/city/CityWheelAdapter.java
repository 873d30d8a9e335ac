/*
 * Supplies a wheel with rows taken from a list of HomieCityBean, using each bean's title as the
 * row text; row views are built by WheelTextAdapter from the item_homie_string layout.
 */
package com.quareto.sociax.t4.homie.city;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.homieztech.www.R;
import com.quareto.sociax.t4.android.widget.wheelview.WheelTextAdapter;
import com.quareto.sociax.t4.homie.model.HomieCityBean;

import java.util.List;

/**
 * 转盘显示适配器
 */
public class CityWheelAdapter extends WheelTextAdapter {
    List<HomieCityBean> cities;

    /**
     * 构造器
     *
     */
    protected CityWheelAdapter(Context context, List<HomieCityBean> cities, int selectedIndex, int maxTextSize, int minTextSize) {
        super(context, R.layout.item_homie_string, R.id.item_address, selectedIndex, maxTextSize, minTextSize);
        this.cities = cities;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        return super.getView(index, convertView, parent);
    }

    @Override
    public int getItemsCount() {
        // The list must not be null; the popup passes an empty list in place of a missing map
        // entry.
        return cities.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        // An empty list yields an empty string; with rows present, a null title becomes the text
        // "null" through string concatenation.
        return cities.size() != 0 ? "" + cities.get(index).getTitle() : "";
    }
}
