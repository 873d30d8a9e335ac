/*
 * Shows a user's profile page: a header with name, follower counts, avatar and a shared-interest
 * summary, three tabs (资料, 生涯, 相册), and bottom follow and chat buttons. The data arrives as a
 * chain. loadUser fetches the user record and bindUser fills the header. loadUserCard fetches the
 * intersection card, refills the lists the RecyclerView adapters hold, hands the card to the data
 * tab, and then calls loadTasks. The first success of loadTasks plays the Lottie animation, and
 * that animation's start runs the entrance animations. With a uid in the intent the card and tabs
 * are set up at once; without one, bindUser does this after the user is found by name. Follow,
 * block and chat actions update the cached user and the buttons, with blocking and the chat
 * permission check run on plain threads.
 */
package com.quareto.sociax.t4.homie.user;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.adapter.AdapterTabsPage;
import com.quareto.sociax.t4.android.Listener.ListenerSociax;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.function.FollowFunction;
import com.quareto.sociax.t4.android.user.ActivityFollowUser;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.exception.VerifyErrorException;
import com.quareto.sociax.t4.homie.adapter.HomieFriendAdapter;
import com.quareto.sociax.t4.homie.adapter.HomieHabitTagAdapter;
import com.quareto.sociax.t4.homie.model.HomieHabitTagsBean;
import com.quareto.sociax.t4.homie.model.HomieTaskBean;
import com.quareto.sociax.t4.homie.model.HomieUserCardBean;
import com.quareto.sociax.t4.homie.utils.AlphaTranslateYUpdater;
import com.quareto.sociax.t4.homie.utils.AlphaUpdater;
import com.quareto.sociax.t4.homie.utils.HomieAnimActivity;
import com.quareto.sociax.t4.homie.utils.RotationUpdater;
import com.quareto.sociax.t4.homie.utils.ScaleUpdater;
import com.quareto.sociax.t4.homie.utils.ViewAnimationTask;
import com.quareto.sociax.t4.homie.weight.HomieUserScopeView;
import com.quareto.sociax.t4.homie.weight.HomieUserStringView;
import com.quareto.sociax.t4.homie.weight.HomieUserView;
import com.quareto.sociax.t4.homie.weight.NoScrollGridManager;
import com.quareto.sociax.t4.model.ModelBackMessage;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.model.SchoolModel;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.exception.ApiException;
import com.quareto.sociax.thinksnsbase.exception.DataInvalidException;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.tschat.chat.TSChatManager;
import com.quareto.tschat.widget.ActionPopupWindow;
import com.quareto.tschat.widget.ToastDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HomieUserHomeActivity extends HomieAnimActivity implements View.OnClickListener {
    /**
     * Cached chat permission: "INIT" until queried, then "YES" or "NO" from
     * onChatPermissionResult, so later taps on chat skip the network check.
     */
    private String chatStatus = "INIT";
    /**
     * True until the first successful loadTasks, so the Lottie animation and the entrance
     * animations it starts play on the first load but not on each refresh.
     */
    private boolean firstLoad = true;
    private TextView userNameView, followedCountView, followingCountView, userNameTopView, schoolIntersectionView, homeIntersectionView, chatView, followView;
    private ImageView sexIcon;
    private RelativeLayout userNameTopLayout, topTopLayout;
    private LinearLayout inInfoLayout;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private TextView relyCountView, intersectionView;
    private RecyclerView followRecycler, habitRecycler, targetRecycler, circleRecycler;
    private LinearLayout bottomFollowChatLayout;
    private RelativeLayout followedLayout, habitLayout, targetLayout, schoolLayout, homeLayout, circleLayout;
    private HomieHabitTagAdapter habitAdapter, targetAdapter;
    private HomieFriendAdapter friendAdapter;
    private CommonAdapter circleAdapter;
    private ToastDialog loadingDialog;
    /**
     * Set by bindUser; onClick refuses every action except back while this is still null.
     */
    private ModelUser user;
    /**
     * -1 means the intent carried no uid; bindUser then replaces it with the uid of the user found
     * by name.
     */
    private int uid;
    private String uname;
    private ImageView moreIcon, backIcon;
    /**
     * The adapters keep these list objects, so loadUserCard must clear and refill them in place
     * rather than assign new lists.
     */
    private List<HomieHabitTagsBean.ChildBean> habitTags, targetTags;
    /**
     * Shared with friendAdapter in the same way; it holds the card's friend intersection, which
     * openFollowList also posts.
     */
    private List<HomieUserCardBean.DataBean.IntersectionBean.FriendBean> friends;
    /**
     * Kept in a field so the popup's own item listeners can dismiss it.
     */
    private ActionPopupWindow moreDialog;
    /**
     * Recreated by every loadTasks call and holds only tasks with a nonzero feed count.
     */
    private List<HomieTaskBean> tasks;
    private LottieAnimationView lottieAnimationView, breathAnimationView;
    private ImageView headerImage;
    private HomieUserView userView;
    private HomieUserStringView userStringView;
    private HomieUserScopeView scopeUserView;
    private MagicIndicator magicIndicator;
    private List<String> tabTitles;
    private ViewPager viewPager;
    /**
     * Index order (data, career, album) must match tabTitles and the "android:switcher" tags
     * looked up in initFragments.
     */
    private List<Fragment> fragments;
    /**
     * Labels of the school and hometown intersections, such as 同校 or 同乡; circleAdapter renders
     * this same list.
     */
    private List<String> intersectionTabs;
    private HomieUserCareerFragment careerFragment;
    private HomieUserDataFragment dataFragment;
    private HomieAlbumFragment albumFragment;
    private AdapterTabsPage tabsAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class's onCreateNoTitle is called instead of super.onCreate, which is why the lint
        // check is suppressed. initViews must run before initData, because initData uses the views
        // it looks up.
        super.onCreateNoTitle(savedInstanceState);
        // initAdapters runs later inside initData, so the recycler adapters do not exist yet at
        // the end of initViews.
        initViews();
        initData();
    }

    /**
     * JZVideoPlayer.backPress returns true when the video player consumes the press itself, for
     * example leaving full-screen playback; the activity handles back and closes only when the
     * player does not.
     */
    @Override
    public void onBackPressed() {
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every video still playing in the tabs once the page leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Hooks read by the base activity: the title bar is enabled, its text is empty, and the page
     * layout comes from getLayoutId.
     */
    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homie_user_home;
    }

    private void initViews() {
        swipeRefreshLayout = findViewById(R.id.swip_refresh_layout);
        // Tints the pull-to-refresh spinner with the app's purple.
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.homie_purple));
        lottieAnimationView = findViewById(R.id.lottie_animation);
        followedLayout = findViewById(R.id.rl_followed);//关注数列表的点击
        sexIcon = findViewById(R.id.iv_sex);
        habitLayout = findViewById(R.id.rl_habit);
        schoolLayout = findViewById(R.id.rl_school);
        targetLayout = findViewById(R.id.rl_target);
        inInfoLayout = findViewById(R.id.ll_in_info);
        userNameView = findViewById(R.id.tv_user_name);
        followedCountView = findViewById(R.id.tv_followed_count);
        followingCountView = findViewById(R.id.tv_following_count);
        userNameTopView = findViewById(R.id.tv_user_name_top);
        schoolIntersectionView = findViewById(R.id.ry_intersection_school);
        chatView = findViewById(R.id.tv_chat);
        followView = findViewById(R.id.tv_follow);
        userNameTopLayout = findViewById(R.id.rl_user_name_top);
        topTopLayout = findViewById(R.id.rl_top_top);
        coordinatorLayout = findViewById(R.id.cl_top);
        appBarLayout = findViewById(R.id.appbar_user_layout);
        breathAnimationView = findViewById(R.id.lottie_breath_animation);
        headerImage = findViewById(R.id.iv_homie_user_header);
        // The avatar stays hidden until its entrance animation starts and makes it visible.
        headerImage.setVisibility(View.GONE);
        userView = findViewById(R.id.homie_user_view);
        viewPager = findViewById(R.id.vp_user_home);
        scopeUserView = findViewById(R.id.homie_scope_user_view);
        userStringView = findViewById(R.id.homie_user_string_view);
        magicIndicator = findViewById(R.id.magic_user_indicator);
        relyCountView = findViewById(R.id.tv_rely_count);
        intersectionView = findViewById(R.id.tv_intersection);
        followRecycler = findViewById(R.id.ry_intersection_follow);//关注的recyclerview
        habitRecycler = findViewById(R.id.ry_intersection_habit);//生活习惯的recyclerview
        targetRecycler = findViewById(R.id.ry_intersection_target);//想要做的事情 的recyclerview
        moreIcon = findViewById(R.id.iv_more);
        backIcon = findViewById(R.id.iv_back);
        bottomFollowChatLayout = findViewById(R.id.ll_bottom_follow_chat);
        circleLayout = findViewById(R.id.rl_circle);
        homeLayout = findViewById(R.id.rl_home);
        circleRecycler = findViewById(R.id.ry_intersection_circle);//交集的户籍和圈子推荐的recyclerview
        homeIntersectionView = findViewById(R.id.tv_intersection_home);

        chatView.setOnClickListener(this);
        followView.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        followedCountView.setOnClickListener(this);
        followingCountView.setOnClickListener(this);
        setupTitleBar(userNameTopLayout);

        // Pull-to-refresh works only while the app bar is fully expanded (offset 0). Once the
        // header has scrolled, a downward drag scrolls it back instead of starting a refresh.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset != 0) {
                    swipeRefreshLayout.setEnabled(false);
                } else {
                    swipeRefreshLayout.setEnabled(true);
                }
            }
        });

        // When the Lottie animation starts, the entrance animations of the header views start with
        // it.
        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                playEntranceAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // Both views use hardware layers while they animate. The listener added in initFragments
        // sets the Lottie view back to LAYER_TYPE_NONE when it ends, and loadTasks sets HARDWARE
        // again before playing.
        lottieAnimationView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        headerImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The titles are data, career and album, in the same order as the fragments list built in
        // initFragments.
        tabTitles = new ArrayList<String>();
        tabTitles.add("资料");
        tabTitles.add("生涯");
        tabTitles.add("相册");
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the three titles evenly across the indicator's width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // Guards against tabTitles being null before it is filled.
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.homie_text_gray));
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.homie_text_white_light));
                colorTransitionPagerTitleView.setTextSize(18);
                colorTransitionPagerTitleView.setText(tabTitles.get(position));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title selects its page; ViewPagerHelper.bind in initFragments
                        // keeps the indicator in step when the pager is swiped.
                        viewPager.setCurrentItem(position);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setColors(getResources().getColor(R.color.homie_purple));
                // MODE_WRAP_CONTENT makes the underline as wide as the title text rather than the
                // whole tab.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                linePagerIndicator.setLineHeight(3);
                linePagerIndicator.setRoundRadius(1);
                return linePagerIndicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
    }

    /**
     * Reads the target user from the intent, starts the card and user requests, and wires
     * pull-to-refresh.
     */
    private void initData() {
        intersectionTabs = new ArrayList<>();
        loadingDialog = new ToastDialog(this, "加载中...");
        loadingDialog.setCanceledOnTouchOutside(false);
        // -1 marks a missing uid. The second read through getIntExtra is a fallback on the same
        // intent before the page gives up on a uid.
        uid = getIntent().getExtras().getInt("uid", -1);
        uname = getIntent().getExtras().getString("uname");
        if (uid == -1) {
            uid = getIntent().getIntExtra("uid", -1);
            uname = getIntent().getStringExtra("uname");
        }
        // With a known uid the card request and tabs start at once; otherwise bindUser starts them
        // once the name lookup returns the user.
        if (uid != -1){
            loadUserCard(uid);
            initFragments();
        }
        // loadUserCard was already called above, and its callback fills the lists created here.
        // This order relies on the callback arriving after initData returns.
        initAdapters();

        // The query uses uid 0 when none is known and an empty name when none was passed, so the
        // server looks the user up by whichever field is set. It carries the current user's
        // tokens.
        final ModelUser query = new ModelUser();
        query.setUid(uid != -1 ? uid : 0);
        query.setUserName(TextUtils.isEmpty(uname) ? "" : uname);
        query.setToken(Quareto.getCurrentUser().getToken());
        query.setSecretToken(Quareto.getCurrentUser().getSecretToken());
        loadUser(query);
        // Viewing your own page hides the follow/chat bar and the intersection info, since neither
        // applies to yourself.
        if (uid == Quareto.getCurrentUser().getUid()) {
            bottomFollowChatLayout.setVisibility(View.GONE);
            inInfoLayout.setVisibility(View.GONE);
        }

        // A refresh reloads the user, the card and the album. The spinner is stopped inside
        // loadTasks, which the card callback triggers, or by the card's error.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The user request always reruns on refresh, even before the tabs exist.
                HomieUserHomeActivity.this.loadUser(query);
                // Opened by name and the user record not in yet: bindUser loads the card and makes
                // the tabs once it comes.
                if (dataFragment == null) return;
                HomieUserHomeActivity.this.loadUserCard(uid);
                dataFragment.setDataListener(new HomieUserDataFragment.DataReadyListener() {
                    @Override
                    public void onDataReady() {

                    }
                });
                careerFragment.setRefreshCallback(new HomieUserDataFragment.DataReadyListener() {
                    @Override
                    public void onDataReady() {

                    }
                });
                albumFragment.refreshPhotos();
            }
        });

    }

    /**
     * Builds the three tabs, reusing fragments the fragment manager kept across recreation, and
     * binds them to the pager and the indicator.
     */
    private void initFragments() {
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        bundle.putString("uname", uname);
        // A recreated page gets its tabs back from the fragment manager, under the pager's tags.
        dataFragment = (HomieUserDataFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_user_home + ":0");
        careerFragment = (HomieUserCareerFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_user_home + ":1");
        albumFragment = (HomieAlbumFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_user_home + ":2");
        // New fragments all get the same bundle with uid and uname.
        if (dataFragment == null)
            dataFragment = HomieUserDataFragment.newInstance(bundle);
        if (careerFragment == null)
            careerFragment = HomieUserCareerFragment.newInstance(bundle);
        if (albumFragment == null)
            albumFragment = HomieAlbumFragment.newInstance(bundle);
        fragments = new ArrayList<>();
        fragments.add(dataFragment);
        fragments.add(careerFragment);
        fragments.add(albumFragment);
        // The adapter gets the titles and the fragments in matching order.
        tabsAdapter = new AdapterTabsPage(getSupportFragmentManager());
        tabsAdapter.setData(tabTitles, fragments);
        viewPager.setAdapter(tabsAdapter);
        // A limit of 3 is at least the two neighbours that three pages need, so none of the tabs
        // is destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        ViewPagerHelper.bind(magicIndicator, viewPager);//将指示器和ViewPager进行绑定
        // A second listener on the same animation. It also starts the entrance animations, and at
        // the end it drops the Lottie view's hardware layer.
        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                playEntranceAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lottieAnimationView.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The page opens on index 1, the career tab (生涯), not the first tab.
        viewPager.setCurrentItem(1);
    }

    /**
     * Fetches the user's tasks for the scope and string views; it is called from the card
     * callback, so it runs after each successful card load.
     */
    private void loadTasks(int uid) {
        tasks = new ArrayList<>();
        Quareto.getInstance().getHomieTaskApi().getUserTasks(uid, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();
                // The result's string form is expected to be a JSON array of task objects.
                JsonArray jsonArray = new JsonParser().parse(json).getAsJsonArray();
                Gson gson = new Gson();
                for (JsonElement taskElement : jsonArray) {
                    HomieTaskBean task = gson.fromJson(taskElement, HomieTaskBean.class);
                    // Tasks with a feed count of 0 are dropped. For example, counts 3, 0 and 5
                    // give a list of two tasks.
                    if (task.getFeed_count() != 0) {
                        tasks.add(task);
                    }
                }
                // Both views get the same filtered list.
                scopeUserView.setProportions(tasks);
                userStringView.setTaskList(tasks);
                // The Lottie animation plays only on the first load; its start listeners then run
                // the entrance animations.
                if (firstLoad) {
                    lottieAnimationView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    lottieAnimationView.playAnimation();
                }
                firstLoad = false;
                // Stops the refresh spinner here for both the first load and a pull-to-refresh,
                // because the card callback ends by calling loadTasks.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Object result) {
                // The spinner also stops on failure, so a failed refresh does not spin forever.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Creates the shared lists and the four grid adapters that the card callback later refills.
     */
    private void initAdapters() {
        habitTags = new ArrayList<>();
        targetTags = new ArrayList<>();
        friends = new ArrayList<>();
        habitAdapter = new HomieHabitTagAdapter(this, R.layout.item_homie_habit_no_center, habitTags);
        targetAdapter = new HomieHabitTagAdapter(this, R.layout.item_homie_habit_no_center, targetTags);
        friendAdapter = new HomieFriendAdapter(this, R.layout.item_friend, friends) {
            @Override
            public int getItemCount() {
                // Shows at most 8 friends. With 5 friends all 5 show; with 12 only the first 8 do.
                // The full list is reachable through openFollowList.
                return mDatas.size() <= 8 ? super.getItemCount() : 8;
            }
        };

        // Each intersection label, such as 同校, reuses the friend item layout and shows only the
        // label text.
        circleAdapter = new CommonAdapter<String>(this, R.layout.item_friend, intersectionTabs) {

            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, String label, int position) {
                holder.setText(R.id.tv_friend_name, label);
            }
        };

        habitRecycler.setAdapter(habitAdapter);
        // Habits and targets use 3-column grids, friends and circles 4 columns;
        // NoScrollGridManager is used for all four.
        habitRecycler.setLayoutManager(new NoScrollGridManager(this, 3));

        targetRecycler.setAdapter(targetAdapter);
        targetRecycler.setLayoutManager(new NoScrollGridManager(this, 3));

        followRecycler.setAdapter(friendAdapter);
        followRecycler.setLayoutManager(new NoScrollGridManager(this, 4));

        circleRecycler.setAdapter(circleAdapter);
        circleRecycler.setLayoutManager(new NoScrollGridManager(this, 4));
    }

    /**
     * Fetches the intersection card between the viewer and this user and fills every
     * shared-interest section from it.
     */
    private void loadUserCard(final int uid) {
        new Api.PhotoApi().getUserCard(uid, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // isDestroyed exists only from API 17 (JELLY_BEAN_MR1). On older devices the check
                // is skipped, and on newer ones a late result after the page closed is dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }
                String json = result.toString();
                Gson gson = new Gson();
                final HomieUserCardBean card = gson.fromJson(json, HomieUserCardBean.class);
                // dataFragment must already exist. Both callers run initFragments right after
                // starting this request, before the result comes back.
                dataFragment.bindCard(card);

                habitTags.clear();
                // Tag group 0 holds the life habits and group 1 the things the user wants to do;
                // both groups must be present or these lines fail.
                habitTags.addAll(card.getData().getIntersection().getTags().get(0).getChild());
                targetTags.clear();
                targetTags.addAll(card.getData().getIntersection().getTags().get(1).getChild());
                friends.clear();
                friends.addAll(card.getData().getIntersection().getFriend());
                final HomieUserCardBean.DataBean data = card.getData();
                //初始化圈子界面
                intersectionTabs.clear();
                // Only the first school entry decides the labels. A school with a major and a year
                // but class 0 gives 同校, 同专业, 同级, and a hometown match adds 同乡.
                final List<SchoolModel> schoolList = card.getData().getIntersection().getSchool();
                if (schoolList != null && schoolList.size() != 0) {
                    intersectionTabs.add("同校");
                    if (schoolList.get(0).getMajor() != null) {
                        intersectionTabs.add("同专业");
                    }
                    if (schoolList.get(0).getYear() != 0) {
                        intersectionTabs.add("同级");
                    }
                    if (schoolList.get(0).getClassX() != 0) {
                        intersectionTabs.add("同班");
                    }
                }
                //判断籍贯，如果有，判断省市，初始化设置籍贯的界面
                if (data.getIntersection().getHome() != null) {
                    // The hometown text joins the province and city titles, each followed by two
                    // spaces; a missing part is skipped.
                    intersectionTabs.add("同乡");
                    HomieUserCardBean.DataBean.IntersectionBean.HomeBean home = data.getIntersection().getHome();
                    String homeInfo = "";
                    if (home.getProvince() != null) {
                        homeInfo += home.getProvince().getTitle() + "  ";
                    }
                    if (home.getCity() != null) {
                        homeInfo += home.getCity().getTitle() + "  ";
                    }
                    // Without a hometown match the home row is hidden instead.
                    homeIntersectionView.setText(homeInfo);
                } else {
                    homeLayout.setVisibility(View.GONE);
                }
                if (intersectionTabs.size() == 0) {
                    // With no school or hometown match the whole circle section is hidden;
                    // otherwise the adapter is told the shared list changed.
                    circleLayout.setVisibility(View.GONE);
                } else {
                    circleAdapter.notifyDataSetChanged();
                }
                //判断生活习惯是否为空，如果不空，刷新生活
                if (data.getIntersection().getTags().get(0).getChild().size() == 0) {
                    // Each section is hidden when its list is empty and refreshed otherwise.
                    // Nothing here makes a hidden section visible again, so a refresh that brings
                    // data keeps it hidden.
                    habitLayout.setVisibility(View.GONE);
                } else {
                    habitAdapter.notifyDataSetChanged();
                }
                //判断想做的事情是否为空，如果不空，刷新想做的事
                if (data.getIntersection().getTags().get(1).getChild().size() == 0) {
                    targetLayout.setVisibility(View.GONE);
                } else {
                    targetAdapter.notifyDataSetChanged();
                }
                //判断是否需要隐藏关注界面
                if (data.getIntersection().getFriend().size() == 0) {
                    followedLayout.setVisibility(View.GONE);
                } else {
                    friendAdapter.notifyDataSetChanged();
                }

                // Shows the user's credit score and the total intersection count, for example 靠谱指数
                // 85 and 交集 x4.
                relyCountView.setText("靠谱指数 " + data.getUser_credit().getCredit().getScore().getValue());
                intersectionView.setText("交集 x" + data.getIntersection().getCount());
                // The school line joins name, year with 届, major title and education title, each
                // only when present. For example, school A, year 2018, no major, education B gives
                // "A 2018届 B".
                if (schoolList == null || schoolList.size() == 0) {
                    schoolLayout.setVisibility(View.GONE);
                } else {
                    SchoolModel schoolModel = data.getIntersection().getSchool().get(0);
                    String schoolInfo = "";
                    if (schoolModel.getSchool() != null) {
                        schoolInfo += (schoolModel.getSchool().getName() + " ");
                    }
                    if (schoolModel.getYear() != 0) {
                        schoolInfo += (schoolModel.getYear() + "届 ");
                    }
                    if (schoolModel.getMajor() != null) {
                        schoolInfo += (schoolModel.getMajor().getTitle() + " ");
                    }
                    if (schoolModel.getEducation() != null) {
                        schoolInfo += schoolModel.getEducation().getTitle();
                    }
                    schoolIntersectionView.setText(schoolInfo);
                }
                // Tapping the friend section or any friend opens the full friend list from this
                // card.
                followedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFollowList(card);
                    }
                });

                // Item taps reach the adapter's listener below; this stops the recycler itself
                // from taking the click.
                followRecycler.setClickable(false);
                friendAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View v, RecyclerView.ViewHolder viewHolder, int position) {
                        openFollowList(card);
                    }

                    @Override
                    public boolean onItemLongClick(View v, RecyclerView.ViewHolder viewHolder, int position) {
                        return false;
                    }
                });
                // The tasks are loaded only after the card succeeds, which is why loadTasks stops
                // the refresh spinner.
                loadTasks(data.getUid());
            }

            @Override
            public void onError(Object result) {
                swipeRefreshLayout.setRefreshing(false);
                // On a card error the spinner stops here, since loadTasks is never reached.
                ToastUtils.showToast(String.valueOf(result));
            }
        });
    }

    /**
     * Posts the friend list as a sticky event before starting the next activity. A sticky event
     * stays stored, so the new screen still receives the list when it registers after the post.
     */
    private void openFollowList(HomieUserCardBean card) {
        EventBus.getDefault().postSticky(card.getData().getIntersection().getFriend());
        startActivity(new Intent(HomieUserHomeActivity.this, HomieInFollowUserActivity.class));
    }

    /**
     * Loads the user record for the query and binds it to the header; a status-0 error closes the
     * page.
     */
    public void loadUser(final ModelUser query) {

        Quareto.getInstance().getUserApi().loadUser(query, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }
                // Only the first entry of the result list is used; an empty or null list leaves
                // the page unchanged.
                ListData data = (ListData) result;
                if (data != null && data.size() > 0) {
                    ModelUser user = (ModelUser) data.get(0);
                    bindUser(user);
                    // Follow and chat are hidden for a blocked user and for your own page.
                    if (user.getIsInBlackList() || user.getUid() == Quareto.getCurrentUser().getUid()) {
                        bottomFollowChatLayout.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onError(Object result) {
                // A JSON error whose status is 0 shows the server's msg and closes the page. Any
                // other error, including one whose status cannot be read, only shows the raw
                // result.
                if (result instanceof JSONObject) {
                    JSONObject json = (JSONObject) result;
                    if (json.has("status")) {
                        try {
                            if (json.getInt("status") == 0) {
                                ToastUtils.showToast(json.getString("msg"));
                                finish();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                ToastUtils.showToast(result.toString());
            }
        });
    }

    /**
     * Fills the header from the loaded user and caches the user for the click handlers.
     */
    private void bindUser(ModelUser user) {
        // Opened by name only: the user's uid now becomes the page uid, and the card and tabs are
        // set up as initData does for a known uid.
        if (uid == -1) {
            uid = user.getUid();
            loadUserCard(user.getUid());
            initFragments();
        }
        // The more menu, which holds block and unblock, appears only on other users' pages.
        if (uid != Quareto.getCurrentUser().getUid()) {
            moreIcon.setVisibility(View.VISIBLE);
        }
        // A remark set by the viewer takes the place of the user name in both the main and top
        // name views.
        userNameView.setText(TextUtils.isEmpty(user.getRemark()) ? user.getUserName() : user.getRemark());
        userNameTopView.setText(TextUtils.isEmpty(user.getRemark()) ? user.getUserName() : user.getRemark());
        // 粉丝 (fans) shows getFollowedCount and 关注 (following) shows getFollowersCount; the
        // follower-list taps in onClick match this pairing.
        followedCountView.setText("粉丝：" + user.getFollowedCount());
        followingCountView.setText("关注：" + user.getFollowersCount());
        // Only the value 女 gives the girl icon; every other value, including an empty one, gives
        // the boy icon.
        sexIcon.setImageDrawable(user.getSex().equals("女") ? getResources().getDrawable(R.mipmap.icon_girl_center) : getResources().getDrawable(R.mipmap.icon_boy_center));
        if (user.getVerified().getVerified() == 1) {//判断是否认证,是否加v
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_after_center);
            // setCompoundDrawables uses the drawable's bounds as they are, so they are set to its
            // intrinsic size first or the badge would not show.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            relyCountView.setCompoundDrawables(drawable, null, null, null);
        }
        // The avatar is cropped to a circle, shows the default image while loading, and skips
        // Glide's fade so the entrance animation controls its appearance.
        Glide.with(this).load(user.getFace()).transform(new GlideCircleTransform(this)).dontAnimate().placeholder(R.drawable.default_user).into(headerImage);
        this.user = user;
        // The follow button reads 已关注 in grey when already followed and + 关注 in purple otherwise.
        if (user.isFollowed()) {
            followView.setTextColor(getResources().getColor(R.color.homie_text_gray));
            followView.setText("已关注");
        } else {
            followView.setTextColor(getResources().getColor(R.color.homie_purple_text));
            followView.setText("+ 关注");
        }

    }

    /**
     * Queues one animation for each header view, each making its view visible when it starts, then
     * runs them with startAnimators.
     */
    private void playEntranceAnimation() {
        // The avatar's scale goes from 0 through 1.1 to 1.
        addAnimator(new ViewAnimationTask(800, headerImage, true, 0, new ScaleUpdater(), new FloatEvaluator(), 0, 1.1f, 1f) {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                headerImage.setVisibility(View.VISIBLE);
            }
        });
        addAnimator(new ViewAnimationTask(400, userView, true, 1200, new RotationUpdater(), new FloatEvaluator(), 50f, 0f) {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                userView.setVisibility(View.VISIBLE);
            }
        });
        // When the string view's animation ends, the breathing Lottie animation is shown and
        // loops.
        addAnimator(new ViewAnimationTask(400, userStringView, true, 1700, new AlphaTranslateYUpdater(), new FloatEvaluator(), -100f, 0f) {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                userStringView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                breathAnimationView.setVisibility(View.VISIBLE);
                breathAnimationView.playAnimation();
                breathAnimationView.loop(true);
            }
        });
        addAnimator(new ViewAnimationTask(350, scopeUserView, true, 1750, new AlphaUpdater(), new FloatEvaluator(), -100f, 0f) {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                scopeUserView.setVisibility(View.VISIBLE);
            }
        });
        // addAnimator only queues the tasks; nothing moves until this call.
        startAnimators();
    }

    /**
     * Dispatches the header and bottom-bar taps; every action except back needs the loaded user.
     */
    @Override
    public void onClick(View v) {
        // Back works even while the user is still loading.
        if (v.getId() == R.id.iv_back) {
            finish();
            return;
        }
        // Taps before loadUser has bound a user only show a wait message.
        if (user == null) {
            ToastUtils.showToast("Homie别急，数据加载中,稍后重试");
            return;
        }
        switch (v.getId()) {
            case R.id.tv_followed_count:
                Intent followersIntent = new Intent(HomieUserHomeActivity.this, ActivityFollowUser.class);
                // type follow lists the fans and type following lists the people this user
                // follows, both for the page's uid.
                followersIntent.putExtra("type", "follow");
                followersIntent.putExtra("uid", uid);
                startActivity(followersIntent);
                break;
            case R.id.tv_following_count:
                Intent followingIntent = new Intent(HomieUserHomeActivity.this, ActivityFollowUser.class);
                followingIntent.putExtra("uid", uid);
                followingIntent.putExtra("type", "following");
                startActivity(followingIntent);
                break;
            case R.id.iv_more:
                // The block item reads 取消拉黑 (unblock) when the user is already blocked and 拉黑
                // otherwise; tapping it runs toggleBlock and closes the popup.
                moreDialog = ActionPopupWindow.builder().setActivity(this).setDimAlpha(0.5f).setOutsideTouchable(false)
                        .setItem1Text(user.getIsInBlackList() ? "取消拉黑" : "拉黑").setItem1Color(getResources().getColor(R.color.homie_pink_text)).setItem1Listener(new ActionPopupWindow.Item1Listener() {
                            @Override
                            public void onItemClick() {
                                toggleBlock(user);
                                moreDialog.dismiss();
                            }
                        }).setBottomText("取消").setBottomColor(getResources().getColor(R.color.homie_text_gray)).setBottomListener(new ActionPopupWindow.BottomListener() {
                            @Override
                            public void onItemClick() {
                                moreDialog.dismiss();
                            }
                        }).build();
                moreDialog.show();
                break;
            case R.id.tv_follow:
                // The follow button stays unclickable until updateFollowState gets a real result,
                // so fast double taps do not send two requests.
                v.setClickable(false);
                toggleFollow(user);
                break;
            case R.id.tv_chat:
                if (UnitSociax.canSendOrComment(this, 7)) {
                    // A non-admin whose send_message permission is "0" may not chat at all,
                    // whatever the other user allows.
                    if (Quareto.getCurrentUser().getIs_admin().equals("0") && Quareto.getCurrentUser().getUserPermissions().getCore().getNormal().getSend_message().equals("0")) {
                        ToastUtils.showToast(R.string.tip_no_oauth_chat);
                        return;
                    }
                    // A cached YES opens the chat and a cached NO shows the refusal; only the INIT
                    // state queries the server, behind the loading dialog.
                    if (chatStatus.equals("YES")) {
                        TSChatManager.createSingleChat(user.getUid(), user.getUserName(), user.getFace(), user.getRemark());
                    } else if (chatStatus.equals("NO")) {
                        ToastUtils.showToast(R.string.tip_no_oauth_to_chat);
                    } else {
                        loadingDialog.show();
                        queryChatPermission(user.getUid());
                    }
                }
                break;
        }
    }

    /**
     * Runs the permission request on a new thread and hands its result to onChatPermissionResult.
     */
    public void queryChatPermission(final int uid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Api.SocketAddressApi api = new Api.SocketAddressApi();
                // 2 stands for an unknown result and is kept when the request throws.
                int permission = 2;
                try {
                    String result = (String) api.checkChatPermission(uid);
                    ModelBackMessage message = new ModelBackMessage(result);
                    // Status 1 maps to 1 (allowed), status 0 to 0 (refused), and any other status
                    // to 2.
                    permission = message.getStatus() == 1 ? 1
                            : message.getStatus() == 0 ? 0 : 2;
                } catch (ApiException e) {
                    e.printStackTrace();
                } catch (DataInvalidException e) {
                    e.printStackTrace();
                } catch (VerifyErrorException e) {
                    e.printStackTrace();
                }
                onChatPermissionResult(permission);
            }
        }).start();
    }

    /**
     * Applies the permission result on the UI thread, caching it and opening the chat when
     * allowed.
     */
    public void onChatPermissionResult(final int permission) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Repeats the onClick check in negated form: admins, or users with send_message
                // permission, continue.
                if (!Quareto.getCurrentUser().getIs_admin().equals("0") || !Quareto.getCurrentUser().getUserPermissions().getCore().getNormal().getSend_message().equals("0")) {
                    // A refusal is only cached here; the refusal toast comes from onClick on the
                    // next tap.
                    if (permission == 0) {
                        chatStatus = "NO";
                    } else if (permission == 1) {
                        chatStatus = "YES";
                        TSChatManager.createSingleChat(user.getUid(), user.getUserName(),
                                user.getFace(), user.getRemark());
                    } else {
                        // On an unknown result chatStatus stays INIT, so the next tap queries
                        // again.
                        ToastUtils.showToast("请求发送私信权限错误,请稍后重试");
                    }
                    loadingDialog.dismiss();
                    return;
                }
                ToastUtils.showToast(R.string.tip_no_oauth_chat);
            }
        });
    }

    /**
     * 更新关注状态
     */
    public void updateFollowState(int result, boolean followed) {
        // -1 marks the optimistic update from toggleFollow, which leaves the button unclickable;
        // results 1 and 0 come from the server callbacks and re-enable it.
        if (result != -1) {
            followView.setClickable(true);
        }
        user.setFollowed(followed);
        if (user.isFollowed()) {
            followView.setText("已关注");
            followView.setTextColor(getResources().getColor(R.color.homie_text_gray));
            // The followed state also clears any icon on the follow button.
            followView.setCompoundDrawables(null, null, null, null);
        } else {
            followView.setText("+ 关注");
            followView.setTextColor(getResources().getColor(R.color.homie_purple_text));
        }
    }

    /**
     * 切换关注状态
     */
    public void toggleFollow(final ModelUser target) {
        // The tap shows the new state at once. Success confirms it and posts the user on EventBus
        // for other screens, while an error or a cancel restores the state from before the tap.
        final boolean followed = target.isFollowed();
        updateFollowState(-1, !followed);
        FollowFunction followFunction = new FollowFunction(this);
        followFunction.setListener(new ListenerSociax() {
            @Override
            public void onTaskSuccess() {
                updateFollowState(1, !followed);
                EventBus.getDefault().post(target);
            }

            @Override
            public void onTaskError() {
                updateFollowState(0, followed);
            }

            @Override
            public void onTaskCancle() {
                updateFollowState(0, followed);
            }
        });
        // Passes the state from before the tap, not the optimistic one.
        followFunction.changeFollowing(target.getUid(), followed);
    }

    /**
     * 切换黑名单状态
     */
    public void toggleBlock(final ModelUser target) {
        // The blacklist request runs on a new thread and adds or removes the user depending on the
        // current flag. Any caught exception counts as failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    if (!target.getIsInBlackList()) {
                        result = new Api.BlackListApi().addToBlackList(target);
                    } else {
                        result = new Api.BlackListApi().removeFromBlackList(target);
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                } catch (VerifyErrorException e) {
                    e.printStackTrace();
                } catch (DataInvalidException e) {
                    e.printStackTrace();
                }
                // Success reports the flipped flag, failure the unchanged one. For example,
                // blocking an unblocked user reports true only when the request succeeds.
                if (result) {
                    updateBlockState(result, !target.getIsInBlackList());
                } else {
                    updateBlockState(result, target.getIsInBlackList());
                }
            }
        }).start();
    }

    /**
     * 更新黑名单状态
     */
    public void updateBlockState(boolean success, final boolean blocked) {
        // Runs on the calling thread, which is the worker thread when called from toggleBlock. The
        // flag is set before the UI update so the more menu shows the new block state.
        user.setIsInBlackList(blocked);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Blocking hides the follow/chat bar, clears the follow flag and marks the button
                // "已拉黑". Unblocking shows the bar again and resets the button to "+ 关注"; a block
                // that failed leaves them as they were.
                if (blocked) {
                    // Blocking hides the bottom bar, as loadUser does for users who are already
                    // blocked.
                    bottomFollowChatLayout.setVisibility(View.GONE);
                    user.setFollowed(false);
                    followView.setTextColor(getResources().getColor(R.color.homie_text_gray));
                    followView.setText("已拉黑");
                } else if (success) {
                    bottomFollowChatLayout.setVisibility(View.VISIBLE);
                    user.setFollowed(false);
                    ToastUtils.showToast("解除成功");
                    followView.setText("+ 关注");
                    followView.setTextColor(getResources().getColor(R.color.homie_purple_text));
                }
                // The follow button is enabled again whatever the outcome.
                followView.setEnabled(true);
            }
        });

    }
}
