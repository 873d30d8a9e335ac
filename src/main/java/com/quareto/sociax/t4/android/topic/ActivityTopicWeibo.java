/*
 * Fills WeiboListActivity with the weibos of one topic, reading the topic's id and name from the
 * intent that ActivityTopicList builds.
 */
package com.quareto.sociax.t4.android.topic;

import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.weibo.WeiboListActivity;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

/** The posts of one topic ("topic_id", "topic_name"), newest first. */
public class ActivityTopicWeibo extends WeiboListActivity {

    @Override
    protected void loadPage(int page, ApiCallbacks.ResultCallback callback) {
        // Asks for 20 weibos on whichever page the base class requests; a missing topic_id falls
        // back to 0.
        Quareto.getInstance().getTopicApi().getTopicWeibo(getIntent().getIntExtra("topic_id", 0), 20, page, callback);
    }

    @Override
    protected String getEmptyText() {
        return "还没有人参与这个话题";
    }

    @Override
    public String getTitleText() {
        return "#" + getIntent().getStringExtra("topic_name") + "#";
    }
}
