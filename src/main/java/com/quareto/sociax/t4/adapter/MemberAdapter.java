package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class MemberAdapter extends BaseAdapter {
    private Context context;
    private List<ModelUser> members = new ArrayList<>();
    private boolean emptyView;

    public MemberAdapter(Context context, List<ModelUser> members) {
        this.context = context;
        if (members != null)
            this.members.addAll(members);
    }

    public void setData(List<ModelUser> data) {
        members.clear();
        addData(data);
    }

    public void addData(List<ModelUser> data) {
        members.addAll(data);
        notifyDataSetChanged();
    }

    public ModelUser getMember(int position) {
        return members.get(position);
    }

    public void addEmptyView() {
        emptyView = true;
        notifyDataSetChanged();
    }

    public void removeEmptyView() {
        emptyView = false;
        notifyDataSetChanged();
    }

    public boolean hasEmptyView() {
        return emptyView;
    }

    @Override
    public int getCount() {
        return emptyView ? 1 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return emptyView ? null : members.get(position);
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
        return emptyView ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (emptyView) {
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_empty, parent, false);
            ((TextView) convertView).setText("暂无参与人员");
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_user, parent, false);
            convertView.findViewById(R.id.image_add).setVisibility(View.GONE);
        }
        ModelUser member = members.get(position);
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
