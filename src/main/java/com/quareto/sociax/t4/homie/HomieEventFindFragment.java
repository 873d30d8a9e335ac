/*
 * Runs a discovery screen with three parts: two three-slot previews of users from the congenial
 * API, a category filter led by an "all" entry, and a paged event list filtered by area and
 * category. loadData starts the user, category and area requests at the same time. The area
 * response is grouped into province-to-cities and city-to-areas maps, which back a city picker.
 * After the grouping, a one-shot AMap location fix runs, and a matching city picks the areaId for
 * an event load. loadEvents reads refreshType, page, areaId and cid as shared state. EventBus
 * messages, received for the fragment's lifetime, remove users from the previews or reload them,
 * and forward edits to the event adapter.
 */
package com.quareto.sociax.t4.homie;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.homieztech.www.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quareto.sociax.modle.CongenialBean;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.event.EventCreateActivity;
import com.quareto.sociax.t4.android.event.EventDetailActivity;
import com.quareto.sociax.t4.android.findpeople.ActivityFindPeopleDetails;
import com.quareto.sociax.t4.android.findpeople.ActivitySearchUser;
import com.quareto.sociax.t4.android.fragment.FragmentSociax;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.homie.adapter.HomieEventAdapter;
import com.quareto.sociax.t4.homie.card.HomieCardActivity;
import com.quareto.sociax.t4.homie.city.CityPickerPopup;
import com.quareto.sociax.t4.homie.city.EventFindPopup;
import com.quareto.sociax.t4.homie.event.HomieEditEvent;
import com.quareto.sociax.t4.homie.model.HomieCityBean;
import com.quareto.sociax.t4.homie.model.HomieEventBean;
import com.quareto.sociax.t4.model.EventCiModel;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 新发现
 */

