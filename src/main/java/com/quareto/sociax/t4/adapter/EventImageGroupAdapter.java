/*
 * Supplies a RecyclerView with the event's attached pictures. It keeps its own copy of the Attach
 * list, grows it through addData, and binds each position by loading that attach's URL into the
 * row. The row's root view is itself the ImageView, so the holder keeps no fields.
 */
package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.t4.model.ModelEventDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of an event's detail, one under another at full width.
 */
public class EventImageGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ModelEventDetail.Attach> images = new ArrayList<>();

    public EventImageGroupAdapter(Context context, List<ModelEventDetail.Attach> images) {
        this.context = context;
        // Copies the given list, and null leaves it empty.
        if (images != null)
            this.images.addAll(images);
    }

    public void addData(List<ModelEventDetail.Attach> data) {
        // Only appends, and notifyDataSetChanged redraws every row.
        images.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An anonymous subclass is used because RecyclerView.ViewHolder is abstract. The root is
        // cast to ImageView at bind time, so item_event_image must have an ImageView as its root.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_event_image, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder shows while the picture loads.
        Glide.with(context).load(images.get(position).getUrl())
                .placeholder(R.drawable.image602x338)
                .into((ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
