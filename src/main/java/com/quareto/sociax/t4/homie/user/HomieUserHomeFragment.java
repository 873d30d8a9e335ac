/*
 * Shows the signed-in user's profile page: name, sex icon, follower counts, a credit score with a
 * verification icon, a round avatar, a task breakdown, and three child tabs in a ViewPager under a
 * MagicIndicator strip. Labels are filled from Quareto.getCurrentUser() at once, then replaced
 * when the network reload in updateUserInfo returns. loadTaskList fills the scope and string
 * views, and on its first success it plays the Lottie animation whose start launches the staged
 * entrance animations. Tapping the avatar opens a picker whose results come back through
 * onActivityResult to ImageCropHelper; the cropped image is uploaded on the executor, and
 * AvatarUploadHandler applies the server reply on the thread that created it. A swipe refresh
 * reloads everything and stops its spinner after three child-tab callbacks, while the app bar
 * scroll offset drives the fade of the top bar.
 */
package com.quareto.sociax.t4.homie.user;

import android.Manifest;
import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.homieztech.www.R;
import com.quareto.sociax.constant.AppConstant;
import com.quareto.sociax.db.UserSqlHelper;
import com.quareto.sociax.t4.adapter.AdapterTabsPage;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.temp.ImageCropHelper;
import com.quareto.sociax.t4.android.user.ActivityFollowUser;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.component.SmallDialog;
import com.quareto.sociax.t4.homie.event.HomieEditEvent;
import com.quareto.sociax.t4.homie.model.HomieTaskBean;
import com.quareto.sociax.t4.homie.utils.AlphaTranslateYUpdater;
import com.quareto.sociax.t4.homie.utils.AlphaUpdater;
import com.quareto.sociax.t4.homie.utils.HomieAnimFragment;
import com.quareto.sociax.t4.homie.utils.RotationUpdater;
import com.quareto.sociax.t4.homie.utils.ScaleUpdater;
import com.quareto.sociax.t4.homie.utils.ViewAnimationTask;
import com.quareto.sociax.t4.homie.verify.HomieThreadFactory;
import com.quareto.sociax.t4.homie.verify.HomieVerifyInfoActivity;
import com.quareto.sociax.t4.homie.verify.RejectedTaskThreadHandler;
import com.quareto.sociax.t4.homie.weight.HomieUserScopeView;
import com.quareto.sociax.t4.homie.weight.HomieUserStringView;
import com.quareto.sociax.t4.homie.weight.HomieUserView;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.t4.util.Below6PremissionCatch;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.exception.ApiException;
import com.quareto.tschat.chat.TSChatManager;
import com.quareto.tschat.widget.ActionPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile page fragment; findView, addAnimator, startAnimators, applyTopInset and topInset are
 * inherited from HomieAnimFragment and used here as they are.
 */
public class HomieUserHomeFragment extends HomieAnimFragment implements View.OnClickListener {

    private TextView userNameText;
    private TextView followedCountText;
    private TextView followingCountText;
    private TextView topUserNameText;

    private TextView creditText;

    private RelativeLayout userNameTopLayout;
    private RelativeLayout topLayout;

    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;

    private SwipeRefreshLayout refreshLayout;

    private ImageView sexImage;
    private ViewPager viewPager;
    private LottieAnimationView lottieAnimation;
    private LottieAnimationView breathAnimation;

    private HomieUserView userView;
    private HomieUserStringView userStringView;

    private SmallDialog loadingDialog;

    private MagicIndicator magicIndicator;

    /**
     * Created in initData, so messages posted from the upload runnable are handled on the looper
     * of the thread that ran initData.
     */
    private HomieUserHomeFragment.AvatarUploadHandler avatarHandler;

    private HomieUserDataFragment dataFragment;
    private HomieUserCareerFragment careerFragment;

    private HomieUserMoreFragment moreFragment;

    private HomieUserScopeView scopeView;

    /**
     * Tab pages in display order: data, career, more, matching the order of titles.
     */
    private List<Fragment> fragments;

    private ImageView headerImage;

    /**
     * Replaced by a new list on each loadTaskList call and then filled from the response; the
     * scope view and the string view are both given this list.
     */
    private List<HomieTaskBean> taskList;

