/*
 * Shows the chosen users as a RecyclerView of avatars. CommonAdapter inflates item_user_selected
 * for each item and calls convert, which loads the user's getPostUface image into the portrait
 * view through ImageLoader.
 */
package com.quareto.tschat.adapter;

import android.content.Context;

import com.quareto.tschat.R;
import com.quareto.tschat.bean.ModelUser;
import com.quareto.tschat.widget.ImageLoader;
import com.quareto.tschat.widget.roundimageview.RoundedImageView;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.List;

public class UserSelectedAdapter extends CommonAdapter<ModelUser> {


    public UserSelectedAdapter(Context context, List<ModelUser> datas) {
        super(context, R.layout.item_user_selected, datas);
    }

    @Override
    protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, ModelUser modelUser, int position) {
        RoundedImageView avatarView = holder.getView(R.id.iv_user_portrait);
        ImageLoader.getInstance(mContext).displayImage(modelUser.getPostUface(),avatarView);
    }
}
