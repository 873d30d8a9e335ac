/*
 * Shows AMap place search results through ItemListAdapter without a placeholder. The constructor
 * copies the first page and addItems appends each later one.
 */
package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.homieztech.www.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Places found around a location, page after page: each row its name and address.
 */
public class PoiAdapter extends ItemListAdapter<PoiItem> {

    public PoiAdapter(Context context, List<PoiItem> items) {
        // new ArrayList<>(items) copies the first page and throws NullPointerException on null, so
        // an empty list must be passed when nothing was found.
        super(context, new ArrayList<>(items));
    }

    public void addItems(List<PoiItem> more) {
        items.addAll(more);
        notifyDataSetChanged();
    }

    public PoiItem getPoiItem(int position) {
        return items.get(position);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_poi, parent, false);
        PoiItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_poi_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_poi_address)).setText(item.getSnippet());
        return convertView;
    }
}
