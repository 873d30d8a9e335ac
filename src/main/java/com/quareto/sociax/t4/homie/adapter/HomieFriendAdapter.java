/*
 * Binds each row of a friend list to one text view showing the friend's remark, or the user name
 * when the remark is empty.
 */
package com.quareto.sociax.t4.homie.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.homieztech.www.R;
import com.quareto.sociax.t4.homie.model.HomieUserCardBean;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.List;

public class HomieFriendAdapter extends CommonAdapter<HomieUserCardBean.DataBean.IntersectionBean.FriendBean> {

    public HomieFriendAdapter(Context context, int layoutId, List<HomieUserCardBean.DataBean.IntersectionBean.FriendBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, HomieUserCardBean.DataBean.IntersectionBean.FriendBean data, int position) {
        // An empty or null remark falls back to the user name.
        String name = TextUtils.isEmpty(data.getRemark()) ? data.getUname() : data.getRemark();
        holder.setText(R.id.tv_friend_name, name);
    }
}
