/*
 * Shows and edits a user's profile page: name, number, sex, hometown, relationship status, intro,
 * remark, up to two schools and two grids of habit tags. loadUserInfo requests the user from the
 * server and, for the logged-in user, also requests the tag groups; each callback fills the views
 * and then calls the DataReadyListener, if one is set. On someone else's page only the remark row
 * responds to clicks, and each row launches an editor under its own request code. onActivityResult
 * sorts results by that code, updating views directly or through saveUserInfo, which writes the
 * field to the server and to the current user. The two tag lists are shared by reference with
 * their adapters, so they are changed in place and then followed by notifyDataSetChanged.
 */
package com.quareto.sociax.t4.homie.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.db.UserSqlHelper;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.fragment.FragmentSociax;
import com.quareto.sociax.t4.android.user.ActivityChangeSex;
import com.quareto.sociax.t4.android.user.ActivityEditInfo;
import com.quareto.sociax.t4.android.user.ActivityEditLocationInfo;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.homie.event.HomieEditEvent;
import com.quareto.sociax.t4.homie.model.HomieHabitTagsBean;
import com.quareto.sociax.t4.homie.model.HomieUserCardBean;
import com.quareto.sociax.t4.homie.register.HomieRegisterHabitActivity;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.model.SchoolModel;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.utils.LogFactory;
import com.quareto.tschat.chat.TSChatManager;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are created through newInstance, which attaches the "uid" and "uname" arguments; the
 * framework restores them with the no-arg constructor.
 */
@SuppressLint("ValidFragment")
public class HomieUserDataFragment extends FragmentSociax implements View.OnClickListener {

    /**
     * Both grids use three columns and have nested scrolling turned off in initViews.
     */
    private RecyclerView interestRecycler;
    private RecyclerView targetRecycler;

    private TextView sexView;
    private TextView userNameView;
    private TextView affectionView;
    private TextView hometownView;
    private TextView schoolView;
    private TextView school2View;
    private TextView signView;
    private TextView remarkView;
    private TextView homieNumView;
    private TextView noInterestView;
    private TextView noTargetView;

    private LinearLayout userNameLayout;
    private LinearLayout signLayout;
    private LinearLayout remarkLayout;
    private LinearLayout userSexLayout;
    private LinearLayout hometownLayout;
    private LinearLayout schoolLayout;
    private LinearLayout school2Layout;
    private LinearLayout affectionLayout;
    private RelativeLayout attributeLayout;

    private ImageView signIcon;
    private ImageView schoolIcon;
    private ImageView hometownIcon;
    private ImageView affectionIcon;
    private ImageView userSexIcon;
    private ImageView userNameIcon;
    private ImageView attributeMoreIcon;

    /**
     * Each adapter holds a reference to one of the tag lists below, so refilling those lists and
     * calling notifyDataSetChanged is what redraws a grid.
     */
    private CommonAdapter interestAdapter;
    private CommonAdapter targetAdapter;

    /**
     * Created in initViews as ArrayList instances, which onClick relies on when it casts them for
     * the intent extras; they stay null until initViews runs, and bindCard uses that to tell
     * whether the views exist yet.
     */
    private List<HomieHabitTagsBean.ChildBean> interestTags;
    private List<HomieHabitTagsBean.ChildBean> targetTags;

    public HomieUserDataFragment() {
    }

    /**
     * May stay null; every callback checks it before calling it.
     */
    private HomieUserDataFragment.DataReadyListener dataListener;

