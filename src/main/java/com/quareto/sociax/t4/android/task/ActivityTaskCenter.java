/*
 * Lists the current user's tasks. The adapter is created over the tasks field, the server reply
 * fills that same list, and notifyDataSetChanged shows the rows. Each row shows an icon, name,
 * description and progress. A click opens ActivityCreateBase with that task's id and description.
 */
package com.quareto.sociax.t4.android.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.android.weibo.ActivityCreateBase;
import com.quareto.sociax.t4.homie.model.HomieTaskBean;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/** The achievement tasks with how far the user got in each; a task opens a post for it. */
public class ActivityTaskCenter extends QuaretoAbscractActivity {

    /**
     * Shared with the adapter, so the rows come only from this list. It starts empty and is filled
     * once each time the activity is created.
     */
    private final List<HomieTaskBean> tasks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = (RecyclerView) findViewById(R.id.ry_in_followed);
        final CommonAdapter<HomieTaskBean> adapter = new CommonAdapter<HomieTaskBean>(this, R.layout.item_task_center, tasks) {
            @Override
            protected void convert(ViewHolder holder, HomieTaskBean task, int position) {
                // Glide.with the activity ties each image load to this screen's lifecycle.
                Glide.with(ActivityTaskCenter.this).load(task.getIcon()).into((ImageView) holder.getView(R.id.iv_task_icon));
                holder.setText(R.id.tv_task_name, task.getName());
                holder.setText(R.id.tv_task_desc, task.getDesc());
                // The progress rate is shown after the like label exactly as the server gave it,
                // with no formatting.
                holder.setText(R.id.tv_task_progress, "赞 " + task.getProgress_rate());
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(ActivityTaskCenter.this, ActivityCreateBase.class);
                // The position indexes the same list the adapter draws, so the id and description
                // belong to the tapped row.
                intent.putExtra(ActivityCreateBase.EXTRA_TASK_ID, tasks.get(position).getTask_id());
                intent.putExtra(ActivityCreateBase.EXTRA_TASK_DESC, tasks.get(position).getDesc());
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The reply's text is parsed as a JSON array, and each element is mapped to a
        // HomieTaskBean by Gson. An empty array leaves the list blank; an error only shows a
        // toast.
        Quareto.getInstance().getHomieTaskApi().getUserTasks(Quareto.getCurrentUser().getUid(), new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                Gson gson = new Gson();
                for (JsonElement task : new JsonParser().parse(data.toString()).getAsJsonArray()) {
                    tasks.add(gson.fromJson(task, HomieTaskBean.class));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Object error) {
                ToastUtils.showToast(String.valueOf(error));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.homie_in_followed_fragment;
    }

    @Override
    public String getTitleText() {
        return "任务中心";
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(R.drawable.btn_back, this);
    }
}
