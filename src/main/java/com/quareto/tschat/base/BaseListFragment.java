/*
 * Subclasses supply the layout, adapter, parsing and requests; this base class wires the views and
 * keeps the paging state. Both success and failure end the refresh and load-more animations.
 * pageIndex decides whether a reply replaces the rows or is appended to them, and only a replacing
 * page is written to the cache file.
 */
package com.quareto.tschat.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quareto.tschat.R;
import com.quareto.tschat.bean.ListEntity;
import com.quareto.tschat.bean.ModelUser;
import com.quareto.tschat.user.ResultCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A pull-to-refresh list of users (layout: smart_refresh_layout around the ListView
 * pull_refresh_list). Once the view exists: readIntent, onViewCreated(View), initListeners,
 * onInitialized (the first page kept from the last time is shown), then loadData. A request
 * answers through callback: parseList, then onLoadSuccess (a first page, pageIndex 0, replaces the
 * rows and is kept under getCachePrefix) or onLoadError. onLazyLoad runs when the page is first
 * shown.
 */
public abstract class BaseListFragment<T extends ModelUser> extends Fragment {

    protected View rootView;
    protected SmartRefreshLayout refreshLayout;
    protected ListView listView;
    protected BaseUserAdapter adapter;
    /**
     * Only onLoadSuccess raises it. While it is 0 the next reply replaces the rows, so a subclass
     * has to set it back to 0 before a refresh.
     */
    protected int pageIndex = 0;
    /**
     * Limits onLazyLoad to once per created view; onDestroyView clears it.
     */
    private boolean lazyLoaded;

    protected ResultCallback callback = new ResultCallback() {
        @Override
        public void onSuccess(Object result) {
            try {
                // Exceptions from parseList, from getList or from onLoadSuccess itself all end in
                // onLoadError with the exception's message.
                onLoadSuccess(parseList(result).getList());
            } catch (Exception e) {
                onLoadError(e.getMessage());
            }
        }

        @Override
        public void onFail(Object error) {
            onLoadError(String.valueOf(error));
        }
    };

    public abstract int getLayoutId();

    public abstract void readIntent();

    public abstract BaseUserAdapter createAdapter();

    /**
     * Prefix of the cache file name in the app cache directory; the page number 0 is appended to
     * it.
     */
    protected abstract String getCachePrefix();

    protected abstract View getHeaderView();

    protected abstract View getTopView();

    protected abstract void initDivider();

    public abstract void initListeners();

    public abstract void loadData();

    public abstract void onLazyLoad();

    public abstract void onRefresh(RefreshLayout refreshLayout);

    public abstract void onLoadMore(RefreshLayout refreshLayout);

    protected abstract ListEntity<T> parseList(Object result) throws Exception;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readIntent();
        // The order matters. onInitialized needs the adapter made here to show the cache.
        // lazyLoadIfShown runs last because the visibility hint may have arrived before any view
        // existed.
        onViewCreated(view);
        initListeners();
        onInitialized();
        loadData();
        lazyLoadIfShown();
    }

    /** Finds the list, puts the top and header views over it and gives it createAdapter's rows. */
    public void onViewCreated(View view) {
        refreshLayout = (SmartRefreshLayout) findView(R.id.smart_refresh_layout);
        listView = (ListView) findView(R.id.pull_refresh_list);
        View topView = getTopView();
        // The top view is placed first inside rootView, which therefore has to be a ViewGroup.
        if (topView != null)
            ((ViewGroup) rootView).addView(topView, 0);
        View headerView = getHeaderView();
        // The header is added before setAdapter, which older Android versions require.
        if (headerView != null)
            listView.addHeaderView(headerView);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        initDivider();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // The call is qualified because inside the listener a bare onRefresh would be the
                // listener's own method and would call itself.
                BaseListFragment.this.onRefresh(layout);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                onLoadMore(layout);
            }
        });
    }

    /** Shows the first page kept from the last load while the new one is requested. */
    protected void onInitialized() {
        List<T> cached = readCache();
        // Cached rows are only shown. pageIndex stays 0, so the first reply replaces them.
        if (cached != null)
            adapter.addAll(cached);
    }

    protected void onLoadSuccess(List<T> data) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
        // Example: a new fragment gets page 0, the rows are cleared and cached, and pageIndex
        // becomes 1, so the next load-more reply is appended.
        if (pageIndex == 0) {
            adapter.clear();
            writeCache(data);
        }
        adapter.addAll(data);
        pageIndex++;
    }

    protected void onLoadError(String error) {
        // Rows and pageIndex stay as they were, so a failed load-more keeps the same page index.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoadIfShown();
    }

    private void lazyLoadIfShown() {
        // Called from both setUserVisibleHint and onViewCreated, so whichever first finds both a
        // view and visibility triggers the load.
        if (rootView != null && getUserVisibleHint() && !lazyLoaded) {
            lazyLoaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        // With rootView null, a visibility change after the view is gone loads nothing, and a view
        // created again later loads lazily once more.
        rootView = null;
        lazyLoaded = false;
        super.onDestroyView();
    }

    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    private File cacheFile() {
        // Example: the prefix friends gives the file friends0, because only the first page is ever
        // cached.
        return new File(getActivity().getCacheDir(), getCachePrefix() + 0);
    }

    @SuppressWarnings("unchecked")
    private List<T> readCache() {
        File file = cacheFile();
        if (!file.exists())
            return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                // The cast is unchecked, so a file holding other element types passes here and
                // fails only where the rows are used.
                return (List<T>) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void writeCache(List<T> data) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile()));
            try {
                // Copied into an ArrayList so that the stored list is serializable; errors are
                // printed and the rows still show.
                out.writeObject(new ArrayList<T>(data));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
