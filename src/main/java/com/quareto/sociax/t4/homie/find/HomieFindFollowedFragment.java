/*
 * Shows the users the current user follows, grouped under letter headers, with a search box that
 * asks the server for matching rows. Two lists are kept. followList is what the adapter draws.
 * allFollows caches the last unfiltered reply, so clearing the box restores rows without a
 * request. loadFollowList is the only fetch path; it is reached from the first load,
 * pull-to-refresh, the keyboard search action, the search button, an EventBus ModelWeibo of type
 * 1234 and the "anxiniuhui.update_follow_user" broadcast. A long press on a row offers to edit its
 * remark or to unfollow. Registrations made in bindListeners are undone in onDestroyView.
 */
package com.quareto.sociax.t4.homie.find;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.GsonBuilder;
import com.homieztech.www.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quareto.sociax.t4.android.Listener.ListenerSociax;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.fragment.FragmentSociax;
import com.quareto.sociax.t4.android.function.FollowFunction;
import com.quareto.sociax.t4.android.user.ActivityEditInfo;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.homie.model.HomieEventFollowBean;
import com.quareto.sociax.t4.homie.user.HomieUserHomeActivity;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.unit.SociaxUIUtils;
import com.quareto.tschat.widget.ActionPopupWindow;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomieFindFollowedFragment extends FragmentSociax implements OnRefreshListener {

    private EditText searchEdit;
    private RecyclerView recyclerView;
    private AppCompatButton searchButton;

    /**
     * This is also the list the adapter draws from, and convert reads it to compare a row's letter
     * with the previous row.
     */
    private List<HomieEventFollowBean.DataBean.DBean> followList;//显示数据
    private CommonAdapter adapter;

    private SmartRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    /**
     * Holds the rows of the last reply fetched with an empty keyword. It is used to restore the
     * list when the search box is cleared.
     */
    private List<HomieEventFollowBean.DataBean.DBean> allFollows;
    /**
     * Mirrors the search box text on every change and starts as an empty string, not null. It is
     * sent with each request and drives the red highlight in convert.
     */
    private String keyword = "";
    private ActionPopupWindow editDialog;
    /**
     * Index in followList of the row whose remark is being edited. It is set in startEditRemark
     * and read when result 1003 returns.
     */
    private int pendingPosition;
    private TextView emptyView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homie_find_followed;
    }

    @Override
    protected void loadData() {
        // The first fetch uses the initial empty keyword, so it fills allFollows as well as
        // followList.
        super.loadData();
        loadFollowList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check covers calls made before initViews has found the search box. The keyboard
        // is hidden only when the page becomes invisible.
        if (!isVisibleToUser && null != searchEdit) {
            SociaxUIUtils.hideSoftKeyboard(getActivity(), searchEdit);
        }
    }

    @Subscribe
    public void onReceiveFollow(ModelWeibo event) {
        // Only type 1234 triggers a reload; every other ModelWeibo type is ignored here.
        switch (event.getWhat_type()) {
            //接收更新消息
            case 1234:
                loadFollowList();
                break;
        }
    }

    @Override
    public void initViews() {
        progressBar = (ProgressBar) findView(R.id.pb_wait);
        emptyView = (TextView) findView(R.id.tv_no_content);
        searchEdit = (EditText) findView(R.id.edt_follow_search);
        searchButton = (AppCompatButton) findView(R.id.btn_search);
        recyclerView = (RecyclerView) findView(R.id.ry_homie_event_follow);
        refreshLayout = (SmartRefreshLayout) findView(R.id.sm_refresh);
        refreshLayout.setEnableLoadmore(false);
        followList = new ArrayList<>();
        allFollows = new ArrayList<>();
        adapter = new CommonAdapter<HomieEventFollowBean.DataBean.DBean>
                (getActivity(), R.layout.item_homie_event_followed, followList) {

            @Override
            protected void convert(ViewHolder holder, final HomieEventFollowBean.DataBean.DBean item, final int position) {
                // Shows only the first group image. It is hidden explicitly otherwise because a
                // recycled holder may still show an earlier row's image.
                if (item.getUser_group() != null && item.getUser_group().size() > 0) {
                    holder.getView(R.id.iv_group).setVisibility(View.VISIBLE);
                    Glide.with(getActivity())
                            .load(item.getUser_group().get(0))
                            .dontAnimate()
                            .into((ImageView) holder.getView(R.id.iv_group));
                } else {
                    holder.getView(R.id.iv_group).setVisibility(View.GONE);
                }
                // mDatas is the list given to the adapter, followList. The spacer view appears
                // only under the last row.
                if (position == mDatas.size() - 1) {
                    holder.getView(R.id.tem_view).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tem_view).setVisibility(View.GONE);
                }

                //根据与上一个条目首字母是否相同，设置是否显示字母栏
                TextView tv_alphabet = holder.getView(R.id.tv_alphabet);
                // The header is reset to hidden first because holders are reused. It then shows on
                // row 0, and on any row whose letter differs from the row above. Letters A, A, B
                // put headers on rows 0 and 2.
                tv_alphabet.setVisibility(View.GONE);
                if (position == 0) {//第一项
                    tv_alphabet.setVisibility(View.VISIBLE);
                    tv_alphabet.setText(item.getAlphabet());
                } else if (!item.getAlphabet().equals(
                        followList.get(position - 1).getAlphabet())) {
                    tv_alphabet.setVisibility(View.VISIBLE);
                    tv_alphabet.setText(item.getAlphabet());
                }
                //加载头像
                Glide.with(mContext)
                        .load(item.getAvatar().getAvatar_small())
                        .transform(new GlideCircleTransform(mContext))
                        .into((ImageView) holder.getView(R.id.iv_head));

                String nickname;
                // A non-empty remark is shown in place of the user name.
                if (TextUtils.isEmpty(item.getRemark())) {
                    nickname = item.getUname();
                } else {
                    nickname = item.getRemark();
                }

                TextView nameTv = holder.getView(R.id.tv_name);
                // Only the first occurrence is coloured, because indexOf finds the first match.
                // With nickname "annaann" and keyword "ann", characters 0 to 3 turn red.
                if (!TextUtils.isEmpty(keyword) && nickname.contains(keyword)) {
                    //搜索到内容则设置关键字变红
                    SpannableStringBuilder textBuilder = new SpannableStringBuilder(nickname);
                    textBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.homie_delete_red))
                            , nickname.indexOf(keyword), nickname.indexOf(keyword) + keyword.length()
                            , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    nameTv.setText(textBuilder);
                } else {
                    nameTv.setText(nickname);
                }
                holder.setText(R.id.tv_id, "(" + item.getUid() + ")");
                holder.setText(R.id.tv_rely, "靠谱指数 " + item.getScore());
                holder.setText(R.id.tv_mix, "交集 x" + item.getIntersection_count());
            }
        };

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void readArguments() {
    }

    @Override
    public void bindListeners() {
        // Each registration here is undone in onDestroyView, so a later view creation can register
        // again.
        refreshLayout.setOnRefreshListener(this);
        EventBus.getDefault().register(this);
        getActivity().registerReceiver(followReceiver, new IntentFilter("anxiniuhui.update_follow_user"));
        //监听底部tab
        recyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().findViewById(R.id.app_tag_bottom).setVisibility(View.VISIBLE);
            }
        });
        // Returns false so the touch still reaches the list for scrolling and item clicks, after
        // the bottom tab is made visible.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getActivity().findViewById(R.id.app_tag_bottom).setVisibility(View.VISIBLE);
                return false;
            }
        });
        // Touching the search box hides the bottom tab and returns false, so the box still gets
        // focus and the keyboard.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getActivity().findViewById(R.id.app_tag_bottom).setVisibility(View.GONE);
                return false;
            }
        });

        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().findViewById(R.id.app_tag_bottom).setVisibility(View.GONE);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs the search when the keyboard's search key is pressed. Returning false
                // leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    UnitSociax.hideSoftKeyboard(getContext(), searchEdit);
                    loadFollowList();
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing only updates keyword; a non-empty keyword is fetched only by the search
                // action or button. An empty box restores the cached rows at once, without a
                // request.
                keyword = searchEdit.getText() + "";
                if (TextUtils.isEmpty(keyword)) {
                    followList.clear();
                    followList.addAll(allFollows);
                    adapter.notifyDataSetChanged();
                    // The empty-state text is hidden only when the cache has rows. Clearing the
                    // box with an empty cache leaves it as it was.
                    if (allFollows.size() != 0) {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty keyword does nothing, so the button never fetches the full list.
                if (!TextUtils.isEmpty(keyword)) {
                    //隐藏软键盘
                    UnitSociax.hideSoftKeyboard(getContext(), searchEdit);
                    loadFollowList();
                    getActivity().findViewById(R.id.app_tag_bottom).setVisibility(View.VISIBLE);
                }
            }
        });
        //点击关注的人进行跳转
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                HomieEventFollowBean.DataBean.DBean bean = followList.get(position);
                // Rows without a uid (0) open no profile.
                if (bean == null || bean.getUid() == 0) return;
                Intent intent = new Intent(getActivity(), HomieUserHomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("uid", bean.getUid());
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                showRemarkDialog(followList.get(position), position);
                return true;
            }
        });
    }

    @Override
    public void initData() {
    }

    private void loadFollowList() {
        // The keyword is copied when the request starts, so the reply is judged by the text it was
        // fetched with, not by what the box holds when it arrives.
        final String searched = keyword;
        Quareto.getInstance().getHomieFollowApi().getFollowingList(searched, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // followList always takes the reply, but allFollows is replaced only when the
                // request was sent with an empty keyword, so a filtered result never overwrites
                // the cache, even when the box was cleared while it was on its way.
                HomieEventFollowBean eventFollowBean = new GsonBuilder().create().fromJson(data.toString(), HomieEventFollowBean.class);
                followList.clear();
                followList.addAll(eventFollowBean.getData().getSortBeans());

                if (TextUtils.isEmpty(searched)) {
                    allFollows.clear();
                    allFollows.addAll(eventFollowBean.getData().getSortBeans());
                }

                // The empty-state text is set both ways here, unlike the restore path in
                // afterTextChanged.
                if (followList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(Object errorMsg) {
                // An unresolved-host error gets the app's network error string. Any other error is
                // shown as its raw text.
                if (errorMsg.toString().contains("UnknownHostException")) {
                    ToastUtils.showToast(getResources().getString(R.string.net_work_error2));
                } else {
                    ToastUtils.showToast(errorMsg.toString());
                }
                refreshLayout.finishRefresh();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    //修改 or 取消关注
    private void showRemarkDialog(final HomieEventFollowBean.DataBean.DBean bean, final int position) {
        // Kept in a field so each item listener can dismiss the popup that created it.
        editDialog = ActionPopupWindow
                .builder()
                .setActivity(getActivity())
                .setDimAlpha(0.5f)
                .setItem1Text("修改备注")
                .setItem1Listener(new ActionPopupWindow.Item1Listener() {
                    @Override
                    public void onItemClick() {
                        startEditRemark(bean, position);
                        editDialog.dismiss();
                    }
                })
                .setItem2Text("取消关注")
                .setItem2Listener(new ActionPopupWindow.Item2Listener() {
                    @Override
                    public void onItemClick() {
                        cancelFollow(bean);
                        editDialog.dismiss();
                    }
                })
                .setBottomText("取消")
                .setBottomListener(new ActionPopupWindow.BottomListener() {
                    @Override
                    public void onItemClick() {
                        editDialog.dismiss();
                    }
                })
                .setItem1Color(getResources().getColor(R.color.homie_text_white_light))
                .setItem2Color(getResources().getColor(R.color.homie_text_white_light))
                .setBottomColor(getResources().getColor(R.color.homie_text_white_light))
                .build();
        editDialog.show();
    }

    private void startEditRemark(HomieEventFollowBean.DataBean.DBean bean, int position) {
        Intent intent = new Intent(getActivity(), ActivityEditInfo.class);
        // Sends type 1240 and the uid as a string. Request code 1003 is what onActivityResult
        // matches.
        intent.putExtra("type", 1240);
        intent.putExtra("uid", "" + bean.getUid());
        intent.putExtra("remark", bean.getRemark());
        startActivityForResult(intent, 1003);
        // The result arrives only after this method returns, so setting the position after the
        // launch still comes before it is read.
        pendingPosition = position;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request 1003 is handled. The new remark is read from the "input"
        // extra and written onto the row that was long-pressed.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1003:
                    followList.get(pendingPosition).setRemark(data.getStringExtra("input"));
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    private void cancelFollow(final HomieEventFollowBean.DataBean.DBean bean) {
        // The unfollow request is made by FollowFunction, and the listener below runs on its
        // outcome.
        FollowFunction followFunction = new FollowFunction(getActivity());
        followFunction.setListener(new ListenerSociax() {
            @Override
            public void onTaskSuccess() {
                Intent intent = new Intent();
                intent.putExtra("uid", bean.getUid());
                intent.putExtra("follow", 0);
                intent.setAction("anxiniuhui.update_follow_user");
                // This fragment's own followReceiver also receives this broadcast, so a full
                // reload follows the local removal.
                getActivity().sendBroadcast(intent);

                // Removes by equality, and bean came from followList, so the shown row matches.
                followList.remove(bean);
                // The cached full list holds its own copy of a row found by a search.
                for (int i = allFollows.size() - 1; i >= 0; i--) {
                    if (allFollows.get(i).getUid() == bean.getUid())
                        allFollows.remove(i);
                }
                adapter.notifyDataSetChanged();
                if (followList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTaskError() {
            }

            @Override
            public void onTaskCancle() {

            }
        });

        // Sends the change for this uid; success runs onTaskSuccess above.
        followFunction.changeFollowing(bean.getUid(), true);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadFollowList();
    }

    /** A follow changed on another screen: the list is loaded again. */
    private final BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFollowList();
        }
    };

    @Override
    public void onDestroyView() {
        // Undoes both registrations from bindListeners before the view goes away, so neither keeps
        // delivering to this fragment.
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(followReceiver);
        super.onDestroyView();
    }

}
