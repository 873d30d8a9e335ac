/* Stand-in for the SmartRefreshLayout library's OnLoadmoreListener, written for this project. */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Told when the layout starts loading more; the listener calls finishLoadmore when it is done. */
public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
