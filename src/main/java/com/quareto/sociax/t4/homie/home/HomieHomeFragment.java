/*
 * Hosts the home feed screen: a ViewPager of HomieHomeItemFragment pages, each picked by a
 * TYPE_TAG number, under a MagicIndicator tab strip, plus a floating button that opens the post
 * composer or a picker for images or video. initViews finds the views and builds the animations,
 * and it must run before bindListeners and initData, which use those views. Results from the
 * picker, the recorder and the camera come back through onActivityResult, which passes them to the
 * composer or the video notice screen. EventBus events slide the header and the button in and out.
 * A tourist sees only the first two pages and is sent to HomieTouristActivity on most actions.
 */
package com.quareto.sociax.t4.homie.home;

import android.animation.FloatEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jzvd.JZVideoPlayer;

import com.homieztech.www.R;
import com.quareto.sociax.db.WeiboSqlHelper;
import com.quareto.sociax.t4.adapter.AdapterTabsPage;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.img.SelectedImages;
import com.quareto.sociax.t4.android.temp.ImageCropHelper;
import com.quareto.sociax.t4.android.video.MediaRecorderActivity;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.android.weibo.ActivityCreateBase;
import com.quareto.sociax.t4.component.MoreWindow;
import com.quareto.sociax.t4.homie.event.HomieFlagEvent;
import com.quareto.sociax.t4.homie.event.HomieToggleEvent;
import com.quareto.sociax.t4.homie.login.HomieTouristActivity;
import com.quareto.sociax.t4.homie.utils.ScaleTranslateUpdater;
import com.quareto.sociax.t4.homie.utils.HomieAnimFragment;
import com.quareto.sociax.t4.homie.video.HomieVideoNoticeActivity;
import com.quareto.sociax.t4.homie.utils.ViewAnimationTask;
import com.quareto.sociax.t4.homie.weight.TranslationYSetter;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.utils.Anim;
import com.quareto.sociax.thinksnsbase.utils.PrefUtils;
import com.quareto.sociax.unit.SociaxUIUtils;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 列表首页
 *  	依赖关系:  所有列表
 */
public class HomieHomeFragment extends HomieAnimFragment {

    /**
     * Its title views and pager events are built and wired in initIndicator, not bound to the
     * ViewPager directly.
     */
    private MagicIndicator tabIndicator;
    /**
     * Shared by the pager adapter and the indicator adapter, so both show the same titles in the
     * same order.
     */
    private List<String> titles;
    private ViewPager viewPager;
    private AdapterTabsPage pagerAdapter;
    /**
     * Holds six pages for a signed-in user, but only the first two for a tourist; titles always
     * holds six.
     */
    private List<Fragment> fragments;
    /**
     * Created in initData; case 155 of onActivityResult reads the camera photo path from it.
     */
    protected ImageCropHelper cropHelper;
    private ImageButton moreButton;
    /**
     * Created on the first click and then reused for later clicks.
     */
    private MoreWindow moreWindow;//发布动态菜单
    private ViewAnimationTask fabHideAnim;   // moreButton 隐藏动画
    private ViewAnimationTask fabShowAnim;   // moreButton 显示动画

    /**
     * Its translationY records the header state: 0 means fully shown, and any other value means
     * hidden or moving.
     */
    private RelativeLayout coordinatorLayout;
    private LinearLayout topLayout; // ll_top
    private LinearLayout headerLayout; // ll_header

    private ViewAnimationTask headerHideAnim; //UI headerLayout 头部tab 隐藏动画
    private ViewAnimationTask headerShowAnim; //UI headerLayout 头部tab 显示动画


    @Override
    public int getLayoutId() {
        return R.layout.fragment_homie_home;
    }

