/*
 * Adapts a list of users to a ListView. The row count is the size of users, getItem asks the
 * subclass's getEntity, getView asks its getItemView, and clear and addAll change users and then
 * refresh the list.
 */
package com.quareto.tschat.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quareto.tschat.bean.Entity;
import com.quareto.tschat.bean.ModelUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a user list; subclasses draw each row in getItemView.
 */
public abstract class BaseUserAdapter extends BaseAdapter {
    protected Context context;
    protected List<ModelUser> users = new ArrayList<ModelUser>();

    public BaseUserAdapter(Context context) {
        this.context = context;
    }

    public abstract View getItemView(int position, View view, ViewGroup parent);

    public abstract Entity getEntity(int position);

    public int getDataSize() {
        return users.size();
    }

    public List<ModelUser> getData() {
        // Returns the live list, not a copy; changes made through it need notifyDataSetChanged.
        return users;
    }

    public void clear() {
        users.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<? extends ModelUser> data) {
        // Appends only, so pass a new page and not rows that are already shown, or they appear
        // twice.
        users.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getDataSize();
    }

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }
}
