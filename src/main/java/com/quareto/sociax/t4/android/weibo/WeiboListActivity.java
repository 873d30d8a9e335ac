/*
 * Runs a paged list of posts that subclasses fill through loadPage. The first page loads on create
 * and again on pull to refresh; load more asks for the page after the last one that returned
 * posts. A tap on a row or on its comment icon opens the post's detail screen. The more button
 * opens a popup whose choice of type 1 removes the post from the list. Posts sent on EventBus
 * patch single rows or reload page 1, so the screen registers on create and unregisters on
 * destroy.
 */
package com.quareto.sociax.t4.android.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.popup.WeiboActionPopup;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.homie.adapter.HomieWeiboAdapter;
import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of posts (a topic's, the favourites) in the rows of the home feed: pull to refresh, load
 * more, like and follow in the row, the more menu; a row or its comment icon opens the post. Changes
 * made elsewhere arrive as the post on EventBus (what_type as in the feed; 1237 and 1238 reload).
 */
public abstract class WeiboListActivity extends QuaretoAbscractActivity implements OnRefreshListener, OnLoadmoreListener,
        HomieWeiboAdapter.CommentClickListener, HomieWeiboAdapter.MoreClickListener, WeiboActionPopup.WeiboMenuListener {
    protected SmartRefreshLayout refreshLayout;
    protected HomieWeiboAdapter adapter;
    private TextView emptyView;
    private WeiboActionPopup weiboMenu;
    /**
     * The last page that returned at least one post; load more asks for page + 1.
     */
    private int page = 1;

    /** Loads one page (from 1) of the posts: a ListData of ModelWeibo. */
    protected abstract void loadPage(int page, ApiCallbacks.ResultCallback callback);

    /** What the screen shows when it has no posts. */
    protected abstract String getEmptyText();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_weibo_list);
        emptyView = (TextView) findViewById(R.id.tv_no_content);
        emptyView.setText(getEmptyText());
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_weibo_list);
        adapter = new HomieWeiboAdapter(this, R.layout.item_homie_weibo, new ArrayList<ModelWeibo>());
        adapter.setCommentClickListener(this);
        adapter.setMoreClickListener(this);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                open(adapter.getDatas().get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        EventBus.getDefault().register(this);
        load(1);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        adapter.unsubscribeAll();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weibo_list;
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(this, R.mipmap.icon_back, "");
    }

    /**
     * One path serves both refresh (which == 1) and load more. On success it replaces or appends
     * rows, then ends both the refresh and the load-more animations, since either gesture may have
     * started it. On error the rows and page stay as they were.
     */
    private void load(final int which) {
        loadPage(which, new ApiCallbacks.ResultCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object data) {
                List<ModelWeibo> list = (List<ModelWeibo>) data;
                // Page 1 always replaces the rows, even with an empty list, so a refresh that
                // finds nothing clears the screen.
                if (which == 1) {
                    adapter.replaceWeibos(list);
                } else if (list.isEmpty()) {
                    ToastUtils.showToast("没有更多了");
                } else {
                    adapter.appendWeibos(list);
                }
                // An empty page leaves page unchanged. Example: with page 3 shown, load(4) returns
                // nothing, so page stays 3 and the next load more asks for 4 again.
                if (!list.isEmpty()) page = which;
                // Checked against the adapter's rows after the update, so an empty later page
                // never brings back the empty text while earlier rows remain.
                emptyView.setVisibility(adapter.getDatas().isEmpty() ? View.VISIBLE : View.GONE);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onError(Object error) {
                ToastUtils.showToast(String.valueOf(error));
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        load(1);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        load(page + 1);
    }

    private void open(ModelWeibo weibo) {
        Intent intent = new Intent(this, ActivityWeiboDetail.class);
        intent.putExtra("weibo", weibo);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onCommentClick(ModelWeibo weibo, ModelComment comment) {
        open(weibo);
    }

    @Override
    public void onMoreClick(ModelWeibo weibo) {
        // A new popup each time, kept in a field so onMenuSelected can read the post it was opened
        // for.
        weiboMenu = new WeiboActionPopup(this, weibo);
        weiboMenu.setMenuListener(this);
        weiboMenu.show(refreshLayout, weibo);
    }

    @Override
    public void onMenuSelected(int type) {
        // Only type 1 changes this list; every other type is ignored here.
        if (type == 1) adapter.removeWeibo(weiboMenu.getSelectedItem());
    }

    @Override
    public void onMenuAction(int position, ModelWeibo weibo) {
    }

    @Override
    public void onMenuDismiss(int type) {
    }

    @Subscribe
    public void onWeiboChanged(ModelWeibo weibo) {
        // Codes 1234 to 1236 update the matching row in place (following by the post's uid, likes,
        // comments); 1237 and 1238 reload from page 1; any other code does nothing.
        switch (weibo.getWhat_type()) {
            case 1234:
                adapter.updateFollowing(weibo.getUid());
                break;
            case 1235:
                adapter.updateDigg(weibo);
                break;
            case 1236:
                adapter.updateComments(weibo);
                break;
            case 1237:
            case 1238:
                load(1);
                break;
        }
    }
}
