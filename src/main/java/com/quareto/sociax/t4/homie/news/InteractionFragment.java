/*
 * Shows a paged list of interaction messages in a RecyclerView inside a pull-to-refresh layout.
 * initViews binds the views and builds the adapter over the messages list, so it must run before
 * bindListeners and initData, which both use that adapter. Each load passes lastId to
 * HomieMessageLoader; a refresh resets lastId to 0 so the reply replaces the list, while a
 * load-more reply is appended and moves lastId to its last item's id. Tapping a row opens a
 * comment input, a weibo detail or a user home screen, depending on the message type.
 */
package com.quareto.sociax.t4.homie.news;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.homieztech.www.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quareto.sociax.t4.android.fragment.FragmentSociax;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.android.weiba.ActivityCommentInput;
import com.quareto.sociax.t4.android.weibo.ActivityWeiboDetail;
import com.quareto.sociax.t4.homie.api.HomieMessageLoader;
import com.quareto.sociax.t4.homie.user.HomieUserHomeActivity;
import com.quareto.sociax.t4.model.InteractMessageBean;
import com.quareto.sociax.t4.model.InteractSourceBean;
import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class InteractionFragment extends FragmentSociax implements com.scwang.smartrefresh.layout.listener.OnLoadmoreListener, OnRefreshListener {

    @BindView(R.id.pull_refresh_list)
    RecyclerView mPullRefreshList;
    @BindView(R.id.smart_refresh_layout)
    SmartRefreshLayout mSmartRefreshLayout;
    @BindView(R.id.tv_no_content)
    TextView tvNoContent;
    // Id of the last loaded message; 0 loads the first page
    private int lastId = 0;
    /**
     * The adapter was built on this same list object, so rows appear by changing it and calling
     * notifyDataSetChanged; assigning a new list here would leave the adapter showing the old one.
     */
    private List<InteractMessageBean> messages;
    private HomieInteractionNewsAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_interaction;
    }

    @Override
    public void initViews() {
        // Binding must come first, because every line below uses the bound views.
        ButterKnife.bind(this, rootView);
        mSmartRefreshLayout.setOnRefreshListener(this);
        mSmartRefreshLayout.setOnLoadmoreListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mPullRefreshList.setLayoutManager(manager);
        messages = new ArrayList<>();
        adapter = new HomieInteractionNewsAdapter(getContext(), messages);
        mPullRefreshList.setAdapter(adapter);
    }

    @Override
    public void readArguments() {

    }

    @Override
    public void bindListeners() {
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position indexes messages directly, which holds because the adapter shows this
                // same list; types 1 and 2 open the comment input, 3 and 4 the weibo detail, 5 the
                // user home screen, and any other type does nothing.
                InteractMessageBean item = messages.get(position);
                if (item != null) {
                    InteractSourceBean source = item.getSourceBean();
                    switch (item.getType()) {
                        case 1:
                        case 2:
                            if (source != null) {
                                Intent intent = new Intent(getActivity(), ActivityCommentInput.class);
                                ModelComment comment = new ModelComment();
                                comment.setComment_id(source.getComment_id());
                                comment.setUser(item.getUser());
                                comment.setUname(item.getUser().getUserName());
                                comment.setUid(String.valueOf(source.getUid()));
                                // getApp must not be null here; "public" sets a feed id with type
                                // "post_weibo", "Event" sets an eid with type "post_event", and
                                // any other value starts the screen with no type extra.
                                if (source.getApp().equals("public")) {
                                    comment.setFeed_id(source.getRow_id());
                                    intent.putExtra("type", "post_weibo");
                                } else if (source.getApp().equals("Event")) {
                                    comment.setEid(source.getRow_id());
                                    intent.putExtra("type", "post_event");
                                }
                                intent.putExtra("comment", comment);
                                intent.putExtra("id", comment.getComment_id());
                                startActivity(intent);
                            }
                            break;
                        case 3:
                        case 4:
                            // Without both a source and its weibo the tap does nothing.
                            if (source != null && source.getWeibo() != null) {
                                Intent intent = new Intent(getActivity(), ActivityWeiboDetail.class);
                                intent.putExtra("weibo_id", source.getWeibo().getWeiboId());
                                startActivity(intent);
                            }
                            break;
                        case 5:
                            Intent intent = new Intent(getActivity(), HomieUserHomeActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("uname", item.getUser().getUserName());
                            bundle.putInt("uid", item.getUid());
                            intent.putExtras(bundle);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    public void initData() {
        loadMessages();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // lastId is kept, so the request continues from the last loaded message.
        loadMessages();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // With lastId at 0, onSuccess clears the old rows before adding the new first page.
        lastId = 0;
        loadMessages();
    }

    /**
     * Ends both the load-more and the refresh indicators, since the callbacks do not track which
     * gesture started the load.
     */
    protected void finishRefresh() {
        mSmartRefreshLayout.finishLoadmore();
        mSmartRefreshLayout.finishRefresh();
    }

    private void loadMessages() {
        HomieMessageLoader loader = new HomieMessageLoader();
        loader.getInteractionMessages(lastId, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // The reply can arrive after the fragment has left its activity or the activity is
                // destroyed, and touching views then would fail. isDestroyed exists only from API
                // 17, so older versions skip that check.
                if (getActivity() == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed()) {
                    return;
                }
                List<InteractMessageBean> newData = (List<InteractMessageBean>) data;
                // lastId 0 marks a first page, so the old rows are dropped before the reply is
                // used.
                if (lastId == 0) {
                    messages.clear();
                    adapter.notifyDataSetChanged();
                }
                // An empty first page shows the no-content text; an empty later page only shows
                // the no-more toast and keeps the list; a non-empty page is appended.
                if (newData.size() == 0 && lastId == 0) {
                    tvNoContent.setVisibility(View.VISIBLE);
                    finishRefresh();
                } else if (newData.size() == 0 && lastId != 0) {
                    ToastUtils.showToast("暂无更多");
                    finishRefresh();
                } else {
                    tvNoContent.setVisibility(View.GONE);
                    // Example: the new page ends with an item of id 87, so lastId becomes 87 and
                    // the next load-more passes 87.
                    lastId = newData.get(newData.size() - 1).getId();
                    messages.addAll(newData);
                    adapter.notifyDataSetChanged();
                    finishRefresh();
                }
            }

            @Override
            public void onError(Object data) {
                if (getActivity() == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed()) {
                    return;
                }
                finishRefresh();
                // The no-content text is shown on any error, even over rows already listed, unless
                // the host lookup case below hides it again.
                tvNoContent.setVisibility(View.VISIBLE);
                String errorMessage = data.toString();
                // A failed host name lookup shows the net_work_error2 string instead of the raw
                // error, and keeps existing rows visible; any other error shows the text of data
                // itself.
                if (data.toString().contains("No address associated with hostname")) {
                    errorMessage = getResources().getString(R.string.net_work_error2);
                    if(messages.size()>0){
                        tvNoContent.setVisibility(View.GONE);
                    }
                }
                ToastUtils.showToast(errorMessage);
            }
        });
    }
}
