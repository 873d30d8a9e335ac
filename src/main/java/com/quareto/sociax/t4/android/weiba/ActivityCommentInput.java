/*
 * Collects the text of a comment or reply, checks its length, and sends it to one of two backends
 * chosen by the "type" extra of the launching Intent. Intent extras are read first; then views,
 * listeners and the word counter are set up. The right title button builds a ModelComment and
 * posts it in one of two ways: through a worker thread whose result returns via messageHandler, or
 * through HomieApi callbacks. A successful post finishes the activity. The emoji panel and soft
 * keyboard are kept from showing together by the faceShown, keyboardVisible and pendingFaceShow
 * flags, which the click handler and the keyboard watcher share.
 */
package com.quareto.sociax.t4.android.weiba;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.modle.AppConfigModel;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.component.SmallDialog;
import com.quareto.sociax.t4.exception.UpdateException;
import com.quareto.sociax.t4.exception.VerifyErrorException;
import com.quareto.sociax.t4.homie.api.HomieApi;
import com.quareto.sociax.t4.model.ModelBackMessage;
import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.thinksnsbase.activity.widget.ListFaceView;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.exception.ApiException;
import com.quareto.sociax.thinksnsbase.utils.ByteUtils;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.thinksnsbase.utils.WordCount;
import com.quareto.sociax.unit.AppConfigManager;
import com.quareto.tschat.utils.SoftKeyboardWatcher;

/**
 * 输入评论页面
 */
