/*
 * Builds one circle's home page, chosen by the TYPE_TAG argument: a banner pager that scrolls
 * itself and shows dot markers, a horizontal row of hot topics, and two child list fragments
 * (newest and hottest) swapped by a two-title tab bar. View setup is split across initViews,
 * initData and bindListeners, while loadData fetches banners and hot topics from the API and
 * attaches the child lists. A Timer fires every three seconds and posts to a Handler that moves
 * the pager forward on the main thread; touching the pager stops the timer and releasing it starts
 * a new one. Pull-to-refresh and load-more go to the list of the current tab, and an EventBus
 * ValueHolder carrying this page's typeTag ends the spinners.
 */
package com.quareto.sociax.t4.homie.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.topic.ActivityTopicList;
import com.quareto.sociax.t4.android.topic.ActivityTopicWeibo;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.homie.adapter.HomeVpAdapter;
import com.quareto.sociax.t4.homie.adapter.HomieTopicAdapter;
import com.quareto.sociax.t4.homie.comment.ValueHolder;
import com.quareto.sociax.t4.homie.event.HomieToggleEvent;
import com.quareto.sociax.t4.homie.login.HomieTouristActivity;
import com.quareto.sociax.t4.homie.model.HomieBannerBean;
import com.quareto.sociax.t4.homie.model.HomieHotTopicBean;
import com.quareto.sociax.t4.homie.utils.HomieAnimFragment;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.utils.PrefUtils;
import com.quareto.sociax.unit.SociaxUIUtils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Home tab page: a banner carousel with dots, a row of hot topics, and newest/hottest lists
 * switched by tab. It registers itself on the refresh layout in bindListeners.
 */
