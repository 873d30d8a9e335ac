/*
 * Lists event comments in a ListView inside a SmartRefreshLayout, which drives both
 * pull-to-refresh and load-more. Paging uses a cursor: lastCommentId holds the id of the last
 * comment received. A refresh resets it to 0 and replaces the list; a load-more sends it to fetch
 * the next batch and appends that batch. The active flag, cleared in onDestroy, stops callbacks
 * that arrive after the screen is gone from touching the views.
 */
package com.quareto.sociax.t4.android.event;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;

import com.homieztech.www.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.adapter.EventCommentAdapter;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.model.ModelEventNotifyComment;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.t4.unit.UnitSociax;

import java.util.List;

public class EventCommentActivity extends QuaretoAbscractActivity implements OnLoadmoreListener, OnRefreshListener {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private EventCommentAdapter commentAdapter;
    /**
     * The load-more cursor stays unchanged when a reply is empty, so the next load-more asks again
     * from the same id.
     */
    private int lastCommentId = 0;
    private boolean active = true;

    @Override
    public String getTitleText() {
        return "活动评论";
    }

    @Override
    protected CustomTitle createTitle() {
        customTitle = new LeftAndRightTitle(this, R.drawable.img_back, "");
        return customTitle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.event_comment_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindRefreshListeners();
        loadInitialData();
    }

    private void bindRefreshListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
    }

    private void initViews() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        listView = (ListView) findViewById(R.id.pull_refresh_list);
        setupListView();
    }

    protected void setupListView() {
        listView.setDivider(new ColorDrawable(0x72cccccc));
        listView.setDividerHeight(UnitSociax.dip2px(this, 0.2f));
        listView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    }

    private void loadInitialData() {
        // The adapter starts with no data and is filled by the first refresh.
        commentAdapter = new EventCommentAdapter(this, null);
        listView.setAdapter(commentAdapter);

        // Starts the first load through onRefresh rather than calling loadComments directly, so
        // the refresh indicator is shown while it runs.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onDestroy() {
        active = false;
        super.onDestroy();
    }

    private void loadComments(int startId, final boolean refresh) {
        // The id is sent as a string; 0 becomes "0".
        Quareto.getInstance().getEventApi().getEventComments("", "" + startId, false, new ApiCallbacks.ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                if (!active) return;

                List<ModelEventNotifyComment> comments = ((ModelExpandComment) result).getCommentList();
                if (comments.size() > 0) {
                    // For example, a batch whose last comment has id 57 makes the next load-more
                    // request from "57".
                    lastCommentId = comments.get(comments.size() - 1).getComment_id();
                    commentAdapter.hideEmptyView();
                }

                if (refresh) {
                    commentAdapter.setData(comments);
                } else {
                    commentAdapter.addData(comments);
                }
                // Both the refresh and the load-more spinner are stopped, whichever action started
                // the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onError(Object errorMsg) {
                if (active) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    // The empty view appears only when the list is still empty and the error text
                    // differs from the load_fail string.
                    if (!((String) errorMsg).equals(getString(R.string.load_fail))) {
                        if (commentAdapter.getCount() == 0) commentAdapter.showEmptyView();
                    }
                }
                // This toast sits outside the active check, so it is shown even after the screen
                // is destroyed.
                ToastUtils.showToast((String) errorMsg);
            }
        });
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        loadComments(lastCommentId, false);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        lastCommentId = 0;
        loadComments(lastCommentId, true);
    }
}
