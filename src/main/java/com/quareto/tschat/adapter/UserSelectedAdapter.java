package com.quareto.tschat.adapter;

import android.content.Context;

import com.quareto.tschat.R;
import com.quareto.tschat.bean.ModelUser;
import com.quareto.tschat.widget.ImageLoader;
import com.quareto.tschat.widget.roundimageview.RoundedImageView;
import com.zhy.a.a.a_2;

import java.util.List;

/**
 * Passes the item_user_selected layout and the list to the superclass. Each item binds only its
 * avatar from getPostUface.
 */
public class UserSelectedAdapter extends a_2<ModelUser> {


    public UserSelectedAdapter(Context context, List<ModelUser> datas) {
        super(context, R.layout.item_user_selected, datas);
    }

    @Override
    protected void a(com.zhy.a.a.a.c holder, ModelUser modelUser, int postion) {
        RoundedImageView avatarView = holder.a(R.id.iv_user_portrait);
        ImageLoader.getInstance(c_3).displayImage(modelUser.getPostUface(),avatarView);
    }
}