public class ActivityCommentInput extends QuaretoAbscractActivity implements
        View.OnClickListener, SoftKeyboardWatcher.Listener {
    private LinearLayout buttonLayout;
    private EditText contentEdit;
    private ListFaceView faceView;
    private ImageView faceButton;
    private SmallDialog loadingDialog;

    private TextView wordCountView;

    /**
     * Whether the emoji panel is treated as open; updateFaceButton maps it to the button icon and
     * to hiding or showing the keyboard.
     */
    private boolean faceShown = false;
    private WordCount wordCounter;

    /**
     * Value of the "type" extra: "post_comment" chooses the WeibaApi path and its length rule,
     * "post_weibo" or "post_event" choose HomieApi, and any other value sends nothing.
     */
    private String sourceType;
    /**
     * The comment being replied to, or null for a top-level comment; when set it supplies the
     * hint, the "回复@" prefix, the reply id and, on HomieApi paths, feed_id and eid.
     */
    private ModelComment replyComment;
    /**
     * The "id" extra, 0 when absent; the send handler stores it in the new comment's comment_id
     * field.
     */
    private int targetId;
    private String replyHint;
    private int replyCommentId;
    private int replyUid;
    // 键盘状态：键盘收起后再显示表情面板
    private boolean pendingFaceShow, keyboardVisible;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_input;
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before anything else so that sourceType, replyComment and replyHint are
        // ready when initViews applies the hint.
        readIntentExtras();

        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
        // initData runs last because initWordCount needs contentEdit and wordCountView, which
        // initViews looks up.
        initData();
    }

    public void readIntentExtras() {
        Intent intent = getIntent();
        sourceType = intent.getStringExtra("type");
        targetId = intent.getIntExtra("id", 0);
        replyComment = (ModelComment) intent
                .getSerializableExtra("comment");

        if (replyComment != null) {
            // The remark is preferred over the user name; for example, an empty remark and uname
            // "Tom" give the reply format filled with "Tom".
            if (!TextUtils.isEmpty(replyComment.getRemark()))
                replyHint = String.format(
                        getString(R.string.comment_format_reply),
                        replyComment.getRemark());
            else
                replyHint = String.format(
                        getString(R.string.comment_format_reply),
                        replyComment.getUname());

            replyCommentId = replyComment.getComment_id();
            // getUid yields text here, so it is parsed; Integer.parseInt throws
            // NumberFormatException for non-numeric text.
            replyUid = Integer.parseInt(replyComment.getUid());
        }
    }

    private void initWordCount() {
        wordCounter = new WordCount(contentEdit, wordCountView);
        // Before any typing the counter view shows the maximum count; afterwards the WordCount
        // watcher updates it on every edit.
        wordCountView.setText(String.valueOf(wordCounter.getMaxCount()));
        contentEdit.addTextChangedListener(wordCounter);
    }

    public void initViews() {
        buttonLayout = (LinearLayout) findViewById(R.id.btn_layout);
        contentEdit = (EditText) findViewById(R.id.et_send_content);
        faceButton = (ImageView) findViewById(R.id.img_face);

        wordCountView = (TextView) findViewById(R.id.overWordCount);

        faceView = (ListFaceView) findViewById(R.id.face_view);
        // Binds the emoji panel to the input field, so picked emoji are inserted into contentEdit.
        faceView.initSmileView(contentEdit);

        if (!TextUtils.isEmpty(replyHint))
            contentEdit.setHint(replyHint);

        // One dialog is created here and reused for every send attempt.
        loadingDialog = new SmallDialog(this, "发送中..");
        // 初始化键盘监听
        new SoftKeyboardWatcher(this).setListener(this);

        // The right title view is the "回复" send button built by createTitle.
        TextView rightButton = (TextView) getRightTitleView();
        rightButton.setTextColor(getResources().getColor(R.color.themeColor));

    }

    public void initData() {
        initWordCount();
        // faceShown starts false, so this sets the emoji icon and asks for the soft keyboard.
        updateFaceButton(faceShown);
    }

    public void initListeners() {
        faceButton.setOnClickListener(this);

        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                faceView.setVisibility(View.GONE);
                faceShown = false;
                updateFaceButton(faceShown);
                // Returning false leaves the touch to the EditText, so focus and cursor placement
                // still work after the panel is closed.
                return false;
            }
        });
    }

    @Override
    protected CustomTitle createTitle() {
        // The left "取消" button uses getLeftListener and the right "回复" button uses
        // getRightClickListener.
        return new LeftAndRightTitle(this, "取消", "回复");
    }

    @Override
    public View.OnClickListener getLeftListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                UnitSociax.hideSoftKeyboard(ActivityCommentInput.this,
                        contentEdit);
                ActivityCommentInput.this.finish();

            }
        };
    }

    @Override
    public View.OnClickListener getRightClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String content = contentEdit.getText().toString();

                // Whitespace-only text counts as empty, but the untrimmed text is what gets
                // validated and sent.
                if (TextUtils.isEmpty(content.trim())) {
                    ToastUtils.showToast(getResources().getString(R.string.alert_no_content));
                } else {
                    // validateContent shows its own toast when it rejects the text, so no message
                    // is needed here.
                    if (validateContent(content)) {
                        ModelComment comment = new ModelComment();
                        comment.setComment_id(targetId);

                        if (replyComment != null) {
                            // The prefix is added after validation, so it does not count against
                            // the limit; replying to "Tom" with "ok" sends "回复@Tom：ok".
                            content = "回复@"
                                    + replyComment.getUname()
                                    + "："
                                    + content;
                            comment.setReplyCommentId(replyComment
                                    .getComment_id());
                        }
                        comment.setContent(content);
                        // The dialog is dismissed by messageHandler, by the HomieApi callbacks, or at
                        // once when there is no type to send to.
                        loadingDialog.show();

                        if ("post_comment".equals(sourceType)) {
                            postComment(comment);
                        } else if ("post_weibo".equals(sourceType)
                                || "post_event".equals(sourceType)) {
                            // HomieApi paths take feed_id and eid from the comment being replied
                            // to.
                            comment.setFeed_id(replyComment.getFeed_id());
                            comment.setEid(replyComment.getEid());
                            postHomieComment(comment);
                        } else {
                            loadingDialog.dismiss();
                        }
                    }
                }
            }
        };
    }

    private void postComment(final ModelComment comment) {
        // The network call runs off the main thread, and its result returns through messageHandler
        // with what = 1. When an exception is caught, the message carries no answer.
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.quareto.sociax.api.Api.WeibaApi api = new Api.WeibaApi();
                ModelBackMessage message = null;

                try {
                    message = api.commentPost(comment);
                    // obtainMessage takes a pooled Message already targeted at messageHandler.
                    Message msg = messageHandler.obtainMessage();
                    msg.obj = message;
                    msg.what = 1;
                    messageHandler.sendMessage(msg);
                } catch (ApiException e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(1);
                } catch (VerifyErrorException e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(1);
                } catch (UpdateException e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * 微社区发送评论
     */
    private void postHomieComment(ModelComment comment) {
        // On success the dialog closes, the returned text is toasted and the screen finishes
        // without setResult; on error the screen stays open so the user can send again.
        new HomieApi().postComment(comment, sourceType, new ApiCallbacks.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        loadingDialog.dismiss();
                        ToastUtils.showToast(o.toString());
                        finish();
                    }

                    @Override
                    public void onError(Object o) {
                        loadingDialog.dismiss();
                        ToastUtils.showToast(o.toString());
                    }
                });
    }

    /**
     * Created by the no-argument Handler constructor during construction, so it runs on the
     * activity's main thread, where the dialog and toast can be touched.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    loadingDialog.dismiss();

                    ModelBackMessage message = (ModelBackMessage) msg.obj;
                    // No answer: the request failed on the way.
                    ToastUtils.showToast(message != null ? message.getMsg() : getString(R.string.net_work_error2));

                    // Only status 1 counts as success: RESULT_OK tells the caller and the screen
                    // closes; any other status leaves the text in place after the toast.
                    if (message != null && 1 == message.getStatus()) {
                        setResult(RESULT_OK);
                        ActivityCommentInput.this.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 表情状态时按钮显示键盘图标并隐藏软键盘，否则显示表情图标并弹出软键盘
     * 
     * @param faceShown 是否处于表情状态
     */
    private void updateFaceButton(boolean faceShown) {
        if (faceShown) {
            faceButton.setImageResource(R.mipmap.icon_keyboard_news);
            // The emoji panel takes the keyboard's place, so the keyboard is hidden.
            UnitSociax.hideSoftKeyboard(this, contentEdit);
        } else {
            faceButton.setImageResource(R.mipmap.icon_face_new);
            UnitSociax.showSoftKeyborad(this, contentEdit);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_face:
                // The button toggles: a hidden panel is opened, and a visible panel is closed and
                // replaced by the keyboard.
                if (faceView.getVisibility() == View.GONE) {
                    // With the keyboard up, the panel is not shown yet. The keyboard is hidden
                    // first, and onKeyboardVisibilityChanged shows the panel once it has closed, so
                    // both never occupy the screen together.
                    if (keyboardVisible) {
                        pendingFaceShow = true;
                        UnitSociax.hideSoftKeyboard(this, contentEdit);
                    } else {
                        faceView.setVisibility(View.VISIBLE);
                        faceButton.setImageResource(R.mipmap.icon_keyboard_news);
                    }
                } else if (faceView.getVisibility() == View.VISIBLE) {
                    faceView.setVisibility(View.GONE);
                    // Closing the panel brings the keyboard back for typing.
                    updateFaceButton(false);
                    faceShown = false;
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden before the screen leaves the foreground.
        UnitSociax.hideSoftKeyboard(this, contentEdit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen resets it to text entry: panel hidden and keyboard requested.
        faceView.setVisibility(View.GONE);
        updateFaceButton(false);
    }

    private boolean validateContent(String content) {
        AppConfigModel configModel = AppConfigManager
                .getAppConfig(ActivityCommentInput.this);

        // With a word-limit config, only "post_comment" is checked, against the weibaComment
        // limit; a limit of 0 or less disables the check, and other types always pass. For
        // example, limit 100 and a trimmed length of 120 give a toast and false.
        if (configModel != null && configModel.getWordLimit() != null) {
            if ("post_comment".equals(sourceType)) {  // 帖子评论字数限制
                int commentLimit = AppConfigManager
                        .getWordLimitCount(configModel.getWordLimit().weibaComment);

                if (commentLimit > 0
                        && ByteUtils.getTextLength(content.trim()) > commentLimit) {
                    ToastUtils.showToast(
                            String.format(
                                    getString(R.string.format_out_of_content_length),
                                    commentLimit));
                    return false;
                }
            }
        } else {
            // Without that config every type falls back to 140 characters of trimmed text, counted
            // with String.length, not ByteUtils.getTextLength.
            if (content.trim().length() > 140) {
                ToastUtils.showToast(R.string.out_of_content_length);
                return false;
            }
        }

        return true;
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible) {
        keyboardVisible = visible;

        // The panel opens only when the keyboard reports closed while a show is pending; any
        // keyboard event clears the request, so a report of visible drops it.
        if (pendingFaceShow && !visible) {
            faceButton.setImageResource(R.mipmap.icon_keyboard_news);
            faceView.setVisibility(View.VISIBLE);
            faceShown = true;
        }

        pendingFaceShow = false;
    }
}
