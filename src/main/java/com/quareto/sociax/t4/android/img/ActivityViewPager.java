/*
 * Full-screen gallery: a ViewPager whose adapter builds one ImageView per photo on demand and
 * removes it when the pager drops it. The photo list is read from the intent once, in onCreate.
 * Both the adapter and the page listener read that list, and the listener keeps the title as
 * position plus one over the count. Tapping any picture closes the screen.
 */
package com.quareto.sociax.t4.android.img;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.model.ModelPhoto;

import java.util.List;

/** The pictures "photolist" one at a time, opening at "index"; the title counts them ("2/5"). */
public class ActivityViewPager extends QuaretoAbscractActivity {
    private List<ModelPhoto> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must not be null: getCount and the title read its size.
        photos = getIntent().getParcelableArrayListExtra("photolist");
        ViewPager pager = (ViewPager) findViewById(R.id.vp_photos);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so a plain identity
                // check matches them.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ActivityViewPager.this);
                ModelPhoto photo = photos.get(position);
                // The original URL is used when present, otherwise the plain one, with a
                // placeholder shown until it loads.
                Glide.with(ActivityViewPager.this).load(TextUtils.isEmpty(photo.getOriUrl()) ? photo.getUrl() : photo.getOriUrl())
                        .placeholder(R.drawable.image750x375).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The pager expects instantiateItem to add the view to the container itself;
                // destroyItem removes it again.
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the second of five pages shows 2/5.
                customTitle.setTitle((position + 1) + "/" + photos.size());
            }
        });
        int index = getIntent().getIntExtra("index", 0);
        pager.setCurrentItem(index);
        // Set directly because no page-selected event comes when the start page is already
        // current, as with index 0.
        customTitle.setTitle((index + 1) + "/" + photos.size());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_view_pager;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    protected CustomTitle createTitle() {
        // Back icon on the left and an empty right-hand text.
        return new LeftAndRightTitle(this, R.mipmap.icon_back, "");
    }
}
