/*
 * Lists a post's likers through DiggUserAdapter, which owns the data and the paging. The post id
 * arrives in the fragment arguments set by newInstance. initData starts the first page as soon as
 * the view exists, and an idle scroll whose last visible row is the adapter's last row asks the
 * adapter for the next page.
 */
package com.quareto.sociax.t4.android.fragment;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import com.homieztech.www.R;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;
import com.quareto.sociax.users.DiggUserAdapter;

/**
 * The users who liked a forum post ("post_id"), newest first, each with a follow button; the next
 * page loads when the list is scrolled to its end.
 */
public class FragmentPostDigg extends FragmentSociax {
    private int postId;
    private ListView listView;
    private DiggUserAdapter adapter;

    public static FragmentPostDigg newInstance(int postId) {
        FragmentPostDigg fragment = new FragmentPostDigg();
        Bundle args = new Bundle();
        args.putInt("post_id", postId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_post_digg;
    }

    @Override
    public void readArguments() {
        postId = getArguments().getInt("post_id");
    }

    @Override
    public void initViews() {
        listView = findView(R.id.lv_post_digg);
        // The adapter starts empty and gets the fragment and the post id so it can load pages
        // itself.
        adapter = new DiggUserAdapter(this, new ListData<SociaxItem>(), postId);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state counts, so a fling triggers at most one request, when it
                // stops; e.g. with 20 rows, row 19 being visible asks for more.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == adapter.getCount() - 1) {
                    try {
                        adapter.refreshFooter(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void initData() {
        // Runs from onViewCreated rather than loadData, so the first page loads even before a
        // pager shows this page.
        adapter.loadInitData();
    }
}
