/*
 * Backs an event's comment list on ItemListAdapter with a private ArrayList that is filled by the
 * constructor, setData and addData. The inherited emptyRow flag swaps the whole list for one
 * placeholder row. addData always clears the flag, but clear and removeComment leave it as it is,
 * so a caller that empties the list must call showEmptyView to get the placeholder.
 */
package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.t4.model.ModelEventNotifyComment;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments of an event: the commenter (remark before name) and the text. While the empty view is
 * shown the list is a single "no comments" row; new data takes its place.
 */
public class EventCommentAdapter extends ItemListAdapter<ModelEventNotifyComment> {

    public EventCommentAdapter(Context context, List<ModelEventNotifyComment> comments) {
        // Copies the given comments into a fresh list, so later changes to the caller's list don't
        // reach the adapter. null gives an empty list.
        super(context, new ArrayList<ModelEventNotifyComment>(), "暂无评论");
        if (comments != null)
            items.addAll(comments);
    }

    public void setData(List<ModelEventNotifyComment> data) {
        items.clear();
        // Clearing first makes setData replace rather than append, and addData then drops the
        // placeholder.
        addData(data);
    }

    public void addData(List<ModelEventNotifyComment> data) {
        // data must not be null, because ArrayList.addAll throws NullPointerException on it.
        items.addAll(data);
        emptyRow = false;
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public ModelEventNotifyComment getComment(int index) {
        // Reads items directly, so it ignores the placeholder row.
        return items.get(index);
    }

    public void removeComment(ModelEventNotifyComment comment) {
        // Removes the first element that equals comment by equals, and does nothing when none
        // matches.
        items.remove(comment);
        notifyDataSetChanged();
    }

    public void showEmptyView() {
        emptyRow = true;
        notifyDataSetChanged();
    }

    public void hideEmptyView() {
        emptyRow = false;
        notifyDataSetChanged();
    }

    public boolean isShowingEmptyView() {
        return emptyRow;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_event_comment, parent, false);
        ModelEventNotifyComment comment = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_comment_name)).setText(
                TextUtils.isEmpty(comment.getRemark()) ? comment.getUname() : comment.getRemark());
        ((TextView) convertView.findViewById(R.id.tv_comment_content)).setText(comment.getContent());
        return convertView;
    }
}
