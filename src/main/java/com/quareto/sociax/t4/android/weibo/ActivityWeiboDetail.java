/*
 * Shows one post and its full comment list in two RecyclerViews, each backed by a list that show()
 * refills from the current weibo. A post passed in the intent is drawn at once and then replaced
 * by the fresh copy from getWeibo; with only an id the screen waits, and closes on error. Comments
 * go through CommentManager, whose status callbacks are posted to handler before they touch views.
 * replyComment holds the comment being answered until a send succeeds or the post's comment icon
 * resets it. EventBus events about this post redraw its row.
 */
package com.quareto.sociax.t4.android.weibo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.modle.AppConfigModel;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.data.Config;
import com.quareto.sociax.t4.android.interfaces.WeiboListViewClickListener;
import com.quareto.sociax.t4.android.popup.WeiboActionPopup;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.homie.adapter.HomieWeiboAdapter;
import com.quareto.sociax.t4.homie.comment.CommentManager;
import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.t4.unit.ButtonUtils;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.thinksnsbase.activity.widget.ListFaceView;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.utils.ByteUtils;
import com.quareto.sociax.unit.AppConfigManager;
import com.quareto.tschat.widget.ActionPopupWindow;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * One post ("weibo", or its id "weibo_id"), loaded afresh: its row as in the feed (like, follow,
 * pictures, the more menu) and all its comments, with the comment bar. A comment's menu replies to
 * it, deletes one's own (where the comment_del permission allows) or copies it. Changes reach the
 * lists as the post on EventBus (1235 likes, 1236 comments, 1237 deleted).
 */
