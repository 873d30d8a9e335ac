/*
 * Shows one user's card: fetches the card for the uid in the arguments, fills in the name, sex
 * icon, avatar, follower counts and shared-interest sections, then fetches that user's tasks
 * before starting the entrance animations. loadData reads "uid" and "type" and calls loadUserCard.
 * Its success callback fills the views and calls loadTasks, and either outcome of loadTasks calls
 * onDataLoaded. Follow clicks go through followUser, and follow events arrive over EventBus; both
 * end in updateFollowState, which keeps the followed flag and plays or resets the hand and blink
 * animations.
 */
package com.quareto.sociax.t4.homie.card;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.modle.CongenialBean;
import com.quareto.sociax.t4.android.Listener.ListenerSociax;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.function.FollowFunction;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.homie.adapter.HomieFriendAdapter;
import com.quareto.sociax.t4.homie.adapter.HomieHabitTagAdapter;
import com.quareto.sociax.t4.homie.model.HomieHabitTagsBean;
import com.quareto.sociax.t4.homie.model.HomieTaskBean;
import com.quareto.sociax.t4.homie.model.HomieUserCardBean;
import com.quareto.sociax.t4.homie.user.HomieUserHomeActivity;
import com.quareto.sociax.t4.homie.utils.AlphaTranslateYUpdater;
import com.quareto.sociax.t4.homie.utils.AlphaUpdater;
import com.quareto.sociax.t4.homie.utils.HomieAnimFragment;
import com.quareto.sociax.t4.homie.utils.RotationUpdater;
import com.quareto.sociax.t4.homie.utils.ScaleUpdater;
import com.quareto.sociax.t4.homie.utils.TranslationXUpdater;
import com.quareto.sociax.t4.homie.utils.ViewAnimationTask;
import com.quareto.sociax.t4.homie.weight.HomieUserScopeView;
import com.quareto.sociax.t4.homie.weight.HomieUserStringView;
import com.quareto.sociax.t4.homie.weight.HomieUserView;
import com.quareto.sociax.t4.homie.weight.NoScrollGridManager;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.model.SchoolModel;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.utils.ActivityStack;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 人卡排列
 */

public class HomieCardFragment extends HomieAnimFragment {
    @BindView(R.id.tv_followed_count)
    TextView tvFollowedCount;
    @BindView(R.id.tv_following_count)
    TextView tvFollowingCount;
    @BindView(R.id.tv_intersection_home)
    TextView tvIntersectionHome;
    @BindView(R.id.ry_intersection_school)
    TextView ryIntersectionSchool;
    @BindView(R.id.rl_home)
    RelativeLayout rlHome;
    @BindView(R.id.rl_circle)
    RelativeLayout rlCircle;

    @Override
    protected void loadData() {
        super.loadData();
        // Bundle.getInt returns 0 for a missing key, so arguments without "uid" make loadUserCard
        // request the card for uid 0.
        userId = getArguments().getInt("uid");
        cardType = getArguments().getInt("type");
        loadUserCard();
    }
    @Override
    public void onPause(){
        super.onPause();
        // clearAnimation is the View method for view animations. The Lottie playback itself is
        // cancelled in onDestroyView.
        lottieAnimation.clearAnimation();
    }
    /**
     * Set in onCreateView and released in onDestroy. After unbind, the bound view fields read
     * null, and the network callbacks test for that.
     */
    Unbinder unbinder;

    private int userId;

    private int cardType;

    /**
     * Display width in pixels. It is the off-screen offset the two hand images start from and are
     * reset to on unfollow.
     */
    private float screenWidth;

    /**
     * Current follow state of the shown user, starting false. followUser sends it to
     * changeFollowing, and a successful result stores its opposite.
     */
    boolean followed = false;

    /**
     * Built once in initViews and reused for every follow and unfollow. updateFollowState either
     * starts them or puts their views back in the starting pose.
     */
    private ViewAnimationTask handLeftAnim, handRightAnim, followIconAnim, blinkAnim;

    /**
     * Stays null until the card response is parsed; followUser reads the uid from it.
     */
    private HomieUserCardBean userCard;

    @BindView(R.id.iv_shadow)
    ImageView ivShadow;

