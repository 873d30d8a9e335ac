/*
 * Binds event list rows. A bean whose eid is -1 acts as a placeholder that shows only a "no event"
 * message instead of the cover image and details. A real row shows the event name, a time range
 * converted from seconds, the enrollment count against the limit, the intersection total, the
 * organizer's avatar, name, score and group icon, and a cover image; tapping the avatar opens that
 * user's home screen. The last row also shows spacer views. onEditEvent renames the user on rows
 * with a matching uid and refreshes each of them.
 */
package com.quareto.sociax.t4.homie.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.homieztech.www.R;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.homie.event.HomieEditEvent;
import com.quareto.sociax.t4.homie.model.HomieEventBean;
import com.quareto.sociax.t4.homie.user.HomieUserHomeActivity;
import com.quareto.sociax.t4.unit.DeviceUtils;
import com.quareto.sociax.thinksnsbase.activity.widget.GlideRoundTransform;
import com.quareto.sociax.thinksnsbase.utils.ActivityStack;
import com.quareto.sociax.thinksnsbase.utils.TimeHelper;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomieEventAdapter extends CommonAdapter<HomieEventBean.DataBean> {
    public HomieEventAdapter(Context context, int layoutId, List<HomieEventBean.DataBean> datas) {
        super(context, layoutId, datas);
        // Replaces the layoutId argument with the fixed event-item layout after super has run.
        mLayoutId = R.layout.item_homie_event_list;
    }

    @Override
    public void convert(ViewHolder holder, final HomieEventBean.DataBean dataBean, int position) {
        // tem_view shows only on the row at position mDatas.size() - 1, including a placeholder row.
        if (position == mDatas.size() - 1) {
            holder.getView(R.id.tem_view).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tem_view).setVisibility(View.GONE);
        }
        // An eid of -1 marks the placeholder row: only the "no event" text shows, and none of the
        // fields below are bound.
        if (dataBean.getEid() == -1) {
            holder.getView(R.id.tv_no_event).setVisibility(View.VISIBLE);
            holder.getView(R.id.event_item_img).setVisibility(View.GONE);
            holder.getView(R.id.ll_event).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.tv_no_event).setVisibility(View.GONE);
            holder.getView(R.id.event_item_img).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_event).setVisibility(View.VISIBLE);
            holder.setText(R.id.event_item_name, dataBean.getName());
            // stime and etime are in seconds. Multiplying by 1000L makes the product a long,
            // because a value such as 1,500,000,000 times 1000 would overflow an int.
            holder.setText(R.id.event_item_time, "时间: "
                    + TimeHelper.getStandardTimeUntilChineseMinites(dataBean.getStime() * 1000L)
                    + " ~ "
                    + TimeHelper.getStandardTimeUntilChineseMinites(dataBean.getEtime() * 1000L));

            // A limit of 0 means no limit: 3 enrolled with limit 0 reads "已报名： 3/不限制", and with
            // limit 10 it reads "已报名： 3/10".
            String max = dataBean.getManNumber() == 0 ? "不限制" : dataBean.getManNumber() + "";
            holder.setText(R.id.tv_post_number, "已报名： " + dataBean.getEnrollment_count() + "/" + max);
            holder.setText(R.id.tv_event_mix_count, "总交集 x" + dataBean.getAll_intersection());
            ImageView headerImage = (ImageView) holder.getView(R.id.iv_homie_event_header);
            Glide.with(mContext)
                    .load(dataBean.getUser().getAvatar().getAvatar_original())
                    .error(R.drawable.default_user)
                    .transform(new GlideCircleTransform(mContext))
                    .into(headerImage);
            // The click casts mContext to Activity, so this adapter must be created with an
            // Activity context.
            headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("uid", dataBean.getUid());
                    bundle.putString("uname", dataBean.getUser().getUname());
                    ActivityStack.startActivity((Activity) mContext, HomieUserHomeActivity.class, bundle);
                }
            });
            holder.setText(R.id.tv_homie_event_name, TextUtils.isEmpty(dataBean.getUser().getRemark()) ? dataBean.getUser().getUname() : dataBean.getUser().getRemark());
            // Asks Glide for a 97.5dp by 120dp bitmap converted to pixels, then center-crops it
            // and rounds its corners with radius 5.
            Glide.with(mContext).load(dataBean.getImage())
                    .override((int) DeviceUtils.dpToPixel(mContext, 97.5f), (int) DeviceUtils.dpToPixel(mContext, 120f))
                    .placeholder(R.drawable.image180x220)
                    .transform(new CenterCrop(mContext), new GlideRoundTransform(mContext, 5))
                    .dontAnimate()
                    .into((ImageView) holder.getView(R.id.event_item_img));
            holder.setText(R.id.tv_homie_event_rely, "靠谱指数 " + dataBean.getUser().getScore());
            // A null or empty group list hides the icon; otherwise the first entry itself is
            // handed to Glide as the load source.
            if (dataBean.getUser().getUser_group() == null || dataBean.getUser().getUser_group().size() == 0) {
                holder.getView(R.id.iv_user_group).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.iv_user_group).setVisibility(View.VISIBLE);
                // The group entry is an image source.
                Glide.with(mContext).load(dataBean.getUser().getUser_group().get(0)).dontAnimate().into((ImageView) holder.getView(R.id.iv_user_group));
            }
            // Unlike tem_view above, place_view is set only on real rows, so a placeholder in the
            // last position leaves it untouched.
            if (position == mDatas.size() - 1) {
                holder.getView(R.id.place_view).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.place_view).setVisibility(View.GONE);
            }
        }

    }

    /**
     * 编辑用户信息后，更新用户id相同的条目的昵称
     */
    public void onEditEvent(final HomieEditEvent event) {
        // subscribeOn makes the iteration of mDatas run on an io thread, and observeOn, placed
        // right after from, moves the filter and the update onto the main thread. The method
        // therefore returns before any row has changed.
        Observable.from(mDatas)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .filter(new Func1<HomieEventBean.DataBean, Boolean>() {
                    @Override
                    public Boolean call(HomieEventBean.DataBean dataBean) {
                        // Matches rows by organizer uid, so every event by the edited user is
                        // updated, not just the first one.
                        return (dataBean.getUid() == event.getId());
                    }
                }).subscribe(new Action1<HomieEventBean.DataBean>() {
            @Override
            public void call(HomieEventBean.DataBean dataBean) {
                // Only the user name changes. Rows whose user has a non-empty remark keep showing
                // the remark, so they look the same after the refresh.
                dataBean.getUser().setUname(event.getContent());
                notifyItemChanged(mDatas.indexOf(dataBean));
            }
        });
    }
}
