/*
 * Shows one paged list of "fresh" weibo posts for the category and type tag given in the fragment
 * arguments, with an inline comment bar and a face panel under the list. The first page loads once
 * the page is both visible and attached to its activity; loadFreshList then replaces or appends
 * rows in the adapter, moves the page counter on and posts a ValueHolder when the request ends.
 * EventBus events from other screens patch single rows in the adapter. A comment click stores
 * currentWeibo and currentComment, opens the input bar or an action sheet, and hands the send or
 * delete to CommentManager, whose status callbacks go through the main-thread handler.
 */
package com.quareto.sociax.t4.homie.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.homieztech.www.R;
import com.quareto.sociax.modle.AppConfigModel;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.popup.WeiboActionPopup;
import com.quareto.sociax.t4.android.data.Config;
import com.quareto.sociax.t4.android.interfaces.WeiboListViewClickListener;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.android.weibo.ActivityWeiboDetail;
import com.quareto.sociax.t4.exception.VerifyErrorException;
import com.quareto.sociax.t4.homie.adapter.HomieWeiboAdapter;
import com.quareto.sociax.t4.homie.comment.CommentManager;
import com.quareto.sociax.t4.homie.comment.ValueHolder;
import com.quareto.sociax.t4.homie.event.HomieEditEvent;
import com.quareto.sociax.t4.homie.event.HomieFlagEvent;
import com.quareto.sociax.t4.homie.login.HomieTouristActivity;
import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.t4.unit.ButtonUtils;
import com.quareto.sociax.t4.unit.DeviceUtils;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.activity.widget.ListFaceView;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.base.BaseApplication;
import com.quareto.sociax.thinksnsbase.exception.ApiException;
import com.quareto.sociax.thinksnsbase.exception.DataInvalidException;
import com.quareto.sociax.thinksnsbase.exception.ExceptionIllegalParameter;
import com.quareto.sociax.thinksnsbase.exception.ListAreEmptyException;
import com.quareto.sociax.thinksnsbase.utils.ByteUtils;
import com.quareto.sociax.thinksnsbase.utils.PrefUtils;
import com.quareto.sociax.unit.AppConfigManager;
import com.quareto.sociax.unit.SociaxUIUtils;
import com.quareto.tschat.utils.SoftKeyboardWatcher;
import com.quareto.tschat.widget.ActionPopupWindow;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 首页-最新单独列表
 */

public class HomeFreshListFragment extends Fragment implements View.OnClickListener, WeiboActionPopup.WeiboMenuListener, WeiboListViewClickListener, HomieWeiboAdapter.CommentClickListener, HomieWeiboAdapter.MoreClickListener,SoftKeyboardWatcher.Listener {
    private View rootView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayout commentLayout;
    private EditText commentEdit;
    private Button sendButton;
    private TextView emptyView;
    private ListFaceView faceView;
    private ImageView faceButton;
    private HomieWeiboAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list handed to the adapter in initList; the adapter's replace and append calls
     * change the rows shown.
     */
    private List<ModelWeibo> weiboList;
    /**
     * Sends and deletes comments, then reports back through onCommentWeiboStatus and
     * onDeleteCommentStatus.
     */
    private CommentManager commentManager;
    /**
     * Target of the next send or delete: the weibo and, when replying to a comment, that comment.
     * onCommentClick sets both; a successful delete clears the comment.
     */
    private ModelWeibo currentWeibo;
    private ModelComment currentComment;
    private WeiboActionPopup weiboMenu;
    private ActionPopupWindow actionSheet;
    /**
     * Codes stored in Message.arg1, not Message.what, so the handler switches on arg1.
     */
    private final int commentStatusWhat = 6001;
    private final int deleteCommentWhat = 6002;
    /**
     * Set only by onKeyboardVisibilityChanged; onClick reads it to decide whether the face panel
     * must wait for the keyboard to close.
     */
    private boolean keyboardVisible;
    /**
     * True while the face panel waits to open until the keyboard hides.
     */
    protected boolean faceRestorePending = false;

    /**
     * Turned off after the first load, so becoming visible again does not reload the list.
     */
    private boolean firstLoad = true;
    private boolean activityCreated;
    /**
     * Next page to request, starting at 1. It goes up by one only when a page returns rows.
     */
    private int page = 1;
    /**
     * Both read from the arguments in initList and sent with each list request. typeTag also goes
     * into every ValueHolder this page posts.
     */
    private int typeTag;
    private int cateType;
    public HomeFreshListFragment() {

    }