    /**
     * Sizes the avatar-upload pool; on a 4-core device that is 4 core threads and at most 8.
     */
    protected int cpuCount = Runtime.getRuntime().availableProcessors();
    protected Executor executor;
    /**
     * Unbounded queue given to the executor, so submitted uploads wait here whenever all core
     * threads are busy.
     */
    protected BlockingQueue<Runnable> taskQueue;

    /**
     * Decoded crop result; it is set in onActivityResult before uploadAvatar runs, and the handler
     * reads it again to show the new avatar after a successful upload.
     */
    private Bitmap cropBitmap = null;
    private ImageCropHelper imageCropHelper;
    private String selectedImagePath = "";

    private ActionPopupWindow photoPickerDialog;

    /**
     * File the camera writes to; onActivityResult reads the capture from this file instead of from
     * the returned Intent.
     */
    private File imageCacheFile;

    /**
     * Makes the opening Lottie animation, and the entrance animations it starts, run only on the
     * first successful task load.
     */
    private boolean firstLoad = true;

    private AdapterTabsPage tabsAdapter;

    private List<String> titles;

    /**
     * Counts child-tab refresh callbacks across all refreshes; the spinner stops on every multiple
     * of three.
     */
    private int refreshCount = 0;

    /**
     * Lets refreshOnResume skip the first resume, because initViews and initData have just loaded
     * the same data.
     */
    private boolean firstResume = true;

