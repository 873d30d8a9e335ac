/*
 * Shows a paged list of the members of the event named by the "eid" extra, with pull-to-refresh
 * and load-more, and opens a member's home screen on tap. The page field tracks the last requested
 * page. A refresh resets it to 1 and replaces the list; a load-more raises it first and appends
 * the reply. An error stops both spinners and may show an empty view; on a load-more it may also
 * roll the page back.
 */
package com.quareto.sociax.t4.android.event;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.homieztech.www.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.adapter.MemberAdapter;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.homie.user.HomieUserHomeActivity;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import java.util.List;

public class EventDetailAllMemberActivity extends QuaretoAbscractActivity implements AdapterView.OnItemClickListener, OnLoadmoreListener, OnRefreshListener {
    private SmartRefreshLayout refreshLayout;
    private ListView memberList;
    /**
     * The protected members and the protected initViews and setupListView are open to subclasses;
     * initViews calls setupListView, so an override changes the list's styling.
     */
    protected MemberAdapter memberAdapter;

    protected String eventId;
    /**
     * 1-based number of the page last requested.
     */
    private int page = 1;

    @Override
    public String getTitleText() { return "参与人员"; }

    @Override
    protected boolean isTitleEnabled() { return true; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initViews();
        bindListeners();
        setupAdapter();
    }

    private void setupAdapter() {
        refreshLayout.autoRefresh();
        memberAdapter = new MemberAdapter(this, null);
        memberList.setAdapter(memberAdapter);
    }

    protected void setupListView() {
        memberList.setDividerHeight(0);
        memberList.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    }

    private void readIntentExtras() {
        if (!getIntent().hasExtra("eid")) {
            // A missing id ends creation before any view is set up.
            throw new AssertionError("no eid in intent at EventDetailAllMemberActivity!");
        }
        eventId = getIntent().getStringExtra("eid");
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        memberList.setOnItemClickListener(this);
    }

    protected void initViews() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        memberList = (ListView) findViewById(R.id.pull_refresh_list);
        setupListView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_event_detail_all_member;
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(R.drawable.btn_back, this);
    }

    public void loadMembers(int pageNumber, final boolean refresh) {
        ((Quareto) getApplication()).getEventApi().getEventMembers(eventId, pageNumber, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                // Any successful reply, even an empty page, removes the empty view before the data
                // is applied.
                memberAdapter.removeEmptyView();
                if (refresh) {
                    memberAdapter.setData((List) result);
                } else {
                    memberAdapter.addData((List) result);
                }
            }

            @Override
            public void onError(Object errorMsg) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                // For errors other than the load-failure message a load-more's page is rolled back,
                // so the next load-more asks for the same page again; a refresh stays at page 1.
                if (!((String) errorMsg).equals(getString(R.string.load_fail))) {
                    if (memberAdapter.getCount() == 0)
                        memberAdapter.addEmptyView();
                    if (!refresh) page--;
                }
                ToastUtils.showToast((String) errorMsg);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While the empty view is showing, taps are ignored, because the tapped row is not a
        // member.
        if (!memberAdapter.hasEmptyView()) {
            // A privacy value of 1 blocks opening that member's home and shows a tip instead.
            if (memberAdapter.getMember(position).getSpace_privacy() == 1) {
                ToastUtils.showToast(R.string.tip_no_oauth_to_other_home);
            } else {
                Intent intent = new Intent(this, HomieUserHomeActivity.class);
                // The uid is put as an extra and again through a bundle under the same key; both
                // carry the same int.
                intent.putExtra("uid", memberAdapter.getMember(position).getUid());
                Bundle bundle = new Bundle();
                bundle.putInt("uid", memberAdapter.getMember(position).getUid());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // For example, from page 2 this requests page 3; if that fails with a message other than
        // load_fail, onError sets page back to 2.
        page++;
        loadMembers(page, false);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // A refresh always restarts from page 1, and its reply replaces the adapter's data.
        page = 1;
        loadMembers(page, true);
    }
}