    @BindView(R.id.lottie_animation)
    LottieAnimationView lottieAnimation;

    @BindView(R.id.lottie_breath_animation)
    LottieAnimationView lottieBreathAnimation;

    @BindView(R.id.iv_bg)
    ImageView ivBg;

    @BindView(R.id.iv_homie_follow)
    ImageView ivHomieFollow;

    @BindView(R.id.iv_hand_left)
    ImageView ivHandLeft;

    @BindView(R.id.iv_hand_right)
    ImageView ivHandRight;

    @BindView(R.id.iv_homie_user_header)
    ImageView ivHomieUserHeader;

    @BindView(R.id.iv_sex)
    ImageView ivSex;

    @BindView(R.id.tv_user_name)
    TextView tvUserName;

    @BindView(R.id.nested_scroll)
    NestedScrollView nestedScrollView;

    @BindView(R.id.homie_user_view)
    HomieUserView homieUserView;

    @BindView(R.id.homie_user_string_view)
    HomieUserStringView homieUserStringView;

    @BindView(R.id.homie_scope_user_view)
    HomieUserScopeView homieUserScopeView;

    @BindView(R.id.ry_intersection_habit)
    RecyclerView ryIntersectionHabit;

    @BindView(R.id.ry_intersection_target)
    RecyclerView ryIntersectionTarget;

    @BindView(R.id.ry_intersection_follow)
    RecyclerView ryIntersectionFollow;

    @BindView(R.id.ry_intersection_circle)
    RecyclerView ryIntersectionCircle;

    @BindView(R.id.tv_rely_count)
    TextView tvRelyCount;

    @BindView(R.id.tv_intersection)
    TextView tvIntersection;

    @BindView(R.id.ll_homie_card)
    LinearLayout llHomieCard;

    @BindView(R.id.iv_blink)
    ImageView ivBlink;

    @BindView(R.id.tv_home)
    TextView tvHome;

    @BindView(R.id.tv_circle)
    TextView tvCircle;


    @BindView(R.id.ll_interested)
    LinearLayout llInterested;

    @BindView(R.id.ll_target)
    LinearLayout llTarget;

    @BindView(R.id.ll_school)
    LinearLayout llSchool;

    @BindView(R.id.ll_follow)
    LinearLayout llFollow;

    @BindView(R.id.ll_in_info)
    LinearLayout llInInfo;

    /**
     * These lists are the backing lists of the two tag adapters. They are cleared and refilled in
     * place so the adapters keep seeing the same list objects.
     */
    private List<HomieHabitTagsBean.ChildBean> habitTags;
    private List<HomieHabitTagsBean.ChildBean> targetTags;

    private HomieHabitTagAdapter habitAdapter;

    private HomieHabitTagAdapter targetAdapter;

    private HomieFriendAdapter followAdapter;

    /**
     * Backing list of followAdapter, refilled in place on each card response.
     */
    private List<HomieUserCardBean.DataBean.IntersectionBean.FriendBean> friendList;

    /**
     * Labels for the shared-circle grid, built from the school and home parts of the card
     * response.
     */
    private List<String> circleNames;

    private CommonAdapter<String> circleAdapter;


    /**
     * Creation goes through newInstance, so arguments are always set before loadData runs.
     */
    @SuppressLint("ValidFragment")
    public HomieCardFragment() {

    }

