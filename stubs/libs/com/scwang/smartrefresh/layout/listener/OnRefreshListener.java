/* Stand-in for the SmartRefreshLayout library's OnRefreshListener, written for this project. */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Told when the layout starts refreshing; the listener calls finishRefresh when it is done. */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