    @Override
    public void initViews() {
        // Paired with the unregister in onDestroy; EventBus keeps a reference to each registered
        // subscriber until it is unregistered.
        EventBus.getDefault().register(this);
        topLayout = (LinearLayout) findView(R.id.ll_top);
        headerLayout = (LinearLayout) findView(R.id.ll_header);
        coordinatorLayout = (RelativeLayout) findView(R.id.coordinator_home);
        tabIndicator = (MagicIndicator) findView(R.id.tl_homie_refresh);
        viewPager = (ViewPager) findView(R.id.vp_homie_fresh_fragment);
        moreButton = (ImageButton) findView(R.id.flab_homie_more);
        // The hide animation takes the button's value from 1.0 to 0.0 through
        // ScaleTranslateUpdater, and the show animation below runs the same path from 0.0 to 1.0.
        fabHideAnim = new ViewAnimationTask(100, moreButton, false, 0, new ScaleTranslateUpdater(), new FloatEvaluator(), 1.0f, 0.0f);
        // 'MoreButton' 显示动画
        fabShowAnim = new ViewAnimationTask(100, moreButton, false, 0, new ScaleTranslateUpdater(), new FloatEvaluator(), 0.0f, 1.0f);


        // 测量根布局
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(7, View.MeasureSpec.AT_MOST);
        // (1 << 30) - 1 is 1073741823, the largest size a MeasureSpec can hold, since its top two
        // bits store the mode; the height is effectively unbounded.
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(((1 << 30) - 1), View.MeasureSpec.AT_MOST);
        rootView.measure(widthMeasureSpec, heightMeasureSpec);
        // Slides the whole header up by 80 dp (from 0 to minus 80 dp) over the hide run; the show
        // animation reverses that range, so a shown header always sits at translationY 0.
        headerHideAnim = new ViewAnimationTask(200, coordinatorLayout, false, 0, new TranslationYSetter(), new FloatEvaluator(), 0, -SociaxUIUtils.dip2px(getActivity(), 80.0f));
        //UI头部列表 显示动画
        headerShowAnim = new ViewAnimationTask(200, coordinatorLayout, false, 0, new TranslationYSetter(), new FloatEvaluator(), -SociaxUIUtils.dip2px(getActivity(), 80.0f), 0);

        // 主标题 属性
        addAnimView(tabIndicator);
        // moreButton属性
        addAnimator(fabHideAnim);
        addAnimator(fabShowAnim);
        //头部tab属性
        addAnimator(headerHideAnim);
        addAnimator(headerShowAnim);

    }

    @Override
    public void onDestroy() {
        // Without this, events posted after destruction would still reach this fragment and its
        // stale views.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void readArguments() {

    }

