/*
 * Gives BaseAdapter subclasses a shared list and an optional one-row placeholder. The count, the
 * item and the view type all switch on emptyRow, and getView either hands off to getItemView or
 * fills the placeholder layout with emptyText.
 */
package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.homieztech.www.R;

import java.util.List;

/**
 * Rows of a list of items; the subclass draws an item's row in getItemView. Made with an empty
 * text, the adapter can show that text as a single row in place of the items (while emptyRow is
 * set).
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;
    /**
     * Subclasses set it and call notifyDataSetChanged. While it is true the items are hidden but
     * kept.
     */
    protected boolean emptyRow;
    private String emptyText;

    public ItemListAdapter(Context context, List<T> items) {
        this(context, items, null);
    }

    public ItemListAdapter(Context context, List<T> items, String emptyText) {
        this.context = context;
        this.items = items;
        this.emptyText = emptyText;
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        // With the placeholder showing, the count is 1 however many items exist, so 5 items still
        // give one row.
        return emptyRow ? 1 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // The placeholder row has no item, so callers get null.
        return emptyRow ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are two types only when a placeholder text exists, so a recycled placeholder row
        // never reaches getItemView. emptyRow may only be set when emptyText was given.
        return emptyText == null ? 1 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        return emptyRow ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!emptyRow)
            return getItemView(position, convertView, parent);
        // The root of item_list_empty must be a TextView, because convertView is cast straight to
        // one.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_empty, parent, false);
        ((TextView) convertView).setText(emptyText);
        return convertView;
    }
}
