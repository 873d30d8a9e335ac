/*
 * Loads every area once into a flat list and shows it one level at a time. Each area points to its
 * parent through pid, and the top level sits under pid 0. A tap records the area's id and name at
 * the current level and moves one level down. It then shows that area's children, or, when there
 * are none or all three levels are filled, returns the arrays and closes.
 */
package com.quareto.sociax.t4.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.homie.model.HomieCityBean;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a home town: a province, then one of its cities, then one of the city's districts (as far
 * down as the places go). Returns with RESULT_OK the ids and names picked, province first, under
 * "extra_abbr_ids" and "extra_abbr_names" (three each; "" where the place has no deeper level).
 */
public class ActivityEditLocationInfo extends QuaretoAbscractActivity {

    /**
     * All areas from the server; showChildren scans this list for every level.
     */
    private final List<HomieCityBean> areas = new ArrayList<>();
    /** The places one level down from what was picked so far. */
    private final List<HomieCityBean> shown = new ArrayList<>();
    /**
     * Index 0 is the province, 1 the city and 2 the district. Slots never filled stay "".
     */
    private final String[] ids = {"", "", ""};
    private final String[] names = {"", "", ""};
    /**
     * How many levels have been picked, which is also the slot the next pick fills; it runs from 0
     * to 3.
     */
    private int level;
    private CommonAdapter<HomieCityBean> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = (RecyclerView) findViewById(R.id.ry_in_followed);
        // The adapter holds shown, so replacing its contents and notifying redraws the current
        // level.
        adapter = new CommonAdapter<HomieCityBean>(this, android.R.layout.simple_list_item_1, shown) {
            @Override
            protected void convert(ViewHolder holder, HomieCityBean area, int position) {
                holder.setText(android.R.id.text1, area.getTitle());
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                pick(shown.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(this));
        Quareto.getInstance().getAreaApi().getAreas(new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                Gson gson = new Gson();
                for (JsonElement area : new JsonParser().parse(data.toString()).getAsJsonArray()) {
                    areas.add(gson.fromJson(area, HomieCityBean.class));
                }
                // Starts at the top level. If no area has pid 0, nothing is listed.
                showChildren(0);
            }

            @Override
            public void onError(Object error) {
                ToastUtils.showToast(String.valueOf(error));
            }
        });
    }

    private void pick(HomieCityBean area) {
        ids[level] = String.valueOf(area.getArea_id());
        names[level] = area.getTitle();
        level++;
        // When level reaches 3, the screen finishes without another scan; otherwise a false from
        // showChildren means there is no deeper level. For example, province 11 followed by city
        // 1101 with no districts returns ids {"11", "1101", ""}.
        if (level == ids.length || !showChildren(area.getArea_id())) {
            setResult(RESULT_OK, new Intent().putExtra("extra_abbr_ids", ids).putExtra("extra_abbr_names", names));
            finish();
        }
    }

    /** Shows the places under pid; false when there are none. */
    private boolean showChildren(int pid) {
        List<HomieCityBean> children = new ArrayList<>();
        // One pass over all areas per level, keeping the order of the reply.
        for (HomieCityBean area : areas) {
            if (area.getPid() == pid) children.add(area);
        }
        // With no children, shown is left unchanged, because the caller finishes right after.
        if (children.isEmpty()) return false;
        shown.clear();
        shown.addAll(children);
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.homie_in_followed_fragment;
    }

    @Override
    public String getTitleText() {
        return "选择家乡";
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(R.drawable.btn_back, this);
    }
}
