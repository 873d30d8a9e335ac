/*
 * Builds the rows of a WheelView from text, with subclasses supplying the count and each row's
 * text. WheelView calls setSelectedIndex with its current item before it asks for rows. getView
 * then sizes that row's text at maxTextSize and every other row at minTextSize.
 */
package com.quareto.sociax.t4.android.widget.wheelview;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter of a WheelView whose rows are text: each row is the layout itemResource with its text in
 * the view itemTextResource. The selected row is drawn at maxTextSize, the others at minTextSize (sp).
 * The text views made so far are kept, so that a picker can restyle them (getItemViews).
 */
public abstract class WheelTextAdapter {
    private Context context;
    private int itemResource;
    private int itemTextResource;
    private int selectedIndex;
    private int maxTextSize;
    private int minTextSize;
    /**
     * Each distinct text view that has been bound, kept in first-bound order; the list returned by
     * getItemViews is this live list.
     */
    private ArrayList<View> itemViews = new ArrayList<View>();

    protected WheelTextAdapter(Context context, int itemResource, int itemTextResource, int selectedIndex, int maxTextSize, int minTextSize) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.selectedIndex = selectedIndex;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * Reuses convertView when the wheel passes a recycled row, so the layout is inflated only for
     * new rows. The text and size are set again on every call because a recycled view may still
     * show another index.
     */
    public View getView(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(itemTextResource);
        // The contains check keeps a reused view from being listed twice.
        if (!itemViews.contains(text)) {
            itemViews.add(text);
        }
        text.setText(getItemText(index));
        // Sizes are in sp. Example with ListWheelAdapter: the current item shows at 24sp and its
        // neighbours at 18sp.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, index == selectedIndex ? maxTextSize : minTextSize);
        return convertView;
    }

    public ArrayList<View> getItemViews() {
        return itemViews;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