    private int getLayoutId() {
        return R.layout.fragment_home_fresh_list;
    }

    /**
     * Use this factory, or set arguments yourself: initList reads CATE_TYPE and TYPE_TAG from
     * getArguments().
     */
    public static HomeFreshListFragment newInstance(Bundle args) {
        HomeFreshListFragment fragment = new HomeFreshListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bound to the main looper, so the status callbacks below always change views on the UI
     * thread, whichever thread calls them.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // arg2 carries the status: 1 means success. For a comment send, any other value shows
            // the error text in obj. For a delete, -2 means no network and any other value means
            // failure.
            switch (msg.arg1) {
                case commentStatusWhat:
                    if (msg.arg2 == 1) {
                        hideCommentInput();
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(msg.obj.toString());
                    }
                    break;
                case deleteCommentWhat:
                    if (msg.arg2 == 1) {
                        currentComment = null;
                        hideCommentInput();
                    } else if (msg.arg2 == -2) {
                        ToastUtils.showToast("网络未连接,请检查网络设置");
                    } else {
                        ToastUtils.showToast("删除失败");
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setUserVisibleHint may come before or after this point, so both places call
        // loadDataIfVisible and the first load waits until both conditions hold.
        activityCreated = true;
        loadDataIfVisible();
        // Registered here and unregistered in onDestroy, so the @Subscribe methods get events for
        // the fragment's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // unsubscribeAll is called on the adapter before the bus registration is removed.
        adapter.unsubscribeAll();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void getUserChange(HomieEditEvent event) {

        // Only type 7887 is handled: the adapter updates the user name on its rows. Other types
        // are ignored.
        switch (event.getType()) {
            case 7887:
                adapter.updateUsername(event);
                break;
        }
    }

    @Subscribe
    public void changeFollow(ModelWeibo weibo) {

        // A ModelWeibo posted on the bus picks an action by its what_type: 1234 follow state for
        // that uid, 1235 digg, 1236 comments, 1237 full reload from page 1, 1238 favorite state.
        // Other values do nothing.
        switch (weibo.getWhat_type()) {
            case 1234:
                adapter.updateFollowing(weibo.getUid());
                break;
            case 1235:
                adapter.updateDigg(weibo);
                break;
            case 1236:
                adapter.updateComments(weibo);
                break;
            case 1237:
                // The page is reset before loading, so the reply replaces every row instead of
                // appending to them.
                page = 1;
                loadFreshList();
                break;
            case 1238:
                adapter.updateFavorited(weibo);
                break;
        }
    }

    // 只有当可视并且准备好的情况下才开始加载数据
    private void loadDataIfVisible() {
        if (getUserVisibleHint() && activityCreated && firstLoad) {
            loadData();
            firstLoad = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible starts the first load only if onActivityCreated has already run.
        loadDataIfVisible();
    }

    protected void loadData() {
        //第一次加载数据
        loadFreshList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view from an earlier creation is taken out of its old parent before a new one is
        // inflated. bindViews and initList then rebuild every view reference and the adapter.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        bindViews();
        initList();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void bindViews() {

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.lv_homie_fresh);
        commentLayout = (LinearLayout) rootView.findViewById(R.id.rl_weibo_comment);
        commentEdit = (EditText) rootView.findViewById(R.id.et_weibo_comment);
        sendButton = (Button) rootView.findViewById(R.id.btn_send_comment);
        faceView = (ListFaceView) rootView.findViewById(R.id.face_view);
        emptyView = (TextView) rootView.findViewById(R.id.tv_no_content);
        faceButton = (ImageView) rootView.findViewById(R.id.img_face);

        // Links the face panel to the comment field, so a chosen face goes into commentEdit.
        faceView.initSmileView(commentEdit);
        emptyView.setText("还没有新鲜事");
        sendButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        commentEdit.setOnClickListener(this);
        // The watcher reports keyboard show and hide to onKeyboardVisibilityChanged, which drives
        // the deferred opening of the face panel.
        new SoftKeyboardWatcher(getActivity()).setListener(this);
    }

    private void initList() {
        weiboList = new ArrayList<>();
        // Bundle.getInt returns 0 for a missing key, so an argument that was not set is sent as 0
        // to the list API.
        cateType = getArguments().getInt("CATE_TYPE");
        typeTag = getArguments().getInt("TYPE_TAG");

        adapter = new HomieWeiboAdapter(getActivity(), R.layout.item_homie_weibo, weiboList);
        adapter.setCommentClickListener(this);
        adapter.setMoreClickListener(this);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        commentManager = new CommentManager(getActivity(), this);
        // Any touch on the list closes the comment bar. Returning false leaves the touch to the
        // RecyclerView, so scrolling still works.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideCommentInput();
                return false;
            }
        });

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The send button turns blue when the field has text and gray when it is empty.
                if (charSequence.length() > 0) {
                    sendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundbackground_blue_chat_item));
                } else {
                    sendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundbackground_gray_chat_item));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Tourists go to the tourist screen instead of the detail page.
                if (PrefUtils.isTourist(getActivity())) {
                    startActivity(new Intent(getActivity(), HomieTouristActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), ActivityWeiboDetail.class);
                    Bundle bundle = new Bundle();
                    if (adapter != null) {
                        bundle.putSerializable("weibo", adapter.getDatas().get(position));
                    }
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    // The activity starts the detail page with request code 100, so the result
                    // goes to the activity, not to this fragment.
                    getActivity().startActivityForResult(intent, 100);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // HomieFlagEvent(false) is posted when scrolling stops and HomieFlagEvent(true)
                // when a drag starts.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 停止滚动后，在 WiFi 下播放第一个完整可见条目的视频
                        EventBus.getDefault().post(new HomieFlagEvent(false));
                        // This can be RecyclerView.NO_POSITION (-1) when no row is fully visible.
                        // The value goes to the adapter unchanged, together with the holder looked
                        // up for it.
                        int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                        if (DeviceUtils.isWifiOpen(BaseApplication.getContext())) {
                            // Videos start automatically only on Wi-Fi; on other networks,
                            // stopping the scroll posts the flag and plays nothing.
                            adapter.playVideoAt(firstVisibleItemPosition, (ViewHolder) recyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition));
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        EventBus.getDefault().post(new HomieFlagEvent(true));
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Lets outside code pick the page the next loadFreshList asks for, for example 1 to reload
     * from the top.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void loadFreshList() {
        LogUtils.logD("homeFreshgelist");
        try {
            // A missing current user sends uid 0.
            int userId = Quareto.getCurrentUser() == null ? 0 : Quareto.getCurrentUser().getUid();
            // Asks for 20 rows of the current page. Example: page 1 returns 20 rows, which replace
            // the list, and page becomes 2. Page 2 then returns none, so only the "no more" toast
            // shows and page stays 2, and the next call asks for page 2 again.
            Quareto.getInstance().getWeiboApi().getFreshList(20, page, cateType, typeTag, userId, new ApiCallbacks.ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    LogUtils.logD("listttt" + data);
                    // A missing page reads as an empty one.
                    List<ModelWeibo> list = data == null ? new ArrayList<ModelWeibo>() : (List<ModelWeibo>) data;
                    // Rows are applied when the page has any, and page 1 is always applied even
                    // when empty, so an empty first page clears old rows and shows the empty text.
                    if (list != null && list.size() != 0 || page == 1) {
                        if (page == 1) {
                            adapter.replaceWeibos(list);
                            if (list.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }

                        } else {
                            // Later pages are added after the existing rows, never merged or
                            // de-duplicated here.
                            adapter.appendWeibos(list);
                        }
                        // Only a page with rows moves the counter on, so an empty reply is asked
                        // for again next time.
                        if (list != null && list.size() != 0) {
                            page += 1;
                        }
                        if (progressBar == null) {
                            progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
                        }
                        progressBar.setVisibility(View.GONE);
                        // Every outcome of the request (rows, empty page or error) posts a
                        // ValueHolder with this circle's typeTag, so its circle stops refreshing.
                        EventBus.getDefault().post(new ValueHolder(typeTag));
                    } else {
                        // A later page with no rows leaves the list and page number as they are.
                        ToastUtils.showToast("没有更多新鲜事了");
                        EventBus.getDefault().post(new ValueHolder(typeTag));

                    }
                }

                @Override
                public void onError(Object errorMsgOrObject) {

                    // An unknown-host error shows the network string resource; any other non-null
                    // error shows its own text. A null error shows no toast, but the progress bar
                    // is still hidden.
                    if (errorMsgOrObject != null && errorMsgOrObject.toString().contains("UnknownHostException"))
                        ToastUtils.showToast(R.string.net_work_error2);
                    else if (errorMsgOrObject != null) {
                        ToastUtils.showToast(errorMsgOrObject.toString());
                    }
                    if (progressBar == null) {
                        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
                    }
                    progressBar.setVisibility(View.GONE);
                    EventBus.getDefault().post(new ValueHolder(typeTag));

                }
            });

        } catch (ApiException e) {
            // An exception thrown while starting the request is only printed. No callback runs, so
            // the progress bar and ValueHolder steps above are skipped.
            e.printStackTrace();
        } catch (ListAreEmptyException e) {
            e.printStackTrace();
        } catch (DataInvalidException e) {
            e.printStackTrace();
        } catch (VerifyErrorException e) {
            e.printStackTrace();
        } catch (ExceptionIllegalParameter e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCommentClick(ModelWeibo weibo, ModelComment comment) {
        if (PrefUtils.isTourist(getActivity())) {
            startActivity(new Intent(getActivity(), HomieTouristActivity.class));
        } else {
            // A null comment means a new comment on the weibo itself; a non-null one opens the
            // menu for that comment.
            this.currentWeibo = weibo;
            this.currentComment = comment;
            // 进行评论
            if (comment == null)
                showCommentInput(weibo);
                // 弹出菜单
            else
                showCommentMenu(currentComment);
        }
    }

    private void showCommentMenu(ModelComment comment) {
        boolean isSelf = false;
        // The comment's uid is a string and is parsed before it is compared with the logged-in
        // user's numeric uid.
        if(Integer.parseInt(comment.getUid()) == Quareto.getCurrentUser().getUid()) {
            isSelf = true;
        }

        this.currentComment = comment;
        List<String> items = new ArrayList<String>();
        // Only the first two items are used by showCommentActions: the own-comment "删除" or the
        // others' "评论", then "复制". The bottom "取消" is set there separately.
        if (isSelf) {
            items.add("删除");
        } else {
            items.add("评论");
        }
        items.add("复制");
        items.add("取消");
        showCommentActions(items);
    }

    private void showCommentActions(List<String> items) {
        // Item 1 decides between delete and reply by checking ownership again, not by reading its
        // label.
        actionSheet = ActionPopupWindow.builder()
                .setActivity(getActivity())
                .setBottomText("取消").setDimAlpha(0.5f)
                .setBottomListener(new ActionPopupWindow.BottomListener() {
                    @Override
                    public void onItemClick() {
                        actionSheet.dismiss();
                    }
                })
                .setItem1Text(items.get(0))
                .setItem1Color(getResources().getColor(R.color.homie_text_white_light))
                .setItem1Listener(new ActionPopupWindow.Item1Listener() {
                    @Override
                    public void onItemClick() {
                        if(Integer.parseInt(currentComment.getUid()) == Quareto.getCurrentUser().getUid()){
                            // A user whose is_admin is "0" is checked against the normal
                            // comment_del permission, anyone else against the admin one. A "0"
                            // permission shows a toast and returns without dismissing the sheet.
                            if(Quareto.getCurrentUser().getIs_admin().equals("0")){
                                if(Quareto.getCurrentUser().getUserPermissions().getCore().getNormal().getComment_del().equals("0")){
                                    ToastUtils.showToast(R.string.tip_no_oauth_weiba_Comment_reply_del);
                                    return;
                                }
                            }else{
                                if(Quareto.getCurrentUser().getUserPermissions().getCore().getAdmin().getComment_del().equals("0")){
                                    ToastUtils.showToast(R.string.tip_no_oauth_weiba_Comment_reply_del);
                                    return;
                                }
                            }
                            deleteComment(currentComment);
                        } else {
                            // If sending is not allowed, the sheet stays open. Otherwise
                            // currentComment is kept, so the input opens as a reply to that
                            // comment.
                            if(!UnitSociax.canSendOrComment(getActivity(),0)){
                                return;
                            }
                            showCommentInput(currentWeibo);
                        }
                        actionSheet.dismiss();
                    }
                })
                .setItem2Text(items.get(1))
                .setItem2Color(getResources().getColor(R.color.homie_text_white_light))
                .setItem2Listener(new ActionPopupWindow.Item2Listener() {
                    @Override
                    public void onItemClick() {
                        // Copies the selected comment's text, then closes the sheet.
                        UnitSociax.copy(currentComment.getContent(), getActivity());
                        actionSheet.dismiss();
                    }
                })
                .build();
        actionSheet.show();
    }

    public void deleteComment(ModelComment comment) {
        // Always deletes from currentWeibo, the weibo stored by the last onCommentClick. The
        // result comes back through onDeleteCommentStatus.
        commentManager.deleteComment(currentWeibo, comment);
    }

    public void showCommentInput(ModelWeibo weibo) {
        // The activity's bottom bar, when it exists, is hidden while the comment bar is up, and
        // hideCommentInput shows it again.
        commentLayout.setVisibility(View.VISIBLE);
        View bottomBar = getActivity().findViewById(R.id.app_tag_bottom);
        if(bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
        // A reply names the other person by remark when one is set, otherwise by user name.
        if (currentComment != null) {
            if(!TextUtils.isEmpty(currentComment.getRemark())) {
                commentEdit.setHint(String.format(getString(R.string.comment_format_reply), currentComment.getRemark()));
            } else {
                commentEdit.setHint(String.format(getString(R.string.comment_format_reply), currentComment.getUname()));
            }
        } else {
            commentEdit.setHint("输入评论...");
        }
        commentEdit.requestFocus();
        commentEdit.setText("");
        // A null weibo counts as commentable. When commenting is not allowed, the field shows a
        // fixed message and is disabled, and the face and send buttons are hidden.
        if (weibo != null && !weibo.isCan_comment()) {
            faceButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            commentEdit.setText("您没有权限发表评论");
            commentEdit.setEnabled(false);
        } else {
            faceButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            commentEdit.setHint("说点什么吧...");
            commentEdit.setEnabled(true);
            // The keyboard is opened 100 ms later, from a runnable posted on the comment layout,
            // after the layout has been made visible and the field has taken focus.
            commentLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SociaxUIUtils.showSoftKeyborad(getActivity(), commentEdit);
                }
            }, 100);
        }

    }

    private void hideCommentInput() {
        // These null checks let this run from onPause or a touch before the views are bound. A
        // comment answered after the page left its activity finds the input hidden by onPause.
        if (getActivity() == null)
            return;
        // Hides the face panel as well as the bar, puts the activity's bottom bar back and closes
        // the keyboard.
        if (commentLayout != null) {
            commentLayout.setVisibility(View.GONE);
            faceView.setVisibility(View.GONE);
            commentLayout.setFocusable(false);
            View bottomBar = getActivity().findViewById(R.id.app_tag_bottom);
            if(bottomBar != null) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        }
        if (commentEdit != null) {
            UnitSociax.hideSoftKeyboard(getActivity(), commentEdit);
        }
    }

    @Override
    public void onPause() {
        // Every video player is released before the page pauses, and any open comment input is
        // closed after it.
        JZVideoPlayer.releaseAllVideos();
        super.onPause();
        hideCommentInput();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_face:
                // With the face panel open, the button switches back to typing: the keyboard shows
                // and the panel hides.
                if (faceView.getVisibility() == View.VISIBLE) {
                    SociaxUIUtils.showSoftKeyborad(getActivity(), commentEdit);
                    faceButton.setImageResource(R.drawable.face_bar);
                    faceView.setVisibility(View.GONE);
                } else {
                    // With the keyboard up, the panel opens only after the watcher reports the
                    // keyboard hidden.
                    if (keyboardVisible) {
                        // 如果键盘已经打开,先关闭键盘,置标志，等键盘隐藏后再打开表情面板
                        faceRestorePending = true;
                        UnitSociax.hideSoftKeyboard(getContext(), commentEdit);
                    } else {
                        faceView.setVisibility(View.VISIBLE);
                        faceButton.setImageResource(R.drawable.key_bar);
                    }
                }
                break;
            case R.id.btn_send_comment:
                // Fast repeated taps are ignored. Empty or whitespace-only text is refused before
                // the length check.
                if (!ButtonUtils.isFastDoubleClick()) {
                    String content = commentEdit.getText().toString().trim();
                    if (content.length() == 0) {
                        Toast.makeText(getActivity(), "评论不能为空",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The server's weiboComment word limit, when the app config has one, replaces
                    // the default. A limit of 0 or less turns the length check off.
                    int wordLimitCount=Config.AppConfig.DEFAULT_MAX_CONTENT_COUNT;//最大字数
                    AppConfigModel appConfigModel = AppConfigManager.getAppConfig(getActivity());
                    if (appConfigModel != null && appConfigModel.getWordLimit() != null) {
                        wordLimitCount = AppConfigManager.getWordLimitCount(appConfigModel.getWordLimit().weiboComment);
                    }
                    // Length is measured with ByteUtils.getTextLength, not String.length, and is
                    // compared with the limit.
                    if (wordLimitCount > 0 && ByteUtils.getTextLength(content) > wordLimitCount) {
                        ToastUtils.showToast(String.format(getString(R.string.format_out_of_content_length), wordLimitCount));
                    } else {
                        // currentComment is null for a plain comment on the weibo or holds the
                        // comment being answered. The result arrives in onCommentWeiboStatus.
                        commentManager.commentWeibo(currentWeibo, content, this.currentComment);
                    }
                    faceButton.setImageResource(R.drawable.face_bar);
                }
                break;
            // Tapping the text field closes the face panel and resets its button icon.
            case R.id.et_weibo_comment:
                faceButton.setImageResource(R.drawable.face_bar);
                faceView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * These listener methods are empty, so calls to them do nothing on this page.
     */
    @Override
    public void onDigWeibo(int position) {

    }

    @Override
    public void onCommentWeibo(ModelWeibo weibo, ModelComment comment) {

    }

    @Override
    public void onWeiboMoreClick(int position) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onFollowWeibo(ModelWeibo weibo) {

    }

    @Override
    public void onFollowWeiboStatus(int status) {

    }

    @Override
    public void onDigWeiboStatus(int status) {

    }

    @Override
    public void onCommentWeiboStatus(int status, String error) {
        // Passes the send result to the main-thread handler: status goes in arg2 and the error
        // text in obj.
        Message msg = handler.obtainMessage();
        msg.arg1 = commentStatusWhat;
        msg.arg2 = status;
        msg.obj = error;
        handler.sendMessage(msg);
    }

    @Override
    public void onDeleteWeiboStatus(int status) {

    }

    @Override
    public void onCollectWeiboStatus(int status) {

    }

    @Override
    public void onDeleteCommentStatus(int status) {
        // Same path for deletes, with no error text: the handler maps status -2 to the network
        // message.
        Message msg = handler.obtainMessage();
        msg.arg1 = deleteCommentWhat;
        msg.arg2 = status;
        handler.sendMessage(msg);
    }

    @Override
    public void onMoreClick(ModelWeibo weibo) {
        // Tourists are sent to the tourist screen; anyone else gets the weibo action popup once
        // the keyboard is closed.
        if (PrefUtils.isTourist(getActivity())) {
            startActivity(new Intent(getActivity(), HomieTouristActivity.class));
        } else {
            UnitSociax.hideSoftKeyboard(getActivity(), commentEdit);
            // 弹出菜单
            weiboMenu = new WeiboActionPopup(getContext(), weibo);
            weiboMenu.setMenuListener(this);
            weiboMenu.show(rootView, weibo);
        }
    }

    @Override
    public void onMenuSelected(int type) {
        // Menu type 1 removes the popup's weibo from the adapter. Other types leave the list as it
        // is.
        if (type == 1) {
            adapter.removeWeibo(weiboMenu.getSelectedItem());
        }
    }

    @Override
    public void onMenuAction(int position, ModelWeibo weibo) {

    }

    @Override
    public void onMenuDismiss(int type) {

    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible) {
        // When the keyboard hides with a face panel request pending, the panel opens and
        // HomieFlagEvent(true) is posted.
        keyboardVisible=visible;
        if(faceRestorePending&&!visible){
            faceButton.setImageResource(R.drawable.key_bar);
            faceView.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new HomieFlagEvent(true));
        }
        // The pending flag is cleared on every visibility change, so a keyboard-shown event also
        // cancels a waiting face panel.
        faceRestorePending=false;
    }
}