    /**
     * Stores the caller's bundle as the arguments. loadData later reads its "uid" and "type" keys.
     */
    public static HomieCardFragment newInstance(Bundle args) {
        HomieCardFragment fragment = new HomieCardFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Subscribe
    public void changeFollowState(ModelUser modelUser){
        // Passes result code 1, so a follow change posted elsewhere plays the same animation as a
        // local follow. The uid check in updateFollowState drops events for other users.
        updateFollowState(1, modelUser.isFollowed(), modelUser.getUid());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homie_card;
    }

    @Override
    public void initViews() {
        // Paired with the unregister at the start of onDestroy.
        EventBus.getDefault().register(this);

        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;

        // Each hand starts one full screen width outside its own edge: left to the left, right to
        // the right.
        ivHandLeft.setTranslationX(-screenWidth);
        ivHandRight.setTranslationX(screenWidth);

        // The float values start at -screenWidth, the same offset set above, so the left hand
        // slides in from its resting place without a jump. handRightAnim mirrors it with positive
        // values.
        handLeftAnim = new ViewAnimationTask(400, ivHandLeft, false, 0,
                new TranslationXUpdater(),
                new FloatEvaluator(), -screenWidth, -20, -30) {
            @Override
            public void pause() {

            }
        };

        handRightAnim = new ViewAnimationTask(400, ivHandRight, false, 0,
                new TranslationXUpdater(),
                new FloatEvaluator(), screenWidth, 20, 30) {
            @Override
            public void pause() {

            }
        };

        // The follow button scales from 1 to 0, the reverse of the blink's 0 to 1. The unfollow
        // branch of updateFollowState restores both views to these first values.
        followIconAnim = new ViewAnimationTask(400, ivHomieFollow, false, 0,
                new ScaleUpdater(),
                new FloatEvaluator(),  1f, 0f) {
            @Override
            public void pause() {

            }
        };

        blinkAnim = new ViewAnimationTask(200, ivBlink, false, 200,
                new ScaleUpdater(),
                new FloatEvaluator(),  0f, 1f) {
            @Override
            public void pause() {

            }
        };

        // Taps on the scroll area and on the card container both open the user's home page, with
        // the same "uid" key the arguments use.
        nestedScrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("uid", userId);
                ActivityStack.startActivity(getActivity(), HomieUserHomeActivity.class, bundle);
            }
        });

        llHomieCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("uid", userId);
                ActivityStack.startActivity(getActivity(), HomieUserHomeActivity.class, bundle);
            }
        });

        // Each entrance task makes its view visible only in onAnimationStart. The header's values
        // 0, 1.1, 1 scale it past full size before it settles.
        addAnimator(new ViewAnimationTask(800, ivHomieUserHeader, true, 0,
                new ScaleUpdater(),
                new FloatEvaluator(), 0, 1.1f, 1f) {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                ivHomieUserHeader.setVisibility(View.VISIBLE);
            }

            @Override
            public void release() {
                super.release();
            }
        });

        // These entrance tasks are only registered here. They start when onDataLoaded calls
        // startAnimators.
        addAnimator(new ViewAnimationTask(400, homieUserView, true, 1200,
                new RotationUpdater(),
                new FloatEvaluator(), 50f, 0f) {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                homieUserView.setVisibility(View.VISIBLE);
            }
        });

        addAnimator(new ViewAnimationTask(400, homieUserStringView, true, 1700,
                new AlphaTranslateYUpdater(),
                new FloatEvaluator(), -100f, 0f) {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                homieUserStringView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        addAnimator(new ViewAnimationTask(350, homieUserScopeView, true, 1750,
                new AlphaUpdater(),
                new FloatEvaluator(), -100f, 0f) {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                homieUserScopeView.setVisibility(View.VISIBLE);
            }
        });

        // Set again in loadTasks just before playAnimation.
        lottieAnimation.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }


    @Override
    public void onDestroy() {
        // Unregistering first stops follow events from reaching the fragment while its animators
        // end and its views unbind.
        EventBus.getDefault().unregister(this);
        endAnimators();
        super.onDestroy();
        // Null when the view was never made (a page restored detached).
        if (unbinder != null)
            unbinder.unbind();
    }

    @Override
    public void readArguments() {

    }

    @Override
    public void bindListeners() {
        // The button stays unclickable until updateFollowState runs for this user's uid, so a
        // second tap cannot send a second request while one is pending.
        ivHomieFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivHomieFollow.setClickable(false);

                followUser(userCard);
            }
        });

    }

    @Override
    public void initData() {
        // Starts empty. loadUserCard appends the shared-circle labels and shows them in a
        // four-column grid.
        circleNames = new ArrayList<>();
        circleAdapter = new CommonAdapter<String>(getActivity(),
                R.layout.item_friend, circleNames) {

            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, String name, int position) {
                holder.setText(R.id.tv_friend_name, name);
            }
        };
        ryIntersectionCircle.setAdapter(circleAdapter);
        ryIntersectionCircle.setLayoutManager(new NoScrollGridManager(getActivity(), 4));

        // Sets up the tag and friend adapters on lists that loadUserCard fills later.
        initHabitLists();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call builds the view, so ButterKnife binds to the finished view here.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Bound after the base class inflates the view; released in onDestroy, as the base class
        // keeps the view for the fragment's life.
        unbinder = ButterKnife.bind(HomieCardFragment.this, view);


        return view;
    }

    @Override
    public void onDestroyView() {
        // cancelAnimation stops the Lottie playback started in loadTasks before the view goes
        // away.
        if (null != lottieAnimation){
            lottieAnimation.cancelAnimation();
        }

        super.onDestroyView();
    }

    private void onDataLoaded() {
        // The only caller of startAnimators. It runs from loadTasks once the card and its tasks
        // have loaded, or when the task request fails.
        startAnimators();
    }

    private void initHabitLists() {
        habitTags = new ArrayList<>();
        targetTags = new ArrayList<>();
        friendList = new ArrayList<>();

        habitAdapter = new HomieHabitTagAdapter(getActivity(),
                R.layout.item_homie_habit_no_center, habitTags);

        targetAdapter = new HomieHabitTagAdapter(getActivity(),
                R.layout.item_homie_habit_no_center, targetTags);

        followAdapter = new HomieFriendAdapter(getActivity(),
                R.layout.item_friend, friendList) {
            // show at most 8 friends, measured on the adapter's own data list
            @Override
            public int getItemCount() {
                // For example, 12 shared friends show 8 cells, while 5 friends show 5.
                return mDatas.size() <= 8 ? super.getItemCount() : 8;
            }
        };

        ryIntersectionHabit.setAdapter(habitAdapter);
        // The habit and target grids use three columns; the friend grid uses four.
        ryIntersectionHabit.setLayoutManager(new NoScrollGridManager(getActivity(), 3));

        ryIntersectionTarget.setAdapter(targetAdapter);
        ryIntersectionTarget.setLayoutManager(new NoScrollGridManager(getActivity(), 3));

        ryIntersectionFollow.setAdapter(followAdapter);
        ryIntersectionFollow.setLayoutManager(new NoScrollGridManager(getActivity(), 4));
    }

    private void loadUserCard() {
        // The response object is turned into a string and parsed by Gson into HomieUserCardBean,
        // which replaces any earlier userCard.
        new Api.PhotoApi().getUserCard(userId, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                String data = obj.toString();

                userCard = new Gson().fromJson(data, HomieUserCardBean.class);

                // ButterKnife's unbind nulls the bound fields, so a null field means the fragment
                // has been destroyed before the response arrived. In that case every update below is
                // skipped, and so is the task request.
                if (tvUserName != null) {
                    // A sex value of 2 picks the girl icon. Any other value, 0 included, picks the
                    // boy icon.
                    ivSex.setImageDrawable(
                            (userCard.getData().getSex() == 2) ?
                            getActivity().getResources().getDrawable(R.mipmap.icon_girl_center) :
                            getActivity().getResources().getDrawable(R.mipmap.icon_boy_center));

                    tvUserName.setText(userCard.getData().getUname());
                    tvFollowedCount.setText("粉丝："+userCard.getData().getUser_data().getFollower_count());
                    tvFollowingCount.setText("关注："+userCard.getData().getUser_data().getFollowing_count());

                    Glide.with(getActivity())
                            .load(userCard.getData().getAvatar().getAvatar_middle())
                            .transform(new GlideCircleTransform(getActivity()))
                            .dontAnimate()
                            .placeholder(R.drawable.default_user)
                            .into(ivHomieUserHeader);

                    // The lists are cleared before refilling, so a second response does not double
                    // the tags.
                    habitTags.clear();
                    targetTags.clear();

                    // Tags titled "目标" go to the target list and all other titles go to the habit
                    // list. For example, a "目标" tag with 3 children adds 3 target cells. Tags
                    // whose child list is null add nothing.
                    for (HomieHabitTagsBean habitTag : userCard.getData().getIntersection().getTags()) {
                        if ("目标".equals(habitTag.getTitle())) {
                            if (null != habitTag.getChild())
                                targetTags.addAll(habitTag.getChild());
                        } else {
                            if (null != habitTag.getChild())
                                habitTags.addAll(habitTag.getChild());
                        }
                    }

                    friendList.clear();
                    friendList.addAll(userCard.getData().getIntersection().getFriend());

                    habitAdapter.notifyDataSetChanged();
                    targetAdapter.notifyDataSetChanged();
                    followAdapter.notifyDataSetChanged();

                    // The score is read through a chain of getters on the response, each expected
                    // to be present.
                    tvRelyCount.setText("靠谱指数 " + userCard.getData().getUser_credit().getCredit().getScore().getValue());
                    tvIntersection.setText("交集 x" + userCard.getData().getIntersection().getCount());

                    // The icon is drawn at the left of the reliability text only when the user
                    // belongs to at least one group. setBounds is needed because
                    // setCompoundDrawables uses the bounds as they are.
                    if (null != userCard.getData().getUser_group() && userCard.getData().getUser_group().size() != 0) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_after_center);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        tvRelyCount.setCompoundDrawables(drawable, null, null, null);
                    }

                    HomieUserCardBean.DataBean dataBean = userCard.getData();
                    List<SchoolModel> school = userCard.getData().getIntersection().getSchool();

                    // Only the first school entry is checked. For example, an entry with a major,
                    // year 0 and class 3 gives "同校", "同专业", "同班", with no "同级".
                    if (null != school && school.size() != 0) {
                        circleNames.add("同校");

                        if (school.get(0).getMajor() != null) {
                            circleNames.add("同专业");
                        }

                        if (school.get(0).getYear() != 0) {
                            circleNames.add("同级");
                        }

                        if (school.get(0).getClassX() != 0) {
                            circleNames.add("同班");
                        }
                    }

                    // With a home intersection, the text is the province and city titles, each
                    // followed by a space. Only a province gives "<province> ". Without a home,
                    // the row is hidden.
                    if (dataBean.getIntersection().getHome() != null) {
                        circleNames.add("同乡");
                        HomieUserCardBean.DataBean.IntersectionBean.HomeBean home = dataBean.getIntersection().getHome();

                        String content = "";

                        if (home.getProvince() != null) {
                            content += home.getProvince().getTitle() + " ";
                        }
                        if (home.getCity() != null) {
                            content += home.getCity().getTitle() + " ";
                        }

                        tvIntersectionHome.setText(content);
                    } else {
                        rlHome.setVisibility(View.GONE);
                    }

                    // Each section is hidden when its data came back empty; otherwise its adapter
                    // is refreshed.
                    if (circleNames.size() == 0) {
                        rlCircle.setVisibility(View.GONE);
                    } else {
                        circleAdapter.notifyDataSetChanged();
                    }

                    if (habitTags.isEmpty()) {
                        llInterested.setVisibility(View.GONE);
                    } else {
                        habitAdapter.notifyDataSetChanged();
                    }

                    if (targetTags.isEmpty()) {
                        llTarget.setVisibility(View.GONE);
                    } else {
                        targetAdapter.notifyDataSetChanged();
                    }
                    if (dataBean.getIntersection().getFriend().size() == 0) {
                        llFollow.setVisibility(View.GONE);
                    } else {
                        followAdapter.notifyDataSetChanged();
                    }
                    // The school text joins the school name, the year with "届", and the major
                    // title, each followed by a space, then the education title. Any part that is
                    // null or 0 is left out.
                    if (null == dataBean.getIntersection().getSchool() || dataBean.getIntersection().getSchool().size() == 0) {
                        llSchool.setVisibility(View.GONE);
                    } else {

                        SchoolModel model = dataBean.getIntersection().getSchool().get(0);

                        String content = "";
                        if (model.getSchool() != null) {
                            content += model.getSchool().getName() + " ";
                        }
                        if (model.getYear() != 0) {
                            content += model.getYear() + "届 ";
                        }

                        if (model.getMajor() != null) {
                            content += model.getMajor().getTitle() + " ";
                        }

                        if (model.getEducation() != null) {
                            content += model.getEducation().getTitle();
                        }
                        ryIntersectionSchool.setText(content);
                    }


                    // Tasks are requested for the uid in the response, not the uid read from the
                    // arguments.
                    loadTasks(userCard.getData().getUid());
                }
            }

            @Override
            public void onError(Object obj) {
                ToastUtils.showToast("加载失败");
            }
        });

    }

    private List<HomieTaskBean> taskList;

    private void loadTasks(int userId) {
        // A new list on each call, so tasks from an earlier response are not kept.
        taskList = new ArrayList<>();
        Quareto.getInstance().getHomieTaskApi().getUserTasks(userId, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // A null string view means the views were unbound. The detached check also covers
                // a fragment no longer attached; either way the response is dropped.
                if (homieUserStringView != null && !isDetached()){
                    String data = obj.toString();

                    // The response must be a JSON array, and each element is parsed on its own.
                    // For example, tasks with feed counts 4, 0 and 2 leave two tasks in the list.
                    JsonArray arr = new JsonParser().parse(data).getAsJsonArray();
                    Gson gson = new Gson();

                    for (JsonElement element : arr) {
                        HomieTaskBean bean = gson.fromJson(element, HomieTaskBean.class);

                        if (bean.getFeed_count() != 0)
                            taskList.add(bean);
                    }

                    // Both views receive the same filtered list object.
                    homieUserScopeView.setProportions(taskList);
                    homieUserStringView.setTaskList(taskList);

                    lottieAnimation.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    lottieAnimation.playAnimation();
                    // Entrance animations start here, once the card and the task list have both
                    // loaded, or in onError when the task list fails.
                    onDataLoaded();
                }
            }

            @Override
            public void onError(Object obj) {
                // The entrance animations still run, so the card shows without its tasks.
                ToastUtils.showToast("加载失败");
                // Guarded the same way as onSuccess, so nothing starts on a fragment whose views
                // are gone.
                if (homieUserStringView != null && !isDetached())
                    onDataLoaded();
            }
        });
    }

    public void updateFollowState(int resultCode, boolean followed, int uid) {
        // An event about another user returns here and changes nothing, not even the button's
        // clickability.
        if (uid != userId)
            return;

        this.followed = followed;
        ivHomieFollow.setClickable(true);

        // Only result code 1 animates and posts an event. Code 0, sent on error or cancel, stores
        // the unchanged flag and makes the button clickable again.
        if (resultCode == 1) {
            // The four follow tasks are handed to addAnimator in the same way initViews hands over
            // the entrance tasks.
            addAnimator(handLeftAnim);
            addAnimator(handRightAnim);
            addAnimator(followIconAnim);
            addAnimator(blinkAnim);

            int whatType;

            if (followed) {
                handLeftAnim.start();
                handRightAnim.start();
                followIconAnim.start();
                blinkAnim.start();

                whatType = 7001;
            } else {
                // Puts the hands, blink and follow button back to the first values of their
                // animations, so the next follow starts from the same pose.
                ivHandLeft.setTranslationX(-screenWidth);
                ivHandRight.setTranslationX(screenWidth);
                ivBlink.setScaleX(0f);
                ivBlink.setScaleY(0f);
                ivHomieFollow.setScaleX(1f);
                ivHomieFollow.setScaleY(1f);

                whatType = 7002;

                // Only the unfollow branch sets this image. The follow branch changes the button
                // only by shrinking it.
                ivHomieFollow.setImageResource(R.mipmap.button_concern);
            }

            // Announces the change with the card type from the arguments, the uid, and 7001 for a
            // follow or 7002 for an unfollow.
            EventBus.getDefault().post(new CongenialBean.DataBean(
                    cardType, uid, whatType));
        }
    }

    public void followUser(final HomieUserCardBean card){
        // A new FollowFunction and listener are made on each click. The listener reads the uid
        // from the card passed in.
        FollowFunction followFunction = new FollowFunction(getActivity());
        followFunction.setListener(new ListenerSociax() {
            @Override
            public void onTaskSuccess() {
                // Success stores the opposite of the current flag. For example, followed false
                // becomes true, which plays the follow animation and posts 7001.
                updateFollowState(1, !followed, card.getData().getUid());
            }

            @Override
            public void onTaskError() {
                // Error and cancel both keep the flag as it was and only make the button clickable
                // again.
                updateFollowState(0, followed, card.getData().getUid());
            }

            @Override
            public void onTaskCancle() {
                updateFollowState(0, followed, card.getData().getUid());
            }
        });

        if(card != null)
            followFunction.changeFollowing(card.getData().getUid(), followed);
    }
}
