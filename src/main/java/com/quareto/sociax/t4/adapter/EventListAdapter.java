/*
 * Renders the event rows through ItemListAdapter without a placeholder text, so there is only one
 * view type and emptyRow is never set here. setData swaps in the caller's list by reference.
 */
package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.t4.model.EventListModel;
import com.quareto.sociax.thinksnsbase.utils.TimeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the user's own events: cover, name, time range and sign-ups (the limit 0 reads 不限制).
 */
public class EventListAdapter extends ItemListAdapter<EventListModel.DataBean> {

    public EventListAdapter(Context context) {
        super(context, new ArrayList<EventListModel.DataBean>());
    }

    public void setData(List<EventListModel.DataBean> events) {
        // Keeps the caller's list itself, not a copy. The list must not be null, because getCount
        // calls size on it.
        this.items = events;
        notifyDataSetChanged();
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_event_list, parent, false);
        // The start and end times are seconds: multiplying by 1000L turns them into milliseconds,
        // so 1500000000 becomes 1500000000000, and the L makes the product a long, which keeps it
        // from overflowing an int.
        EventListModel.DataBean event = items.get(position);
        ((TextView) convertView.findViewById(R.id.event_item_name)).setText(event.getName());
        ((TextView) convertView.findViewById(R.id.event_item_time)).setText("时间: "
                + TimeHelper.getStandardTimeUntilChineseMinites(event.getStime() * 1000L)
                + " ~ "
                + TimeHelper.getStandardTimeUntilChineseMinites(event.getEtime() * 1000L));
        // Any other limit shows as a number, so 12 sign-ups out of 30 reads 已报名： 12/30.
        String max = event.getManNumber() == 0 ? "不限制" : event.getManNumber() + "";
        ((TextView) convertView.findViewById(R.id.tv_post_number)).setText("已报名： " + event.getEnrollment_count() + "/" + max);
        // dontAnimate turns off Glide's crossfade, so a recycled row switches covers at once.
        Glide.with(context).load(event.getImage())
                .placeholder(R.drawable.image180x220)
                .dontAnimate()
                .into((ImageView) convertView.findViewById(R.id.event_item_img));
        return convertView;
    }
}
