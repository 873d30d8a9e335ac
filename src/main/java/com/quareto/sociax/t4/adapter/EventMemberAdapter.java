/*
 * Supplies a RecyclerView with member avatars. It copies the given ModelUser list, grows it with
 * addData, and binds each position by loading getFace() into the row, cropped to a circle. The
 * root view of item_event_member is used as the ImageView.
 */
package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.model.ModelUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The event detail's strip of member avatars.
 */
public class EventMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ModelUser> members = new ArrayList<>();

    public EventMemberAdapter(Context context, List<ModelUser> members) {
        this.context = context;
        // null gives an empty strip.
        if (members != null)
            this.members.addAll(members);
    }

    public void addData(List<ModelUser> data) {
        // Appends without checking for duplicates, so a user added twice shows twice.
        members.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_event_member, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // error shows default_user when the face is missing or fails to load.
        Glide.with(context).load(members.get(position).getFace())
                .error(R.drawable.default_user)
                .transform(new GlideCircleTransform(context))
                .into((ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }
}