    @Override
    public void bindListeners() {
        // Long press skips the menu and opens the text composer directly with type 23.
        moreButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A tourist is sent to the tourist screen; returning true consumes the press, so
                // no click follows it.
                if (PrefUtils.isTourist(getActivity())) {
                    startActivity(new Intent(getActivity(), HomieTouristActivity.class));
                    return true;
                }
                if (UnitSociax.canSendOrComment(getActivity(), 4)) {

                    // Posting is refused only when the user is not an admin ("0") and also lacks
                    // the feed_post permission ("0").
                    if (Quareto.getCurrentUser().getIs_admin().equals("0") &&
                            Quareto.getCurrentUser().getUserPermissions().getCore().getNormal().getFeed_post().equals("0"))
                        ToastUtils.showToast(R.string.tip_no_oauth_weibo_del);
                    else {
                        Intent intent = new Intent(getActivity(),
                                ActivityCreateBase.class);
                        intent.putExtra("type", 23);


                        // onActivityResult has no case for request code 100, so this composer's
                        // result is not acted on here.
                        startActivityForResult(intent, 100);
                        Anim.in(getActivity());
                        return true;
                    }
                }

                // Every path returns true, so a long press never also triggers the click listener.
                return true;
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrefUtils.isTourist(getActivity())) {
                    startActivity(new Intent(getActivity(), HomieTouristActivity.class));
                } else {
                    // The listener is set again on every click, replacing the previous one on the
                    // reused window.
                    if (moreWindow == null) {
                        moreWindow = new MoreWindow(getActivity());
                    }
                    moreWindow.showMoreWindow(v);
                    moreWindow.setOnItemClick(new MoreWindow.IMoreWindowListener() {


                        @Override
                        public void onItemClick(View view) {
                            // If canSendOrComment refuses, nothing opens and no entry animation
                            // runs.
                            if (UnitSociax.canSendOrComment(getActivity(), 4)) {
                                // 发送动态
                                switch (view.getId()) {

                                    // Both cases run the same permission check; when it fails,
                                    // return skips the Anim.in call below.
                                    case R.id.tv_create_weibo_pic:
                                        if (Quareto.getCurrentUser().getIs_admin().equals("0") &&
                                                Quareto.getCurrentUser().getUserPermissions().getCore().getNormal().getFeed_post().equals("0")) {
                                            ToastUtils.showToast(R.string.tip_no_oauth_share);
                                            return;
                                        } else {
                                            openImageSelector();
                                            break;
                                        }
                                    case R.id.tv_create_weibo_video:
                                        if (Quareto.getCurrentUser().getIs_admin().equals("0") &&
                                                Quareto.getCurrentUser().getUserPermissions().getCore().getNormal().getFeed_post().equals("0")) {
                                            ToastUtils.showToast(R.string.tip_no_oauth_share);
                                            return;
                                        } else {
                                            openVideoRecorder();
                                            break;
                                        }
                                    // Any other item falls through to Anim.in even though no
                                    // screen was opened.
                                    default:
                                        break;
                                }
                                // 页面进入动画
                                Anim.in(getActivity());
                            }


                        }
                    });
                }
            }
        });
    }

    @Override
    public void initData() {
        // Only the call is made; the returned instance is discarded.
        WeiboSqlHelper.getInstance(getActivity());

        // 设置顶部标题数据
        titles = new ArrayList<>();
        // Titles line up by index with the fragments below: follow (tag 6), campus (1), same class
        // (4), hometown (5), grade (2), major (3).
        titles.add("关注");
        titles.add("校园");
        titles.add("同班");
        titles.add("同乡");
        titles.add("同级");
        titles.add("同专业");

        // 设置相关内容Fragment

        fragments = new ArrayList<>();

        Bundle followArgs = new Bundle();
        followArgs.putInt("TYPE_TAG", 6);
        fragments.add(HomieHomeItemFragment.newInstance(followArgs));

        Bundle campusArgs = new Bundle();
        campusArgs.putInt("TYPE_TAG", 1);
        fragments.add(HomieHomeItemFragment.newInstance(campusArgs));

        // A tourist gets only the follow and campus pages.
        if (!PrefUtils.isTourist(getActivity())) {
            Bundle classArgs = new Bundle();
            classArgs.putInt("TYPE_TAG", 4);
            fragments.add(HomieHomeItemFragment.newInstance(classArgs));
            Bundle hometownArgs = new Bundle();
            hometownArgs.putInt("TYPE_TAG", 5);
            fragments.add(HomieHomeItemFragment.newInstance(hometownArgs));
            Bundle gradeArgs = new Bundle();
            gradeArgs.putInt("TYPE_TAG", 2);
            fragments.add(HomieHomeItemFragment.newInstance(gradeArgs));
            Bundle majorArgs = new Bundle();
            majorArgs.putInt("TYPE_TAG", 3);
            fragments.add(HomieHomeItemFragment.newInstance(majorArgs));
        } else {
            // For a tourist, landing on page 0 (follow) bounces back to page 1 and opens the
            // tourist screen. The nested setCurrentItem(1) fires onPageSelected(1), which does
            // nothing, so it does not loop.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (PrefUtils.isTourist(getActivity())) {
                        if (position == 0) {
                            viewPager.setCurrentItem(1);
                            startActivity(new Intent(getActivity(), HomieTouristActivity.class));
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        // 将数据添加到适配器
        pagerAdapter = new AdapterTabsPage(getChildFragmentManager());
        // The adapter must hold its data before setAdapter, and initIndicator runs after this so
        // the titles list already exists.
        pagerAdapter.setData(titles, fragments);
        viewPager.setAdapter(pagerAdapter);
        // 初始化Indicator
        initIndicator();

        // 初始化 临时管理类
        cropHelper = new ImageCropHelper(getActivity());

        // A limit of 6 keeps every page alive once created, so switching tabs never rebuilds a
        // page.
        viewPager.setOffscreenPageLimit(6);
        // Opening on index 1 (campus) means a tourist never starts on the follow page, which is
        // closed to them.
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results, whatever their request code, are ignored here, including
        // ones that carry no data.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent;
            boolean isOriginal;

            switch (requestCode) {
                // Request codes: 25 comes from openVideoRecorder and 156 from openImageSelector.
                // 155 is a camera capture whose path is read back from cropHelper. Each one opens
                // the composer, with type 26 for images; a video goes there (type 25) through the
                // video notice: up to 15 s it is uploaded, up to five minutes clipped first, a
                // longer one can't be shared.
                case 25: // 生成小视频
                    // Integer division drops the fraction. For example, 16500 ms gives 16 s, which
                    // is over 15, so switch_type is 2; 301 s gives 3; 15 s or a missing duration
                    // (0) gives 1.
                    long seconds = data.getLongExtra("duration", 0) / 1000;
                    intent = new Intent(getActivity(), HomieVideoNoticeActivity.class);
                    intent.putExtra("uri", data.getStringExtra("video_path"));
                    intent.putExtra("switch_type", seconds > 5 * 60 ? 3 : seconds > 15 ? 2 : 1);
                    startActivity(intent);
                    Anim.in(getActivity());
                    break;
                case 156: // 选择图片
                    // Defaults to false when the picker does not send the flag.
                    isOriginal = data.getBooleanExtra("select_original", false);
                    final List<String> paths = data.getStringArrayListExtra("select_result");
                    // SelectedImages.selectedPaths is a static list shared with the composer. The size
                    // check runs once before the loop, and paths already in the list are skipped.
                    if (SelectedImages.selectedPaths.size() < 9) {
                        for (String path : paths)
                            if (!SelectedImages.selectedPaths.contains(path)) {
                                SelectedImages.selectedPaths.add(path);
                            }
                    }
                    // The composer opens even when no new path was added, for example when the
                    // list was already full or the picked path was a duplicate.
                    intent = new Intent(getActivity(), ActivityCreateBase.class);
                    intent.putExtra("type", 26);
                    intent.putExtra("is_original", isOriginal);
                    startActivity(intent);

                    Anim.in(getActivity());
                    break;
                case 155: // 相机拍摄
                    // Unlike the picker case, this path is not checked against paths already in
                    // the list.
                    if (SelectedImages.selectedPaths.size() < 9)
                        SelectedImages.selectedPaths.add(cropHelper.getPhotoPath()); // 获取照相返回路径
                    intent = new Intent(getActivity(), ActivityCreateBase.class);
                    intent.putExtra("type", 26);
                    // A camera shot always reaches the composer with is_original false.
                    intent.putExtra("is_original", false);
                    startActivity(intent);
                    Anim.in(getActivity());
                    break;
            }
        }
    }

    private void initIndicator() {
        // The strip itself only reacts for tourists; for signed-in users, the title views handle
        // taps.
        tabIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrefUtils.isTourist(getActivity()))
                    startActivity(new Intent(getActivity(), HomieTouristActivity.class));
            }
        });
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        LogUtils.logD("density : " + displayMetrics.density + " densityDpi: " + displayMetrics
                .densityDpi + " xdpi: " + displayMetrics.xdpi + " widthPixels: " + displayMetrics.widthPixels);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns 0 if the titles list has not been created yet, so the navigator can be
                // built safely before initData fills it.
                return null == titles ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setText(titles.get(index));
                colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.homie_text_gray));
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.homie_text_white_light));
                // widthPixels divided by density is the screen width in dp. For example, 1080 px
                // at density 3 is 360 dp, so the text size is 13; 1440 px at density 3.5 is about
                // 411 dp, so it is 18.
                float size = (displayMetrics.widthPixels) / displayMetrics.density <= 360 ? 13 : 18;
                colorTransitionPagerTitleView.setTextSize(size);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PrefUtils.isTourist(getActivity())) {
                            startActivity(new Intent(getActivity(), HomieTouristActivity.class));
                        } else {
                            // index is final so the listener keeps the position this view was
                            // built for.
                            viewPager.setCurrentItem(index);
                        }
                    }
                });
                return colorTransitionPagerTitleView;
            }


            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setColors(getActivity().getResources().getColor(R.color.homie_purple));
                // MODE_WRAP_CONTENT sizes the underline to the title text rather than to the whole
                // tab cell.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                linePagerIndicator.setLineHeight(3);
                linePagerIndicator.setRoundRadius(1.0f);
                return linePagerIndicator;
            }
        });
        // Adjust mode spreads the titles evenly across the strip's width instead of letting it
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setSmoothScroll(true);
        // The ViewPager is not bound to the MagicIndicator, so each pager event is forwarded to it
        // by hand; the indicator would stay still otherwise.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                tabIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                tabIndicator.onPageScrollStateChanged(state);
                // Every change in scroll state stops all JZVideoPlayer players, so a video playing
                // on one page does not keep running after a swipe.
                JZVideoPlayer.releaseAllVideos();
            }
        });
        // Set last, after the adapter and modes are configured on the navigator.
        tabIndicator.setNavigator(commonNavigator);
    }

    /**
     * 打开图片选择器
     */
    private void openImageSelector() {
        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
        // Only one picture can be chosen per pick, and the camera entry is offered. Earlier picks
        // build up in SelectedImages.selectedPaths.
        intent.putExtra("max_select_count", 1);
        intent.putExtra("show_camera", true);
        // The default list is empty, so the picker opens with nothing already selected.
        intent.putExtra("select_count_mode", 0);
        intent.putStringArrayListExtra("default_list", new ArrayList<String>());
        // Request code 156 is the one handled by the picker case in onActivityResult.
        startActivityForResult(intent, 156);
    }

    /**
     * 视频拍摄
     */
    private void openVideoRecorder() {
        Intent intent = new Intent(getActivity(), MediaRecorderActivity.class);
        // The recorder's result comes back under request code 25, with its duration and video_path
        // extras.
        startActivityForResult(intent, 25);
    }


    /**
     * EventBus 回调方法更新UI
     */
    @Subscribe
    public void showAnim(HomieFlagEvent event) {
        // Runs on the thread that posts the event, which is EventBus's default. A true flag hides
        // the button, and hides the header too, but only if the header is fully shown.
        if (event.getFlag()) {
            fabHideAnim.start();
            // 头部未隐藏时执行隐藏动画
            if (coordinatorLayout.getTranslationY() == 0.0f)
                headerHideAnim.start();
        } else {
            // A false flag shows only the button; the header stays hidden until a HomieToggleEvent
            // brings it back.
            fabShowAnim.start();
        }
    }

    /**
     * 显示 header
     */
    @Subscribe
    public void showHeaderAnim(HomieToggleEvent event) {
        // The header is shown only when the event is enabled and the header is away from 0. No new
        // run starts while either header animation is running, so the two never fight over
        // translationY.
        if (event.getEnabled() && coordinatorLayout.getTranslationY() != 0.0f)
            if (headerShowAnim.isRunning() || headerHideAnim.isRunning()) {
            } else {
                headerShowAnim.start();
            }

    }
}
