/*
 * Backs an event's member list on ItemListAdapter with a private ArrayList. The constructor copies
 * the given members, setData replaces them and addData appends. addEmptyView and removeEmptyView
 * toggle the inherited placeholder. Adding data leaves the placeholder flag alone, so
 * removeEmptyView must be called before new members can be seen.
 */
package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.model.ModelUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Members of an event: avatar, name (remark before name) and intro. With the empty view added the
 * list is a single "no members" row until it is removed.
 */
public class MemberAdapter extends ItemListAdapter<ModelUser> {

    public MemberAdapter(Context context, List<ModelUser> members) {
        // Copies into a fresh list, and null gives no members.
        super(context, new ArrayList<ModelUser>(), "暂无参与人员");
        if (members != null)
            items.addAll(members);
    }

    public void setData(List<ModelUser> data) {
        items.clear();
        // Clearing then appending makes a replace, and the placeholder flag is untouched.
        addData(data);
    }

    public void addData(List<ModelUser> data) {
        // data must not be null, because addAll throws on it.
        items.addAll(data);
        notifyDataSetChanged();
    }

    public ModelUser getMember(int position) {
        // Reads items directly, so it ignores the placeholder row.
        return items.get(position);
    }

    public void addEmptyView() {
        emptyRow = true;
        notifyDataSetChanged();
    }

    public void removeEmptyView() {
        emptyRow = false;
        notifyDataSetChanged();
    }

    public boolean hasEmptyView() {
        return emptyRow;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_user, parent, false);
            // The add button is hidden once, when the row is inflated, and recycled rows keep it
            // hidden.
            convertView.findViewById(R.id.image_add).setVisibility(View.GONE);
        }
        ModelUser member = items.get(position);
        ((TextView) convertView.findViewById(R.id.unnames)).setText(
                TextUtils.isEmpty(member.getRemark()) ? member.getUserName() : member.getRemark());
        ((TextView) convertView.findViewById(R.id.uncontent)).setText(member.getIntro());
        Glide.with(context).load(member.getFace())
                .error(R.drawable.default_user)
                .transform(new GlideCircleTransform(context))
                .into((ImageView) convertView.findViewById(R.id.image_photo));
        return convertView;
    }
}