    @Override
    public void onPause() {
        super.onPause();
        // The looping breath animation is paused while the page is hidden and resumed in onResume.
        if (breathAnimation != null) breathAnimation.pauseAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (breathAnimation != null) breathAnimation.resumeAnimation();
        refreshOnResume();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initViews, so HomieEditEvent is no longer delivered once
        // the fragment is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void getUserChange(HomieEditEvent event) {
        // Only type 7887 is handled; its content replaces both the main name and the top-bar name,
        // and every other type is ignored.
        switch (event.getType()) {
            case 7887:
                userNameText.setText(event.getContent());
                topUserNameText.setText(event.getContent());
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homie_user_home;
    }

    @Override
    public void initViews() {
        EventBus.getDefault().register(this);
        loadingDialog = new SmallDialog(getActivity(), "上传中");
        lottieAnimation = findView(R.id.lottie_animation);
        userNameText = findView(R.id.tv_user_name);
        followedCountText = findView(R.id.tv_followed_count);
        followingCountText = findView(R.id.tv_following_count);
        topUserNameText = findView(R.id.tv_user_name_top);
        userNameTopLayout = findView(R.id.rl_user_name_top);
        topLayout = findView(R.id.rl_top_top);
        sexImage = findView(R.id.iv_sex);
        refreshLayout = findView(R.id.swip_refresh_layout);
        coordinatorLayout = findView(R.id.cl_top);
        appBarLayout = findView(R.id.appbar_user_layout);
        breathAnimation = findView(R.id.lottie_breath_animation);
        headerImage = findView(R.id.iv_homie_user_header);
        // The avatar starts hidden, and the scale entrance animation makes it visible when it
        // begins.
        headerImage.setVisibility(View.GONE);
        userView = findView(R.id.homie_user_view);
        scopeView = findView(R.id.homie_scope_user_view);
        viewPager = findView(R.id.vp_user_home);
        userStringView = findView(R.id.homie_user_string_view);
        magicIndicator = findView(R.id.magic_user_indicator);
        creditText = findView(R.id.tv_rely_count);
        headerImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LogUtils.logD("dpsize " + " iv" + headerImage.getHeight());
            }
        });
        imageCropHelper = new ImageCropHelper(getActivity());
        // The floating name bar and the coordinator both get the base class's top inset; the same
        // topInset is later subtracted in the app bar alpha formula.
        applyTopInset(userNameTopLayout);
        applyTopInset(coordinatorLayout);
        // Fills the labels from the cached current user before the network reload started in
        // initData replaces them.
        bindUserInfo();
        refreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.homie_purple));
        // The top bar starts fully transparent; the app bar offset listener in bindListeners sets
        // its alpha from then on.
        topLayout.setAlpha(0);
        // Tab titles are built here and passed to AdapterTabsPage in initData, so initData needs
        // initViews to have run first.
        titles = new ArrayList<>();
        titles.add("资料");
        titles.add("生涯");
        titles.add("更多");
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null titles list reports no tabs.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setNormalColor(getResources().getColor(R.color.homie_text_gray));
                titleView.setSelectedColor(getResources().getColor(R.color.homie_text_white_light));
                titleView.setTextSize(18.0f);
                titleView.setText(titles.get(index));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking a title moves the pager; ViewPagerHelper.bind in initData makes
                        // the indicator follow pager swipes.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator pagerIndicator = new LinePagerIndicator(context);
                pagerIndicator.setColors(getResources().getColor(R.color.homie_purple));
                pagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                pagerIndicator.setLineHeight(3.0f);
                pagerIndicator.setRoundRadius(1.0f);
                return pagerIndicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // First task request; its first success plays the Lottie animation that starts the
        // entrance sequence.
        loadTaskList();
    }

    private void loadTaskList() {
        // A new list is made before each request, so a reload never appends to the results of the
        // previous one.
        taskList = new ArrayList<>();
        Quareto.getInstance().getHomieTaskApi().getUserTasks(Quareto.getCurrentUser().getUid(), new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                String json = data.toString();
                JsonParser parser = new JsonParser();
                JsonArray array = parser.parse(json).getAsJsonArray();
                Gson gson = new Gson();
                for (JsonElement element : array) {
                    HomieTaskBean taskBean = gson.fromJson(element, HomieTaskBean.class);
                    // Tasks with a feed count of 0 are dropped, so with counts 3, 0 and 5 the
                    // views receive two beans.
                    if (taskBean.getFeed_count() != 0) taskList.add(taskBean);
                }
                scopeView.setProportions(taskList);
                userStringView.setTaskList(taskList);
                if (firstLoad) {
                    // The hardware layer is used only for this single Lottie run; the animator
                    // listener added in initData removes it when the run ends.
                    lottieAnimation.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    lottieAnimation.playAnimation();
                    firstLoad = false;
                }
            }

            @Override
            public void onError(Object data) {
            }
        });
    }

    /**
     * Copies the cached current user into the header labels and the avatar without any network
     * call.
     */
    private void bindUserInfo() {
        userNameText.setText(Quareto.getCurrentUser().getUserName());
        topUserNameText.setText(Quareto.getCurrentUser().getUserName());

        // A sex value of "女" selects the girl icon; any other value selects the boy icon.
        sexImage.setImageDrawable
                (
                        Quareto.getCurrentUser().getSex().equals("女") ?
                                getActivity().getResources().getDrawable(R.mipmap.icon_girl_center) :
                                getActivity().getResources().getDrawable(R.mipmap.icon_boy_center
                                )
                );
        followedCountText.setText("粉丝：" + Quareto.getCurrentUser().getFollowedCount());
        followingCountText.setText("关注：" + Quareto.getCurrentUser().getFollowersCount());
        creditText.setText("靠谱指数 " + Quareto.getCurrentUser().getUserCredit().getScore_value());
        // The avatar is cropped to a circle, the default user drawable shows until the face URL
        // loads, and dontAnimate skips the crossfade.
        Glide.with(getActivity()).load(Quareto.getCurrentUser().getFace())
                .transform(new GlideCircleTransform(getActivity()))
                .dontAnimate().
                placeholder(R.drawable.default_user)
                .into(headerImage);

        // Three verification states: 1 shows the after icon, 0 the confirmation icon, and any
        // other value the unverified icon. setBounds is needed because setCompoundDrawables,
        // unlike its WithIntrinsicBounds variant, uses the bounds as they are and draws nothing
        // with empty bounds.
        if (Quareto.getCurrentUser().getVerified().getVerified() == 1) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_after_center);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            creditText.setCompoundDrawables(drawable, null, null, null);
        } else if (Quareto.getCurrentUser().getVerified().getVerified() == 0) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_confirmation_center);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            creditText.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_unverified_center);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            creditText.setCompoundDrawables(drawable, null, null, null);
        }
    }


    @Override
    public void readArguments() {

    }

    @Override
    public void bindListeners() {
        // The follower, following, credit and avatar views all route their clicks to this
        // fragment's onClick.
        followedCountText.setOnClickListener(this);
        followingCountText.setOnClickListener(this);
        creditText.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAll();
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Pull-to-refresh is enabled only while the app bar is fully expanded (offset 0),
                // so a pull on a partly collapsed header scrolls instead of refreshing.
                if (verticalOffset != 0) {
                    refreshLayout.setEnabled(false);
                } else {
                    refreshLayout.setEnabled(true);
                }
                LogUtils.logD("AppbarHeight : " + appBarLayout.getMeasuredHeight() + " verticaloffset: " + (verticalOffset - topLayout.getHeight()));
                // The top bar fades in as the app bar collapses: alpha is the scrolled distance
                // divided by the collapsible range left after removing the top bar height and the
                // inset. With a measured height of 600, a top bar of 100 and an inset of 50 the
                // range is 450, so offset -225 gives 0.5 and -450 gives 1.0.
                float alpha = (float) -verticalOffset / (float) (appBarLayout.getMeasuredHeight() - topLayout.getHeight() - topInset);
                topLayout.setAlpha(alpha);
            }
        });
    }

    /**
     * The same reload as refreshAll, without the child-tab callbacks, and skipped on the first
     * resume.
     */
    private void refreshOnResume() {
        if (firstResume) {
            firstResume = false;
            return;
        }
        if (!UnitSociax.isNetWorkON(getActivity())) {
            ToastUtils.showToast("网络未连接，请检查你的网络！");
            // Stops any pull-refresh spinner so it doesn't keep running while offline.
            refreshLayout.setRefreshing(false);
        } else {
            // updateUserInfo fetches asynchronously, so bindUserInfo first repaints from the
            // cached user and the fetch result repaints again when it arrives.
            updateUserInfo(Quareto.getCurrentUser());
            bindUserInfo();
            loadTaskList();
        }
    }

    private void refreshAll() {
        if (!UnitSociax.isNetWorkON(getActivity())) {
            ToastUtils.showToast("网络未连接，请检查你的网络！");
            refreshLayout.setRefreshing(false);
        } else {
            updateUserInfo(Quareto.getCurrentUser());
            bindUserInfo();
            loadTaskList();
            // Each of the three tabs gets a callback that calls onRefreshFinished, and three calls
            // stop the spinner.
            dataFragment.setDataListener(new HomieUserDataFragment.DataReadyListener() {
                @Override
                public void onDataReady() {
                    onRefreshFinished();
                }
            });
            careerFragment.setRefreshCallback(new HomieUserDataFragment.DataReadyListener() {
                @Override
                public void onDataReady() {
                    onRefreshFinished();
                }
            });
            moreFragment.setDataCallback(new HomieUserDataFragment.DataReadyListener() {
                @Override
                public void onDataReady() {
                    onRefreshFinished();
                }
            });
        }
    }

    // Stops the refresh indicator once all three tabs have reported back
    private void onRefreshFinished() {
        // The counter is never reset, so it counts in threes: calls 1 and 2 leave the spinner
        // running, call 3 stops it, and the next refresh stops it at call 6.
        refreshCount++;
        if (refreshCount % 3 == 0)
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void initData() {
        // Starts the network reload of the current user; its response rewrites the labels that
        // bindUserInfo filled from cache.
        updateUserInfo(Quareto.getCurrentUser());
        taskQueue = new LinkedBlockingQueue<Runnable>();
        // Upload pool with cpuCount core threads and up to twice that many, idle extras kept for 1
        // AppConstant.KEEP_ALIVE_UNIT, using the homie thread factory and rejection handler.
        executor = new ThreadPoolExecutor(cpuCount, cpuCount * 2, 1L,
                AppConstant.KEEP_ALIVE_UNIT, taskQueue, new HomieThreadFactory(),
                new RejectedTaskThreadHandler());
        // Built here on the lifecycle thread so that handleMessage runs there too, where Glide and
        // the views are touched.
        avatarHandler = new HomieUserHomeFragment.AvatarUploadHandler();
        LogUtils.logD("UserJson" + Quareto.getCurrentUser().toJSON());
        Bundle bundle = new Bundle();
        // The data and career tabs receive the current user's uid and name as arguments; the more
        // tab is created without any.
        bundle.putInt("uid", Quareto.getCurrentUser().getUid());
        bundle.putString("uname", Quareto.getCurrentUser().getUserName());
        dataFragment = HomieUserDataFragment.newInstance(bundle);
        careerFragment = HomieUserCareerFragment.newInstance(bundle);
        moreFragment = new HomieUserMoreFragment();
        fragments = new ArrayList<>();
        fragments.add(dataFragment);
        fragments.add(careerFragment);
        fragments.add(moreFragment);
        // The child fragment manager ties the tab fragments to this fragment's lifecycle.
        tabsAdapter = new AdapterTabsPage(getChildFragmentManager());
        tabsAdapter.setData(titles, fragments);
        viewPager.setAdapter(tabsAdapter);
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // Opens on the second tab, the career page.
        viewPager.setCurrentItem(1);
        // The Lottie start, fired by the first successful loadTaskList, launches the entrance
        // animations, and its end removes the hardware layer set before playing.
        lottieAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                startEntranceAnimations();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lottieAnimation.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    //开场动画
    private void startEntranceAnimations() {
        //头像
        addAnimator(new ViewAnimationTask(800, headerImage, true, 0, new ScaleUpdater(), new FloatEvaluator(),
                0, 1.1f, 1.0f) {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The avatar stays GONE until its scale animation starts, so it never shows at
                // full size before scaling in.
                headerImage.setVisibility(View.VISIBLE);
            }
        });

        // Each task here sets its own view visible in onAnimationStart, so the views appear one by
        // one as their animations begin.
        addAnimator(new ViewAnimationTask(400L, userView, true,
                1200L, new RotationUpdater(), new FloatEvaluator(),
                50.0f, 0f) {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                userView.setVisibility(View.VISIBLE);
            }
        });

        addAnimator(new ViewAnimationTask(400L, userStringView,
                true, 1700L, new AlphaTranslateYUpdater(), new FloatEvaluator(),
                -100.0f, 0f) {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                userStringView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The breath loop starts only after the string view's animation ends; onPause and
                // onResume pause and resume it from then on.
                breathAnimation.setVisibility(View.VISIBLE);
                breathAnimation.playAnimation();
                breathAnimation.loop(true);
            }
        });

        addAnimator(new ViewAnimationTask(350L, scopeView,
                true, 1750L, new AlphaUpdater(), new FloatEvaluator(),
                -100.0f, 0f) {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                scopeView.setVisibility(View.VISIBLE);
            }
        });

        // Starts every animator queued above with addAnimator.
        startAnimators();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_homie_user_header:
                // The storage permission request uses code 1001, and the picker is shown in the
                // same click.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                showAvatarPicker();
                break;
            case R.id.tv_rely_count:
                // Request 2020 comes back in onActivityResult, which on RESULT_OK updates the data
                // tab's school entry and switches the credit icon to the confirmation icon.
                startActivityForResult(new Intent(getContext(), HomieVerifyInfoActivity.class), 2020);
                break;
            case R.id.tv_followed_count:
                Intent followersIntent = new Intent(getActivity(), ActivityFollowUser.class);
                // Both follow screens take the uid and a type extra: "follow" for the follower
                // label and "following" for the following label.
                followersIntent.putExtra("type", "follow");
                followersIntent.putExtra("uid", Quareto.getCurrentUser().getUid());
                startActivity(followersIntent);
                break;
            case R.id.tv_following_count:
                Intent followingIntent = new Intent(getActivity(), ActivityFollowUser.class);
                followingIntent.putExtra("uid", Quareto.getCurrentUser().getUid());
                followingIntent.putExtra("type", "following");
                startActivity(followingIntent);
                break;
        }
    }

    private void openCamera() {
        // Captures go under homie/homie_image_cache in external storage, and the directories are
        // created on first use.
        imageCacheFile = new File(Environment.getExternalStorageDirectory(), "homie/homie_image_cache");
        if (!imageCacheFile.exists()) {
            imageCacheFile.mkdirs();
        }
        // Each capture gets a new file named from System.currentTimeMillis(), so earlier captures
        // are not overwritten.
        imageCacheFile = new File(imageCacheFile, System.currentTimeMillis() + ".jpg");
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageCacheFile)), 155);
    }


    private void showAvatarPicker() {
        // The popup is built on the first avatar tap and reused on later taps.
        if (photoPickerDialog == null) {
            photoPickerDialog = ActionPopupWindow.builder()
                    .setActivity(getActivity())
                    .setDimAlpha(0.5f)
                    .setItem1Text("拍照")
                    .setItem1Color(getResources().getColor(R.color.homie_text_white_light))
                    .setItem1Listener(new ActionPopupWindow.Item1Listener() {
                        @Override
                        public void onItemClick() {
                            // Without camera access a toast is shown and the popup stays open;
                            // otherwise the camera starts and the popup closes.
                            if (!Below6PremissionCatch.cameraIsCanUse(getActivity())) {
                                ToastUtils.showToast("没有相机权限，请先开启相机权限");
                            } else {
                                openCamera();
                                photoPickerDialog.dismiss();
                            }
                        }
                    })
                    .setItem2Text("轰米相册")
                    .setItem2Color(getResources().getColor(R.color.homie_text_white_light))
                    .setItem2Listener(new ActionPopupWindow.Item2Listener() {
                        @Override
                        public void onItemClick() {
                            Intent intent = new Intent(getActivity(), HomiePhotoActivity.class);
                            // The in-app album is opened with TYPE 2003 and answers on request
                            // 2019, which carries the bitmap in the HEADER extra.
                            intent.putExtra("TYPE", 2003);
                            startActivityForResult(intent, 2019);
                            photoPickerDialog.dismiss();
                        }
                    })
                    .setItem3Text("手机相册")
                    .setItem3Color(getResources().getColor(R.color.homie_text_white_light))
                    .setItem3Listener(new ActionPopupWindow.Item3Listener() {
                        @Override
                        public void onItemClick() {
                            // The phone album answers on request 156.
                            openAlbumPicker();
                            photoPickerDialog.dismiss();
                        }
                    })
                    .setBottomText("取消")
                    .setBottomColor(getResources().getColor(R.color.homie_text_white_light))
                    .setBottomListener(new ActionPopupWindow.BottomListener() {
                        @Override
                        public void onItemClick() {
                            photoPickerDialog.dismiss();
                        }
                    })
                    .build();
        }
        photoPickerDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The verification result is checked before the null-data guard, so it is handled even
        // when no Intent came back.
        if (resultCode == Activity.RESULT_OK && requestCode == 2020) {
            dataFragment.updateSchoolEntry(Quareto.getCurrentUser());
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_confirmation_center);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            creditText.setCompoundDrawables(drawable, null, null, null);
        }
        // Every request except the camera's 155 needs a data Intent, because the camera result is
        // read from imageCacheFile instead.
        if (requestCode != 155 && data == null) {
            return;
        }
        switch (requestCode) {
            case 155:
                // Cropping starts only if the capture actually wrote the file.
                if (imageCacheFile != null && imageCacheFile.exists()) {
                    String path = imageCacheFile.getAbsolutePath();
                    imageCropHelper.setImagePath(path);
                    imageCropHelper.setCropEnabled(true);
                    imageCropHelper.startCrop(Uri.fromFile(new File(path)), 0, 0, this);
                }
                break;
            case 156:
                List<String> selectedPaths = data.getStringArrayListExtra("select_result");
                // Only the first selected path is used; an empty or missing list does nothing.
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    selectedImagePath = selectedPaths.get(0);
                    imageCropHelper.setImagePath(selectedImagePath);
                    imageCropHelper.setCropEnabled(true);
                    imageCropHelper.startCrop(Uri.fromFile(new File(selectedImagePath)), 0, 0, this);
                }
                break;
            case 2019:
                // This branch only shows the returned HEADER bitmap as a round avatar; it neither
                // uploads it nor sets cropBitmap.
                Bitmap headerBitmap = data.getParcelableExtra("HEADER");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                headerBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bytes = baos.toByteArray();
                Glide.with(this.getActivity())
                        .load(bytes)
                        .transform(new GlideCircleTransform(this.getActivity()))
                        .into(headerImage);

                break;
            case 157:
                // Request 157 decodes the crop helper's image into cropBitmap before uploadAvatar,
                // whose runnable and result handler both read that field; an empty path skips the
                // upload.
                if (!TextUtils.isEmpty(imageCropHelper.getImagePath())) {
                    cropBitmap = imageCropHelper.decodeBitmap(imageCropHelper.getImagePath());
                    uploadAvatar();
                }
                break;
        }
    }

    private void updateUserInfo(ModelUser user) {
        Quareto.getInstance().getUserApi().loadUser(user, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                LogUtils.logD("show must go on: " + data.toString());
                // The success data is cast to a ModelUser list and its first item is used.
                List<ModelUser> modelUsers = (List<ModelUser>) data;
                ModelUser loadedUser = modelUsers.get(0);
                // The cache and the user database are updated only when the returned uid matches
                // the current user; the labels below are repainted in either case.
                if (loadedUser.getUid() == Quareto.getCurrentUser().getUid()) {
                    UserSqlHelper.updateUser(loadedUser);
                    Quareto.setCurrentUser(loadedUser);
                }
                // A page that has been left by now has no labels to update.
                if (getActivity() == null) return;
                userNameText.setText(loadedUser.getUserName());
                topUserNameText.setText(loadedUser.getUserName());
                sexImage.setImageDrawable
                        (
                                loadedUser.getSex().equals("女") ?
                                        getActivity().getResources().getDrawable(R.mipmap.icon_girl_center) :
                                        getActivity().getResources().getDrawable(R.mipmap.icon_boy_center)
                        );
                followedCountText.setText("粉丝：" + loadedUser.getFollowedCount());
                followingCountText.setText("关注：" + loadedUser.getFollowersCount());
                creditText.setText("靠谱指数 " + loadedUser.getUserCredit().getScore_value());
                // Only verified == 1 sets an icon here; other values keep the icon set by
                // bindUserInfo or onActivityResult.
                if (loadedUser.getVerified().getVerified() == 1) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_after_center);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    creditText.setCompoundDrawables(drawable, null, null, null);
                }
            }

            @Override
            public void onError(Object data) {
            }
        });
    }

    private void openAlbumPicker() {
        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
        // 单选模式
        intent.putExtra("select_count_mode", 0);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 1);
        // An empty default list means no image starts out selected.
        intent.putStringArrayListExtra("default_list", new ArrayList<String>());
        startActivityForResult(intent, 156);
    }

    private void uploadAvatar() {
        // The dialog created in initViews stays up until the handler processes the reply.
        loadingDialog.show();
        executor.execute(new Runnable() {

            @Override
            public void run() {
                Quareto application = Quareto.getInstance();
                // The message is obtained before the upload so the finally block sends it whether
                // the upload succeeds or fails.
                Message msg = avatarHandler.obtainMessage();
                msg.what = 2018;
                // result stays false when uploadFace throws; the handler then receives the text
                // "false", which JSONObject rejects, so the failure ends in the network-error
                // toast.
                Object result = false;
                File tempFile = new File(imageCropHelper.getImagePath().replace("file://", ""));
                try {
                    result = application.getUserApi().uploadFace(cropBitmap, tempFile);
                } catch (ApiException e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                } finally {
                    msg.obj = result;
                    avatarHandler.sendMessage(msg);
                    // deleteOnExit only schedules removal for when the JVM exits; the file is not
                    // deleted now.
                    tempFile.deleteOnExit();
                }
            }
        });
    }

    /**
     * Turns the upload reply into cache updates and UI changes on the thread that created it in
     * initData.
     */
    class AvatarUploadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2018) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(msg.obj));
                    // A reply with status 0 counts as failure; any other status reads the new face
                    // URL from data.big.
                    if (json.getInt("status") == 0) {
                        ToastUtils.showToast("更换头像失败");
                    } else {
                        String newFaceUrl = json.getJSONObject("data").getString("big");
                        // The new face is written to Quareto's current user and the user DB,
                        // and to the chat login user, so all three agree.
                        Quareto.getCurrentUser().setFace(newFaceUrl);
                        Quareto.getInstance().getUserDb().updateUserFace(Quareto.getCurrentUser());
                        Quareto.getCurrentUser().setFace(newFaceUrl);
                        // The chat module's login user gets the same URL, and the updated current
                        // user is then posted on the event bus for other subscribers.
                        TSChatManager.getLoginUser().setUserFace(newFaceUrl);
                        EventBus.getDefault().post(Quareto.getCurrentUser());
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The new avatar is shown from the local cropBitmap bytes instead of being
                        // loaded from the returned URL.
                        cropBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] bytes = baos.toByteArray();
                        // Only while the page is still shown.
                        if (getActivity() != null) Glide.with(getActivity())
                                .load(bytes)
                                .transform(new GlideCircleTransform(getActivity()))
                                .into(headerImage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed or non-JSON replies end here, including the "false" sent after a
                    // failed upload.
                    ToastUtils.showToast(R.string.net_work_error2);
                }
                loadingDialog.dismiss();
            }
            // Dismisses the dialog for every message, including messages of other types.
            loadingDialog.dismiss();
        }
    }


}
