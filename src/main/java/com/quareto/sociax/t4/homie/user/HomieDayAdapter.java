/*
 * Binds each HomieDayBean into a note-style RecyclerView row, reusing a weibo row layout and
 * hiding its follow, address, user-info, like-list and comment-list parts. convert fills the
 * avatar, display name, relative time, icon-tagged content and a date label for beans marked
 * first. It then hands off to helpers for the like toggle, first image, video, comment count and
 * repost block; bindImages runs before bindVideo, so a video attachment replaces the image. Like
 * taps call the weibo API, change the bean in place and broadcast a ModelWeibo over EventBus. The
 * public update methods work the other way: they copy fields from an outside bean into each equal
 * bean in mDatas and report the changed index through OnItemChangedListener.
 */
package com.quareto.sociax.t4.homie.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.img.ActivityViewPager;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.android.weibo.ActivityWeiboDetail;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.homie.adapter.HomieWeiboAdapter;
import com.quareto.sociax.t4.homie.model.HomieDayBean;
import com.quareto.sociax.t4.homie.video.MyJiaoziPlayer;
import com.quareto.sociax.t4.model.ModelPhoto;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.t4.unit.DynamicInflateForWeibo;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.exception.TimeIsOutFriendly;
import com.quareto.sociax.thinksnsbase.utils.ActivityStack;
import com.quareto.sociax.thinksnsbase.utils.TimeHelper;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomieDayAdapter extends com.zhy.adapter.recyclerview.CommonAdapter<HomieDayBean> {
    /**
     * Built once in the constructor from the same context, then used by convert to render the
     * content text with link handling and an optional leading icon.
     */
    private UnitSociax unitSociax;


    /**
     * Receives a 0-based index into mDatas, taken with indexOf, after updateDigg, updateFavorite
     * or updateCommentCount has changed that bean.
     */
    public interface OnItemChangedListener {
        void onItemChanged(int position);
    }
    private OnItemChangedListener refreshListener;

    /**
     * Kept next to the inherited mContext and holds the same object. It is used for colors,
     * strings and the detail intent.
     */
    private Context context;

    /**
     * The layout passed here must contain every view id looked up in convert and its helpers,
     * because each row casts and hides them without null checks.
     */
    public HomieDayAdapter(Context context, int layoutId, List<HomieDayBean> datas) {
        super(context, layoutId, datas);
        this.context = context;
        unitSociax = new UnitSociax(context);
    }

    public void setRefreshListener(OnItemChangedListener refreshListener) {
        this.refreshListener = refreshListener;
    }


    //评论点击
    private HomieWeiboAdapter.CommentClickListener commentListener;

    /**
     * Read at bind time by bindComment, so rows bound before this is called keep the listener they
     * were bound with until they are rebound.
     */
    public void setCommentListener(HomieWeiboAdapter.CommentClickListener commentListener) {
        this.commentListener = commentListener;
    }



    /**
     * 更多点击
     */
    public interface OnMoreClickListener {
        /**
         * Gets a ModelWeibo built from the bean, with its username set to the same remark-or-uname
         * choice as the row header, plus the wrapper position as convert received it.
         */
        void onMoreClick(ModelWeibo bean, int position);
    }

    private OnMoreClickListener moreListener;

    public void setMoreListener(OnMoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    @Override
    protected void convert(ViewHolder holder, HomieDayBean bean, int position) {

        // Positions here carry the one-header offset seen in the detail click (position-1) and
        // playVideoAt, so position equal to mDatas.size() is the last data row. For example, with
        // 5 beans at positions 1 to 5, only position 5 shows tem_view.
        if (position == mDatas.size()) {
            holder.getView(R.id.tem_view).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tem_view).setVisibility(View.GONE);
        }
        //笔记不显示
        holder.getView(R.id.iv_task_note).setVisibility(View.GONE);

        // The middle-size avatar is drawn through a circle transform and falls back to
        // default_user when loading fails. The bean's user_info is dereferenced directly here and
        // in the listeners below.
        Glide.with(mContext)
                .load(bean.getUser_info().getAvatar().getAvatar_middle())
                .error(R.drawable.default_user)
                .transform(new GlideCircleTransform(mContext))
                .into((ImageView) holder.getView(R.id.iv_user_header));

        // The uid and uname travel in a Bundle to HomieUserHomeActivity. The mContext cast means
        // this adapter must be created with an Activity.
        holder.getView(R.id.iv_user_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putInt("uid", bean.getUser_info().getUid());
                data.putString("uname", bean.getUser_info().getUname());
                ActivityStack.startActivity((Activity) mContext, HomieUserHomeActivity.class, data);
            }
        });


            // A non-empty remark wins over the username. The more-button handler repeats the same
            // rule so both places show the same name.
            holder.setText(R.id.tv_user_name,TextUtils.isEmpty(bean.getUser_info().getRemark()) ? bean.getUser_info().getUname() :
                    bean.getUser_info().getRemark());

        // When friendlyTime throws TimeIsOutFriendly, the text is left untouched, so a recycled
        // row keeps whatever time text it had before.
        try {
            holder.setText(R.id.tv_post_time, TimeHelper.friendlyTime(bean.getPublish_time()));
        } catch (TimeIsOutFriendly timeIsOutFriendly) {

            timeIsOutFriendly.printStackTrace();
        }

        //笔记隐藏配图数量
        holder.getView(R.id.tv_mixed_count).setVisibility(View.GONE);

        final String content = bean.getContent();
        // show_type 3 is tested before task_like, so a bean with both gets only the private icon.
        // Both tagged cases prepend five spaces to the content and pass an icon resource; the
        // plain case passes the content alone.
        if (bean.getShow_type() == 3) {
            unitSociax.showContentLinkViewAndLinkMovement("     " + content,
                    (TextView) holder.getView(R.id.tv_homie_weibo_content), R.mipmap.icon_private_center);

        }
        //笔记任务加一个tag
        else if (bean.getTask_like() == 1) {
            unitSociax.showContentLinkViewAndLinkMovement("     " + content,
                    (TextView) holder.getView(R.id.tv_homie_weibo_content), R.mipmap.icon_verify_center);

        } else {
            unitSociax.showContentLinkViewAndLinkMovement(content, (TextView) holder.getView(R.id.tv_homie_weibo_content));
        }
            holder.getView(R.id.tv_homie_weibo_content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // weibo_id goes into the bundle and again as a direct extra under the same key
                    // with the same value. position-1 turns the wrapper position into the data
                    // index. Request code 100 routes the result back to the hosting activity's
                    // onActivityResult.
                    Intent intent = new Intent(context, ActivityWeiboDetail.class);
                    Bundle data = new Bundle();
                    data.putInt("weibo_id",bean.getFeed_id() );
                    data.putInt("position", position-1);
                    intent.putExtras(data);
                    intent.putExtra("weibo_id", bean.getFeed_id());
                    ((Activity) mContext).startActivityForResult(intent, 100);
                }
            });

       holder.getView(R.id.rl_homie_user_info).setVisibility(View.GONE);

        //笔记时间
        String noteDate = TimeHelper.getStandardTimeWithDatePoint(bean.getPublish_time());
        // Only beans flagged first show the formatted date. The others use INVISIBLE rather than
        // GONE, so the label's space is kept and rows under one date stay aligned.
        if (bean.isFirst()) {
            holder.getView(R.id.tv_note_time).setVisibility(View.VISIBLE);

            holder.setText(R.id.tv_note_time,noteDate);
        } else {
            holder.getView(R.id.tv_note_time).setVisibility(View.INVISIBLE);
        }

        //更多点击
        holder.getView(R.id.iv_homie_weibo_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreListener != null) {
                    // A fresh ModelWeibo is built on every tap, so the listener never holds a
                    // reference to the bean itself.
                    ModelWeibo model = new ModelWeibo(bean);
                    model.setUsername(TextUtils.isEmpty(bean.getUser_info().getRemark()) ? bean.getUser_info().getUname() :
                            bean.getUser_info().getRemark());
                    moreListener.onMoreClick(model, position);
                }
            }
        });

        //配图
        holder.getView(R.id.rl_homie_weibo_img).setVisibility(View.GONE);
        // Image and video containers start hidden on every bind so recycled rows do not show an
        // older attachment. bindImages and bindVideo below turn them back on when the bean has
        // one.
        holder.getView(R.id.jz_video).setVisibility(View.GONE);

        hideAddress(holder, bean);
        hideFollow(holder, bean);

        //点赞按钮
        bindLikeButton(bean, holder);

        //配图处理
        bindImages(bean, holder);

        bindVideo(bean, holder);

        //点赞列表
        hideLikeList(bean, holder);

        //评论列表
        bindComment(bean, holder);

        bindRepost(holder, bean);

    }


    /**
     * Like hideAddress, this ignores the bean and hides the view for every row.
     */
    private void hideFollow(ViewHolder holder, HomieDayBean bean) {
        TextView tvFollow = holder.getView(R.id.tv_homie_follow);
        tvFollow.setVisibility(View.GONE);

    }

    private void hideAddress(ViewHolder holder, HomieDayBean bean) {
        TextView tvAddress = holder.getView(R.id.tv_homie_address);
        tvAddress.setVisibility(View.GONE);

    }

    /**
     * is_digg 1 selects the liked icon and pink count text; any other value selects the plain icon
     * and light text. A count of zero hides the number instead of showing "0".
     */
    private void updateLikeState(HomieDayBean bean, ImageView likeView, TextView countView) {
        if (bean.getIs_digg() == 1) {
            likeView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_liked_new));
            countView.setTextColor(context.getResources().getColor(R.color.homie_pink_text));
        } else {
            likeView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_like_new));
            countView.setTextColor(context.getResources().getColor(R.color.homie_text_white_light));
        }

        if (bean.getDigg_count() != 0) {
            countView.setVisibility(View.VISIBLE);

            countView.setText(bean.getDigg_count() + "");
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    /**
     * The initial state is drawn from the bean before the click handler is attached, and the
     * handler redraws through updateLikeState after each successful call.
     */
    private void bindLikeButton(final HomieDayBean bean, ViewHolder holder) {


        final ImageView likeView = holder.getView(R.id.iv_homie_weibo_like);
        final TextView countView = holder.getView(R.id.tv_homie_like_count);
        updateLikeState(bean, likeView, countView);
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current is_digg chooses between cancelDigg and digg, so each tap toggles.
                // Example: is_digg 0 and digg_count 3, a tap and a status-1 reply give is_digg 1
                // and digg_count 4, shown in pink.
                if (bean.getIs_digg() == 1) {
                    Quareto.getInstance().getWeiboApi().cancelDigg(bean.getFeed_id(), new ApiCallbacks.ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            LogUtils.logD(data.toString());
                            // The callback payload is cast straight to JSONObject. Only status 1
                            // changes the bean; any other status shows the server's msg text as a
                            // toast.
                            JSONObject jsonObject = (JSONObject) data;
                            try {
                                if (jsonObject.getInt("status") == 1) {
                                    bean.setIs_digg(0);
                                    bean.setDigg_count(bean.getDigg_count() - 1);
                                    likeView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_like_new));
                                    updateLikeState(bean, likeView, countView);

                                    // what_type 1235 and isNote true go on the broadcast
                                    // ModelWeibo with the new like state and count. The unlike
                                    // event is posted sticky, so EventBus keeps it for subscribers
                                    // that register later.
                                    ModelWeibo model = new ModelWeibo(bean);
                                    model.setIsDigg(false);
                                    model.setWhat_type(1235);
                                    model.setIsNote(true);
                                    model.setDiggNum(bean.getDigg_count());
                                    EventBus.getDefault().postSticky(model);
                                } else {
                                    ToastUtils.showToast(jsonObject.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Object obj) {
                            // A non-null error object is shown through its toString. A null one
                            // falls back to the generic network error string.
                            if (obj != null) {
                                ToastUtils.showToast(obj.toString());
                            } else {
                                ToastUtils.showToast(context.getResources().getString(R.string.net_work_error2));

                            }

                        }
                    });
                } else {
                    Quareto.getInstance().getWeiboApi().digg(bean.getFeed_id(), new ApiCallbacks.ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            LogUtils.logD(data.toString());
                            JSONObject jsonObject = (JSONObject) data;
                            try {
                                if (jsonObject.getInt("status") == 1) {
                                    bean.setIs_digg(1);
                                    bean.setDigg_count(bean.getDigg_count() + 1);
                                    likeView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_liked_new));
                                    updateLikeState(bean, likeView, countView);

                                    ModelWeibo model = new ModelWeibo(bean);
                                    model.setIsDigg(true);
                                    model.setWhat_type(1235);
                                    model.setIsNote(true);
                                    model.setDiggNum(bean.getDigg_count());
                                    // Unlike the cancel branch, this uses a plain post, so only
                                    // subscribers registered right now receive the like event.
                                    EventBus.getDefault().post(model);
                                } else {
                                    ToastUtils.showToast(jsonObject.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Object obj) {
                            if (obj != null) {
                                ToastUtils.showToast(obj.toString());
                            } else {
                                ToastUtils.showToast(  context.getResources().getString(R.string.net_work_error2));
                            }

                        }
                    });
                }


            }
        });

    }


    /**
     * Only the first attachment decides whether an image shows: a null or empty list, or an empty
     * origin URL on item 0, leaves the image area hidden.
     */
    private void bindImages(final HomieDayBean bean, ViewHolder holder) {
        holder.getView(R.id.iv_play).setVisibility(View.GONE);

        if (bean.getAttach_info() == null || bean.getAttach_info().size() == 0) {
            holder.getView(R.id.rl_homie_weibo_img).setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(bean.getAttach_info().get(0).getAttach_origin())) {
                holder.getView(R.id.rl_homie_weibo_img).setVisibility(View.GONE);
            } else {
                final HomieDayBean.AttachInfoBean imgBean = bean.getAttach_info().get(0);



                holder.getView(R.id.rl_homie_weibo_img).setVisibility(View.VISIBLE);

                    final ImageView imageView = holder.getView(R.id.iv_homie_weibo_img);
                    imageView.setVisibility(View.VISIBLE);
                    // The cast assumes the image container sits inside a LinearLayout. The 15dp
                    // left margin matches the one bindRepost gives the repost block.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.getView(R.id.rl_homie_weibo_img).getLayoutParams();
                    layoutParams.leftMargin = UnitSociax.dip2px(mContext, 15f);

                    Glide.with(mContext).load(imgBean.getAttach_origin()).placeholder(R.drawable.image602x338).into(imageView);
                    //图片查看
                    final ArrayList<ModelPhoto> photos = new ArrayList<>();
                    // Every attachment goes into the viewer list, not just the first, with photo
                    // id equal to its list index. Each photo carries the small URL for preview and
                    // the origin URL for full size.
                    for (int i = 0; i < bean.getAttach_info().size(); i++) {
                        ModelPhoto photo = new ModelPhoto();
                        photo.setId(i);
                        HomieDayBean.AttachInfoBean attach = bean.getAttach_info().get(i);
                        photo.setUrl(attach.getAttach_small());
                        photo.setOriUrl(attach.getAttach_origin());
                        photos.add(photo);
                    }
                    // The viewer always opens at index 0, the image shown in the row.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), ActivityViewPager.class);
                            intent.putExtra("index", 0);
                            intent.putParcelableArrayListExtra("photolist", photos);
                            v.getContext().startActivity(intent);
                        }
                    });
            }
        }

    }

    /**
     * A non-empty flashvar on the first attachment marks a video. In that case the image container
     * and image view are hidden even if bindImages just showed them, so video takes priority.
     */
    private void bindVideo(HomieDayBean bean, final ViewHolder holder) {
        if (bean.getAttach_info() == null || bean.getAttach_info().size() == 0) {
            holder.getView(R.id.rl_video).setVisibility(View.GONE);
            holder.getView(R.id.jz_video).setVisibility(View.GONE);

        } else {
            if (!TextUtils.isEmpty(bean.getAttach_info().get(0).getFlashvar())) {
                MyJiaoziPlayer mJiaoziPlayer = holder.getView(R.id.jz_video);
                mJiaoziPlayer.setVisibility(View.VISIBLE);
                holder.getView(R.id.rl_video).setVisibility(View.VISIBLE);
                holder.getView(R.id.rl_homie_weibo_img).setVisibility(View.GONE);
                holder.getView(R.id.iv_homie_weibo_img).setVisibility(View.GONE);
                holder.getView(R.id.iv_play).setVisibility(View.GONE);
                // The flashvar is the stream passed to the player in normal window mode. flashimg
                // is loaded center-cropped into the player's thumbnail, with the same placeholder
                // the image path uses.
                mJiaoziPlayer.setUp(bean.getAttach_info().get(0).getFlashvar(),
                        JZVideoPlayer.SCREEN_WINDOW_NORMAL, new Object[]{""});
                Glide.with(mContext)
                        .load(bean.getAttach_info().get(0).getFlashimg())
                        .placeholder(R.drawable.image602x338)
                        .centerCrop()
                        .into(mJiaoziPlayer.thumbImageView);

            } else {
                // jz_video was already hidden in convert, so only the outer video container needs
                // hiding here.
                holder.getView(R.id.rl_video).setVisibility(View.GONE);
            }

        }


    }

    public void playVideoAt(int position, ViewHolder holder) {
        // A wrapper position, as convert gets it: the header (0) and positions past the list end
        // are never played. The attachment check does not look at flashvar, so the player state
        // decides what happens.
        if (position<=mDatas.size()&&position>0) {
            if (mDatas.get(position - 1).getAttach_info() != null && mDatas.get(position - 1).getAttach_info().size() != 0) {
                MyJiaoziPlayer mJiaoziPlayer = holder.getView(R.id.jz_video);
                // Playback starts only from the normal, completed or error state. A player in any
                // other state is left as it is, so repeated calls do not restart a running video.
                if (mJiaoziPlayer.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL || mJiaoziPlayer.currentState == JZVideoPlayer.CURRENT_STATE_AUTO_COMPLETE
                        || mJiaoziPlayer.currentState == JZVideoPlayer.CURRENT_STATE_ERROR) {
                    mJiaoziPlayer.startVideo();
                }

            }
        }

    }

    /**
     * Bean and holder are both passed for a uniform signature, but only the holder is used.
     */
    private void hideLikeList(HomieDayBean bean, ViewHolder holder) {
        holder.getView(R.id.rl_like_list).setVisibility(View.GONE);
    }


    /**
     * The comment tap listener is attached only when commentListener is non-null at bind time. It
     * receives a new ModelWeibo and null as the second argument.
     */
    private void bindComment(HomieDayBean bean, final ViewHolder holder) {
        if (commentListener != null) {
            holder.getView(R.id.iv_homie_weibo_comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentListener.onCommentClick(new ModelWeibo(bean), null);
                }
            });
        }

        final TextView tvCommentCount = holder.getView(R.id.tv_homie_comment_count);
        // Like the like count, a zero comment count hides the label rather than showing "0".
        if (bean.getComment_count() != 0) {
            tvCommentCount.setVisibility(View.VISIBLE);
            tvCommentCount.setText(bean.getComment_count() + "");
        } else {
            tvCommentCount.setVisibility(View.GONE);
        }


        // The inline comment list and the all-comments link stay hidden for every row, whatever
        // the comment count.
        holder.getView(R.id.ry_homie_comment_list).setVisibility(View.GONE);

        holder.getView(R.id.tv_all_comment).setVisibility(View.GONE);
    }


    /**
     * 更新 数字赞状态
     *
     * @param bean
     */
    public void updateDigg(final HomieDayBean bean) {
        // The scan over mDatas is subscribed on the io scheduler and delivered on the main thread,
        // so this returns before any bean changes. The filter uses equals, so every bean equal to
        // the argument is updated and each triggers its own listener call.
        rx.Observable.from(mDatas)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .filter(new Func1<HomieDayBean, Boolean>() {
                    @Override
                    public Boolean call(HomieDayBean homieDayBean) {
                        return bean.equals(homieDayBean);
                    }
                })
                .subscribe(new Action1<HomieDayBean>() {
                    @Override
                    public void call(HomieDayBean homieDayBean) {
                        // Only the like flag and count are copied; all other fields of the stored
                        // bean stay as they were.
                        homieDayBean.setIs_digg(bean.getIs_digg());
                        homieDayBean.setDigg_count(bean.getDigg_count());
                        if (refreshListener != null) {
                            // indexOf also uses equals, so it returns the first matching index, a
                            // 0-based data index without the header offset used by convert
                            // positions.
                            refreshListener.onItemChanged(mDatas.indexOf(homieDayBean));
                        }
                    }
                });

    }

    /**
     * 更新收藏
     *
     * @param bean
     */
    public void updateFavorite(final HomieDayBean bean) {
        // Same pattern as updateDigg: an io-thread scan, main-thread delivery, equals-based
        // matching and one listener call per match.
        rx.Observable.from(mDatas)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .filter(new Func1<HomieDayBean, Boolean>() {
                    @Override
                    public Boolean call(HomieDayBean homieDayBean) {
                        return bean.equals(homieDayBean);
                    }
                })
                .subscribe(new Action1<HomieDayBean>() {
                    @Override
                    public void call(HomieDayBean homieDayBean) {
                        // Only is_favorite is copied. convert does not draw it, so the refresh
                        // mainly keeps the stored bean in sync.
                        homieDayBean.setIs_favorite(bean.getIs_favorite());
                        if (refreshListener != null) {
                            refreshListener.onItemChanged(mDatas.indexOf(homieDayBean));
                        }
                    }
                });

    }

    /**
     * 更新评论数量
     *
     * @param bean
     */
    public void updateCommentCount(final HomieDayBean bean) {
        // Same scan and delivery as updateDigg. The copied comment_count is what bindComment shows
        // on the next bind.
        rx.Observable.from(mDatas)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .filter(new Func1<HomieDayBean, Boolean>() {
                    @Override
                    public Boolean call(HomieDayBean homieDayBean) {
                        return bean.equals(homieDayBean);
                    }
                })
                .subscribe(new Action1<HomieDayBean>() {
                    @Override
                    public void call(HomieDayBean homieDayBean) {

                        homieDayBean.setComment_count(bean.getComment_count());
                        if (refreshListener != null) {
                            refreshListener.onItemChanged(mDatas.indexOf(homieDayBean));
                        }
                    }
                });

    }


    /**
     * Any is_repost above zero counts as a repost. Zero or negative values hide the repost stub.
     */
    private void bindRepost(ViewHolder holder, HomieDayBean bean) {
        if (bean.getIs_repost() > 0) {
            //转发动态
            ModelWeibo model = new ModelWeibo(bean);
            // A missing source weibo is replaced by an empty ModelWeibo marked deleted and stored
            // back on the bean. Later binds of the same bean reuse it instead of building a new
            // one.
            if (bean.getSource_info().getSourceWeibo() == null) {
                ModelWeibo deletedSource = new ModelWeibo();
                deletedSource.setWeiboIsDelete(1);
                bean.getSource_info().setSourceWeibo(deletedSource);
            }
            model.setSourceWeibo(bean.getSource_info().getSourceWeibo());
            // addTransportWeibo receives the ViewStub and the model carrying the source weibo. The
            // margin below is then read from whatever view the holder returns for stub_transport,
            // cast to LinearLayout.LayoutParams.
            DynamicInflateForWeibo.addTransportWeibo((ViewStub) holder.getView(R.id.stub_transport), model);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.getView(R.id.stub_transport).getLayoutParams();
            layoutParams.leftMargin = UnitSociax.dip2px(mContext, 15f);
        } else {
            //非转发
            holder.getView(R.id.stub_transport).setVisibility(View.GONE);
        }
    }


}
