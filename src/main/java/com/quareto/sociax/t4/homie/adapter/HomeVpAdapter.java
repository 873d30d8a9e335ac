/*
 * Supplies the pages of a ViewPager that shows banner images in an endless loop. getCount reports
 * Integer.MAX_VALUE whenever at least one banner exists, and instantiateItem maps any page
 * position onto a banner by modulo. Each page inflates an item layout, loads the banner image
 * through Glide with center-crop and rounded corners, and attaches a click handler. The handler
 * sends tourists to a tourist screen and otherwise picks a web, weibo, user, event or topic screen
 * by the banner's type string. destroyItem removes the same View that instantiateItem returned,
 * which is why isViewFromObject compares by identity.
 */
package com.quareto.sociax.t4.homie.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.homieztech.www.R;
import com.quareto.sociax.t4.android.event.EventDetailActivity;
import com.quareto.sociax.t4.android.topic.ActivityTopicWeibo;
import com.quareto.sociax.t4.android.weibo.ActivityWeiboDetail;
import com.quareto.sociax.t4.android.weibo.NetActivity;
import com.quareto.sociax.t4.homie.login.HomieTouristActivity;
import com.quareto.sociax.t4.homie.model.HomieBannerBean;
import com.quareto.sociax.t4.homie.user.HomieUserHomeActivity;
import com.quareto.sociax.thinksnsbase.activity.widget.GlideRoundTransform;
import com.quareto.sociax.thinksnsbase.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeVpAdapter extends PagerAdapter {

    private Activity activity;
    private List<HomieBannerBean.BannerBean> banners;

    public HomeVpAdapter(Activity activity) {
        this.activity = activity;
        banners = new ArrayList<>();
    }

    /**
     * Copies the given banners into a new ArrayList, so adding to or removing from the caller's
     * list afterwards does not change the pages.
     */
    public HomeVpAdapter(Activity activity, List<HomieBannerBean.BannerBean> banners) {
        this(activity);
        this.banners = new ArrayList<>();
        this.banners.addAll(banners);
    }

    @Override
    public int getCount() {
        // An empty banner list reports zero pages, so instantiateItem never runs with a zero
        // divisor. Any non-empty list reports Integer.MAX_VALUE, which lets the user swipe
        // practically without end.
        if (banners != null && banners.size() == 0)
            return 0;
        else
            return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Folds the huge pager position onto a real banner: with 3 banners, position 7 gives 7 % 3
        // = 1. The index is final so the click listener below reads the same banner that was
        // drawn.
        final int index = position % banners.size();
        // Inflated without a parent; the view is attached to the container explicitly a few lines
        // below.
        View view = activity.getLayoutInflater().inflate(R.layout.item_homie_home, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_homie_home_item);

        // A failed load shows the fixed fallback banner drawable. The image is center-cropped
        // first and then given corners of radius 10 by GlideRoundTransform.
        Glide.with(activity)
                .load(banners.get(index).getImage())
                .error(R.drawable.bannar_690x284)
                .transform(new CenterCrop(activity), new GlideRoundTransform(activity, 10))
                .dontAnimate()
                .into(imageView);

        container.addView(view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tourist check comes before any type routing, so a tourist always gets the
                // tourist screen whatever the banner type.
                if (PrefUtils.isTourist(activity)) {
                    activity.startActivity(new Intent(activity, HomieTouristActivity.class));
                } else {
                    // Types are compared exactly. A type other than the five handled here makes
                    // the click do nothing.
                    if (banners.get(index).getType().equals("url")) {
                        Intent in = new Intent(activity, NetActivity.class);
                        in.putExtra("url", banners.get(index).getData());
                        activity.startActivity(in);
                    } else if (banners.get(index).getType().equals("weibo")) {
                        Intent in = new Intent(activity, ActivityWeiboDetail.class);
                        // For weibo, user, event and topic banners the data field must be a
                        // decimal integer string; otherwise Integer.parseInt throws inside the
                        // click.
                        in.putExtra("weibo_id", Integer.parseInt(banners.get(index).getData()));
                        activity.startActivity(in);
                    } else if (banners.get(index).getType().equals("user")) {
                        Intent intent = new Intent(activity, HomieUserHomeActivity.class);
                        // The user id goes in through a Bundle under "uid"; it still ends up as an
                        // intent extra like the ids of the other branches.
                        Bundle bundle = new Bundle();
                        bundle.putInt("uid", Integer.parseInt(banners.get(index).getData()));
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    } else if (banners.get(index).getType().equals("event")) {
                        Intent intent = new Intent(activity, EventDetailActivity.class);
                        intent.putExtra("eid", Integer.parseInt(banners.get(index).getData()));
                        activity.startActivity(intent);
                    } else if (banners.get(index).getType().equals("topic")) {
                        Intent intent = new Intent(activity, ActivityTopicWeibo.class);
                        intent.putExtra("topic_id", Integer.parseInt(banners.get(index).getData()));
                        // Topic banners also pass the banner title as the topic name.
                        intent.putExtra("topic_name", banners.get(index).getTitle());
                        activity.startActivity(intent);
                    }
                }
            }
        });
        return view;
    }

    /**
     * object is the View returned by instantiateItem, so it is removed directly; the container is
     * assumed to be a ViewPager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
