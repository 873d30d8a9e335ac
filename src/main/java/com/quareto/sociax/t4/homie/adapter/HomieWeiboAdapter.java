/*
 * Binds a feed of posts (ModelWeibo) into RecyclerView rows. It shows the author, time, text,
 * image or video, repost, likes and up to three comments, and wires their clicks to other screens
 * and to the host's comment and more listeners. convert resets each row's views and then calls the
 * bind helpers in a fixed order; bindVideo runs after bindImages, so a post with a video hides the
 * image area that bindImages may have shown. The update methods search a copy of mDatas off the
 * main thread, change matching posts in place and refresh their rows; each returned Subscription
 * is kept until unsubscribeAll ends them. Follow and like clicks change the shown post object
 * itself and post it on the default EventBus.
 */
package com.quareto.sociax.t4.homie.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.homieztech.www.R;
import com.quareto.sociax.t4.android.Listener.ListenerSociax;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.function.FollowFunction;
import com.quareto.sociax.t4.android.img.ActivityViewPager;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.homie.event.HomieEditEvent;
import com.quareto.sociax.t4.homie.login.HomieTouristActivity;
import com.quareto.sociax.t4.homie.user.HomieUserHomeActivity;
import com.quareto.sociax.t4.homie.video.MyJiaoziPlayer;
import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.t4.model.ModelImageAttach;
import com.quareto.sociax.t4.model.ModelPhoto;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.t4.unit.DynamicInflateForWeibo;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.exception.TimeIsOutFriendly;
import com.quareto.sociax.thinksnsbase.utils.ActivityStack;
import com.quareto.sociax.thinksnsbase.utils.PrefUtils;
import com.quareto.sociax.thinksnsbase.utils.TimeHelper;
import com.quareto.tschat.map.ActivityLocation;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomieWeiboAdapter extends CommonAdapter<ModelWeibo> {
    private Context context;
    private UnitSociax unitSociax;
    private int screenWidth;
    private CommentClickListener commentClickListener;
    private MoreClickListener moreClickListener;
    /**
     * Holds every Subscription created by the update methods so that unsubscribeAll can end them.
     * Entries are never removed, so the list grows by one per update call.
     */
    private List<Subscription> subscriptions = new ArrayList<>();

    /**
     * Set by the host through setCommentClickListener. A null comment means the post's comment
     * icon was tapped rather than one shown comment.
     */
    public interface CommentClickListener {
        void onCommentClick(ModelWeibo weibo, ModelComment comment);
    }

    public interface MoreClickListener {
        void onMoreClick(ModelWeibo weibo);
    }

    /**
     * datas is handed to the base class and later read and changed through mDatas.
     */
    public HomieWeiboAdapter(Context context, int layoutId, List datas) {
        // The base class keeps datas as mDatas, the list that every other method in this adapter
        // reads and changes.
        super(context, layoutId, datas);
        this.context = context;
        unitSociax = new UnitSociax(context);
        // The context must be an Activity, or this cast throws ClassCastException. The screen
        // width is read only here, so the value later used for image and video sizes is the width
        // at construction time.
        WindowManager wm = ((Activity) this.context).getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
    }

    public void setCommentClickListener(CommentClickListener listener) {
        this.commentClickListener = listener;
    }

    public void setMoreClickListener(MoreClickListener listener) {
        this.moreClickListener = listener;
    }

    @Override
    protected void convert(ViewHolder holder, final ModelWeibo weibo, int position) {
        // Only the last row shows tem_view. Because the last position moves when posts are
        // appended or removed, the list methods below rebind every row rather than one.
        if (position == mDatas.size() -1) {
            holder.getView(R.id.tem_view).setVisibility(View.VISIBLE);
        }else {
            holder.getView(R.id.tem_view).setVisibility(View.GONE);
        }
        //组织列表
        if (weibo.getUsApprove() != null && weibo.getUsApprove().getApprove().size() > 0) {
            holder.getView(R.id.iv_group).setVisibility(View.VISIBLE);
            Glide.with(context).load(weibo.getUsApprove().getApprove().get(0)).into((ImageView) holder.getView(R.id.iv_group));
        } else {
            holder.getView(R.id.iv_group).setVisibility(View.GONE);
        }

        // Any is_anonymous value other than 0 is treated as anonymous and gets the fixed icon
        // instead of the user's face.
        if (weibo.getIs_anonymous() == 0) {
            Glide.with(context).load(weibo.getUserface())
                    .placeholder(R.drawable.default_user)
                    .transform(new GlideCircleTransform(context))
                    .into((ImageView) holder.getView(R.id.iv_user_header));
        } else {
            Glide.with(context).load(R.drawable.icon_non)
                    .transform(new GlideCircleTransform(context))
                    .into((ImageView) holder.getView(R.id.iv_user_header));
        }

        //如果时匿名，不显示用户名称
        if (weibo.getIs_anonymous() == 0) {
            // A non-empty remark takes precedence over the username. For example, remark "Ann" and
            // username "ann88" show "Ann".
            holder.setText(R.id.tv_user_name, TextUtils.isEmpty(weibo.getRemark())
                    ? weibo.getUsername() : weibo.getRemark());
            holder.getView(R.id.iv_user_header).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Visitors in tourist mode are sent to HomieTouristActivity instead of the
                    // profile. Every click handler in this adapter repeats this check.
                    if (PrefUtils.isTourist(context)) {
                        context.startActivity(new Intent(context, HomieTouristActivity.class));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("uid", weibo.getUid());
                        bundle.putString("uname", weibo.getUsername());
                        ActivityStack.startActivity((Activity) context, HomieUserHomeActivity.class, bundle);
                    }
                }
            });
        } else {
            holder.setText(R.id.tv_user_name, "匿名");
            // The empty listener replaces any listener left on a recycled row, so tapping an
            // anonymous avatar does not open the profile of the post shown there before.
            holder.getView(R.id.iv_user_header).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        try {
            holder.setText(R.id.tv_post_time, TimeHelper.friendlyTime(weibo.getTimestamp()));
        } catch (TimeIsOutFriendly timeIsOutFriendly) {
            timeIsOutFriendly.printStackTrace();
            // A recycled row must not keep the time of the post it showed before.
            holder.setText(R.id.tv_post_time, "");
        }
        // The player is hidden here first; bindVideo shows it again only when the post has a
        // video.
        holder.getView(R.id.jz_video).setVisibility(View.GONE);
        unitSociax.showContentLinkViewAndLinkMovement(weibo.getContent(), (TextView) holder.getView(R.id.tv_homie_weibo_content));
        //显示交集数
        bindMixedCount(holder, weibo);
        holder.getView(R.id.iv_homie_weibo_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after binding still
                // receives the click.
                if (moreClickListener != null) {
                    moreClickListener.onMoreClick(weibo);
                }
            }
        });
        bindAddress(holder, weibo);
        bindFollowButton(holder, weibo);
        bindLikeButton(weibo, holder, position);
        bindImages(weibo, holder);
        bindVideo(weibo, holder);
        bindLikeList(weibo, holder);
        bindComments(weibo, holder, position);
        bindTransport(holder, weibo);
    }

    /**
     * Shows the intersection count only for other users' named posts. The current user from
     * Quareto.getCurrentUser() must be non-null here, since its uid is read.
     */
    private void bindMixedCount(ViewHolder holder, ModelWeibo weibo) {
        TextView tvMixed = (TextView) holder.getView(R.id.tv_mixed_count);
        //自己的动态和匿名动态不展示交集
        if (weibo.getUid() != Quareto.getCurrentUser().getUid() && weibo.getIs_anonymous() == 0) {
            tvMixed.setVisibility(View.VISIBLE);
            tvMixed.setText("交集 x" + weibo.getIntersection_count());
        } else {
            tvMixed.setVisibility(View.GONE);
        }
    }

    private void bindFollowButton(ViewHolder holder, final ModelWeibo weibo) {
        final TextView tvFollow = (TextView) holder.getView(R.id.tv_homie_follow);
        // The button is hidden when the author is already followed, when the post is the current
        // user's own, or when the post is anonymous.
        if (weibo.getFollowing() == 1 || weibo.getUid() == Quareto.getCurrentUser().getUid() || weibo.getIs_anonymous() != 0) {
            tvFollow.setVisibility(View.GONE);
        } else {
            tvFollow.setVisibility(View.VISIBLE);
        }
        tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (PrefUtils.isTourist(context)) {
                    context.startActivity(new Intent(context, HomieTouristActivity.class));
                } else {
                    // The button stays unclickable while the follow request runs, so a double tap
                    // sends only one request. onTaskError re-enables it; on success it is hidden
                    // instead.
                    v.setClickable(false);
                    FollowFunction function = new FollowFunction(context);
                    function.setListener(new ListenerSociax() {
                        @Override
                        public void onTaskSuccess() {
                            tvFollow.setVisibility(View.GONE);
                            // The post object from mDatas is changed in place, so the row stays
                            // correct when it is bound again. The same object is then posted on
                            // the EventBus with what_type set.
                            weibo.setFollowing(1);
                            ToastUtils.showToast("关注成功");
                            weibo.setWhat_type(1234);
                            EventBus.getDefault().post(weibo);
                        }

                        @Override
                        public void onTaskError() {
                            v.setClickable(true);
                        }

                        @Override
                        public void onTaskCancle() {

                        }
                    });
                    function.changeFollowing(weibo.getUid(), false);
                }
            }
        });
    }

    /**
     * Finds posts equal to newWeibo in a copy of the list (the search runs on an io thread while
     * the main thread may change the list) and runs on the main thread, so notifyItemChanged is
     * called there. If the first new comment is missing, only that one is prepended. If it is
     * present but the sizes differ, the whole list is replaced. A null or empty new list clears
     * the stored comments.
     */
    public void updateComments(final ModelWeibo newWeibo) {
        // The filter uses ModelWeibo.equals, so every post equal to newWeibo is updated, not only
        // the first. observeOn makes the subscriber run on the main thread, where row changes and
        // notify calls are allowed.
        Subscription subscription = Observable.from(new ArrayList<>(mDatas))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .filter(new Func1<ModelWeibo, Boolean>() {
                    @Override
                    public Boolean call(ModelWeibo weibo) {
                        return newWeibo.equals(weibo);
                    }
                })
                .subscribe(new Action1<ModelWeibo>() {
                    @Override
                    public void call(ModelWeibo weibo) {
                        if (newWeibo.getCommentList() != null && newWeibo.getCommentList().size() != 0) {
                            // Case: new list [c9, c8] and stored list [c8]. c9 is missing, so it
                            // is inserted at index 0 and the count is copied. If the stored list
                            // were [c9, c8, c7], c9 is present but the sizes differ, so the list
                            // is replaced.
                            if (!weibo.getCommentList().contains(newWeibo.getCommentList().get(0))) {
                                weibo.getCommentList().add(0, newWeibo.getCommentList().get(0));
                                weibo.setCommentCount(newWeibo.getCommentCount());
                            } else if (weibo.getCommentList().size() != newWeibo.getCommentList().size()) {
                                weibo.getCommentList().clear();
                                weibo.setCommentList(newWeibo.getCommentList());
                                weibo.setCommentCount(newWeibo.getCommentCount());
                            }
                        } else {
                            weibo.getCommentList().clear();
                        }
                        // The index is looked up in the live mDatas when the result arrives,
                        // because the list may have changed since the copy was taken.
                        notifyItemChanged(mDatas.indexOf(weibo));
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Copies like state from an updated post into every equal post in mDatas, using the same copy,
     * io and main-thread pattern as updateComments, then refreshes those rows.
     */
    public void updateDigg(final ModelWeibo weibo) {
        Subscription subscription = Observable.from(new ArrayList<>(mDatas))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .filter(new Func1<ModelWeibo, Boolean>() {
                    @Override
                    public Boolean call(ModelWeibo originWeibo) {
                        return weibo.equals(originWeibo);
                    }
                }).subscribe(new Action1<ModelWeibo>() {
                    @Override
                    public void call(ModelWeibo originWeibo) {
                        // When the incoming post is not a note, its liker list and count replace
                        // the stored ones. For a note, the stored liker list is edited instead:
                        // the current user is added at the front on a like and removed on an
                        // unlike. The count is taken from the incoming post in both cases.
                        if (!weibo.isNote()) {
                            if (weibo.isDigg()) {
                                originWeibo.setIsDigg(true);
                                originWeibo.setDiggUsers(weibo.getDiggUsers());
                                originWeibo.setDiggNum(weibo.getDiggNum());
                            } else {
                                originWeibo.setIsDigg(false);
                                originWeibo.setDiggUsers(weibo.getDiggUsers());
                                originWeibo.setDiggNum(weibo.getDiggNum());
                            }
                        } else {
                            if (weibo.isDigg()) {
                                originWeibo.setIsDigg(true);
                                ListData<ModelUser> users = originWeibo.getDiggUsers();
                                users.add(0, Quareto.getCurrentUser());
                                originWeibo.setDiggUsers(users);
                                originWeibo.setDiggNum(weibo.getDiggNum());
                            } else {
                                originWeibo.setIsDigg(false);
                                ListData<ModelUser> users = originWeibo.getDiggUsers();
                                users.remove(Quareto.getCurrentUser());
                                originWeibo.setDiggUsers(users);
                                originWeibo.setDiggNum(weibo.getDiggNum());
                            }
                        }
                        notifyItemChanged(mDatas.indexOf(originWeibo));
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * 更新收藏状态
     *
     * @param weibo
     */
    public void updateFavorited(final ModelWeibo weibo) {
        // Copies only the favorited flag from weibo onto every equal post in mDatas and refreshes
        // those rows.
        Subscription subscription = Observable.from(new ArrayList<>(mDatas))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .filter(new Func1<ModelWeibo, Boolean>() {
                    @Override
                    public Boolean call(ModelWeibo originWeibo) {
                        return weibo.equals(originWeibo);
                    }
                })
                .subscribe(new Action1<ModelWeibo>() {
                    @Override
                    public void call(ModelWeibo originWeibo) {
                        originWeibo.setFavorited(weibo.isFavorited());
                        notifyItemChanged(mDatas.indexOf(originWeibo));
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * 当用户修改了备注之后。响应该动作，修改用户发布的全部动态的用户名/备注
     * @param event
     */
    public void updateUsername(final HomieEditEvent event) {
        // Matches posts by author uid rather than by post equality, so every post of that author
        // changes. The event content is written into the username field; convert still shows a
        // non-empty remark in preference to it.
        Subscription subscription = Observable.from(new ArrayList<>(mDatas))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .filter(new Func1<ModelWeibo, Boolean>() {
                    @Override
                    public Boolean call(ModelWeibo originWeibo) {
                        return originWeibo.getUid() == event.getId();
                    }
                })
                .subscribe(new Action1<ModelWeibo>() {
                    @Override
                    public void call(ModelWeibo originWeibo) {
                        originWeibo.setUsername(event.getContent());
                        notifyItemChanged(mDatas.indexOf(originWeibo));
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Marks every post by userId as followed, so bindFollowButton hides their follow buttons when
     * the rows are rebound.
     */
    public void updateFollowing(final int userId) {
        Subscription subscription = Observable.from(new ArrayList<>(mDatas))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .filter(new Func1<ModelWeibo, Boolean>() {
                    @Override
                    public Boolean call(ModelWeibo originWeibo) {
                        return originWeibo.getUid() == userId;
                    }
                })
                .subscribe(new Action1<ModelWeibo>() {
                    @Override
                    public void call(ModelWeibo originWeibo) {
                        originWeibo.setFollowing(1);
                        notifyItemChanged(mDatas.indexOf(originWeibo));
                    }
                });
        subscriptions.add(subscription);
    }

    private void bindAddress(ViewHolder holder, final ModelWeibo weibo) {
        final TextView tvAddress = (TextView) holder.getView(R.id.tv_homie_address);
        // An empty or null address hides the text view.
        if (!TextUtils.isEmpty(weibo.getAddress())) {
            tvAddress.setVisibility(View.VISIBLE);
            tvAddress.setText(weibo.getAddress());
        } else {
            tvAddress.setVisibility(View.GONE);
        }
        // The map screen receives the stored latitude, longitude and address as extras; this
        // listener is set only when both coordinates are non-null.
        if (weibo.getLatitude() != null && weibo.getLongitude() != null) {
            tvAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PrefUtils.isTourist(context)) {
                        context.startActivity(new Intent(context, HomieTouristActivity.class));
                    } else {
                        Intent intent = new Intent(context, ActivityLocation.class);
                        intent.putExtra("latitude", weibo.getLatitude());
                        intent.putExtra("longitude", weibo.getLongitude());
                        intent.putExtra("address", weibo.getAddress());
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    private void bindTransport(ViewHolder holder, ModelWeibo weibo) {

        // The repost block is inflated through DynamicInflateForWeibo into the ViewStub when
        // isNullForTranspond is true or getIsRepost is above 0; otherwise the stub is hidden.
        if (weibo.isNullForTranspond() || weibo.getIsRepost() > 0) {
            DynamicInflateForWeibo.addTransportWeibo((ViewStub) holder.getView(R.id.stub_transport), weibo);
        } else {
            holder.getView(R.id.stub_transport).setVisibility(View.GONE);
        }

    }

    public void appendWeibos(List<ModelWeibo> weibos) {
        // notifyDataSetChanged rebinds all rows, which also moves tem_view from the old last row
        // to the new one.
        this.mDatas.addAll(weibos);
        notifyDataSetChanged();
    }

    public void replaceWeibos(List<ModelWeibo> weibos) {
        this.mDatas.clear();
        this.mDatas.addAll(weibos);
        notifyDataSetChanged();
    }

    public void removeWeibo(ModelWeibo weibo) {
        // List.remove(Object) drops only the first element equal to weibo, and does nothing if
        // there is none.
        this.mDatas.remove(weibo);
        notifyDataSetChanged();
    }

    private void bindLikeButton(final ModelWeibo weibo, final ViewHolder holder, final int position) {
        final ImageView ivLike = (ImageView) holder.getView(R.id.iv_homie_weibo_like);
        // The icon comes from the stored isDigg flag. The click handler checks the same flag at
        // tap time to choose between cancelDigg and digg.
        if (weibo.isDigg()) {
            ivLike.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_liked_new));
        } else {
            ivLike.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_like_new));
        }
        ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrefUtils.isTourist(context)) {
                    context.startActivity(new Intent(context, HomieTouristActivity.class));
                } else {
                    if (weibo.isDigg()) {
                        Quareto.getInstance().getWeiboApi().cancelDigg(weibo.getWeiboId(), new ApiCallbacks.ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                LogUtils.logD(result.toString());
                                JSONObject data = (JSONObject) result;
                                try {
                                    // Only status 1 counts as success; any other status shows the
                                    // server's msg text and leaves the post unchanged. A missing
                                    // field throws JSONException, which is only logged.
                                    if (data.getInt("status") == 1) {
                                        ivLike.setImageDrawable(context.getResources()
                                                .getDrawable(R.mipmap.icon_like_new));
                                        weibo.setIsDigg(false);
                                        weibo.setWhat_type(1235);
                                        // The current user is removed from the post's liker list
                                        // and the count drops by one. For example, 4 likes become
                                        // 3. The changed post is then posted on the EventBus.
                                        ListData<ModelUser> users = weibo.getDiggUsers();
                                        users.remove(Quareto.getCurrentUser());
                                        weibo.setDiggUsers(users);
                                        weibo.setDiggNum(weibo.getDiggNum() - 1);
                                        EventBus.getDefault().post(weibo);
                                    } else {
                                        ToastUtils.showToast(data.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Object errorMsg) {
                                ToastUtils.showToast(errorMsg.toString());
                            }
                        });
                    } else {
                        Quareto.getInstance().getWeiboApi().digg(weibo.getWeiboId(), new ApiCallbacks.ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                LogUtils.logD(result.toString());
                                JSONObject data = (JSONObject) result;
                                try {
                                    if (data.getInt("status") == 1) {
                                        ivLike.setImageDrawable(context.getResources()
                                                .getDrawable(R.mipmap.icon_liked_new));
                                        weibo.setIsDigg(true);
                                        weibo.setWhat_type(1235);
                                        ListData<ModelUser> users = weibo.getDiggUsers();
                                        // On a like, the current user goes to the front of the
                                        // liker list and the count rises by one. For example, 4
                                        // likes become 5. This matches the order used by
                                        // updateDigg for notes.
                                        users.add(0, Quareto.getCurrentUser());
                                        weibo.setDiggUsers(users);
                                        weibo.setDiggNum(weibo.getDiggNum() + 1);
                                        EventBus.getDefault().post(weibo);
                                    } else {
                                        ToastUtils.showToast(data.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Object errorMsg) {
                                ToastUtils.showToast(errorMsg.toString());
                            }
                        });
                    }
                }
            }
        });
    }

    private void bindImages(final ModelWeibo weibo, ViewHolder holder) {
        holder.getView(R.id.iv_play).setVisibility(View.GONE);
        // Only the first attached image is shown in the row, but the click opens the viewer with
        // every attachment. A null or empty attachment list hides the image area.
        if (weibo.getAttachImage() != null && weibo.getAttachImage().size() != 0) {
            final ImageView ivImg = (ImageView) holder.getView(R.id.iv_homie_weibo_img);
            final ModelImageAttach attach = weibo.getAttachImage().get(0);
            holder.getView(R.id.rl_homie_weibo_img).setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) ivImg.getLayoutParams();
            // The image spans the screen width and wraps its height up to a cap of 1.5 times the
            // width. For example, a width of 1080 px gives a maximum height of 1620 px.
            imageParams.width = screenWidth;
            imageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            ivImg.setLayoutParams(imageParams);
            //将缩放类型设置为CENTER_CROP,要不上下左右都会有空隙
            ivImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivImg.setMaxHeight(screenWidth + screenWidth / 2);
            // The image stays invisible until Glide delivers the bitmap. onLoadFailed makes it
            // visible again so that the error drawable is shown. The target is tied to the view,
            // so a new load into a rebound row cancels the load it started for another post.
            ivImg.setVisibility(View.INVISIBLE);      //先隐藏,图片加载完成后再显示
            // The placeholder is set directly as well, so a recycled row never shows the previous
            // post's picture while the new load is pending.
            ivImg.setImageResource(R.drawable.image750x375);
            Glide.with(context).load(attach.getOrigin())
                    .asBitmap()
                    .placeholder(R.drawable.image750x375)   //load之前默认显示
                    .error(R.drawable.image750x375)         //加载失败后显示
                    .into(new BitmapImageViewTarget(ivImg) {

                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                            //这里相当于重写了setImageBitmap方法
                            showBitmap(bitmap,anim);
                        }

                        // Both branches end with CENTER_CROP, because it was already set before
                        // loading. The bitmap is shown and the view is made visible only here,
                        // once the load succeeds.
                        public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                            int w = bitmap.getWidth();
                            int h = bitmap.getHeight();
                            LogUtils.logD("photo width: "+w + " height: "+h + " content:"+ weibo.getContent()+weibo.getUsername());
                            if (h / w > 1.5)
                            {
                                //长图居中裁剪
                                ivImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                            ivImg.setImageBitmap(bitmap);       //显示图片
                            ivImg.setVisibility(View.VISIBLE);    //让其可见
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            ivImg.setVisibility(View.VISIBLE);
                        }
                    });
            // Each attachment becomes a ModelPhoto whose id is its index, with its small URL for
            // preview and its origin URL for full size. The list is built once per bind and
            // captured by the click listener.
            final List<ModelPhoto> photos = new ArrayList();
            for (int i = 0; i < weibo.getAttachImage().size(); i++) {
                ModelPhoto photo = new ModelPhoto();
                photo.setId(i);
                ModelImageAttach photoAttach = weibo.getAttachImage().get(i);
                photo.setUrl(photoAttach.getSmall());
                photo.setOriUrl(photoAttach.getOrigin());
                photos.add(photo);
            }

            ivImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On Lollipop and later the viewer opens with a scale-up animation from the
                    // image. Older versions start the same activity with the same extras and no
                    // animation, always at index 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startPhotoViewer(ivImg, 0, photos);
                    } else {
                        Intent intent = new Intent(v.getContext(), ActivityViewPager.class);
                        intent.putExtra("index", 0);
                        intent.putParcelableArrayListExtra("photolist", (ArrayList) photos);
                        v.getContext().startActivity(intent);
                    }
                }
            });

        } else {
            holder.getView(R.id.rl_homie_weibo_img).setVisibility(View.GONE);
        }
    }


    /**
     * 启动图片查看器
     *
     * @param view    图片控件
     * @param index   位置
     * @param photos  图片集合
     */
    private void startPhotoViewer(View view, int index, List<ModelPhoto> photos) {
        // ActivityViewPager receives the start index and the photos as a parcelable list. The cast
        // to ArrayList works because bindImages builds an ArrayList.
        final Intent intent = new Intent(context, ActivityViewPager.class);
        intent.putExtra("index", index);
        intent.putParcelableArrayListExtra("photolist", (ArrayList) photos);
        // The new activity grows from the centre of the tapped view, starting at zero width and
        // zero height.
        final ActivityOptionsCompat options =
                ActivityOptionsCompat.makeScaleUpAnimation(view,
                        view.getWidth() / 2, view.getHeight() / 2, 0, 0);
        ActivityCompat.startActivity(context, intent, options.toBundle());
    }

    private void bindVideo(ModelWeibo weibo, ViewHolder holder) {
        // Showing the video hides the image area, the image and the play icon, so a post with both
        // media shows only the video.
        if (weibo.hasVideo()) {
            MyJiaoziPlayer jzPlayer = (MyJiaoziPlayer) holder.getView(R.id.jz_video);
            jzPlayer.setVisibility(View.VISIBLE);
            String videoImgUrl = weibo.getAttachVideo().getVideoImgUrl();
            holder.getView(R.id.rl_video).setVisibility(View.VISIBLE);
            holder.getView(R.id.rl_homie_weibo_img).setVisibility(View.GONE);
            holder.getView(R.id.iv_homie_weibo_img).setVisibility(View.GONE);
            holder.getView(R.id.iv_play).setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jzPlayer.getLayoutParams();
            layoutParams.width = screenWidth;
            // The player is full width with a 16:9 height; integer division rounds down. For
            // example, a width of 1080 px gives 1080 * 9 / 16 = 607 px.
            layoutParams.height = screenWidth * 9 / 16;
            jzPlayer.setLayoutParams(layoutParams);
            // The video URL is set with the normal (not full-screen) window mode and an empty
            // title. The cover image is loaded into the player's thumbnail view with a
            // placeholder.
            jzPlayer.setUp(weibo.getAttachVideo().getVideoUrl(), JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
            Glide.with(context).load(videoImgUrl).placeholder(R.drawable.image602x338).centerCrop().into(jzPlayer.thumbImageView);
        } else {
            holder.getView(R.id.rl_video).setVisibility(View.GONE);
            holder.getView(R.id.jz_video).setVisibility(View.GONE);
        }
    }

    public void playVideoAt(int position, ViewHolder holder) {
        // Acts only for positions from 0 to size - 1 whose post has a video. It starts the player
        // only when it is new, has played to the end or has failed.
        if (mDatas.size() > position && position >= 0 && mDatas.get(position).hasVideo()) {
            // The player is taken from the holder that was passed in, not found by position, so
            // the caller must pass the holder currently bound to that position.
            final MyJiaoziPlayer jzPlayer = (MyJiaoziPlayer) holder.getView(R.id.jz_video);
            if (jzPlayer.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL || jzPlayer.currentState == JZVideoPlayer.CURRENT_STATE_AUTO_COMPLETE
                    || jzPlayer.currentState == JZVideoPlayer.CURRENT_STATE_ERROR) {
                jzPlayer.startVideo();
            }
        }
    }

    private void bindLikeList(ModelWeibo weibo, ViewHolder holder) {
        // With zero likes the whole like row is hidden. Otherwise the names come from the liker
        // list, while the total shown comes from diggNum.
        if (weibo.getDiggNum() == 0) {
            holder.getView(R.id.rl_like_list).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.rl_like_list).setVisibility(View.VISIBLE);
            bindLikedNames(weibo.getDiggNum(), weibo.getDiggUsers(), (TextView) holder.getView(R.id.tv_liked_names));
        }
    }

    private void bindComments(final ModelWeibo weibo, ViewHolder holder, int position) {
        // The comment icon opens the host's comment action with a null comment, meaning a new
        // comment on the post itself.
        if (commentClickListener != null) {
            holder.getView(R.id.iv_homie_weibo_comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentClickListener.onCommentClick(weibo, null);
                }
            });
        }
        if (weibo.getCommentCount() == 0) {
            holder.getView(R.id.ry_homie_comment_list).setVisibility(View.GONE);
            holder.getView(R.id.tv_all_comment).setVisibility(View.GONE);
        } else {
            // The "all comments" link appears only when there are more than three comments, since
            // at most three are shown inline.
            if (weibo.getCommentCount() <= 3) {
                holder.getView(R.id.ry_homie_comment_list).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_all_comment).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.ry_homie_comment_list).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_all_comment).setVisibility(View.VISIBLE);
            }

            RecyclerView rcComments = (RecyclerView) holder.getView(R.id.ry_homie_comment_list);
            List<SpannableStringBuilder> comments = new ArrayList<>();
            // The loop stops after index 2, so at most the first three stored comments are built.
            // For example, a list of 5 yields entries 0, 1 and 2.
            for (int i = 0; i < weibo.getCommentList().size(); i++) {
                comments.add(buildCommentText(weibo.getCommentList().get(i)));
                if (i == 2) {
                    break;
                }
            }
            TextView tvAllComment = (TextView) holder.getView(R.id.tv_all_comment);
            String count = weibo.getCommentCount() + "";
            String totalText = "全部评论" + count + "条";
            SpannableStringBuilder span = new SpannableStringBuilder(totalText);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.homie_purple));
            // Only the number is coloured. For a count of 12 the text is "全部评论12条", the number
            // starts at index 4, and the span covers indexes 4 to 6. The prefix holds no digits,
            // so indexOf finds the count itself.
            span.setSpan(colorSpan, totalText.indexOf(count), totalText.indexOf(count) + count.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvAllComment.setText(span);
            // A new inner adapter is built on every bind from the spans just created. Its item
            // positions therefore match indexes 0 to 2 of the comment list, which onItemClick uses
            // to pick the tapped comment.
            CommonAdapter<SpannableStringBuilder> adapter = new CommonAdapter<SpannableStringBuilder>(context, R.layout.item_homie_comment, comments) {
                @Override
                protected void convert(ViewHolder holder, SpannableStringBuilder span, int position) {
                    TextView tvComment = (TextView) holder.getView(R.id.tv_homie_comment);
                    tvComment.setText(span);
                    // LinkMovementMethod lets the clickable name span and the content links
                    // receive taps inside the comment line.
                    tvComment.setMovementMethod(LinkMovementMethod.getInstance());
                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    if (commentClickListener != null) {
                        commentClickListener.onCommentClick(weibo, weibo.getCommentList().get(position));
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            rcComments.setAdapter(adapter);
            // Vertical scrolling is turned off, so the short inner list shows all its rows and
            // does not scroll on its own inside the feed row.
            rcComments.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        }
    }

    /**
     * Builds "name: content", with the name taken from the remark when it is non-empty and from
     * uname otherwise. The content gets its links from unitSociax.
     */
    private SpannableStringBuilder buildCommentText(final ModelComment comment) {
        String name ;
        if (TextUtils.isEmpty(comment.getRemark())) {
            name = comment.getUname();
        }else {
            name = comment.getRemark();
        }
        String commentStr = name + ": ";
        SpannableStringBuilder span = new SpannableStringBuilder(commentStr);
        CharSequence contentSpan = unitSociax.showContentLinkViewAndLinkMovement(comment.getContent());
        span.append(contentSpan);
        ForegroundColorSpan nameColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.homie_text_white_light));
        final String comName = name;
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                if (PrefUtils.isTourist(context)) {
                    context.startActivity(new Intent(context, HomieTouristActivity.class));
                } else {
                    Intent intent = new Intent(context, HomieUserHomeActivity.class);
                    // The comment's uid is a string and is parsed to an int for the profile
                    // screen; a value that is not a number makes parseInt throw
                    // NumberFormatException.
                    intent.putExtra("uid", Integer.parseInt(comment.getUid()));
                    intent.putExtra("uname", comName);
                    context.startActivity(intent);
                }
            }
        };
        // The colour covers the name and the colon, but only the name is clickable. For example,
        // for "Li: hi" the colour spans indexes 0 to 3 and the click spans 0 to 2.
        span.setSpan(nameColorSpan, 0, name.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(clickSpan, 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * The text starts with three spaces; the first space is later replaced by the like icon. Up to
     * five names are listed, split by "、", and "等N人觉得很赞" is added only when a fifth name exists.
     */
    private void bindLikedNames(int likedCount, final ListData<ModelUser> users, final TextView tvLiked) {
        StringBuilder builder = new StringBuilder();
        builder.append("   ");
        for (int i = 0; i < users.size() && i < 5; i++) {
            ModelUser user = users.get(i);
            String userName = TextUtils.isEmpty(user.getRemark()) ? user.getUserName() : user.getRemark();
            builder.append(userName);
            // The separator is "、" unless this is the last user or the fifth name, which get a
            // space. For example, users A and B give "   A、B ". Six users give five names and then
            // "等6人觉得很赞" using likedCount.
            builder.append(i < users.size() - 1 && i < 4 ? "、" : " ");
            if (i == 4) {
                builder.append("等");
                builder.append(likedCount);
                builder.append("人觉得很赞");
            }
        }
        final String text = builder.toString();
        final SpannableString spannableString = new SpannableString(text);
        // With no scheduler given, range emits on the calling thread, so all five steps finish
        // before setText below. Steps past the end of the liker list do nothing.
        Observable.range(0, 5).subscribe(new Action1<Integer>() {
            @Override
            public void call(final Integer i) {
                if (users.size() > i) {
                    final ModelUser user = users.get(i);
                    String userName;
                    if (TextUtils.isEmpty(user.getRemark())) {
                        userName = user.getUserName();
                    } else {
                        userName = user.getRemark();
                    }
                    // The span start is found by searching the built text for the name, and each
                    // span covers exactly the length of that name.
                    int start = text.indexOf(userName);
                    ForegroundColorSpan nameColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.homie_text_white_light));
                    final String name = userName;
                    ClickableSpan nameClickSpan = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            if (PrefUtils.isTourist(context)) {
                                context.startActivity(new Intent(context, HomieTouristActivity.class));
                            } else {
                                Intent intent = new Intent(context, HomieUserHomeActivity.class);
                                intent.putExtra("uid", user.getUid());
                                intent.putExtra("uname", name);
                                // The profile screen also receives the user's follow state taken
                                // from the liker record.
                                intent.putExtra("is_follow",user.isFollowed());
                                context.startActivity(intent);
                            }
                        }
                    };
                    spannableString.setSpan(nameClickSpan, start, start + userName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(nameColorSpan, start, start + userName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        });
        Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_zan);
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // Bounds must be set before the ImageSpan is drawn, or the drawable has no size. The icon
        // occupies index 0, one of the leading spaces.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvLiked.setText(spannableString);
        tvLiked.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Unsubscribing keeps pending update results from changing posts or calling notifyItemChanged
     * after this call. The list is not cleared, so a second call skips the entries that are
     * already unsubscribed.
     */
    public void unsubscribeAll() {
        if (subscriptions != null && subscriptions.size() != 0) {
            for (Subscription subscription : subscriptions) {
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
        }
    }
}
