/*
 * Shows the comment list for one event and lets the user post, reply to, delete and copy comments.
 * onCreate reads the event id and wires the views, then triggers an automatic refresh, and
 * CommentRequester pages through the comments using lastCommentId as the cursor. The send button
 * checks the text length, shows the loading dialog and calls sendComment; a successful send
 * reloads from the first page and posts an EventBus event. The reply target fields are set by
 * replyToComment and cleared by resetCommentInput or a refresh, while keyboardVisible and
 * faceShowPending coordinate the emoji panel with the soft keyboard watcher. isAlive keeps network
 * callbacks from touching views after onDestroy.
 */
package com.quareto.sociax.t4.android.event;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.homieztech.www.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.listener.BlankTextSwitcher;
import com.quareto.sociax.modle.AppConfigModel;
import com.quareto.sociax.t4.adapter.EventCommentAdapter;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.data.Config;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.component.SmallDialog;
import com.quareto.sociax.t4.model.ModelEventNotifyComment;
import com.quareto.sociax.thinksnsbase.activity.widget.ListFaceView;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.utils.ByteUtils;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.unit.AppConfigManager;
import com.quareto.tschat.utils.SoftKeyboardWatcher;
import com.quareto.tschat.widget.ActionPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EventDetailCommentActivity extends QuaretoAbscractActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        com.scwang.smartrefresh.layout.listener.OnLoadmoreListener, OnRefreshListener,
        SoftKeyboardWatcher.Listener {
    private EventCommentAdapter commentAdapter;
    private ListView commentList;
    private LinearLayout commentLayout;
    private EditText commentInput;
    private ImageView faceButton;
    private Button sendButton;
    private ListFaceView faceView;
    /**
     * Result of the last successful load; load-more requests are ignored until a refresh has
     * filled this.
     */
    private ModelExpandComment expandComment;
    /**
     * Kept current by onKeyboardVisibilityChanged and read when the face button is pressed.
     */
    private boolean keyboardVisible;
    /**
     * Set when the face button is pressed while the keyboard is up, so the panel opens only after
     * the keyboard has finished hiding.
     */
    private boolean faceShowPending;
    private String eventId;
    /**
     * 回复的评论的uid
     */
    private String replyUid;
    /**
     * Comment id of the reply target, sent along with replyUid when posting.
     */
    private String replyCommentId;
    private SmartRefreshLayout refreshLayout;
    private int pageNumber = 1;
    /**
     * Paging cursor: the comment_id of the last comment loaded, sent as a string to the API; 0
     * means start from the newest page.
     */
    private int lastCommentId = 0;
    private SmallDialog loadingDialog;
    private String replyUname;
    private ActionPopupWindow actionMenu;
    private CommentRequester requester;
    /**
     * Cleared in onDestroy so late API callbacks skip view updates.
     */
    protected boolean isAlive = true;


    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: eventId must be known before the first load, views must exist before
        // listeners are bound, and the adapter must be set before autoRefresh starts a load that
        // writes into it.
        readIntentData();
        initViews();
        bindListeners();
        setupListAdapter();
    }


    private void readIntentData() {
        Bundle data = getIntent().getExtras();
        if (data == null) {
            // Fails fast without extras; if extras exist but lack "eid", eventId stays null and is
            // still passed to the API.
            throw new AssertionError("intent no data!");
        }

        eventId = data.getString("eid");
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.smart_refresh_layout);
        commentLayout = findViewById(R.id.ll_comment);
        faceView = findViewById(R.id.face_view);
        sendButton = findViewById(R.id.btn_send_comment);
        commentInput = findViewById(R.id.et_comment);
        faceButton = findViewById(R.id.img_face);
        // Links the emoji panel to the input so picked faces are inserted into commentInput.
        faceView.initSmileView(commentInput);
        requester = new CommentRequester();

        commentList = findViewById(R.id.pull_refresh_list);
        loadingDialog = new SmallDialog(this, "评论中...");
        setupListStyle();
        // Keyboard show/hide changes are delivered to onKeyboardVisibilityChanged.
        new SoftKeyboardWatcher(this).setListener(this);
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(R.drawable.btn_back, this);
    }

    @Override
    public String getTitleText() {
        return "活动评论";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Collapses the emoji panel and keyboard so the screen reopens in its plain state.
        faceButton.setImageResource(R.drawable.face_bar);
        faceView.setVisibility(View.GONE);
        UnitSociax.hideSoftKeyboard(this, commentInput);
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        // The send button is enabled only while the input holds non-blank text.
        commentInput.addTextChangedListener(new BlankTextSwitcher() {
            @Override
            protected void onTextBlank() {
                sendButton.setEnabled(false);
            }

            @Override
            protected void onTextNotBlank() {
                sendButton.setEnabled(true);
            }
        });
        commentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_UP consumes the tap so the input never gets focus when
                // the user may not comment; otherwise false lets the EditText handle the touch
                // normally.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 没有评论权限。不获取焦点
                    if (!UnitSociax.canSendOrComment(v.getContext(), 2)) {
                        return true;
                    }
                }
                return false;
            }
        });
        sendButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        commentInput.setOnClickListener(this);
        commentList.setOnItemClickListener(this);
        // Returns false so the list still scrolls and delivers item clicks after the input is
        // collapsed.
        commentList.setOnTouchListener(new View.OnTouchListener() {
            // 点击空白处，表情，输入框隐藏。输入框数据消失
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                commentInput.clearFocus();
                faceView.setVisibility(View.GONE);
                faceButton.setImageResource(R.drawable.face_bar);
                UnitSociax.hideSoftKeyboard(EventDetailCommentActivity.this, commentInput);
                resetCommentInput();
                return false;
            }
        });
    }

    private void setupListAdapter() {
        commentAdapter = new EventCommentAdapter(this, null);
        commentList.setAdapter(commentAdapter);
        // Starts the refresh animation, which calls onRefresh and so the first page load.
        refreshLayout.autoRefresh();
    }

    protected void setupListStyle() {
        commentList.setDividerHeight(0);
        commentList.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    }

    @Override
    protected void onDestroy() {
        isAlive = false;
        super.onDestroy();
    }


    /**
     * Setting replyUid to "" is what makes the next send a plain comment, because onClick picks
     * reply mode only when replyUid is non-empty; replyCommentId and replyUname are left as they
     * are.
     */
    public void resetCommentInput() {
        replyUid = "";
        faceButton.setImageResource(R.drawable.face_bar);
        faceView.setVisibility(View.GONE);
        commentInput.setText("");
        commentInput.setHint(getString(R.string.comment_hint_edit));
        commentInput.clearFocus();
        UnitSociax.hideSoftKeyboard(this, commentInput);

    }

    /**
     * Stores the reply target and opens the input for it; the keyboard is shown in a posted
     * Runnable so it runs after the focus request has taken effect.
     */
    public void replyToComment(ModelEventNotifyComment comment) {
        replyUname = comment.getUname();
        replyUid = comment.getUid() + "";
        replyCommentId = comment.getComment_id() + "";
        faceButton.setImageResource(R.drawable.face_bar);
        faceView.setVisibility(View.GONE);
        commentInput.requestFocus();
        commentInput.post(new Runnable() {
            @Override
            public void run() {
                UnitSociax.showSoftKeyborad(EventDetailCommentActivity.this, commentInput);
            }
        });
        // The hint names the remark when one is set and falls back to the user name, e.g. an empty
        // remark with uname "Li" gives a hint built from "Li".
        String name;
        if (TextUtils.isEmpty(comment.getRemark())) {
            name = comment.getUname();
        } else {
            name = comment.getRemark();
        }
        commentInput.setHint(String.format(getString(R.string.comment_format_reply), name));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_event_detail_comment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_comment:
                faceView.setVisibility(View.GONE);
                faceButton.setImageResource(R.drawable.face_bar);
                break;
            case R.id.img_face:
                // Three cases: panel hidden with keyboard up defers opening to the keyboard
                // callback; panel hidden with keyboard down opens it at once; panel shown closes
                // it and brings the keyboard back.
                if (faceView.getVisibility() == View.GONE) {
                    if (keyboardVisible) {
                        faceShowPending = true;
                        UnitSociax.hideSoftKeyboard(this, commentInput);
                    } else {
                        faceView.setVisibility(View.VISIBLE);
                        faceButton.setImageResource(R.drawable.key_bar);
                    }
                } else {
                    faceView.setVisibility(View.GONE);
                    faceButton.setImageResource(R.drawable.face_bar);
                    commentInput.requestFocus();
                    UnitSociax.showSoftKeyborad(this, commentInput);
                }

                break;

            // The length check uses the trimmed text, but the untrimmed text is what is sent.
            case R.id.btn_send_comment:
                // 判断评论的字数是否超出最大字数限制
                String contents = String.valueOf(commentInput.getText()).trim();
                if (isCommentLengthValid(contents)) {
                    loadingDialog.show();
                    // In reply mode the body is prefixed with the replyat string, the target's
                    // name and a full-width colon, and the target uid and comment id are sent with
                    // it.
                    if (!TextUtils.isEmpty(replyUid)) {
                        requester.sendComment(getString(R.string.replyat) + replyUname + "："
                                        + commentInput.getText().toString(),
                                replyUid, replyCommentId);

                    } else {
                        requester.sendComment(commentInput.getText().toString(), replyUid, replyCommentId);
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows with a negative id and taps on the empty view are ignored; otherwise the id is used
        // as the index into the adapter's comments.
        if (commentAdapter.isShowingEmptyView() || id < 0) {
            return;
        }
        showCommentMenu(commentAdapter.getComment((int) id));
    }

    private void showCommentMenu(ModelEventNotifyComment comment) {
        // Compares the comment author with the signed-in user to decide between a delete and a
        // reply/comment entry.
        final boolean isMyComment = (comment.getUid() == Quareto.getCurrentUser().getUid());
        List<String> menuTextList = new ArrayList<>();
        if (isMyComment) {
            menuTextList.add("删除");
        } else {
            menuTextList.add("评论");
        }
        menuTextList.add("复制");
        menuTextList.add("取消");
        showCommentPopup(menuTextList, comment);
    }


    /**
     * The popup labels its own items; item 1 repeats the ownership check when clicked, deleting
     * own comments and replying to others.
     */
    private void showCommentPopup(List<String> menuTextList, final ModelEventNotifyComment comment) {
        actionMenu = ActionPopupWindow.builder()
                .setActivity(this)
                .setBottomText("取消")
                .setDimAlpha(0.5f)
                .setBottomListener(new ActionPopupWindow.BottomListener() {
                    @Override
                    public void onItemClick() {
                        actionMenu.dismiss();
                    }
                })
                .setItem1Text(comment.getUid() == Quareto.getCurrentUser().getUid() ? "删除" : "回复")
                .setItem1Listener(new ActionPopupWindow.Item1Listener() {
                    @Override
                    public void onItemClick() {
                        if (comment.getUid() == Quareto.getCurrentUser().getUid()) {
                            deleteComment(comment);
                        } else {
                            // Without comment permission the click returns early and the popup
                            // stays open.
                            if (!UnitSociax.canSendOrComment(EventDetailCommentActivity.this, 2)) {
                                return;
                            }
                            replyToComment(comment);
                        }
                        actionMenu.dismiss();

                    }
                })
                .setItem2Text("复制")
                .setItem2Listener(new ActionPopupWindow.Item2Listener() {
                    @Override
                    public void onItemClick() {
                        UnitSociax.copy(comment.getContent(), EventDetailCommentActivity.this);
                        actionMenu.dismiss();
                    }
                }).build();
        actionMenu.show();
    }

    /**
     * On success the server message is toasted, the row is removed locally and the deleted comment
     * is posted on EventBus; on error only the message is toasted.
     */
    private void deleteComment(final ModelEventNotifyComment comment) {
        Quareto.getInstance().getEventApi().deleteComment(comment.getComment_id(), new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.showToast(data + "");
                commentAdapter.removeComment(comment);
                EventBus.getDefault().post(comment);
            }

            @Override
            public void onError(Object data) {
                ToastUtils.showToast(data + "");
            }
        });
    }

    /**
     * Resets the cursor so the request fetches from the start and the result replaces the list.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        lastCommentId = 0;
        requester.loadComments(true);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Keeps the cursor, so the request continues after the last comment already shown.
        requester.loadComments(false);
    }

    /**
     * 键盘变化的监听
     *
     * @param isVisible 输入法键盘是否已显示
     */
    @Override
    public void onKeyboardVisibilityChanged(boolean isVisible) {
        // faceShowPending is consumed by every visibility change, and the panel opens only when
        // the change was the keyboard hiding.
        keyboardVisible = isVisible;
        if (faceShowPending && !isVisible) {
            faceButton.setImageResource(R.drawable.key_bar);
            faceView.setVisibility(View.VISIBLE);
        }
        faceShowPending = false;
    }

    /**
     * 判断评论内容合法性
     *
     * @param content 评论框内容
     * @return 返回是否合法
     */
    private boolean isCommentLengthValid(String content) {
        // The limit comes from the eventComment word limit in the app config, or the default when
        // config or limit is missing; a limit of 0 or less disables the check. For example, with a
        // limit of 140 a 150-length text toasts and returns false.
        int lenLimit;
        AppConfigModel appConfig = AppConfigManager.getAppConfig(this);
        if (appConfig == null || appConfig.getWordLimit() == null) {
            lenLimit = Config.AppConfig.DEFAULT_MAX_CONTENT_COUNT; //默认字数
        } else {
            lenLimit = AppConfigManager.getWordLimitCount(appConfig.getWordLimit().eventComment);
        }
        if (lenLimit > 0 && ByteUtils.getTextLength(content) > lenLimit) {
            ToastUtils.showToast(String.format(getString(R.string.format_out_of_content_length), lenLimit));// 文字内容超出最大限制！！

            return false;
        }
        return true;
    }

    private class CommentRequester {
        /**
         * Both modes call the same API with the current cursor; the refresh flag only decides
         * whether the result replaces or extends the list.
         */
        public void loadComments(final boolean refresh) {
            ((Quareto) getApplicationContext()).getEventApi().getEventComments(eventId, lastCommentId + "", true,
                    new ApiCallbacks.ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // Refresh and load-more indicators and the loading dialog are always
                            // stopped first, since a send also ends in a refresh.
                            if (isAlive) {
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadmore();
                                loadingDialog.dismiss();
                                if (refresh) {
                                    // 刷新时，重置评论框
                                    replyUid = null;
                                    replyCommentId = null;
                                    replyUname = null;
                                    resetCommentInput();
                                    expandComment = (ModelExpandComment) data;
                                    if (expandComment.getCommentList().size() == 0) {
                                        commentAdapter.showEmptyView();
                                    } else {
                                        // The cursor moves to the last comment of the page, e.g.
                                        // ids 30, 29, 28 leave lastCommentId at 28 for the next
                                        // load-more.
                                        lastCommentId = expandComment.getCommentList()
                                                .get(expandComment.getCommentList().size() - 1).getComment_id();
                                        commentAdapter.hideEmptyView();
                                        commentAdapter.setData(expandComment.getCommentList());
                                    }
                                } else {
                                    // Load-more before any successful refresh returns here, after
                                    // the indicators have already been stopped.
                                    if (expandComment == null) {
                                        return;
                                    }
                                    expandComment = (ModelExpandComment) data;
                                    if (expandComment.getCommentList().size() == 0) {
                                        // Past the last page the comments listed stay.
                                        if (commentAdapter.getCount() == 0) commentAdapter.showEmptyView();
                                    } else {
                                        lastCommentId = expandComment.getCommentList()
                                                .get(expandComment.getCommentList().size() - 1).getComment_id();
                                        commentAdapter.hideEmptyView();
                                        commentAdapter.addData(expandComment.getCommentList());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Object data) {
                            if (isAlive) {
                                loadingDialog.dismiss();
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadmore();
                                // The empty view is shown only when nothing is listed and the
                                // error text differs from the load_fail string; the toast below
                                // runs even if the activity is gone.
                                if (!((String) data).equals(EventDetailCommentActivity.this.getString(R.string.load_fail))) {
                                    if (commentAdapter.getCount() == 0) {
                                        commentAdapter.showEmptyView();
                                    }
                                }
                            }
                            ToastUtils.showToast((String) data);
                        }
                    });
        }

        /**
         * A true result resets the cursor and reloads from the first page, which also dismisses
         * the loading dialog, then posts an empty ModelEventNotifyComment on EventBus and clears
         * the input; a false result only dismisses the dialog and keeps the typed text.
         */
        public void sendComment(String content, String toUid, String commentId) {
            ((Quareto) getApplicationContext()).getEventApi().addComment(eventId, content, toUid, commentId, new ApiCallbacks.ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (isAlive) {
                        if (((Boolean) data)) {
                            lastCommentId = 0;
                            loadComments(true);
                            EventBus.getDefault().post(new ModelEventNotifyComment());
                            resetCommentInput();
                        } else {
                            loadingDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onError(Object data) {
                    if (isAlive) {
                        loadingDialog.dismiss();
                        ToastUtils.showToast((String) data);
                    }
                }
            });
        }
    }
}