public class HomieEventFindFragment extends FragmentSociax implements
        View.OnClickListener,
        AMapLocationListener,
        com.scwang.smartrefresh.layout.listener.OnLoadmoreListener,
        OnRefreshListener, EventFindPopup.ItemSelectListener {
    private TextView tvEventLocation;
    private TextView tvTopRely;
    private TextView tvEventTitle;
    private TextView tvInclinationOne;
    private TextView tvKnowFindOne;
    private TextView tvInclinationTwo;
    private TextView tvKnowFindTwo;
    private TextView tvInclinationThree;
    private TextView tvKnowFindThree;
    private ImageView ivInclinationOne;
    private ImageView ivKnowFindOne;
    private ImageView ivInclinationTwo;
    private ImageView ivKnowFindTwo;
    private ImageView ivInclinationThree;
    private ImageView ivKnowFindThree;
    private LinearLayout llEdit;
    private ImageView ivPullDown;
    private TextView tvPost;
    private RecyclerView ryCate;
    private RecyclerView eventRecycler;
    private RelativeLayout rlPeopleSearch;
    private RelativeLayout rlPossibleKnow;
    private RelativeLayout rlInclinationView;
    private TextView noInclination;
    private TextView noPossible;
    private ImageView ivKnowFindOneGroup;
    private ImageView ivKnowFindTwoGroup;
    private ImageView ivKnowFindThreeGroup;
    private ImageView ivInclinationOneGroup;
    private ImageView ivInclinationTwoGroup;
    private ImageView ivInclinationThreeGroup;
    private ProgressBar progressLocation;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private SmartRefreshLayout smartRefresh;
    public AMapLocationClientOption locationOption = null;
    public AMapLocationClient locationClient;
    private EventFindPopup popup;
    /**
     * Last badge count given by setUnreadCount, passed to the popup each time it is opened.
     */
    private int unreadCount;
    private CommonAdapter<EventCiModel> cateAdapter;
    private HomieEventAdapter eventAdapter;
    private List<HomieEventBean.DataBean> eventList;
    private List<EventCiModel> cateList;
    private int page = 1;
    /**
     * 1230 means a reload from page 1; onLoadmore sets 1231 for the next page. loadEvents and its
     * callbacks branch on it.
     */
    private int refreshType = 1230; // refresh
    /**
     * Stays -1 until a location fix matches a city or the user picks one in the city picker.
     */
    private int areaId = -1;
    /**
     * 0 is the cid of the "全部" entry that loadCategories puts first.
     */
    private int cid = 0;
    /**
     * Latest vertical offset of the app bar, passed to the popup so it can place itself.
     */
    private int appBarOffset = 0;
    /**
     * Index in cateList of the highlighted category tag. selectCategory keeps it at 0 or 1.
     */
    private int selectedCate = 0;
    /**
     * lastPid holds the parent id of the current city run while groupCities walks the flat area
     * list; 0 means a new province has just started.
     */
    private int lastPid = 0, pendingCount = 0;
    private List<HomieCityBean> provinces = new ArrayList<>();
    private List<HomieCityBean> cities = new ArrayList<>();
    private List<HomieCityBean> areas = new ArrayList<>();
    /**
     * Province title to its cities, filled by groupCities. A province with no city rows gets no
     * entry.
     */
    private Map<String, List<HomieCityBean>> provinceMap = new HashMap<>();
    /**
     * City title to its areas, filled by groupCities. A repeated title overwrites the earlier
     * entry.
     */
    private Map<String, List<HomieCityBean>> cityMap = new HashMap<>();
    private CityPickerPopup cityPicker;
    private String curProvince, curCity;
    private List<HomieCityBean> cityList;
    /**
     * True until groupCities meets the first city, so there is no earlier city whose areas need
     * storing.
     */
    private boolean firstFlag = true;
    private ImageView[] possibleGroupIcons;
    private ImageView[] inclinationGroupIcons;

    @Override
    protected void loadData() {
        // The four requests run asynchronously and in parallel. Events are not requested here:
        // loadEvents is first called by a location fix, a city pick, a category pick or a
        // pull-to-refresh.
        super.loadData();
        loadInclinationUsers();
        loadPossibleUsers();
        loadCategories();
        loadCities();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the three @Subscribe methods receive events
        // for the fragment's whole lifetime.
        EventBus.getDefault().register(this);

    }

    @Subscribe
    public void getUserChange(HomieEditEvent event) {
        // Only type 7887 is acted on; the adapter applies the edit to its rows. Other types are
        // ignored.
        switch (event.getType()) {
            case 7887:
                eventAdapter.onEditEvent(event);
                break;
        }
    }

    @Subscribe
    public void receiveFollow(ModelWeibo weibo) {
        // Only what_type 1234 is handled. removeUser then drops the followed uid from whichever
        // preview holds it.
        switch (weibo.getWhat_type()) {
            case 1234:
                //关注成功可能人
                removeUser(new CongenialBean.DataBean(1003, weibo.getUid()));
                break;
        }
    }

    @Subscribe
    public void refreshUser(CongenialBean.DataBean bean) {
        // 7001 removes the user from the previews. 7002 fetches both lists again, and each
        // callback rebinds its row and pushes the data to an open popup.
        switch (bean.getWhat_Type()) {
            case 7001:
                removeUser(bean);
                break;
            case 7002:
                loadInclinationUsers();
                loadPossibleUsers();
                break;
        }
    }

    /**
     * The badge number is kept for the popup, which shows it when it opens.
     */
    public void setUnreadCount(int count) {
        unreadCount = count;
        if (popup != null)
            popup.setBadgeNumber(count);
    }

    /**
     * contains and remove go through DataBean.equals. The bean built in receiveFollow carries only
     * a type and a uid. Each row is rebound only when its list actually held the user; a list
     * whose request has not answered (or failed) is skipped.
     */
    private void removeUser(CongenialBean.DataBean bean) {
        if (possibleKnowBean != null && possibleKnowBean.getData().contains(bean)) {
            possibleKnowBean.getData().remove(bean);
            // Rebinding moves the next user up into the freed slot. If the list is now empty, the
            // "no users" text shows.
            bindPossibleKnow(possibleKnowBean);
        }
        //是否在列表中
        if (inclinationBean != null && inclinationBean.getData().contains(bean)) {
            inclinationBean.getData().remove(bean);
            bindInclination(inclinationBean);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homie_event_find;
    }
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The client exists once the cities have loaded.
        if (locationClient != null)
            locationClient.onDestroy();
        super.onDestroy();
    }

    @Override
    public void initViews() {
        tvPost = (TextView) findView(R.id.tv_event_post);
        rlPeopleSearch = (RelativeLayout) findView(R.id.rl_people_search);
        ivInclinationOne = (ImageView) findView(R.id.iv_inclination_one);
        ivInclinationTwo = (ImageView) findView(R.id.iv_inclination_two);
        ivInclinationThree = (ImageView) findView(R.id.iv_inclination_three);
        tvInclinationOne = (TextView) findView(R.id.tv_inclination_one);
        tvInclinationTwo = (TextView) findView(R.id.tv_inclination_two);
        tvInclinationThree = (TextView) findView(R.id.tv_inclination_three);
        tvEventTitle = (TextView) findView(R.id.tv_event_title);
        noInclination = (TextView) findView(R.id.no_inclination);
        noPossible = (TextView) findView(R.id.no_possible);
        ivKnowFindOne = (ImageView) findView(R.id.iv_know_find_one);
        ivKnowFindTwo = (ImageView) findView(R.id.iv_know_find_two);
        ivKnowFindThree = (ImageView) findView(R.id.iv_know_find_three);
        ivInclinationOneGroup = (ImageView) findView(R.id.iv_inclination_one_group);
        ivInclinationTwoGroup = (ImageView) findView(R.id.iv_inclination_two_group);
        ivInclinationThreeGroup = (ImageView) findView(R.id.iv_inclination_three_group);
        tvKnowFindOne = (TextView) findView(R.id.tv_know_find_one);
        tvKnowFindTwo = (TextView) findView(R.id.tv_know_find_two);
        tvKnowFindThree = (TextView) findView(R.id.tv_know_find_three);
        tvEventLocation = (TextView) findView(R.id.tv_event_location);
        ivKnowFindOneGroup = (ImageView) findView(R.id.iv_know_find_one_group);
        ivKnowFindTwoGroup = (ImageView) findView(R.id.iv_know_find_two_group);
        ivKnowFindThreeGroup = (ImageView) findView(R.id.iv_know_find_three_group);
        tvTopRely = (TextView) findView(R.id.tv_top_rely);
        ryCate = (RecyclerView) findView(R.id.ry_cate);
        eventRecycler = (RecyclerView) findView(R.id.event_recyclerView);
        ivPullDown = (ImageView) findView(R.id.iv_pull_down);
        llEdit = (LinearLayout) findView(R.id.ll_edit);
        rlInclinationView = (RelativeLayout) findView(R.id.rl_inclination_view);
        rlPossibleKnow = (RelativeLayout) findView(R.id.rl_possible_know);
        coordinatorLayout = (CoordinatorLayout) findView(R.id.coordinatorLayout);
        smartRefresh = (SmartRefreshLayout) findView(R.id.smart_refresh);
        appBarLayout = (AppBarLayout) findView(R.id.appbarLayout);
        progressLocation = (ProgressBar) findView(R.id.pb_loading_location);
        // verticalOffset is 0 when the bar is fully expanded and negative as it collapses. The
        // value is only stored here and read when the popup opens.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                appBarOffset = verticalOffset;
            }
        });
        cateList = new ArrayList<>();
        cateAdapter = new CommonAdapter<EventCiModel>(getActivity(), R.layout.item_event_tag, cateList) {
            @Override
            protected void convert(ViewHolder holder, EventCiModel category, final int position) {
                TextView cate = holder.getView(R.id.tv_event_cate_tag);
                // Only the tag at selectedCate is drawn as selected. Every notifyDataSetChanged
                // redraws the highlight.
                cate.setSelected(position == selectedCate);
                holder.setText(R.id.tv_event_cate_tag, category.getName());
            }

            @Override
            public int getItemCount() {
                // Caps the grid at four tags. With six categories, four are shown; with three, all
                // three are shown. The rest can be reached through the popup.
                return mDatas.size() <= 4 ? super.getItemCount() : 4;
            }
        };
        cateAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, final int position) {
                    // selectCategory may reorder cateList, so the tapped tag can end up in slot 1
                    // rather than where it was.
                    selectCategory(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int i) {
                return false;
            }
        });
        ryCate.setItemAnimator(new DefaultItemAnimator());
        ryCate.setAdapter(cateAdapter);
        // Four columns, so the capped four tags fill a single row.
        ryCate.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));

        eventList = new ArrayList<>();
        // The adapter holds eventList itself, so loadEvents changes the list in place and then
        // calls notifyDataSetChanged.
        eventAdapter = new HomieEventAdapter(getActivity(), R.layout.item_homie_event_list, eventList);
        eventRecycler.setAdapter(eventAdapter);
        eventRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        eventRecycler.setItemAnimator(new DefaultItemAnimator());

        eventAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int i) {
                // An eid of -1 marks the placeholder row that loadEvents inserts for an empty
                // first page, so tapping it opens nothing.
                if (eventList.get(i).getEid() != -1) {
                    Intent intent = new Intent(getActivity(), EventDetailActivity.class);
                    intent.putExtra("eid", eventList.get(i).getEid());
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int i) {
                return false;
            }
        });
    }

    @Override
    public void readArguments() {

    }

    @Override
    public void bindListeners() {
        //绑定刷新控件
        smartRefresh.setOnRefreshListener(this);
        smartRefresh.setOnLoadmoreListener(this);
        // Each view below is handled in onClick, which switches on the view id.
        tvTopRely.setOnClickListener(this);
        ivPullDown.setOnClickListener(this);
        tvEventLocation.setOnClickListener(this);
        tvPost.setOnClickListener(this);
        rlPeopleSearch.setOnClickListener(this);
        tvEventTitle.setOnClickListener(this);
        rlPossibleKnow.setOnClickListener(this);
        rlInclinationView.setOnClickListener(this);
    }

    //可能的人
    private CongenialBean possibleKnowBean;
    /**
     * Holds the data of the getInclinationList response, the same list object as
     * inclinationBean.getData(), so removals made in removeUser show up here too.
     */
    private List<CongenialBean.DataBean> inclinationList;
    //意向的人
    private CongenialBean inclinationBean;
    /**
     * Shares its list with possibleKnowBean, which holds the getPossibleKnowList response.
     */
    private List<CongenialBean.DataBean> possibleList;

    @Override
    public void initData() {

    }

    private void loadInclinationUsers() {
        // The field is reset to an empty list before the request. Until the answer arrives, and
        // after an error, onClick sees an empty list and does not open the card screen.
        inclinationList = new ArrayList<>();
        Quareto.getInstance().getCongenialApi().getInclinationList(100, 1, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                // The response is parsed from its string form. From here on, inclinationBean and
                // inclinationList point at the same data list.
                CongenialBean congenial = new Gson().fromJson(o.toString(), CongenialBean.class);
                inclinationBean = congenial;
                inclinationList = inclinationBean.getData();
                // An already-open popup is given the new data; a popup created later receives
                // inclinationBean in its constructor.
                if (popup != null) popup.refreshInclinationList(inclinationBean);
                bindInclination(congenial);
            }

            @Override
            public void onError(Object o) {

            }
        });
    }

    private void bindInclination(CongenialBean congenial) {
        // The three views at each index form one slot. Slot i shows the user at index i, so at
        // most the first three users are shown.
        TextView[] tvNames = new TextView[]{tvInclinationOne, tvInclinationTwo, tvInclinationThree};
        ImageView[] ivAvatars = new ImageView[]{ivInclinationOne, ivInclinationTwo, ivInclinationThree};
        // Built once and reused, because the group icons are looked up by slot index on every
        // rebind.
        if (inclinationGroupIcons == null)
            inclinationGroupIcons = new ImageView[]{ivInclinationOneGroup, ivInclinationTwoGroup, ivInclinationThreeGroup};

        // Example: with two users, slots 0 and 1 are filled, slot 2 is hidden, and noInclination
        // is hidden. With none, all slots are hidden and noInclination shows.
        for (int i = 0; i < 3; i++) {
            if (i < congenial.getData().size()) {
                CongenialBean.DataBean curUser = congenial.getData().get(i);
                ivAvatars[i].setVisibility(View.VISIBLE);
                tvNames[i].setVisibility(View.VISIBLE);

                // Avatars are loaded from the original-size URL and cropped to a circle.
                Glide.with(getActivity())
                        .load(curUser.getAvatar().getAvatar_original())
                        .transform(new GlideCircleTransform(getActivity()))
                        .into(ivAvatars[i]);

                // Only the first entry of user_group is shown, as a circular badge. A null or
                // empty list hides the badge.
                if (curUser.getUser_group() == null || curUser.getUser_group().size() == 0)
                    inclinationGroupIcons[i].setVisibility(View.GONE);
                else {
                    inclinationGroupIcons[i].setVisibility(View.VISIBLE);
                    Glide.with(getActivity())
                            .load(curUser.getUser_group().get(0))
                            .transform(new GlideCircleTransform(getActivity()))
                            .into(inclinationGroupIcons[i]);
                }

                // A non-empty remark is shown in place of the user's uname.
                tvNames[i].setText(TextUtils.isEmpty(congenial.getData().get(i).getRemark())
                        ? congenial.getData().get(i).getUname()
                        : congenial.getData().get(i).getRemark());
            } else {
                ivAvatars[i].setVisibility(View.GONE);
                tvNames[i].setVisibility(View.GONE);
                inclinationGroupIcons[i].setVisibility(View.GONE);
            }
        }

        if (congenial.getData().size() == 0) {
            noInclination.setVisibility(View.VISIBLE);
        } else {
            noInclination.setVisibility(View.GONE);
        }
    }

    private void loadPossibleUsers() {
        // Reset before the request for the same reason as inclinationList: the possible-know card
        // screen stays closed until an answer arrives.
        possibleList = new ArrayList<>();
        Quareto.getInstance().getCongenialApi().getPossibleKnowList(100, 1, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                CongenialBean congenial = new Gson().fromJson(o.toString(), CongenialBean.class);
                possibleKnowBean = congenial;
                possibleList = possibleKnowBean.getData();
                if (popup != null) popup.refreshKnowList(possibleKnowBean);
                bindPossibleKnow(congenial);
            }

            @Override
            public void onError(Object o) {

            }
        });
    }

    /**
     * Fills the possible-know row slot by slot, in the same way bindInclination fills its row,
     * with noPossible as the empty-state text.
     */
    private void bindPossibleKnow(CongenialBean congenial) {
        TextView[] tvNames = new TextView[]{tvKnowFindOne, tvKnowFindTwo, tvKnowFindThree};
        ImageView[] ivAvatars = new ImageView[]{ivKnowFindOne, ivKnowFindTwo, ivKnowFindThree};
        if (possibleGroupIcons == null)
            possibleGroupIcons = new ImageView[]{ivKnowFindOneGroup, ivKnowFindTwoGroup, ivKnowFindThreeGroup};

        for (int i = 0; i < 3; i++) {
            if (i < congenial.getData().size()) {
                CongenialBean.DataBean curUser = congenial.getData().get(i);
                ivAvatars[i].setVisibility(View.VISIBLE);
                tvNames[i].setVisibility(View.VISIBLE);

                Glide.with(getActivity())
                        .load(curUser.getAvatar().getAvatar_original())
                        .transform(new GlideCircleTransform(getActivity()))
                        .into(ivAvatars[i]);

                if (curUser.getUser_group() == null || curUser.getUser_group().size() == 0)
                    possibleGroupIcons[i].setVisibility(View.GONE);
                else {
                    possibleGroupIcons[i].setVisibility(View.VISIBLE);
                    Glide.with(getActivity())
                            .load(curUser.getUser_group().get(0))
                            .transform(new GlideCircleTransform(getActivity()))
                            .into(possibleGroupIcons[i]);
                }

                tvNames[i].setText(TextUtils.isEmpty(congenial.getData().get(i).getRemark())
                        ? congenial.getData().get(i).getUname()
                        : congenial.getData().get(i).getRemark());
            } else {
                ivAvatars[i].setVisibility(View.GONE);
                tvNames[i].setVisibility(View.GONE);
                possibleGroupIcons[i].setVisibility(View.GONE);
            }
        }

        if (congenial.getData().size() == 0) {
            noPossible.setVisibility(View.VISIBLE);
        } else {
            noPossible.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rl_people_search:
                intent = new Intent(getActivity(), ActivitySearchUser.class);
                intent.putExtra("type", 119);
                startActivity(intent);
                break;
            case R.id.tv_top_rely:
                intent = new Intent(getActivity(), ActivityFindPeopleDetails.class);
                intent.putExtra("type", 173);
                // This launch alone adds FLAG_ACTIVITY_NEW_TASK; the other launches in this switch
                // do not.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.rl_inclination_view:
                if (inclinationList.size() != 0) {
                    ArrayList<Integer> idList = new ArrayList<Integer>();
                    // Only uids are passed on. Their order follows the server list, with any
                    // removals made by removeUser.
                    for (CongenialBean.DataBean user : inclinationList) {
                        idList.add(user.getUid());
                    }
                    intent = new Intent(getActivity(), HomieCardActivity.class);
                    intent.putIntegerArrayListExtra("people", idList);
                    // 1002 tells the card screen which list it got; the possible-know branch sends
                    // 1003.
                    intent.putExtra("title", 1002);
                    startActivity(intent);
                }
                break;
            case R.id.rl_possible_know:
                if (possibleList.size() != 0) {
                    ArrayList<Integer> idList = new ArrayList<Integer>();
                    for (CongenialBean.DataBean user : possibleList) {
                        idList.add(user.getUid());
                    }
                    intent = new Intent(getActivity(), HomieCardActivity.class);
                    intent.putIntegerArrayListExtra("people", idList);
                    intent.putExtra("title", 1003);
                    startActivity(intent);
                }
                break;
            case R.id.tv_event_location:
                // cityPicker is built only after the area list is grouped, so taps before that do
                // nothing.
                if (cityPicker != null)
                    cityPicker.showAtBottom(rlPeopleSearch);
                break;
            case R.id.tv_event_post:
                startActivity(new Intent(getActivity(), EventCreateActivity.class));
                break;
            case R.id.iv_pull_down:
                // Created lazily and then reused. It shares cateList with this fragment, so
                // reorders made by selectCategory show in the popup too. It gets the beans as they
                // are now, which may be null if their requests have not yet answered.
                if (popup == null)
                    popup = new EventFindPopup(getActivity(), cateList, possibleKnowBean, inclinationBean, this);
                if (appBarOffset == 0)
                    popup.show(ryCate, appBarOffset, selectedCate);
                else
                    popup.show(ryCate, appBarOffset, selectedCate);
                // The location text and badge are copied on every open, because both may have
                // changed since the popup was built.
                popup.setLocationText(tvEventLocation.getText().toString());
                popup.setBadgeNumber(unreadCount);
                break;
        }
    }

    private void initLocation() {
        // Called once, at the end of groupCities, so provinceMap is already filled when
        // onLocationChanged looks up the province.
        locationClient = new AMapLocationClient(getActivity());
        locationOption = new AMapLocationClientOption();
        //设置定位监听
        locationClient.setLocationListener(this);
        //设置为高精度定位模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One-shot mode: the client delivers a single fix to onLocationChanged and does not keep
        // tracking.
        locationOption.setOnceLocation(true);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }

    private void loadEvents() {
        // A reload restarts at page 1 and turns load-more back on, since an earlier short page may
        // have turned it off.
        if (refreshType == 1230) {
            page = 1;
            smartRefresh.setEnableLoadmore(true);
        } else
            page++;

        // Ten events per page, for the current areaId and category cid. The first argument matches
        // the size check below.
        Quareto.getInstance().getEventApi().getEventList(10, page, areaId, cid, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                HomieEventBean eventBean = new Gson().fromJson(o.toString(), HomieEventBean.class);

                // The list is cleared only once a reload succeeds, so the old events stay on
                // screen during the request and after a failure.
                if (refreshType == 1230)
                    eventList.clear();

                if (eventBean.getData() != null) {
                    // An empty first page is replaced by one placeholder with eid -1. An empty
                    // later page adds nothing.
                    if (eventBean.getData().size() == 0 && refreshType == 1230) {
                        List<HomieEventBean.DataBean> eventDataTemp = new ArrayList<HomieEventBean.DataBean>();
                        eventDataTemp.add(new HomieEventBean.DataBean(-1));
                        eventBean.setData(eventDataTemp);
                    }

                    // A short page ends paging. Example: a page of 7 turns load-more off. The
                    // one-item placeholder also does, and a full page of 10 leaves it on.
                    if (eventBean.getData().size() < 10)
                        smartRefresh.setEnableLoadmore(false);
                    eventList.addAll(eventBean.getData());
                    eventAdapter.notifyDataSetChanged();
                }

                // Both indicators are stopped whatever the request type, since only one of them is
                // running.
                smartRefresh.finishRefresh();
                smartRefresh.finishLoadmore();
            }

            @Override
            public void onError(Object o) {
                ToastUtils.showToast(o.toString());
                // The failed page is asked for again by the next load-more.
                if (refreshType == 1231)
                    page--;
                smartRefresh.finishLoadmore();
                smartRefresh.finishRefresh();
            }
        });
    }

    private void loadCategories() {
        Quareto.getInstance().getEventApi().getAllCategories(new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                LogUtils.logE("Event getCateAll " + o);
                // The response is treated as a String. An empty body or the text "null" is read as
                // an empty array, so the list still gets its "全部" entry.
                String json = (String) o;
                Gson gson = new Gson();

                if (TextUtils.isEmpty(json) || json.equals("null")) {
                    json = "[]";
                }
                List<EventCiModel> cates = gson.fromJson(json, new TypeToken<List<EventCiModel>>() {
                }.getType());

                cateList.clear();
                // No scheduler is given, so this runs synchronously on the callback's thread and
                // cateList is complete before addSubscription is called.
                Subscription rxSubscription = Observable.from(cates)
                        .subscribe(new Subscriber<EventCiModel>() {
                            @Override
                            public void onCompleted() {
                                cateAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(EventCiModel eventCiModel) {
                                cateList.add(eventCiModel);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                // onStart runs before any item is delivered, so "全部" (cid 0) is
                                // always at index 0, ahead of the server categories.
                                cateList.add(new EventCiModel(0, "全部"));
                            }
                        });
                addSubscription(rxSubscription);
            }

            @Override
            public void onError(Object o) {
                LogUtils.logE("Event getCateAll " + o);
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Pull-to-refresh reloads both user previews along with page 1 of the events. Categories
        // and areas are not refetched.
        refreshType = 1230;
        loadInclinationUsers();
        loadPossibleUsers();
        loadEvents();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Load-more fetches the next page of events only. loadEvents moves page forward, and moves
        // it back on error.
        refreshType = 1231;
        loadEvents();
    }

    private void loadCities() {
        Quareto.getInstance().getAreaApi().getAreas(new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                LogUtils.logD("citywhre" + o);
                // A fresh list for each response. parseCities fills it, then groupCities reads it.
                cityList = new ArrayList<HomieCityBean>();
                JsonParser parser = new JsonParser();  //创建json解析器
                // The body must parse to a JSON array; getAsJsonArray throws for any other JSON
                // shape.
                JsonArray cityJson = parser.parse(o.toString()).getAsJsonArray();
                parseCities(cityJson);
            }

            @Override
            public void onError(Object o) {
                LogUtils.logD("citywhre" + o);
            }
        });
    }

    private void parseCities(JsonArray cityJson) {
        final Gson gson = new Gson();
        // Elements are emitted on an io thread. Because map follows observeOn, each is parsed to a
        // HomieCityBean and added on the main thread.
        Subscription subscription = Observable.from(cityJson)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<JsonElement, HomieCityBean>() {
                    @Override
                    public HomieCityBean call(JsonElement jsonElement) {
                        return gson.fromJson(jsonElement, HomieCityBean.class);
                    }
                })
                .subscribe(new Subscriber<HomieCityBean>() {
                    @Override
                    public void onNext(HomieCityBean row) {
                        cityList.add(row);
                    }

                    @Override
                    public void onCompleted() {
                        // Runs on the main thread once every row is in cityList, so groupCities
                        // sees the full, ordered list.
                        groupCities();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast("解析数据错误");
                    }
                });
        addSubscription(subscription);
    }

    private void groupCities() {
        // The flat list is expected in order: each province row (pid 0), then each of its cities,
        // with every city's areas following it. Trace: P1, C1(pid P1), A1(pid C1), A2(pid C1),
        // C2(pid P1), A3(pid C2), P2, and so on. The result is provinces [P1, P2], provinceMap[P1]
        // = [C1, C2], cityMap[C1] = [A1, A2], cityMap[C2] = [A3]. The run is synchronous, so the
        // maps are full before the picker is built.
        Subscription subscription = Observable.from(cityList)
                .filter(new Func1<HomieCityBean, Boolean>() {
                    @Override
                    public Boolean call(HomieCityBean row) {
                        // Non-province rows go on to the city/area filter. A province row is
                        // consumed here.
                        if (row.getPid() != 0) return true;

                        // A new province closes the previous one. Its collected cities are copied
                        // under the previous curProvince before the shared list is cleared.
                        if (cities.size() != 0) {
                            //首先，前一省份已经完成查找，将其put，便于后续数据层次递进
                            List<HomieCityBean> tempCities = new ArrayList<HomieCityBean>();
                            tempCities.addAll(cities);
                            cities.clear();
                            provinceMap.put(curProvince, tempCities);//查找新省已打开
                        }

                        //将查找到的省市对应关系加入
                        lastPid = 0;
                        provinces.add(row);
                        curProvince = row.getTitle();
                        return false;
                    }
                })
                .filter(new Func1<HomieCityBean, Boolean>() {
                    @Override
                    public Boolean call(HomieCityBean row) {
                        // Once a city run has begun, a row whose pid differs from the cities'
                        // parent id is taken as an area of the current city.
                        if (lastPid != 0 && lastPid != row.getPid()) {
                            return true;
                        }
                        // A new city closes the previous one: its areas are stored under the
                        // previous curCity. The areas of a province's last city are stored when
                        // the next province's first city arrives.
                        if (!firstFlag) {
                            //首先，前一城市已经完成查找，将其put，便于后续数据层次递进
                            List<HomieCityBean> tempAreas = new ArrayList<HomieCityBean>();
                            tempAreas.addAll(areas);
                            areas.clear();
                            cityMap.put(curCity, tempAreas);//查找新市已打开
                        } else
                            firstFlag = false;
                        //将查找到的市地对应关系加入
                        cities.add(row);
                        curCity = row.getTitle();
                        // Every later row with this same pid is taken as another city of the same
                        // province.
                        lastPid = row.getPid();
                        return false;
                    }
                })
                .subscribe(new Subscriber<HomieCityBean>() {
                    @Override
                    public void onNext(HomieCityBean area) {
                        // Only area rows reach here, and they collect under curCity until the next
                        // city closes them.
                        areas.add(area);
                    }

                    @Override
                    public void onCompleted() {
                        // The final city and the final province are not closed by any later row,
                        // so they are stored here.
                        List<HomieCityBean> tempCities = new ArrayList<HomieCityBean>();
                        tempCities.addAll(areas);
                        areas.clear();
                        cityMap.put(curCity, tempCities);

                        tempCities = new ArrayList<HomieCityBean>();
                        tempCities.addAll(cities);
                        cities.clear();
                        provinceMap.put(curProvince, tempCities);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });

        cityPicker = new CityPickerPopup(getActivity(), provinces, provinceMap, cityMap, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        cityPicker.setListener(new CityPickerPopup.OnCitySelectedListener() {
            @Override
            public void onCitySelected(String city, int provinceIndex, int cityIndex, int areaIndex, int streetIndex) {
                // Only the province and city indexes are used, so areaId is always the picked
                // city's id. The area and street indexes are ignored.
                areaId = provinceMap.get(provinces.get(provinceIndex).getTitle()).get(cityIndex).getArea_id();
                // A new city resets paging so the list restarts at page 1 for that area.
                refreshType = 1230;
                loadEvents();
                tvEventLocation.setText(city);
            }
        });
        addSubscription(subscription);
        // Location starts only after the maps exist, because onLocationChanged matches the fix
        // against provinceMap.
        initLocation();
    }

    private void selectCategory(int position) {
        // cid is read before any reorder, so it belongs to the tapped category.
        cid = cateList.get(position).getCid();
        refreshType = 1230;

        selectedCate = position;
        // Tags 0 ("全部") and 1 stay in place. A tag further on is moved to index 1 and highlighted
        // there, so it stays within the four visible tags. Example: [All, A, B, C, D, E] with D
        // tapped at 4 becomes [All, D, A, B, C, E], and the grid shows All, D, A, B.
        if (position <= 1) {
            cateAdapter.notifyDataSetChanged();
        } else {
            selectedCate = 1;
            EventCiModel tappedCate = cateList.get(position);
            cateList.remove(position);
            cateList.add(1, tappedCate);
            cateAdapter.notifyDataSetChanged();
        }

        loadEvents();
    }

    @Override
    public void onItemSelected(int position) {
        // The popup reports positions in the same cateList, so its picks go through the same
        // reorder and reload.
        selectCategory(position);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null fix does nothing, and the progress spinner stays visible.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                progressLocation.setVisibility(View.GONE);
                // The city name is shown even if no matching area is found below.
                tvEventLocation.setText(amapLocation.getCity());

                String provinceTitle = "";
                // The text from getProvince() loses its 省, or if it has none, its 市, and the result is used
                // as a provinceMap key.
                if (amapLocation.getProvince().contains("省"))
                    provinceTitle = amapLocation.getProvince().replace("省", "");
                else if (amapLocation.getProvince().contains("市"))
                    provinceTitle = amapLocation.getProvince().replace("市", "");
                // no matching province in the loaded list
                if (provinceMap.get(provinceTitle) == null)
                    return;
                //获取到具体的areaId(city)
                for (HomieCityBean city : provinceMap.get(provinceTitle)) {
                    // The text from getCity() must equal a city title exactly. If none matches, areaId
                    // keeps its value and no events are loaded.
                    if (city.getTitle().equals(amapLocation.getCity())) {
                        areaId = city.getArea_id();
                        loadEvents();
                        break;
                    }
                }
            } else {
                // On failure the text prompts the user to pick a city, and areaId keeps its value.
                progressLocation.setVisibility(View.GONE);
                ToastUtils.showToast("定位失败");
                tvEventLocation.setText("点击选择城市");
            }
        }
    }
}