    /**
     * Read with Bundle.getInt, so a bundle without "uid" gives 0, which setDataListener treats as
     * having nothing to load; -1 is sent to the server as 0.
     */
    private int uid;
    private String userName;
    /**
     * Kept so that a card bound before initViews can still have its tags shown once the grids
     * exist.
     */
    private HomieUserCardBean cardBean;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homie_user_data;
    }

    /**
     * Copies the two arguments into fields; initViews reads the same keys again.
     */
    @Override
    public void readArguments() {
        uid = getArguments().getInt("uid");
        userName = getArguments().getString("uname");
    }

    /**
     * The bundle is attached unchanged, so callers must put "uid" and optionally "uname" into it.
     */
    public static HomieUserDataFragment newInstance(Bundle bundle) {
        HomieUserDataFragment fragment = new HomieUserDataFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Finds every view, wires clicks, builds both adapters over the empty tag lists, fills the
     * page from the cached current user when it is the user's own page, and finally shows the tags
     * of any card bound earlier.
     */
    @Override
    public void initViews() {
        // Read again here so uid is set before the own-page check further down.
        uid = getArguments().getInt("uid");
        userName = getArguments().getString("uname");
        interestRecycler = (RecyclerView) findView(R.id.ry_interest);
        targetRecycler = (RecyclerView) findView(R.id.ry_target);

        sexView = (TextView) findView(R.id.tv_user_sex);
        userNameView = (TextView) findView(R.id.tv_user_name);
        affectionView = (TextView) findView(R.id.tv_affection);
        hometownView = (TextView) findView(R.id.tv_hometown);
        schoolView = (TextView) findView(R.id.tv_school);
        school2View = (TextView) findView(R.id.tv_school2);
        signView = (TextView) findView(R.id.tv_sign);
        remarkView = (TextView) findView(R.id.tv_remark);
        homieNumView = (TextView) findView(R.id.tv_homie_num);
        noInterestView = (TextView) findView(R.id.tv_no_interest);
        noTargetView = (TextView) findView(R.id.tv_no_target);

        userNameLayout = (LinearLayout) findView(R.id.ll_user_name);
        signLayout = (LinearLayout) findView(R.id.ll_sign);
        remarkLayout = (LinearLayout) findView(R.id.ll_remark);
        userSexLayout = (LinearLayout) findView(R.id.ll_user_sex);
        hometownLayout = (LinearLayout) findView(R.id.ll_hometown);
        schoolLayout = (LinearLayout) findView(R.id.ll_school);
        school2Layout = (LinearLayout) findView(R.id.ll_school2);
        attributeLayout = (RelativeLayout) findView(R.id.rl_attribute);
        affectionLayout = (LinearLayout) findView(R.id.ll_affection);

        userSexIcon = (ImageView) findView(R.id.iv_user_sex);
        attributeMoreIcon = (ImageView) findView(R.id.iv_attribute_more);
        userNameIcon = (ImageView) findView(R.id.iv_user_name);
        affectionIcon = (ImageView) findView(R.id.iv_affection);
        hometownIcon = (ImageView) findView(R.id.iv_hometown);
        schoolIcon = (ImageView) findView(R.id.iv_school);
        signIcon = (ImageView) findView(R.id.iv_sign);

        userNameLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        userSexLayout.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        attributeLayout.setOnClickListener(this);
        schoolLayout.setOnClickListener(this);
        hometownLayout.setOnClickListener(this);
        affectionLayout.setOnClickListener(this);
        // The school row starts out disabled; loadUserFromServer enables it only after it has seen
        // the user's school list.
        schoolLayout.setClickable(false);

        interestTags = new ArrayList<>();
        targetTags = new ArrayList<>();
        // Every tag is drawn in the selected state, so both grids show chosen tags only and do not
        // toggle them.
        interestAdapter = new CommonAdapter<HomieHabitTagsBean.ChildBean>(getActivity(), R.layout.item_homie_habit, interestTags) {
            @Override
            protected void convert(ViewHolder holder, HomieHabitTagsBean.ChildBean childBean, int pos) {
                TextView tv = (TextView) holder.getView(R.id.tv_item_habit);
                tv.setText(childBean.getTitle());
                tv.setSelected(true);
            }
        };
        targetAdapter = new CommonAdapter<HomieHabitTagsBean.ChildBean>(getActivity(), R.layout.item_homie_habit, targetTags) {
            @Override
            protected void convert(ViewHolder holder, HomieHabitTagsBean.ChildBean childBean, int pos) {
                TextView tv = (TextView) holder.getView(R.id.tv_item_habit);
                tv.setText(childBean.getTitle());
                tv.setSelected(true);
            }
        };

        interestRecycler.setAdapter(interestAdapter);
        interestRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3, LinearLayout.VERTICAL, false) {
        });
        targetRecycler.setAdapter(targetAdapter);
        targetRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3, LinearLayout.VERTICAL, false) {
        });

        // On the user's own page the cached current user fills the page at once, before the server
        // reply arrives and overwrites it.
        if (uid == Quareto.getCurrentUser().getUid()) {
            showSelfInfo();
        }

        interestRecycler.setNestedScrollingEnabled(false);
        targetRecycler.setNestedScrollingEnabled(false);
        // cardBean is set only by bindCard, so this shows tags from a card that arrived before the
        // views were built.
        if (cardBean != null) fillHabitTags(cardBean.getData().getTags());
    }

    /**
     * Each call sends fresh requests; setDataListener can trigger the same load as well.
     */
    @Override
    protected void loadData() {
        super.loadData();
        loadUserInfo();
    }

    /**
     * With uid 0 there is no user to fetch, so the listener is told at once; otherwise a load
     * starts and the listener fires from its callbacks.
     */
    public void setDataListener(DataReadyListener listener) {
        this.dataListener = listener;
        if (uid == 0) {
            listener.onDataReady();
        } else {
            loadUserInfo();
        }
    }

    /**
     * 获取用户个人信息
     */
    private void loadUserInfo() {
        // On the user's own page two requests run, the profile and the tag groups; each one calls
        // onDataReady, so a listener can be called twice.
        if (Quareto.getCurrentUser().getUid() == uid) {
            loadUserFromServer(Quareto.getCurrentUser());
            loadHabitTags();
        } else {
            ModelUser user = new ModelUser();
            // uid -1 is sent as 0, and a missing name is sent as an empty string; the current
            // user's tokens go with the request.
            user.setUid(uid == -1 ? 0 : uid);
            user.setUserName(TextUtils.isEmpty(userName) ? "" : userName);
            user.setToken(Quareto.getCurrentUser().getToken());
            user.setSecretToken(Quareto.getCurrentUser().getSecretToken());
            loadUserFromServer(user);
        }
    }

    /**
     * The card's tags replace whatever tags are currently shown. A card that comes before the
     * page's views exist is kept, and initViews shows its tags.
     */
    public void bindCard(HomieUserCardBean bean) {
        this.cardBean = bean;
        if (targetTags != null) fillHabitTags(bean.getData().getTags());
    }

    /**
     * Shows the edit icons, hides the remark row, and fills the fields from the cached current
     * user. The remark row is hidden because a remark is set on other users.
     */
    private void showSelfInfo() {
        signIcon.setVisibility(View.VISIBLE);
        schoolIcon.setVisibility(View.VISIBLE);
        affectionIcon.setVisibility(View.VISIBLE);
        hometownIcon.setVisibility(View.VISIBLE);
        userSexIcon.setVisibility(View.VISIBLE);
        userNameIcon.setVisibility(View.VISIBLE);
        attributeMoreIcon.setVisibility(View.VISIBLE);
        remarkLayout.setVisibility(View.GONE);

        userNameView.setText(Quareto.getCurrentUser().getUserName());
        homieNumView.setText(Quareto.getCurrentUser().getUid() + "");
        sexView.setText(Quareto.getCurrentUser().getSex());
        hometownView.setText(Quareto.getCurrentUser().getLocation());

        // Emotion values 1, 2 and 3 map to the three fixed labels; any other value leaves the
        // previous text in place.
        if (Quareto.getCurrentUser().getEmotion() == 1) {
            affectionView.setText("单身");
        } else if (Quareto.getCurrentUser().getEmotion() == 2) {
            affectionView.setText("热恋中");
        } else if (Quareto.getCurrentUser().getEmotion() == 3) {
            affectionView.setText("已婚");
        }
        // An empty intro is replaced by the fixed placeholder text, the same one used after a
        // server load and after editing.
        signView.setText(TextUtils.isEmpty(Quareto.getCurrentUser().getIntro()) ? "这个人很懒，什么都没有留下" : Quareto.getCurrentUser().getIntro());
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void initData() {

    }

    /**
     * Requests one user and fills the page from the reply. When the reply is the logged-in user,
     * the stored copy and the chat login user are updated first. The listener is called on success
     * and on error.
     */
    private void loadUserFromServer(final ModelUser requestedUser) {
        // Disabled again before each request, so the school row is clickable only once a reply has
        // decided it.
        schoolLayout.setClickable(false);
        Quareto.getInstance().getUserApi().loadUser(requestedUser, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                LogUtils.logD("show must go on: " + result.toString());
                // The result is cast to a list of users and only its first entry is shown.
                ModelUser showUser = ((List<ModelUser>) result).get(0);
                List<SchoolModel> schoolModels = showUser.getSchoolModels();

                // A reply for the logged-in user is saved with UserSqlHelper and becomes the
                // current user, so later own-page checks and edits work on the fresh data.
                if (showUser.getUid() == Quareto.getCurrentUser().getUid()) {

                    UserSqlHelper.updateUser(showUser);
                    Quareto.setCurrentUser(showUser);
                    TSChatManager.getLoginUser().setUserName(requestedUser.getUserName());
                    TSChatManager.getLoginUser().setUserFace(requestedUser.getFace());
                }
                // With no schools, both school texts keep what they showed before and the row
                // stays disabled.
                if (schoolModels.size() > 0) {
                    SchoolModel firstSchool = schoolModels.get(0);
                    // Each school line reads school name, year followed by the 届 suffix, major and
                    // education level, joined by spaces.
                    schoolView.setText(firstSchool.getSchool().getName() + " " + firstSchool.getYear() + "届 " + firstSchool.getMajor().getTitle() + " " + firstSchool.getEducation().getTitle());

                    // With exactly two schools, whether the row can be clicked is left to
                    // updateSchoolEntry. With one school, the row is enabled so a second can be
                    // added.
                    if (schoolModels.size() == 2) {
                        SchoolModel secondSchool = schoolModels.get(1);
                        school2Layout.setVisibility(View.VISIBLE);
                        school2View.setText(secondSchool.getSchool().getName() + " " + secondSchool.getYear() + "届 " + secondSchool.getMajor().getTitle() + " " + secondSchool.getEducation().getTitle());
                        updateSchoolEntry(showUser);
                    } else {
                        schoolLayout.setClickable(true);
                        schoolIcon.setVisibility(View.VISIBLE);
                        school2Layout.setVisibility(View.GONE);
                    }
                }

                // The school icon is hidden on another user's page even when the one-school case
                // just showed it; clicks there are still blocked by the guard in onClick.
                if (Quareto.getCurrentUser().getUid() != requestedUser.getUid())
                    schoolIcon.setVisibility(View.INVISIBLE);
                remarkView.setText(showUser.getRemark());
                userNameView.setText(showUser.getUserName());
                homieNumView.setText(showUser.getUid() + "");
                sexView.setText(showUser.getSex());
                hometownView.setText(showUser.getLocation());

                if (showUser.getEmotion() == 1) {
                    affectionView.setText("单身");
                } else if (showUser.getEmotion() == 2) {
                    affectionView.setText("热恋中");
                } else if (showUser.getEmotion() == 3) {
                    affectionView.setText("已婚");
                }

                signView.setText(TextUtils.isEmpty(showUser.getIntro()) ? "这个人很懒，什么都没有留下" : showUser.getIntro());
                if (dataListener != null) {
                    dataListener.onDataReady();
                }
                // Set after the fields are filled, so the chat login user ends up with the face
                // from the server reply rather than the one from the request.
                if (showUser.getUid() == Quareto.getCurrentUser().getUid())
                    TSChatManager.getLoginUser().setUserFace(showUser.getFace());
            }

            // A failed load leaves the views as they were and still reports ready, so a waiting
            // caller is not left hanging.
            @Override
            public void onError(Object errorResult) {
                if (dataListener != null) {
                    dataListener.onDataReady();
                }
            }
        });
    }

    /**
     * Acts only on the logged-in user with at least two schools. A verified value of 0 or 1
     * disables the school row and hides its icon; any other value enables it. For other users the
     * row keeps its earlier state.
     */
    public void updateSchoolEntry(ModelUser user) {
        if (user.getSchoolModels().size() < 2) {
            return;
        }
        if (Quareto.getCurrentUser().getUid() == user.getUid()) {
            if (user.getVerified().getVerified() == 0 || user.getVerified().getVerified() == 1) {
                schoolLayout.setClickable(false);
                schoolIcon.setVisibility(View.INVISIBLE);
            } else {
                schoolLayout.setClickable(true);
                schoolIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the tag groups, turns each JSON element into a HomieHabitTagsBean with Gson, and
     * passes the list to fillHabitTags.
     */
    private void loadHabitTags() {
        Quareto.getInstance().getTagApi().loadTags(new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                LogUtils.logD("getTags");
                Gson gson = new Gson();
                List<HomieHabitTagsBean> tagList = new ArrayList<>();
                // The result's string form must be a JSON array; each element is one tag group.
                JsonArray tagArray = new JsonParser().parse(o.toString()).getAsJsonArray();
                for (JsonElement je : tagArray) {
                    tagList.add(gson.fromJson(je, HomieHabitTagsBean.class));
                }
                fillHabitTags(tagList);
                if (dataListener != null) {
                    dataListener.onDataReady();
                }
            }

            // On failure the grids keep their current tags and both empty labels are shown.
            @Override
            public void onError(Object o) {
                noTargetView.setVisibility(View.VISIBLE);
                noInterestView.setVisibility(View.VISIBLE);
                if (dataListener != null) {
                    dataListener.onDataReady();
                }
            }
        });
    }

    /**
     * Groups titled 目标 fill the target grid and groups titled 兴趣 fill the interest grid. Groups
     * with other titles are skipped, and two groups with the same title have their children
     * appended. Example: a 目标 group with two children and a 兴趣 group with null children leave two
     * targets and no interests, so noTargetView is hidden and noInterestView is shown.
     */
    private void fillHabitTags(List<HomieHabitTagsBean> tagList) {
        // Both lists are cleared first, so an empty tagList leaves both grids empty with both
        // empty labels showing.
        targetTags.clear();
        interestTags.clear();
        for (HomieHabitTagsBean group : tagList) {
            if (group.getTitle().equals("目标")) {
                if (group.getChild() != null)
                    targetTags.addAll(group.getChild());
                targetAdapter.notifyDataSetChanged();
            } else if (group.getTitle().equals("兴趣")) {
                if (group.getChild() != null)
                    interestTags.addAll(group.getChild());
                interestAdapter.notifyDataSetChanged();
            }
        }

        // The extra notify covers the case where no matching group was found and the cleared list
        // was never announced.
        if (targetTags.size() == 0) {
            noTargetView.setVisibility(View.VISIBLE);
            targetAdapter.notifyDataSetChanged();
        } else {
            noTargetView.setVisibility(View.GONE);
        }

        if (interestTags.size() == 0) {
            noInterestView.setVisibility(View.VISIBLE);
            interestAdapter.notifyDataSetChanged();
        } else {
            noInterestView.setVisibility(View.GONE);
        }
    }

    /**
     * Each request code matches the one a row used in onClick. Some results only change the view,
     * and the others go through saveUserInfo, which updates the view after the server accepts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed editors change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 122:
                    // The new name is shown, posted on the EventBus with the current uid, and
                    // given to the chat login user; it is not sent through saveUserInfo here.
                    String name = data.getStringExtra("input");
                    userNameView.setText(name);
                    EventBus.getDefault().post(new HomieEditEvent(7887, Quareto.getCurrentUser().getUid(), name));
                    TSChatManager.getLoginUser().setUserName(name);
                    break;
                case 123:
                    // The picker returns parallel arrays of ids and names ordered from the widest
                    // to the narrowest area.
                    String[] areaIds = data.getStringArrayExtra("extra_abbr_ids");
                    String[] areaNames = data.getStringArrayExtra("extra_abbr_names");
                    String location = null;
                    // The search runs from the end so the most specific non-empty id is saved.
                    // Example: ids {"a", "b", ""} give "b"; names {"X", "Y", ""} give the text "X
                    // Y ".
                    for (int i = areaIds.length - 1; i >= 0; i--) {
                        if (!TextUtils.isEmpty(areaIds[i])) {
                            location = areaIds[i];
                            break;
                        }
                    }
                    StringBuilder builder = new StringBuilder();
                    for (String part : areaNames) {
                        if (!TextUtils.isEmpty(part))
                            builder.append(part).append(" ");
                    }
                    String locationText = builder.toString();
                    // If every id is empty, nothing is saved and the hometown text is left
                    // unchanged.
                    if (location != null) {
                        saveUserInfo(123, location, locationText);
                    }
                    break;
                case 124:
                    // Only the view is updated here, and an empty result falls back to the
                    // placeholder.
                    String editedSign = data.getStringExtra("input");
                    if (TextUtils.isEmpty(editedSign))
                        editedSign = "这个人很懒，什么都没有留下";
                    signView.setText(editedSign);
                    break;
                case 204:
                    // Sex and emotion are shown only after the server accepts them, inside
                    // saveUserInfo.
                    String editedSex = data.getStringExtra("input");
                    saveUserInfo(204, editedSex, "");
                    break;
                case 1240:
                    String remark = data.getStringExtra("input");
                    remarkView.setText(remark);
                    break;
                case 1241:
                    String emotion = data.getStringExtra("input");
                    saveUserInfo(1241, emotion, "");
                    break;
                // The school editor's changes are picked up by reloading the current user from the
                // server.
                case 9098:
                    loadUserFromServer(Quareto.getCurrentUser());
                    break;
                case 8002:
                    // The editor returns the full chosen lists, which replace the old ones in
                    // place so the adapters keep their references.
                    List<HomieHabitTagsBean.ChildBean> interest = data.getParcelableArrayListExtra("HABIT_TAGS");
                    List<HomieHabitTagsBean.ChildBean> target = data.getParcelableArrayListExtra("TARGET_TAGS");
                    interestTags.clear();
                    interestTags.addAll(interest);
                    targetTags.clear();
                    targetTags.addAll(target);

                    if (interest.size() != 0) {
                        noInterestView.setVisibility(View.GONE);
                    } else {
                        noInterestView.setVisibility(View.VISIBLE);
                    }

                    if (target.size() != 0) {
                        noTargetView.setVisibility(View.GONE);
                    } else {
                        noTargetView.setVisibility(View.VISIBLE);
                    }

                    interestAdapter.notifyDataSetChanged();
                    targetAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The code selects which field is saved. The value displayText is only used for display, and only by
     * the hometown case.
     */
    private void saveUserInfo(final int code, final String info, final String displayText) {
        // Success needs both a reply and a "status" of 1. Any other status shows the server's
        // "msg", if there is one, and changes nothing.
        new Api.PhotoApi().saveUserInfo(code, info, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                LogFactory.createLog("Alex").d("saveUserInfo" + data);
                try {
                    JSONObject object = (JSONObject) data;
                    if (object.has("status") && object.getInt("status") == 1) {
                        switch (code) {
                            case 124:
                                signView.setText(info);
                                Quareto.getCurrentUser().setIntro(info);
                                break;
                            case 204:
                                sexView.setText(info);
                                Quareto.getCurrentUser().setSex(info);
                                break;
                            case 1241:
                                // "1" to "3" pick entries 0 to 2 of the user_emotion array; the
                                // value is then stored on the current user as an int.
                                if ("1".equals(info)) {
                                    affectionView.setText(getResources().getStringArray(R.array.user_emotion)[0]);
                                } else if ("2".equals(info)) {
                                    affectionView.setText(getResources().getStringArray(R.array.user_emotion)[1]);
                                } else if ("3".equals(info)) {
                                    affectionView.setText(getResources().getStringArray(R.array.user_emotion)[2]);
                                }
                                Quareto.getCurrentUser().setEmotion(Integer.parseInt(info));
                                break;
                            case 122:
                                userNameView.setText(info);
                                Quareto.getCurrentUser().setUserName(info);
                                break;
                            case 123:
                                // Shows and stores the joined area names built in
                                // onActivityResult, not the saved id.
                                hometownView.setText(displayText);
                                Quareto.getCurrentUser().setLocation(displayText);
                                break;
                            default:
                                break;
                        }
                    } else {
                        if (object.has("msg")) {
                            ToastUtils.showToast(object.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object errorResult) {
                // Transport errors are shown as a toast of the error object's text.
                ToastUtils.showToast(errorResult.toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Unless uid equals the logged-in uid, every row except the remark row ignores clicks.
        // That makes the remark row the only editable field on someone else's profile.
        if (uid != Quareto.getCurrentUser().getUid() && v.getId() != R.id.ll_remark) {
            return;
        }
        // Each row opens its editor under its own request code, and onActivityResult receives the
        // result under the same code.
        switch (v.getId()) {
            case R.id.ll_user_sex:
                startActivityForResult(new Intent(getActivity(), ActivityChangeSex.class), 204);
                break;
            case R.id.rl_attribute:
                Intent intentAttribute = new Intent(getActivity(), HomieRegisterHabitActivity.class);
                intentAttribute.putExtra("TAG_TYPE", 8002);
                // These casts hold because initViews creates both lists as ArrayList.
                intentAttribute.putParcelableArrayListExtra("HABIT_TAGS", (ArrayList<? extends Parcelable>) interestTags);
                intentAttribute.putParcelableArrayListExtra("TARGET_TAGS", (ArrayList<? extends Parcelable>) targetTags);
                startActivityForResult(intentAttribute, 8002);
                break;
            case R.id.ll_user_name:
                Intent intentName = new Intent(getActivity(), ActivityEditInfo.class);
                intentName.putExtra("type", 122);
                startActivityForResult(intentName, 122);
                break;
            case R.id.ll_sign:
                Intent intentSign = new Intent(getActivity(), ActivityEditInfo.class);
                // The title is passed through a static field of ActivityEditInfo rather than the
                // intent; of the rows using that screen, only this one sets it.
                ActivityEditInfo.title = "修改简介";
                intentSign.putExtra("type", 124);
                startActivityForResult(intentSign, 124);
                break;
            case R.id.ll_hometown:
                startActivityForResult(new Intent(getActivity(), ActivityEditLocationInfo.class), 123);
                break;
            case R.id.ll_remark:
                Intent intentRemark = new Intent(getActivity(), ActivityEditInfo.class);
                intentRemark.putExtra("type", 1240);
                intentRemark.putExtra("remark", remarkView.getText());
                // The uid is sent as a string with a space appended.
                intentRemark.putExtra("uid", uid + " ");
                startActivityForResult(intentRemark, 1240);
                break;
            case R.id.ll_affection:
                Intent intentAffection = new Intent(getActivity(), ActivityChangeSex.class);
                intentAffection.putExtra("type", 1241);
                startActivityForResult(intentAffection, 1241);
                break;
            case R.id.ll_school:
                Intent intent = new Intent(getActivity(), HomieChangeSchoolActivity.class);
                // The school list comes from the cached current user, not from the last server
                // reply shown on the page.
                intent.putParcelableArrayListExtra("schoolList", (ArrayList<? extends Parcelable>) Quareto.getCurrentUser().getSchoolModels());
                startActivityForResult(intent, 9098);
                break;
            default:
                break;
        }
    }

    /**
     * Called after a profile or tag request finishes, whether it succeeded or failed, and at once
     * by setDataListener when uid is 0.
     */
    public interface DataReadyListener {
        void onDataReady();
    }
}
