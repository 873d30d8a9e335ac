/*
 * Shows all topics in a two-column grid. HomieTopicAdapter draws the topics list, the topic API
 * reply is parsed by Gson into that same list, and the adapter is notified. Tapping a card starts
 * ActivityTopicWeibo with the topic's id and name as extras, which that screen reads for its
 * request and its title.
 */
package com.quareto.sociax.t4.android.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.homie.adapter.HomieTopicAdapter;
import com.quareto.sociax.t4.homie.model.HomieHotTopicBean;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/** Every topic, the most talked about first, in the cards of the hot topics; a card opens its posts. */
public class ActivityTopicList extends QuaretoAbscractActivity {
    /**
     * Shared with the adapter, so cards appear only after the reply has been appended here.
     */
    private final List<HomieHotTopicBean> topics = new ArrayList<>();
    private HomieTopicAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_weibo_list);
        adapter = new HomieTopicAdapter(this, topics);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(ActivityTopicList.this, ActivityTopicWeibo.class);
                // These keys must match the ones ActivityTopicWeibo reads.
                intent.putExtra("topic_id", topics.get(position).getTopic_id());
                intent.putExtra("topic_name", topics.get(position).getTopic_name());
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // Two cards per row.
        list.setLayoutManager(new GridLayoutManager(this, 2));
        list.setAdapter(adapter);
        Quareto.getInstance().getTopicApi().getTopicList(new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // The TypeToken keeps the element type, so Gson builds HomieHotTopicBean objects
                // rather than generic maps.
                List<HomieHotTopicBean> all = new Gson().fromJson(data.toString(), new TypeToken<List<HomieHotTopicBean>>() {
                }.getType());
                topics.addAll(all);
                adapter.notifyDataSetChanged();
                // The empty-state text is set only here, so after an error it keeps the visibility
                // the layout gave it.
                findViewById(R.id.tv_no_content).setVisibility(topics.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Object error) {
                ToastUtils.showToast(String.valueOf(error));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weibo_list;
    }

    @Override
    public String getTitleText() {
        return "话题";
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(this, R.mipmap.icon_back, "");
    }
}
