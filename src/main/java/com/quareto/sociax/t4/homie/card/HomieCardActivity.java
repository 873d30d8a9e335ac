/*
 * Shows one swipeable card per user id from the launching intent's "people" list, each card being
 * a HomieCardFragment, with neighbouring cards shrunk and overlapped, and slides the whole pager
 * in from the right after a delay. onCreate runs initViewPager before initFragments, because the
 * fragments step fills the pager and the entrance animation reads the screen width measured there.
 * titleType is assigned only in getTitleText, so the "type" handed to each card depends on that
 * method having run before the fragments are built.
 */
package com.quareto.sociax.t4.homie.card;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.adapter.AdapterTabsPage;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;

import java.util.ArrayList;
import java.util.List;

public class HomieCardActivity extends QuaretoAbscractActivity {

    private ViewPager viewPager;

    private List<Fragment> fragments;
    private AdapterTabsPage adapter;
    private List<Integer> peopleIds;
    private int titleType;

    private int screenWidth;


    @Override
    public String getTitleText() {
        titleType = getIntent().getIntExtra("title", 1003);
        return titleType == 1003 ? "可能认识的人" : "志趣相投";
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(R.drawable.btn_back, this);
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homie_card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewPager();
        initFragments();
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vp_homie_friend_card);
        // Keeps up to three pages on each side of the current one attached, so the scaled
        // neighbours stay drawn while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {

                // Scale shrinks 0.1 per page of distance and is clamped at 0.9; position 0 gives
                // 1.0, 0.5 gives 0.95, and 2 would give 0.8 but is clamped to 0.9.
                float scaleFactor = 1 - (float) (0.1 * Math.abs(position));
                page.setScaleY(scaleFactor < 0.9f ? 0.9f : scaleFactor);
                page.setScaleX(scaleFactor < 0.9f ? 0.9f : scaleFactor);


            }
        });

        // A negative margin pulls adjacent pages 20 px over each other, so the shrunk neighbours
        // peek in at the sides.
        viewPager.setPageMargin(-20);

        WindowManager wm = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Parks the pager a full screen width to the right, off-screen, until the entrance
        // animation brings it back to 0.
        viewPager.setTranslationX(screenWidth);

    }

    private void initFragments() {
        // Precondition: the intent must carry an integer list under "people"; its order is the
        // card order.
        peopleIds = getIntent().getIntegerArrayListExtra("people");
        fragments = new ArrayList<>();
        adapter = new AdapterTabsPage(getSupportFragmentManager());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < peopleIds.size(); i++) {
            Bundle args = new Bundle();
            args.putInt("uid", peopleIds.get(i));
            args.putInt("type", titleType);
            HomieCardFragment fragment = HomieCardFragment.newInstance(args);
            fragments.add(fragment);
            // One empty title per fragment keeps both lists the same length for setData.
            titles.add("");

        }

        adapter.setData(titles, fragments);
        viewPager.setAdapter(adapter);
        startEntranceAnimation();

    }

    private void startEntranceAnimation() {
        // Runs screenWidth → -50 → 0 over 800 ms in total, overshooting 50 px to the left before
        // settling; the 1000 ms delay keeps the pager off-screen for that long.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(screenWidth, -50, 0).setDuration(800);
        valueAnimator.setStartDelay(1000);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast to Integer matches ofInt, which produces Integer animated values.
                viewPager.setTranslationX((Integer) animation.getAnimatedValue());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }
}
