package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.homieztech.www.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Places found around a location, page after page: each row its name and address.
 */
public class PoiAdapter extends BaseAdapter {
    private Context context;
    private List<PoiItem> items = new ArrayList<>();

    public PoiAdapter(Context context, List<PoiItem> items) {
        this.context = context;
        this.items.addAll(items);
    }

    public void addItems(List<PoiItem> more) {
        items.addAll(more);
        notifyDataSetChanged();
    }

    public PoiItem getPoiItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_poi, parent, false);
        PoiItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_poi_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_poi_address)).setText(item.getSnippet());
        return convertView;
    }
}