public class ActivityWeiboDetail extends QuaretoAbscractActivity implements View.OnClickListener, WeiboListViewClickListener,
        HomieWeiboAdapter.CommentClickListener, HomieWeiboAdapter.MoreClickListener, WeiboActionPopup.WeiboMenuListener {
    /**
     * The post on screen; replaced by the server copy, and the one CommentManager calls act on.
     */
    private ModelWeibo weibo;
    /**
     * Holds only the current post, so the feed adapter can draw it as a single row.
     */
    private final List<ModelWeibo> posts = new ArrayList<>();
    private HomieWeiboAdapter postAdapter;
    private final List<ModelComment> comments = new ArrayList<>();
    private CommonAdapter<ModelComment> commentAdapter;
    private TextView countView;
    private TextView emptyView;
    private EditText commentEdit;
    private Button sendButton;
    private ImageView faceButton;
    private ListFaceView faceView;
    /**
     * The comment being answered; null means the next send comments on the post itself.
     */
    private ModelComment replyComment;
    private CommentManager commentManager;
    private WeiboActionPopup weiboMenu;
    private ActionPopupWindow actionSheet;
    /**
     * Moves callback work onto the main thread before any view is touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countView = (TextView) findViewById(R.id.tv_weibo_detail_comment_count);
        emptyView = (TextView) findViewById(R.id.tv_no_content);
        commentEdit = (EditText) findViewById(R.id.et_weibo_comment);
        sendButton = (Button) findViewById(R.id.btn_send_comment);
        faceButton = (ImageView) findViewById(R.id.img_face);
        faceView = (ListFaceView) findViewById(R.id.face_view);
        // The comment bar is always shown; show() disables it when the post forbids comments.
        findViewById(R.id.rl_weibo_comment).setVisibility(View.VISIBLE);
        // Faces picked in the panel are typed into commentEdit.
        faceView.initSmileView(commentEdit);
        sendButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        // This screen is both the context and the listener for the status of comment calls.
        commentManager = new CommentManager(this, this);

        // The post's row without its three inline comments: all of them are listed below it.
        postAdapter = new HomieWeiboAdapter(this, R.layout.item_homie_weibo, posts) {
            @Override
            protected void convert(ViewHolder holder, ModelWeibo weibo, int position) {
                super.convert(holder, weibo, position);
                holder.getView(R.id.ry_homie_comment_list).setVisibility(View.GONE);
                holder.getView(R.id.tv_all_comment).setVisibility(View.GONE);
            }
        };
        postAdapter.setCommentClickListener(this);
        postAdapter.setMoreClickListener(this);
        RecyclerView postList = (RecyclerView) findViewById(R.id.rv_weibo_detail_post);
        postList.setLayoutManager(new LinearLayoutManager(this));
        postList.setAdapter(postAdapter);

        commentAdapter = new CommonAdapter<ModelComment>(this, R.layout.item_homie_comment, comments) {
            @Override
            protected void convert(ViewHolder holder, ModelComment comment, int position) {
                // The remark wins over the user name, as in the post row.
                String name = TextUtils.isEmpty(comment.getRemark()) ? comment.getUname() : comment.getRemark();
                SpannableStringBuilder text = new SpannableStringBuilder(name + ": ");
                // Colours the name and its colon, name.length() + 1 characters: for "Li: " it
                // colours "Li:", leaving the space and the content plain.
                text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.homie_text_white_light)), 0, name.length() + 1,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // The content's links become tappable; the LinkMovementMethod set below makes them
                // respond to taps.
                text.append(new UnitSociax(ActivityWeiboDetail.this).showContentLinkViewAndLinkMovement(comment.getContent()));
                ((TextView) holder.getView(R.id.tv_homie_comment)).setText(text);
                ((TextView) holder.getView(R.id.tv_homie_comment)).setMovementMethod(LinkMovementMethod.getInstance());
            }
        };
        commentAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // A tap on a comment opens its menu rather than starting a reply directly.
                showCommentMenu(comments.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        RecyclerView commentList = (RecyclerView) findViewById(R.id.rv_weibo_detail_comments);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentList.setAdapter(commentAdapter);

        // When the intent carries the whole post, it is drawn before the network copy arrives.
        weibo = (ModelWeibo) getIntent().getSerializableExtra("weibo");
        if (weibo != null) show();
        // Registered before the request, so changes made while loading still reach the row.
        EventBus.getDefault().register(this);
        // With no post in the intent, "weibo_id" is sent, or 0 when that extra is missing too.
        Quareto.getInstance().getWeiboApi().getWeibo(weibo != null ? weibo.getWeiboId() : getIntent().getIntExtra("weibo_id", 0),
                new ApiCallbacks.ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The fresh copy replaces the shown post, so its comments and counts come
                        // from the server.
                        weibo = (ModelWeibo) data;
                        show();
                    }

                    @Override
                    public void onError(Object error) {
                        ToastUtils.showToast(String.valueOf(error));
                        // The screen closes only when nothing could be shown; a post from the
                        // intent stays on screen.
                        if (weibo == null) finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unregistered so that EventBus no longer calls into a finished screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weibo_detail;
    }

    @Override
    public String getTitleText() {
        return "详情";
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(this, R.mipmap.icon_back, "");
    }

    private void show() {
        // Cleared first so the second show() after the server reply doesn't list the post twice.
        posts.clear();
        posts.add(weibo);
        postAdapter.notifyDataSetChanged();
        showComments();
        // A post that disallows comments gets a disabled bar with a notice in the text field;
        // nothing here enables it again.
        if (!weibo.isCan_comment()) {
            faceButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            commentEdit.setText("您没有权限发表评论");
            commentEdit.setEnabled(false);
        }
    }

    private void showComments() {
        comments.clear();
        // Read from weibo each time, so showComments after a status callback shows whatever list
        // and count the post holds then.
        comments.addAll(weibo.getCommentList());
        commentAdapter.notifyDataSetChanged();
        countView.setText("评论 " + weibo.getCommentCount());
        emptyView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The user's own comment: 删除; another's: 评论 (reply); both: 复制. */
    private void showCommentMenu(final ModelComment comment) {
        final ModelUser me = Quareto.getCurrentUser();
        // The comment's uid is a string, parsed to compare with the current user's numeric id.
        final boolean own = Integer.parseInt(comment.getUid()) == me.getUid();
        actionSheet = ActionPopupWindow.builder()
                .setActivity(this)
                .setItem1Text(own ? "删除" : "评论")
                .setItem1Listener(new ActionPopupWindow.Item1Listener() {
                    @Override
                    public void onItemClick() {
                        if (own) {
                            // An is_admin of "0" selects the normal rights, any other value the
                            // admin rights.
                            ModelUser.RightsBean rights = me.getIs_admin().equals("0")
                                    ? me.getUserPermissions().getCore().getNormal() : me.getUserPermissions().getCore().getAdmin();
                            // A comment_del of "0" blocks the deletion with a toast and leaves the
                            // menu open.
                            if (rights.getComment_del().equals("0")) {
                                ToastUtils.showToast(R.string.tip_no_oauth_weiba_Comment_reply_del);
                                return;
                            }
                            commentManager.deleteComment(weibo, comment);
                        } else {
                            // When this check refuses, the menu stays open and no reply target is
                            // set.
                            if (!UnitSociax.canSendOrComment(ActivityWeiboDetail.this, 0)) return;
                            replyComment = comment;
                            // The hint names whom the reply is for; the comment is only remembered
                            // until the send button is pressed.
                            commentEdit.setHint(String.format(getString(R.string.comment_format_reply),
                                    TextUtils.isEmpty(comment.getRemark()) ? comment.getUname() : comment.getRemark()));
                            commentEdit.requestFocus();
                        }
                        actionSheet.dismiss();
                    }
                })
                .setItem2Text("复制")
                .setItem2Listener(new ActionPopupWindow.Item2Listener() {
                    @Override
                    public void onItemClick() {
                        UnitSociax.copy(comment.getContent(), ActivityWeiboDetail.this);
                        actionSheet.dismiss();
                    }
                })
                .setBottomText("取消")
                .setBottomListener(new ActionPopupWindow.BottomListener() {
                    @Override
                    public void onItemClick() {
                        actionSheet.dismiss();
                    }
                })
                .build();
        actionSheet.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_face:
                // Toggles the face panel and hides the keyboard either way.
                faceView.setVisibility(faceView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                UnitSociax.hideSoftKeyboard(this, commentEdit);
                break;
            case R.id.btn_send_comment:
                // Ignores quick repeat taps so one comment isn't sent twice.
                if (ButtonUtils.isFastDoubleClick()) return;
                String content = commentEdit.getText().toString().trim();
                if (content.length() == 0) {
                    Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The default limit holds when no app config or word limit is stored; a limit of 0
                // or below turns the check off.
                int wordLimitCount = Config.AppConfig.DEFAULT_MAX_CONTENT_COUNT;
                AppConfigModel appConfigModel = AppConfigManager.getAppConfig(this);
                if (appConfigModel != null && appConfigModel.getWordLimit() != null) {
                    wordLimitCount = AppConfigManager.getWordLimitCount(appConfigModel.getWordLimit().weiboComment);
                }
                // Length is measured with ByteUtils.getTextLength rather than the string's char
                // count.
                if (wordLimitCount > 0 && ByteUtils.getTextLength(content) > wordLimitCount) {
                    ToastUtils.showToast(String.format(getString(R.string.format_out_of_content_length), wordLimitCount));
                } else {
                    // The text stays in the box until the success callback clears it.
                    commentManager.commentWeibo(weibo, content, replyComment);
                }
                break;
        }
    }

    /** The post's comment icon: a comment on the post itself. */
    @Override
    public void onCommentClick(ModelWeibo weibo, ModelComment comment) {
        // Drops any reply target so the next send goes to the post.
        replyComment = null;
        commentEdit.setHint(R.string.comment_hint_edit);
        commentEdit.requestFocus();
    }

    @Override
    public void onMoreClick(ModelWeibo weibo) {
        // A new menu is built for each tap, with this screen as its listener.
        weiboMenu = new WeiboActionPopup(this, weibo);
        weiboMenu.setMenuListener(this);
        weiboMenu.show(commentEdit, weibo);
    }

    /** Type 1: the post was deleted; the lists reload without it. */
    @Override
    public void onMenuSelected(int type) {
        // Other menu types are ignored here.
        if (type == 1) {
            // The event is this same post with its what_type changed, so receivers can match it by
            // equality.
            weibo.setWhat_type(1237);
            EventBus.getDefault().post(weibo);
            finish();
        }
    }

    @Override
    public void onMenuAction(int position, ModelWeibo weibo) {
    }

    @Override
    public void onMenuDismiss(int type) {
    }

    /** A like or follow in the row, made here or elsewhere: the row is drawn again. */
    @Subscribe
    public void onWeiboChanged(final ModelWeibo changed) {
        // Events for other posts, and comment events (1236), are ignored; comment changes are
        // redrawn by the status callbacks instead.
        if (!changed.equals(weibo) || changed.getWhat_type() == 1236) return;
        // EventBus may deliver on the poster's thread, so the redraw goes through the main-thread
        // handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                postAdapter.notifyDataSetChanged();
            }
        });
    }

    /** Arrives on the comment's worker thread. */
    @Override
    public void onCommentWeiboStatus(final int status, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Status 1 is success: the reply target, text, hint, face panel and keyboard are
                // reset and the list redrawn.
                if (status == 1) {
                    replyComment = null;
                    commentEdit.setText("");
                    commentEdit.setHint(R.string.comment_hint_edit);
                    faceView.setVisibility(View.GONE);
                    UnitSociax.hideSoftKeyboard(ActivityWeiboDetail.this, commentEdit);
                    showComments();
                } else {
                    ToastUtils.showToast(error);
                }
            }
        });
    }

    /** Arrives on the deletion's worker thread. */
    @Override
    public void onDeleteCommentStatus(final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (status == 1) {
                    showComments();
                } else if (status == -2) {
                    ToastUtils.showToast("网络未连接,请检查网络设置");
                } else {
                    ToastUtils.showToast("删除失败");
                }
            }
        });
    }

    /**
     * These listener methods have no work to do on this screen.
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
    public void onDeleteWeiboStatus(int status) {
    }

    @Override
    public void onCollectWeiboStatus(int status) {
    }
}
