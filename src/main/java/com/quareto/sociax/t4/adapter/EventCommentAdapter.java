package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.t4.model.ModelEventNotifyComment;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments of an event: the commenter (remark before name) and the text. While the empty view is
 * shown the list is a single "no comments" row; new data takes its place.
 */
public class EventCommentAdapter extends BaseAdapter {
    private Context context;
    private List<ModelEventNotifyComment> comments = new ArrayList<>();
    private boolean showingEmptyView;

    public EventCommentAdapter(Context context, List<ModelEventNotifyComment> comments) {
        this.context = context;
        if (comments != null)
            this.comments.addAll(comments);
    }

    public void setData(List<ModelEventNotifyComment> data) {
        comments.clear();
        addData(data);
    }

    public void addData(List<ModelEventNotifyComment> data) {
        comments.addAll(data);
        showingEmptyView = false;
        notifyDataSetChanged();
    }

    public void clear() {
        comments.clear();
        notifyDataSetChanged();
    }

    public ModelEventNotifyComment getComment(int index) {
        return comments.get(index);
    }

    public void removeComment(ModelEventNotifyComment comment) {
        comments.remove(comment);
        notifyDataSetChanged();
    }

    public void showEmptyView() {
        showingEmptyView = true;
        notifyDataSetChanged();
    }

    public void hideEmptyView() {
        showingEmptyView = false;
        notifyDataSetChanged();
    }

    public boolean isShowingEmptyView() {
        return showingEmptyView;
    }

    @Override
    public int getCount() {
        return showingEmptyView ? 1 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return showingEmptyView ? null : comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return showingEmptyView ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (showingEmptyView) {
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_empty, parent, false);
            ((TextView) convertView).setText("暂无评论");
            return convertView;
        }
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_event_comment, parent, false);
        ModelEventNotifyComment comment = comments.get(position);
        ((TextView) convertView.findViewById(R.id.tv_comment_name)).setText(
                TextUtils.isEmpty(comment.getRemark()) ? comment.getUname() : comment.getRemark());
        ((TextView) convertView.findViewById(R.id.tv_comment_content)).setText(comment.getContent());
        return convertView;
    }
}
