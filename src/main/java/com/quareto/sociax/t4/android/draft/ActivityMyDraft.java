/*
 * Lists saved drafts from the weibo_draft table, each stored as JSON text, and opens one in
 * ActivityCreateBase by its row id. The rows are read again in every onResume, so a draft sent or
 * deleted from the composer is gone on return. ids and drafts are parallel lists filled in the
 * same loop, so one list position gives both the row id and its JSON.
 */
package com.quareto.sociax.t4.android.draft;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.db.WeiboSqlHelper;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.weibo.ActivityCreateBase;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The posts that could not be sent, the last first; one opens again in the composer. */
public class ActivityMyDraft extends QuaretoAbscractActivity {
    /**
     * Row ids in the same order as drafts; the click handler indexes this list with the adapter
     * position.
     */
    private final List<Long> ids = new ArrayList<>();
    private final List<JSONObject> drafts = new ArrayList<>();
    private CommonAdapter<JSONObject> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((android.widget.TextView) findViewById(R.id.tv_no_content)).setText("草稿箱是空的");
        adapter = new CommonAdapter<JSONObject>(this, android.R.layout.simple_list_item_2, drafts) {
            @Override
            protected void convert(ViewHolder holder, JSONObject draft, int position) {
                // A non-empty video gives "视频" whatever the photo count. Otherwise 3 photos give
                // "3张图片" and none give an empty line. optString returns "" for a missing video
                // key, so that counts as no video.
                int photos = draft.optJSONArray("photos") == null ? 0 : draft.optJSONArray("photos").length();
                holder.setText(android.R.id.text1, draft.optString("content"));
                holder.setText(android.R.id.text2, draft.optString("video").isEmpty() ? (photos > 0 ? photos + "张图片" : "") : "视频");
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(ActivityMyDraft.this, ActivityCreateBase.class);
                // The cast unboxes the Long, so the long overload of putExtra is used.
                intent.putExtra("draft_id", (long) ids.get(position));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_weibo_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are cleared first so that repeated resumes do not append duplicate rows.
        ids.clear();
        drafts.clear();
        Cursor cursor = WeiboSqlHelper.getInstance(this).getReadableDatabase()
                .query("weibo_draft", new String[]{"id", "data"}, null, null, null, null, "id DESC");
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
                // A row whose data is not valid JSON throws IllegalStateException and stops the
                // load; the finally block still closes the cursor.
                drafts.add(new JSONObject(cursor.getString(1)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        adapter.notifyDataSetChanged();
        // The empty label shows only when no row was read.
        findViewById(R.id.tv_no_content).setVisibility(drafts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weibo_list;
    }

    @Override
    public String getTitleText() {
        return "草稿箱";
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(this, R.mipmap.icon_back, "");
    }
}
