/*
 * Lists the friends a user shares with another user, under the title "共同关注". Each row shows an
 * avatar that opens that friend's home page, the remark or name, a score, an intersection count,
 * user-group badges and a follow toggle. The list arrives as a sticky EventBus post. Because
 * onCreate registers before initView, a post that already exists is delivered while followAdapter
 * is still null, so the handler only fills friends. initView then builds the adapter over that
 * same list. A successful follow change flips the friend's local following flag, restyles the
 * button and broadcasts the new state.
 */
package com.quareto.sociax.t4.homie.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.Listener.ListenerSociax;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.function.FollowFunction;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.homie.model.HomieUserCardBean;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.thinksnsbase.utils.ActivityStack;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomieInFollowUserActivity extends QuaretoAbscractActivity {

    private RecyclerView followRecycler;
    private CommonAdapter<HomieUserCardBean.DataBean.IntersectionBean.FriendBean> followAdapter;

    private UnitSociax unitHelper;

    /**
     * Created at declaration so the sticky handler can fill it before initView runs.
     */
    private List<HomieUserCardBean.DataBean.IntersectionBean.FriendBean> friends = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering delivers an already-posted sticky list right away, before the adapter
        // exists.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so this activity stops receiving events once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(R.drawable.btn_back, this);
    }

    @Override
    public String getTitleText() {
        return "共同关注";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.homie_in_followed_fragment;
    }

    /**
     * Appends rather than replaces, so each post adds its list to what is already shown. The
     * adapter is refreshed only once it exists.
     */
    @Subscribe(sticky = true)
    public void onFriendsPosted(ArrayList<HomieUserCardBean.DataBean.IntersectionBean.FriendBean> list){
        friends.addAll(list);
        if(followAdapter != null){
            followAdapter.notifyDataSetChanged();
        }
    }

    private void initView(){
        followRecycler = (RecyclerView) findViewById(R.id.ry_in_followed);
        // Used below to add user-group badges to each row.
        unitHelper = new UnitSociax(HomieInFollowUserActivity.this);

        followAdapter = new CommonAdapter<HomieUserCardBean.DataBean.IntersectionBean.FriendBean>(this, R.layout.listitem_user, friends){
            @Override
            protected void convert(ViewHolder holder, final HomieUserCardBean.DataBean.IntersectionBean.FriendBean friend, int position) {
                final ImageView image = holder.getView(R.id.image_photo);
                // The avatar is loaded from the small avatar URL and drawn as a circle.
                Glide.with(HomieInFollowUserActivity.this).load(friend.getAvatar().getAvatar_small())
                        .transform(new GlideCircleTransform(HomieInFollowUserActivity.this)).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("uid", friend.getUid());
                        bundle.putString("uname", friend.getUname());
                        // Opens the tapped friend's home page with their uid and uname.
                        ActivityStack.startActivity((Activity) mContext, HomieUserHomeActivity.class, bundle);
                    }
                });

                // A non-empty remark is shown instead of the user name.
                holder.setText(R.id.unnames, TextUtils.isEmpty(friend.getRemark())?friend.getUname():friend.getRemark());
                holder.setText(R.id.uncontent, "靠谱指数" + friend.getScore());
                holder.getView(R.id.tv_mixed_count).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_mixed_count, "交集x" + friend.getIntersection_count());

                final TextView followButton = holder.getView(R.id.image_add);
                // following == 0 means not followed and shows the add-follow style. Any other
                // value shows the followed style.
                if (friend.getFollow_status().getFollowing() == 0) {
                    followButton.setBackgroundResource(R.drawable.homie_follow_backgound);
                    followButton.setText(R.string.fav_add_follow);
                    followButton.setTextColor(mContext.getResources().getColor(R.color.fav_border));
                } else {
                    followButton.setBackgroundResource(R.drawable.homie_followed_backgound);
                    followButton.setText(R.string.fav_followed);
                    followButton.setTextColor(mContext.getResources().getColor(R.color.homie_text_gray));
                }
                // Badges are added only when the friend has a user group.
                if (friend.getUser_group() != null) {
                    unitHelper.addUserGroup(friend.getUser_group(), (LinearLayout) holder.getView(R.id.ll_uname_adn));
                }
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // A new FollowFunction is created per click, and its listener updates this
                        // row.
                        FollowFunction followFunc = new FollowFunction(mContext);
                        followFunc.setListener(new ListenerSociax() {
                            @Override
                            public void onTaskSuccess() {
                                // Flips the local state only after the server call succeeds: 0
                                // becomes 1 and any other value becomes 0. The button is then
                                // restyled from the new value.
                                int following = friend.getFollow_status().getFollowing();
                                friend.getFollow_status().setFollowing(following == 0 ? 1 : 0);

                                //重新获取following值更新控件
                                if (friend.getFollow_status().getFollowing() == 0) {
                                    followButton.setBackgroundResource(R.drawable.homie_follow_backgound);
                                    followButton.setText(R.string.fav_add_follow);
                                    followButton.setTextColor(mContext.getResources().getColor(R.color
                                            .fav_border));
                                } else {
                                    followButton.setBackgroundResource(R.drawable.homie_followed_backgound);
                                    followButton.setText(R.string.fav_followed);
                                    followButton.setTextColor(mContext.getResources().getColor(R.color.homie_text_gray));
                                }
                                // Receivers of this action get the friend's uid and the new
                                // following value.
                                Intent intent = new Intent();
                                intent.putExtra("uid", friend.getUid());
                                intent.putExtra("follow", friend.getFollow_status().getFollowing());
                                intent.setAction("anxiniuhui.update_follow_user");
                                mContext.sendBroadcast(intent);
                            }

                            @Override
                            public void onTaskError() {
                                v.setClickable(true);
                            }

                            @Override
                            public void onTaskCancle() {

                            }
                        });
                        // The second argument is the current state, true when already following.
                        // It is read before onTaskSuccess flips it.
                        followFunc.changeFollowing(friend.getUid(), friend.getFollow_status().getFollowing() != 0);
                    }
                });
            }
        };
        followRecycler.setAdapter(followAdapter);
        followRecycler.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
    }
}
