/*
 * Supplies WeiboListActivity with the favourites, twenty posts a page for the page number it is
 * given, plus the texts for an empty list and for the title.
 */
package com.quareto.sociax.t4.android.weibo;

import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

/** The posts the user keeps as favourites, the last kept first. */
public class ActivityCollectedWeibo extends WeiboListActivity {

    @Override
    protected void loadPage(int page, ApiCallbacks.ResultCallback callback) {
        Quareto.getInstance().getWeiboApi().getFavoriteList(20, page, callback);
    }

    @Override
    protected String getEmptyText() {
        return "还没有收藏";
    }

    @Override
    public String getTitleText() {
        return "我的收藏";
    }
}
