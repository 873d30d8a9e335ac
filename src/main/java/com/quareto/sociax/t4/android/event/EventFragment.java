/*
 * Shows one of three lists of the user's events, chosen by type: posted, enrolled or starred. Each
 * loader requests the current page from the event API, hides the progress bar, and either shows
 * the empty view with an empty adapter or parses the response with Gson into eventList for the
 * adapter. The first load waits until the fragment is visible, from onResume or
 * setUserVisibleHint, with loaded guarding the second. Pull-to-refresh resets the page and
 * reloads; tapping a row opens the detail screen with that row's eid.
 */
package com.quareto.sociax.t4.android.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.homieztech.www.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quareto.sociax.t4.adapter.EventListAdapter;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.fragment.FragmentSociax;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.model.EventListModel;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's own events. The type passed to newInstance chooses which request loadEvents
 * makes.
 */
public class EventFragment extends FragmentSociax {
    private TextView emptyView;
    private ListView listView;
    private ProgressBar progressBar;
    private SmartRefreshLayout refreshLayout;
    /**
     * Starts at 1 and is only ever set back to 1; load-more is turned off in initViews.
     */
    private int page = 1;

    private EventListModel eventList;
    /**
     * Set after a load so setUserVisibleHint does not load again; onResume ignores it and loads
     * whenever visible.
     */
    private boolean loaded = false;
    private EventListAdapter adapter;
    /**
     * Holds the most recently created fragment; only newInstance writes it.
     */
    private static EventFragment instance;

    /**
     * 1002 - 我发起的活动
     * 1003 - 我参加的活动
     * 1004 - 我收藏的活动
     */
    private int type;

    /** The system recreates the fragment through this; readArguments takes the type back. */
    public EventFragment() {
    }

    /**
     * Sets the field directly and also stores it in the arguments under "type".
     */
    private EventFragment(int type) {
        this.type = type;
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        setArguments(arguments);
    }

    /**
     * mode must be 1002, 1003 or 1004. Any other value makes loadEvents do nothing.
     */
    public static EventFragment newInstance(int mode) {
        instance = new EventFragment(mode);
        return instance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_event;
    }

    @Override
    public void initViews() {
        progressBar = (ProgressBar) findView(R.id.pb_loading);
        refreshLayout = (SmartRefreshLayout) findView(R.id.smart_refresh_layout);
        listView = (ListView) findView(R.id.pull_refresh_list);
        listView.setDividerHeight(0);
        emptyView = (TextView) findView(R.id.no_data_tv);
        // Only pull-to-refresh is offered; there is no paging.
        refreshLayout.setEnableLoadmore(false);
    }

    @Override
    public void readArguments() {
        // Replaces the field with the saved argument, which covers a fragment rebuilt through the
        // public constructor.
        type = getArguments().getInt("type");
    }

    @Override
    public void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), EventDetailActivity.class);
                // position indexes eventList directly, so the adapter must show eventList's data
                // in the same order.
                intent.putExtra("eid", eventList.getData().get(position).getEid());
                startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The page is reset before reloading.
                page = 1;
                loadEvents();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads on every resume while visible, so returning from the detail screen refreshes the
        // list.
        if (getUserVisibleHint()) {
            loadEvents();
            loaded = true;
        }
    }

    @Override
    public void initData() {
        adapter = new EventListAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible must be true before loading, since the callbacks use the views found in
        // initViews.
        if (isVisible() && !loaded) {
            loadEvents();
            loaded = true;
        }
    }

    private void loadEvents() {
        switch (type) {
            case 1002:
                loadPosts();
                break;
            case 1003:
                loadEnrollment();
                break;
            case 1004:
                loadStarred();
                break;
        }
    }

    private void loadEnrollment() {
        Quareto.getInstance().getEventApi().getMyEnrolledEvents(page, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                progressBar.setVisibility(View.GONE);
                String data = (String) o;
                LogUtils.logE("myEnrollment onSuccess " + data);
                int count = 0;
                try {
                    // If count is missing or unreadable, the JSONException leaves it at 0 and the
                    // empty branch runs.
                    count = (int) new JSONObject(data).get("count");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Unlike the other two loaders, this empty branch shows no toast but does notify
                // the adapter.
                if (count == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    adapter.setData(new ArrayList<EventListModel.DataBean>());
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                } else {
                    // eventList is replaced only here, and item clicks index into it.
                    eventList = new Gson().fromJson(data, EventListModel.class);
                    adapter.setData(eventList.getData());
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onError(Object o) {
                LogUtils.logE("myEnrollment" + o);
                ToastUtils.showToast(o.toString());
                progressBar.setVisibility(View.GONE);
                refreshLayout.finishRefresh();
            }
        });
    }

    private void loadStarred() {
        Quareto.getInstance().getEventApi().getMyStarredEvents(page, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                progressBar.setVisibility(View.GONE);
                String data = (String) o;
                LogUtils.logE("myStar onSuccess " + data);
                int count = 0;
                try {
                    count = (int) new JSONObject(data).get("count");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (count == 0) {
                    // The screen may be gone by now, so the toast takes the application's context.
                    ToastUtils.showToast("暂无相关数据");
                    // The empty view is shown and the adapter gets an empty list.
                    emptyView.setVisibility(View.VISIBLE);
                    adapter.setData(new ArrayList<EventListModel.DataBean>());
                    refreshLayout.finishRefresh();
                } else {
                    eventList = new Gson().fromJson(data, EventListModel.class);
                    adapter.setData(eventList.getData());
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onError(Object o) {
                progressBar.setVisibility(View.GONE);
                LogUtils.logE("myStar" + o);
                ToastUtils.showToast(o.toString());
                refreshLayout.finishRefresh();
            }
        });
    }

    private void loadPosts() {
        Quareto.getInstance().getEventApi().getMyPostedEvents(page, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                progressBar.setVisibility(View.GONE);
                String data = (String) o;
                LogUtils.logE("myPost onSuccess " + data);
                int count = 0;
                try {
                    count = (int) new JSONObject(data).get("count");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (count == 0) {
                    ToastUtils.showToast("暂无相关数据");
                    emptyView.setVisibility(View.VISIBLE);
                    // Same empty handling as loadStarred: a toast, the empty view and an empty
                    // adapter.
                    adapter.setData(new ArrayList<EventListModel.DataBean>());
                    refreshLayout.finishRefresh();
                } else {
                    eventList = new Gson().fromJson(data, EventListModel.class);
                    adapter.setData(eventList.getData());
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onError(Object o) {
                progressBar.setVisibility(View.GONE);
                LogUtils.logE("myPost" + o);
                ToastUtils.showToast(o.toString());
                refreshLayout.finishRefresh();
            }
        });
    }
}
