/*
 * Loads, once, the users for the intent's "uid" and "type" extras into the users list that backs
 * the adapter; the title switches on the same "type" extra. onCreate wires the adapter and the tap
 * listener before the request goes out. The success callback appends to users and redraws, so rows
 * appear only after the reply. A tap looks up the user at the tapped position in users and opens
 * HomieUserHomeActivity with that user's uid and name.
 */
package com.quareto.sociax.t4.android.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.homie.user.HomieUserHomeActivity;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.utils.ActivityStack;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The fans ("type" "follow") or the follows ("following") of the user "uid"; a row opens that
 * user's page.
 */
public class ActivityFollowUser extends QuaretoAbscractActivity {

    /**
     * Filled only by the success callback and never cleared. The adapter and the tap listener both
     * read it by position, so it must stay the adapter's backing list.
     */
    private final List<ModelUser> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One UnitSociax is shared by every bound row to draw the group badges.
        final UnitSociax unit = new UnitSociax(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.ry_in_followed);
        final CommonAdapter<ModelUser> adapter = new CommonAdapter<ModelUser>(this, R.layout.listitem_user, users) {
            @Override
            protected void convert(ViewHolder holder, ModelUser user, int position) {
                // The avatar is cropped round, with default_user shown while loading or when the
                // face address gives no picture.
                Glide.with(ActivityFollowUser.this).load(user.getFace()).placeholder(R.drawable.default_user)
                        .transform(new GlideCircleTransform(ActivityFollowUser.this)).into((ImageView) holder.getView(R.id.image_photo));
                // A remark set by the viewer wins over the user name; an empty or null remark
                // falls back to the name.
                holder.setText(R.id.unnames, TextUtils.isEmpty(user.getRemark()) ? user.getUserName() : user.getRemark());
                holder.setText(R.id.uncontent, user.getIntro());
                // The follow button in the shared row layout is always hidden on this list.
                holder.getView(R.id.image_add).setVisibility(View.GONE);
                // Rows whose user has no group get no badges.
                if (user.getUser_group() != null) {
                    unit.addUserGroup(user.getUser_group(), (LinearLayout) holder.getView(R.id.ll_uname_adn));
                }
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Bundle data = new Bundle();
                // The position indexes users directly, as the adapter is built on that same list.
                data.putInt("uid", users.get(position).getUid());
                data.putString("uname", users.get(position).getUserName());
                ActivityStack.startActivity(ActivityFollowUser.this, HomieUserHomeActivity.class, data);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(this));
        // A missing "uid" extra is sent as 0; a missing "type" is passed on as null.
        Quareto.getInstance().getUserApi().getFollowUsers(getIntent().getIntExtra("uid", 0), getIntent().getStringExtra("type"),
                new ApiCallbacks.ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The data is cast to a list of ModelUser and appended to the adapter's
                        // list. The empty check runs after the append, so it reflects what the
                        // server sent.
                        users.addAll((List<ModelUser>) data);
                        adapter.notifyDataSetChanged();
                        if (users.isEmpty()) ToastUtils.showToast("暂无用户");
                    }

                    @Override
                    public void onError(Object error) {
                        // The error is shown in its string form, and the list stays empty.
                        ToastUtils.showToast(String.valueOf(error));
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.homie_in_followed_fragment;
    }

    @Override
    public String getTitleText() {
        // Any "type" other than "following", including none, gets the fans title.
        return "following".equals(getIntent().getStringExtra("type")) ? "关注" : "粉丝";
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(R.drawable.btn_back, this);
    }
}
