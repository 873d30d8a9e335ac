/*
 * Lists the sign-ups for one event and lets the user approve or reject each one. The event id
 * comes from the launching intent and is sent with the list request and with every audit request.
 * initViews must run before loadEventList, because the callbacks use the adapter, refresh layout
 * and empty view that it creates. Pull-to-refresh fetches the whole list again. A successful audit
 * changes only the affected row in place, without a reload.
 */
package com.quareto.sociax.t4.homie.event;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.homieztech.www.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.homie.adapter.HomieCheckAdapter;
import com.quareto.sociax.t4.homie.model.HomieCheckBean;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomieEventCheckActivity extends QuaretoAbscractActivity implements OnRefreshListener {
    private RecyclerView recyclerView;
    private HomieCheckAdapter adapter;
    private List<HomieCheckBean.DataBean> dataList;
    private SmartRefreshLayout refreshLayout;
    private TextView emptyView;
    private String eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null when the intent has no "EVENTID" extra, and it is then passed to both API
        // calls unchanged.
        eventId = getIntent().getStringExtra("EVENTID");
        initViews();
        initData();
    }


    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    public String getTitleText() {
        return "报名审核";
    }

    @Override
    protected CustomTitle createTitle() {
        // Builds the title bar with a back drawable and empty right-hand text.
        return new LeftAndRightTitle(HomieEventCheckActivity.this, R.drawable.btn_back, "");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_homie_event_check;
    }

    private void initViews() {
        dataList = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.rcy_event_check);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh);
        emptyView = (TextView) findViewById(R.id.tv_no_content);
        adapter = new HomieCheckAdapter(HomieEventCheckActivity.this, R.layout.item_homie_event_check, dataList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(HomieEventCheckActivity.this, LinearLayoutManager.VERTICAL, false));
        // The adapter reports the chosen type, the applicant id and the row position. The position
        // is passed through so the reply can update that row.
        adapter.setListener(new HomieCheckAdapter.OnAuditListener() {
            @Override
            public void onAudit(int type, int id, int position) {
                auditEvent(type, id, position);
            }
        });

        // Only pull-to-refresh is enabled: the list arrives in one request, so there is no paging.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(this);
    }

    private void initData() {
        loadEventList();
    }

    private void loadEventList() {
        Quareto.getInstance().getHomieEventApi().getEventCheckList(eventId, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // Parses the reply's string form with Gson, then hands its rows to the adapter,
                // which replaces what was shown.
                HomieCheckBean homieCheckBean = new Gson().fromJson(data.toString(), HomieCheckBean.class);
                adapter.replaceData(homieCheckBean.getData());
                refreshLayout.finishRefresh();
                // The empty-state text is shown only when the reply holds zero rows.
                if (homieCheckBean.getData().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Object errorMsg) {
                ToastUtils.showToast(errorMsg.toString());
            }
        });
    }

    private void auditEvent(int type, int id, final int position) {
        Quareto.getInstance().getHomieEventApi().auditEventApply(eventId, type, id, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // Defaults to 0, so a reply without a readable "status" takes the failure branch
                // below.
                int status = 0;
                //报名审核 0不通过 1通过
                JSONObject result = (JSONObject) data;
                if (result.has("status")) {
                    try {
                        status = result.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (status == 1) {
                    ToastUtils.showToast("操作成功");
                    // The local state mirrors the choice. Type 0 stores -1 on the row and any
                    // other type stores 1, so a row rejected with type 0 holds -1.
                    if (type == 0) {
                        dataList.get(position).setAduit(-1);
                    } else {
                        dataList.get(position).setAduit(1);
                    }
                    // Rebinds only this row, so the list keeps its scroll position.
                    adapter.notifyItemChanged(position);
                } else {
                    try {
                        // If "msg" is missing, getString throws, the exception is printed and no
                        // toast appears.
                        ToastUtils.showToast(result.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Object errorMsg) {
                ToastUtils.showToast(errorMsg.toString());
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadEventList();
    }
}