public class HomieHomeItemFragment extends HomieAnimFragment
        implements com.scwang.smartrefresh.layout.listener.OnLoadmoreListener, OnRefreshListener {

    private AppBarLayout appBarLayout;

    /**
     * Backing list shared with hotTopicAdapter; parseHotTopics refills it in place so the adapter
     * keeps the same reference.
     */
    private List<HomieHotTopicBean> hotTopics;
    private HomieTopicAdapter hotTopicAdapter;

    private ViewPager viewPager;

    /**
     * Kept on the fragment after the first successful fetch, so loadData and onRefresh reuse it
     * through showBanners instead of calling the API again.
     */
    private HomieBannerBean banner;
    private HomeVpAdapter homeVpAdapter;
    private LinearLayout pageContainer;
    /**
     * One dot per banner, filled only by loadBanners; onPageSelected indexes it with the banner
     * position.
     */
    private List<ImageView> indicatorViews;
    private Timer bannerTimer;
    private TimerTask bannerTask;
    /**
     * Created with the fragment, so timer ticks from the Timer's background thread are handed to
     * this handler's looper and the pager is moved on that thread.
     */
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            scrollToNextBanner();
        }
    };

    private MagicIndicator magicIndicator;

    private SmartRefreshLayout refreshLayout;

    private TextView popularMoreView;
    private RecyclerView topicRecyclerView;
    private List<String> tabTitles;

    /**
     * The child list now shown; selectTab compares against it to skip a transaction when the tab
     * is already showing.
     */
    private HomeFreshListFragment currentFragment;
    private HomeFreshListFragment newestFragment;
    private HomeFreshListFragment hotestFragment;
    /**
     * 0 for newest and 1 for hottest, matching the order of tabTitles; onLoadmore and onRefresh
     * use it to pick which list to reload.
     */
    private int currentTab = 0;

    /**
     * Circle id read from the arguments; sent to the hot-topic API, handed to both child lists,
     * and matched against ValueHolder events.
     */
    private int typeTag;
    private View lineView;

    public static HomieHomeItemFragment newInstance(Bundle bundle) {
        HomieHomeItemFragment fragment = new HomieHomeItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Both spinners are ended because the same event is posted whether a refresh or a load-more
     * finished.
     */
    @Subscribe
    public void closeRefresh(ValueHolder valueHolder) {
        // Only the loads of this circle act; other circles' are ignored.
        if (valueHolder.getValue() == typeTag) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadmore();
        }
    }

    @Override
    protected void loadData() {
        // Banners are refetched only when none are cached; hot topics are reloaded every time, and
        // initFragments puts the newest tab back in front.
        super.loadData();
        LogUtils.logD("i m loading");

        if (banner != null) {
            showBanners();
        } else {
            loadBanners();
        }
        loadHotTopics();
        initFragments();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initViews; cancelling the timer stops further ticks from
        // reaching the handler after the page is gone.
        EventBus.getDefault().unregister(this);
        if (bannerTimer != null)
            bannerTimer.cancel();
        super.onDestroy();

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homie_home_item;
    }

    @Override
    public void initViews() {
        // Registered here so closeRefresh receives ValueHolder events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        lineView = findView(R.id.line_view);
        indicatorViews = new ArrayList<>();
        appBarLayout = (AppBarLayout) findView(R.id.appbar_homie_ads);
        refreshLayout = (SmartRefreshLayout) findView(R.id.refresh_layout);
        magicIndicator = (MagicIndicator) findView(R.id.tb_new_fresh);

        popularMoreView = (TextView) findView(R.id.tv_popular_more);
        topicRecyclerView = (RecyclerView) findView(R.id.hlv_popular_topic);
        viewPager = (ViewPager) findView(R.id.vp_homie_home);
        pageContainer = (LinearLayout) findView(R.id.ll_page_contain);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        // A negative margin makes the side pages overlap so their edges show beside the centre
        // one; with a leftMargin of 40, 40/2 = 20, then -3*20+20 gives -40.
        int pageMargin = -3 * (layoutParams.leftMargin / 2) + 20;
        layoutParams.width = SociaxUIUtils.getWindowWidth(getActivity());
        // Integer division runs before the multiply, so with a width of 1080 and pageMargin -40
        // the height is (1080+80)/16 = 72, then 72*6 = 432.
        layoutParams.height = (SociaxUIUtils.getWindowWidth(getActivity()) - pageMargin * 2) / 16 * 6;
        viewPager.setLayoutParams(layoutParams);
        // Keeps up to five pages on each side alive, so the scaled neighbours stay drawn during
        // fast auto-scrolling.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Shrink side pages, never below 80%
                float scale = 1 - (float) (0.2 * Math.abs(position));
                float minScale = 0.8f;
                if (scale < minScale) scale = minScale;
                page.setScaleY(scale);
                page.setScaleX(scale);
            }
        });
        viewPager.setPageMargin(pageMargin);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Guards against selection events before any banners have arrived and against a
                // division by zero in the modulo below.
                if (banner == null || banner.getBanner().size() == 0) return;
                int count = banner.getBanner().size();
                // Maps the pager position back to a banner; with 3 banners, page 10000 is dot 1
                // and page 10002 is dot 0.
                int realPosition = position % count;
                // showBanners sets pages without building dots, so the dot list can be empty even
                // when banner is set.
                if (getActivity() == null || indicatorViews.size() == 0)
                    return;
                // Every dot is reset to the unselected image first, then only the one at
                // realPosition is switched to the selected image.
                for (int i = 0; i < count; i++) {
                    indicatorViews.get(i).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ico_select_homepage));
                    if (i == realPosition) {
                        indicatorViews.get(i).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ico_selected_homepage));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                LogUtils.logD("appbar_homie_ads: " + verticalOffset + "  visible: " + getUserVisibleHint());
                // Posts only when this page is the one shown and the app bar is fully expanded;
                // any other offset posts nothing.
                if (getUserVisibleHint() && verticalOffset == 0) {
                    EventBus.getDefault().post(new HomieToggleEvent(true));
                }
            }
        });

    }

    public void loadHotTopics() {
        // Stays 0 when no user is signed in, and that 0 is sent to the API as the uid.
        int uid = 0;
        if (Quareto.getCurrentUser() != null)
          uid = Quareto.getCurrentUser().getUid();

        Quareto.getInstance().getTopicApi().getHotTopics(uid, typeTag + "", new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                // The reply must be a JSON array; any other shape makes getAsJsonArray throw here,
                // before parseHotTopics runs.
                JsonArray jsonArray = new JsonParser().parse(o.toString()).getAsJsonArray();
                parseHotTopics(jsonArray);
            }

            @Override
            public void onError(Object o) {
                LogUtils.logD("获取失败啦，hottopic" + o);
            }
        });
    }

    private void parseHotTopics(JsonArray jsonArray) {
        // Gathers the parsed items in onNext and only replaces hotTopics in onCompleted, so the
        // row keeps its old content until the whole array has parsed.
        final List<HomieHotTopicBean> list = new ArrayList<>();

        final Gson gson = new Gson();
        // observeOn comes before map, so the Gson conversion and every subscriber callback run on
        // the main thread.
        Observable.from(jsonArray).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<JsonElement, HomieHotTopicBean>() {
                    @Override
                    public HomieHotTopicBean call(JsonElement jsonElement) {
                        return gson.fromJson(jsonElement, HomieHotTopicBean.class);
                    }
                })
                .subscribe(new Subscriber<HomieHotTopicBean>() {
                    @Override
                    public void onCompleted() {
                        hotTopics.clear();
                        hotTopics.addAll(list);

                        // An empty reply hides the topic row entirely instead of leaving a blank
                        // strip.
                        if (hotTopics.size() == 0) {
                            topicRecyclerView.setVisibility(View.GONE);
                        } else {
                            topicRecyclerView.setVisibility(View.VISIBLE);
                            hotTopicAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a parse failure a toast is shown and hotTopics keeps its previous
                        // content.
                        ToastUtils.showToast("数据解析错误");
                    }

                    @Override
                    public void onNext(HomieHotTopicBean homieHotTopicBean) {
                        list.add(homieHotTopicBean);
                    }
                });
    }

    @Override
    public void readArguments() {
        // Bundle.getInt returns 0 when the key is missing, so the page then acts as circle 0.
        typeTag = getArguments().getInt("TYPE_TAG");
    }

    @Override
    public void bindListeners() {
        popularMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tourists are sent to the tourist screen instead of the full topic list.
                if (PrefUtils.isTourist(getActivity())){
                    startActivity(new Intent(getActivity(), HomieTouristActivity.class));
                }else {
                    Intent intent = new Intent(getActivity(), ActivityTopicList.class);
                    startActivity(intent);
                }
            }
        });

        // The two list calls run through this fragment's onRefresh and onLoadmore, which pass the
        // work to the child list of the current tab.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);

    }

    @Override
    public void initData() {
        // Index 0 is the newest title and index 1 the hottest; selectTab and initFragments rely on
        // that order.
        tabTitles = new ArrayList<>();
        tabTitles.add("最新");
        tabTitles.add("最热");
        hotTopics = new ArrayList<>();
        hotTopicAdapter = new HomieTopicAdapter(getActivity(), hotTopics);
        topicRecyclerView.setAdapter(hotTopicAdapter);
        topicRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        hotTopicAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Tourist check as in bindListeners; only signed-in users open a topic.
                if (PrefUtils.isTourist(getActivity())){
                    startActivity(new Intent(getActivity(), HomieTouristActivity.class));
                }else {
                    Intent intent = new Intent(getActivity(), ActivityTopicWeibo.class);
                    // getDatas returns the hotTopics list, so position indexes the same items the
                    // row shows.
                    intent.putExtra("topic_id", hotTopicAdapter.getDatas().get(position).getTopic_id());
                    intent.putExtra("topic_name", hotTopicAdapter.getDatas().get(position).getTopic_name());
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
        // Called after tabTitles is filled because getCount and getTitleView read it; it also
        // needs viewPager and magicIndicator set up by initViews.
        initIndicator();
    }

    /**
     * Takes the list fragments this page already holds (after a recreation, say), else creates
     * them. CATE_TYPE 0 and 1 line up with tab indices 0 and 1.
     */
    private void initFragments() {
        // These bundles are used only when no child with the matching tag is found below.
        Bundle newestArgs = new Bundle();
        newestArgs.putInt("TYPE_TAG", typeTag);
        newestArgs.putInt("CATE_TYPE", 0);

        Bundle hottestArgs = new Bundle();
        hottestArgs.putInt("TYPE_TAG", typeTag);
        hottestArgs.putInt("CATE_TYPE", 1);

        // The tags looked up here must match the tags selectTab passes to add, or the existing
        // children are not found and new copies are created.
        newestFragment = (HomeFreshListFragment) getChildFragmentManager().findFragmentByTag("newest");
        hotestFragment = (HomeFreshListFragment) getChildFragmentManager().findFragmentByTag("hotest");
        if (newestFragment == null)
            newestFragment = HomeFreshListFragment.newInstance(newestArgs);
        if (hotestFragment == null)
            hotestFragment = HomeFreshListFragment.newInstance(hottestArgs);

        // Each loadData resets the page to the newest tab; if newest is already current no
        // transaction is made.
        selectTab(0);
    }

    private void selectTab(int index) {
        // currentTab is set even when the fragment is already shown, so load-more and refresh
        // follow the last tab chosen.
        this.currentTab = index;
        if (index == 0) {
            if (currentFragment != newestFragment) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // A child is added only on its first showing; after that it is just shown or
                // hidden, which keeps its list and scroll position.
                if (!newestFragment.isAdded()) {
                    transaction.add(R.id.fl_home_fragment, newestFragment, "newest");
                }
                if (hotestFragment.isAdded())
                    transaction.hide(hotestFragment);
                transaction.show(newestFragment);
                // commit is asynchronous, so isAdded can still be false until the transaction
                // runs; currentFragment is updated at once regardless.
                transaction.commit();
                currentFragment = newestFragment;
            }
        } else {
            if (currentFragment != hotestFragment) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                // Same add, hide and show order as the newest branch, with the roles swapped.
                if (!hotestFragment.isAdded())
                    transaction.add(R.id.fl_home_fragment, hotestFragment, "hotest");
                if (newestFragment.isAdded())
                    transaction.hide(newestFragment);

                transaction.show(hotestFragment);
                transaction.commit();
                currentFragment = hotestFragment;
            }
        }
    }

    private void initIndicator() {
        final CommonNavigator navigator = new CommonNavigator(getActivity());
        navigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setText(tabTitles.get(index));
                titleView.setNormalColor(getResources().getColor(R.color.homie_text_gray));
                titleView.setSelectedColor(getResources().getColor(R.color.homie_text_white_light));
                titleView.setTextSize(18);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No ViewPager drives this navigator, so the click moves the highlight
                        // itself before switching the child fragment.
                        navigator.onPageSelected(index);
                        navigator.notifyDataSetChanged();
                        selectTab(index);
                    }
                });
                return titleView;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(getActivity().getResources().getColor(R.color.homie_purple));
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setLineHeight(3.0f);
                indicator.setRoundRadius(1.0f);
                return indicator;
            }
        });
        // Adjust mode spreads the two titles across the whole bar width instead of packing them at
        // the start.
        navigator.setAdjustMode(true);

        // Pause banner auto-scroll while the user drags, resume on release
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A cancelled Timer cannot be scheduled again. restartAutoScroll therefore
                        // builds a new Timer and TimerTask rather than reusing these. Both are null
                        // until the banners have come.
                        if (bannerTask != null)
                            bannerTask.cancel();
                        if (bannerTimer != null)
                            bannerTimer.cancel();
                        break;
                    case MotionEvent.ACTION_UP:
                        restartAutoScroll();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        restartAutoScroll();
                        break;
                }
                // Returning false leaves the event to the ViewPager, so swiping still works while
                // the timer is paused.
                return false;
            }
        });

        magicIndicator.setNavigator(navigator);
    }

    private void loadBanners() {
        // Called only while banner is null; the two zero arguments are passed as they stand.
        Quareto.getInstance().getHomieApi().getBanners(0, 0, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                LogUtils.logD("banner" + o.toString());
                // The reply can come after the page has left its activity.
                if (getActivity() == null)
                    return;

                String json = o.toString();
                Gson gson = new Gson();
                // Stored in the field before the pager is set, so onPageSelected can read the
                // count at once.
                banner = gson.fromJson(json, HomieBannerBean.class);

                homeVpAdapter = new HomeVpAdapter(getActivity(), banner.getBanner());
                viewPager.setAdapter(homeVpAdapter);
                // Any page-selected callback from this call arrives before the dots below exist
                // and stops at the empty-dots guard.
                viewPager.setCurrentItem(10000);

                for (int i = 0; i < banner.getBanner().size(); i++) {
                    ImageView view = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.item_page, null);
                    // The view is added before its parameters are read because an item inflated
                    // with a null parent has none until addView supplies LinearLayout defaults.
                    pageContainer.addView(view);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    // 10 px on the right spaces the dots apart.
                    params.setMargins(0, 0, 10, 0);
                    view.setLayoutParams(params);

                    indicatorViews.add(view);
                }
                // Starts the cycle only after the adapter and dots are ready, so the first tick
                // already has pages to move through.
                startAutoScroll();
            }

            @Override
            public void onError(Object o) {
                LogUtils.logE("banner" + o.toString());
            }
        });
    }

    private void showBanners() {
        // Reuses the cached banner; a new adapter resets the pager, so it is moved to page 10000
        // again and the timer restarted.
        homeVpAdapter = new HomeVpAdapter(getActivity(), banner.getBanner());
        viewPager.setAdapter(homeVpAdapter);
        viewPager.setCurrentItem(10000);
        startAutoScroll();
    }

    private void startAutoScroll() {

        // Any running timer is cancelled first so two timers never advance the pager at once.
        if (bannerTask != null)
            bannerTask.cancel();
        if (bannerTimer != null)
            bannerTimer.cancel();

        bannerTask = new TimerTask() {
            @Override
            public void run() {
                bannerHandler.sendEmptyMessage(0);
            }
        };
        bannerTimer = new Timer();
        // The first tick comes after 1 second and later ticks every 3 seconds, each going through
        // bannerHandler.
        bannerTimer.schedule(bannerTask, 1000, 3000);
    }

    private void restartAutoScroll() {
        // A tap comes with no move, so the running timer is still there to cancel.
        if (bannerTask != null)
            bannerTask.cancel();
        if (bannerTimer != null)
            bannerTimer.cancel();
        // Same schedule as startAutoScroll, so a release resumes the cycle with the same 1 second
        // delay.
        bannerTask = new TimerTask() {
            @Override
            public void run() {
                bannerHandler.sendEmptyMessage(0);
            }
        };
        bannerTimer = new Timer();
        bannerTimer.schedule(bannerTask, 1000, 3000);
    }

    private void scrollToNextBanner() {
        int currentPosition = viewPager.getCurrentItem();
        // There is no wrap here; the position keeps growing and onPageSelected takes it modulo the
        // banner count, so with 3 banners 10002 to 10003 moves the dot from 0 to 1.
        int nextPosition = currentPosition + 1;
        viewPager.setCurrentItem(nextPosition, true);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Only the list of the current tab loads its next page; the spinner ends when that list
        // posts a ValueHolder with this typeTag.
        if (currentTab == 0) {
            newestFragment.loadFreshList();
        } else {
            hotestFragment.loadFreshList();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        if (currentTab == 0) {

            // Both branches reload the page header (cached banners or a new fetch, plus hot
            // topics) before resetting their own list.
            if (banner != null) {
                showBanners();
            } else {
                loadBanners();
            }
            loadHotTopics();
            // Page 1 makes the list reload from the start; the hottest list is left as it was.
            newestFragment.setPage(1);
            newestFragment.loadFreshList();
        } else {

            if (banner != null) {
                showBanners();
            } else {
                loadBanners();
            }
            loadHotTopics();
            // Same reset for the hottest list, leaving the newest list untouched.
            hotestFragment.setPage(1);
            hotestFragment.loadFreshList();
        }

    }
}
