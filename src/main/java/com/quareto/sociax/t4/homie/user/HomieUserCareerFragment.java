/*
 * Shows a user's career page: a header pager of certification tasks above a paged list of day
 * notes, with an inline comment box. loadData starts two independent requests, loadTasks and
 * loadNotes, and each reports to onLoadFinished, whose shared loadCount tells refreshCallback
 * after every second completion. Notes are paged by pageCursor, which is 0 for a full reload and
 * otherwise holds the feed id of the last loaded note. EventBus events, adapter callbacks and
 * CommentManager results update noteList and the wrapped adapter, and comment results reach the UI
 * through a main-looper Handler. initViews reads isSelf, which readArguments sets from the
 * arguments bundle.
 */
package com.quareto.sociax.t4.homie.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.homieztech.www.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.quareto.sociax.modle.AppConfigModel;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.popup.WeiboMorePopup;
import com.quareto.sociax.t4.android.data.Config;
import com.quareto.sociax.t4.android.fragment.FragmentSociax;
import com.quareto.sociax.t4.android.interfaces.WeiboListViewClickListener;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.android.weibo.ActivityCreateBase;
import com.quareto.sociax.t4.android.weibo.ActivityWeiboDetail;
import com.quareto.sociax.t4.homie.adapter.HomieWeiboAdapter;
import com.quareto.sociax.t4.homie.comment.CommentManager;
import com.quareto.sociax.t4.homie.city.NoticePopup;
import com.quareto.sociax.t4.homie.model.HomieDayBean;
import com.quareto.sociax.t4.homie.model.HomieTaskBean;
import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.t4.unit.ButtonUtils;
import com.quareto.sociax.t4.unit.DeviceUtils;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.activity.widget.ListFaceView;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.base.BaseApplication;
import com.quareto.sociax.thinksnsbase.utils.Anim;
import com.quareto.sociax.thinksnsbase.utils.ByteUtils;
import com.quareto.sociax.thinksnsbase.utils.TimeHelper;
import com.quareto.sociax.unit.AppConfigManager;
import com.quareto.sociax.unit.SociaxUIUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements the listener interfaces of HomieDayAdapter, WeiboMorePopup, HomieWeiboAdapter and the
 * comment callbacks, so each of these reports back to this fragment. Several of those callbacks
 * are left empty below.
 */
public class HomieUserCareerFragment extends FragmentSociax implements View.OnClickListener,
        WeiboListViewClickListener, WeiboMorePopup.OnMenuResultListener, HomieDayAdapter.OnItemChangedListener,
        HomieDayAdapter.OnMoreClickListener, HomieWeiboAdapter.CommentClickListener {
    private LinearLayoutManager layoutManager;
    private HomieDayAdapter noteAdapter;
    /**
     * Wraps noteAdapter and puts headerView at row 0, so a wrapper position is the note index plus
     * one.
     */
    private com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper wrapperAdapter;
    /**
     * Passed to HomieDayAdapter in initData; loadNotes clears and refills this same instance
     * instead of replacing it.
     */
    private List<HomieDayBean> noteList;
    private List<HomieTaskBean> taskList;
    /**
     * Tasks whose feed_count is nonzero. The six-task limit in the pager click handler counts
     * these.
     */
    private List<HomieTaskBean> joinedTasks;
    private SmartRefreshLayout refreshLayout;
    /**
     * Told through onDataReady after every second finished load; see onLoadFinished.
     */
    private HomieUserDataFragment.DataReadyListener refreshCallback;
    private ViewPager viewPager;
    private HomieVerifyPagerAdapter verifyAdapter;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private View headerView;
    private ProgressBar progressBar;
    private NoticePopup limitDialog;
    private NoticePopup certifyDialog;
    private NoticePopup achievementDialog;
    /**
     * Scratch state for the date-grouping pass in loadNotes; reset to empty before each pass.
     */
    private String lastDate = "";
    private String currentDate;
    /**
     * Set in onMoreClick and read in onFavoriteToggled when the menu reports a result.
     */
    private int clickedPosition;
    private boolean isSelf;
    private boolean firstLoad = true;
    /**
     * 0 requests the first page and makes loadNotes replace the list. After a non-empty page it
     * holds the feed id of the last note, which is sent as the cursor for the next page.
     */
    private int pageCursor = 0;
    private int userId;
    private String userName;
    /**
     * Counts finished task and note loads together and is never reset, so only its parity matters.
     */
    private int loadCount = 0;
    /**
     * Recorded just before the certify notice is shown; openCreateWeibo reads its id and
     * description.
     */
    private HomieTaskBean selectedTask;
    private LinearLayout commentLayout;
    private ImageView faceButton;
    private EditText commentInput;
    private Button sendButton;
    protected boolean faceVisible = false;// 是否显示表情
    private ListFaceView faceView;
    private WeiboMorePopup weiboMenu;
    /**
     * Target of the comment box. replyComment is null for a plain comment on the weibo and set
     * when replying to a comment.
     */
    private ModelWeibo commentWeibo;
    private ModelComment replyComment;
    private CommentManager commentPresenter;

    /**
     * Runs on the main looper, so a comment result posted here updates views on the main thread,
     * whatever thread onCommentWeiboStatus is called on.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 1234 is the only code handled and is set by onCommentWeiboStatus. arg2 carries
            // the status: 1 closes the box and refreshes the list, and any other value shows
            // msg.obj as a toast.
            switch (msg.arg1) {
                case 1234:
                    if (msg.arg2 == 1) {
                        hideCommentBox();
                        wrapperAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(msg.obj.toString());
                    }
                    break;
            }
        }
    };

    /**
     * Use newInstance so the arguments bundle with "uid" and "uname" is always set before
     * readArguments reads it; the framework uses this constructor to restore them.
     */
    @SuppressLint("ValidFragment")
    public HomieUserCareerFragment() {

    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initViews, so changeFollow stops getting events once the
        // fragment is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Sets the bundle before the fragment is attached; readArguments later reads "uid" and "uname"
     * from it.
     */
    public static HomieUserCareerFragment newInstance(Bundle bundle) {
        HomieUserCareerFragment homieUserCareerFragment = new HomieUserCareerFragment();
        homieUserCareerFragment.setArguments(bundle);
        return homieUserCareerFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homie_career;
    }

    @Override
    public void initViews() {
        // Registers for the ModelWeibo events that changeFollow handles; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Inflated with the refresh layout as parent but not attached, so its layout params
        // resolve; initData adds it to the list as the header row.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.homie_career_header, findView(R.id.sm_refresh_career), false);
        emptyText = (TextView) findView(R.id.tv_no_content);
        refreshLayout = (SmartRefreshLayout) findView(R.id.sm_refresh_career);
        progressBar = (ProgressBar) findView(R.id.progress);
        viewPager = headerView.findViewById(R.id.vp_verify);
        arrowLeft = headerView.findViewById(R.id.iv_arrow_left);
        arrowRight = headerView.findViewById(R.id.iv_arrow_right);
        // The three "succeed" rows of the header show only on the current user's own page.
        if (!isSelf) {
            headerView.findViewById(R.id.tv_succeed).setVisibility(View.GONE);
            headerView.findViewById(R.id.rl_succeed).setVisibility(View.GONE);
            headerView.findViewById(R.id.view_succeed).setVisibility(View.GONE);
        }
        recyclerView = (RecyclerView) findView(R.id.ry_day_note);
        commentLayout = (LinearLayout) findView(R.id.rl_weibo_comment);
        faceButton = (ImageView) findView(R.id.img_face);
        commentInput = (EditText) findView(R.id.et_weibo_comment);
        sendButton = (Button) findView(R.id.btn_send_comment);
        faceView = (ListFaceView) findView(R.id.face_view);
        // Ties the emoji panel to commentInput, the field it inserts into.
        faceView.initSmileView(commentInput);
        // Pull-to-refresh is off here; load-more is on, with the handler below.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Continues from the current pageCursor, so each load-more asks for the ten notes
                // after the last feed id loaded.
                loadNotes(userId, userName);
            }
        });
        faceButton.setOnClickListener(this);
        commentInput.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the background changes: the button stays clickable when empty, and onClick
                // rejects blank input itself.
                if (s.length() > 0) {
                    sendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundbackground_blue_chat_item));
                } else {
                    sendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundbackground_gray_chat_item));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Passes this fragment as the listener, so comment results come back through
        // onCommentWeiboStatus.
        commentPresenter = new CommentManager(getActivity(), this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag closes the comment box, restores the bottom bars and hides the
                // keyboard.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        hideCommentBox();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Subscribe
    public void changeFollow(ModelWeibo weibo) {
        // Wraps the event's weibo in the bean type that the adapter's update methods take.
        HomieDayBean data = new HomieDayBean(weibo);
        // what_type picks the action: 1235 a like, 1236 the comment count, 1237 reloads from
        // scratch, 1238 the favourite. Other values are ignored.
        switch (weibo.getWhat_type()) {
            case 1235:
                noteAdapter.updateDigg(data);
                break;
            case 1236:
                noteAdapter.updateCommentCount(data);
                break;
            case 1237:
                // A reset cursor makes loadNotes replace the whole list instead of appending.
                pageCursor = 0;
                loadNotes(userId, userName);
                break;
            case 1238:
                noteAdapter.updateFavorite(data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadData() {
        // Both requests run at once; the second of them to finish brings loadCount to an even
        // number and notifies refreshCallback.
        super.loadData();
        loadTasks();
        loadNotes(userId, userName);
    }

    @Override
    public void readArguments() {
        // isSelf compares this uid with the logged-in user; it decides the header rows and whether
        // task clicks do anything.
        userId = getArguments().getInt("uid");
        userName = getArguments().getString("uname");
        isSelf = userId == Quareto.getCurrentUser().getUid();
    }

    @Override
    public void bindListeners() {
        arrowLeft.setOnClickListener(this);
        arrowRight.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The limit and certify notices are built once and reused; the achievement notice is
        // rebuilt on each matching task click.
        limitDialog = new NoticePopup.Builder(getActivity())
                .setContent("最多只能发布3条集赞新鲜事哦")
                .setHeaderResId(R.mipmap.icon_hint_center)
                .setAnimationStyle(R.style.MyPopupWindow_anim_style)
                .setConfirmLabel("知道了")
                .setConfirmListener(new NoticePopup.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        limitDialog.dismiss();
                    }
                })
                .create();
        certifyDialog = new NoticePopup.Builder(getActivity())
                .setContent("请发布能展示相应能力的新鲜事，累计集齐30个赞则认证成功，认证机会只有3次")
                .setHeaderResId(R.mipmap.pic_renzheng)
                .setAnimationStyle(R.style.MyPopupWindow_anim_style)
                .setConfirmLabel("去认证")
                .setConfirmListener(new NoticePopup.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // openCreateWeibo dismisses this notice itself before opening the
                        // composer.
                        openCreateWeibo();
                    }
                })
                .create();
        noteList = new ArrayList<>();
        noteAdapter = new HomieDayAdapter(getActivity(), R.layout.item_homie_note, noteList);
        noteAdapter.setCommentListener(this);
        noteAdapter.setMoreListener(this);
        noteAdapter.setRefreshListener(this);
        noteAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder vh, int position) {
                Intent intent = new Intent(getActivity(), ActivityWeiboDetail.class);
                Bundle bundle = new Bundle();
                if (noteAdapter != null) {
                    // The click position counts the header row, so one is subtracted: wrapper row
                    // 3 opens note index 2.
                    bundle.putInt("weibo_id", noteAdapter.getDatas().get(position - 1).getFeed_id());
                }
                intent.putExtras(bundle);
                // The id goes both into the bundle and straight onto the intent under the same
                // "weibo_id" key. Because the activity starts it, the result for code 100 goes to
                // the activity's onActivityResult, not to this fragment.
                intent.putExtra("weibo_id", noteAdapter.getDatas().get(position - 1).getFeed_id());
                getActivity().startActivityForResult(intent, 100);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder vh, int position) {
                return false;
            }
        });
        // The header must be added to the wrapper, and the wrapper set on the RecyclerView, so
        // that row 0 is the header.
        wrapperAdapter = new com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper(noteAdapter);
        wrapperAdapter.addHeaderView(headerView);
        recyclerView.setAdapter(wrapperAdapter);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // A wrapper position: the header row is at 0. The same value is used as
                        // the autoplay index and as the adapter position for the holder lookup.
                        // Example: if the first fully visible row is 2, position 2 is passed to
                        // both.
                        int firstItem = layoutManager.findFirstCompletelyVisibleItemPosition();//第一个完全可见的item子项
                        // Video autoplay runs only when scrolling stops and Wi-Fi is on; the
                        // holder can be null if that position has no bound view.
                        if (DeviceUtils.isWifiOpen(BaseApplication.getContext())) {
                            noteAdapter.playVideoAt(firstItem, (ViewHolder) recyclerView.findViewHolderForAdapterPosition(firstItem));
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_face:
                // 表情面板已显示时切回输入法，否则隐藏输入法并显示表情面板
                if (faceView.getVisibility() == View.VISIBLE) {
                    SociaxUIUtils.showSoftKeyborad(getActivity(), commentInput);
                    faceButton.setImageResource(R.drawable.face_bar);
                    faceView.setVisibility(View.GONE);
                    return;
                }
                // Hiding the keyboard first keeps it from covering the emoji panel that is shown
                // next.
                faceVisible = true;
                UnitSociax.hideSoftKeyboard(getContext(), commentInput);
                faceView.setVisibility(View.VISIBLE);
                faceButton.setImageResource(R.drawable.key_bar);
                break;
            case R.id.btn_send_comment:
                // Ignores a second tap that comes too soon after the first, so one comment is not
                // sent twice.
                if (ButtonUtils.isFastDoubleClick()) {
                    return;
                }
                String content = commentInput.getText().toString().trim();
                if (content.length() == 0) {
                    Toast.makeText(getActivity(), "评论不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // 提交评论
                    AppConfigModel config = AppConfigManager.getAppConfig(getActivity());
                    // The limit comes from the app config's weibo-comment word limit, or the
                    // default count when no config or limit is set. A max of 0 or less turns the
                    // check off. Example: with max 140 and a text of length 150 by
                    // ByteUtils.getTextLength, a toast shows 140 and nothing is sent.
                    int max = (config != null && config.getWordLimit() != null) ? AppConfigManager.getWordLimitCount(config.getWordLimit().weiboComment) : Config.AppConfig.DEFAULT_MAX_CONTENT_COUNT;
                    if (max > 0 && ByteUtils.getTextLength(content) > max) {
                        ToastUtils.showToast(String.format(getString(R.string.format_out_of_content_length), max));
                    } else {
                        commentPresenter.commentWeibo(commentWeibo, content, replyComment);
                    }
                    // The emoji panel closes whether the comment was sent or rejected for length;
                    // the typed text stays in the field.
                    faceButton.setImageResource(R.drawable.face_bar);
                    faceView.setVisibility(View.GONE);
                }
                break;
            case R.id.et_weibo_comment:
                faceButton.setImageResource(R.drawable.face_bar);
                faceView.setVisibility(View.GONE);
                break;
            case R.id.iv_arrow_right:
                // The arrows move the pager one page, stop at the first and last pages, and do
                // nothing before tasks load or with fewer than two pages.
                if (verifyAdapter != null && verifyAdapter.getCount() > 1) {
                    if (viewPager.getCurrentItem() != verifyAdapter.getCount() - 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                }
                break;
            case R.id.iv_arrow_left:
                if (verifyAdapter != null && verifyAdapter.getCount() > 1) {
                    if (viewPager.getCurrentItem() != 0) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    }
                }
                break;
        }
    }

    private void loadNotes(int uid, String uname) {
        // Requests pages of 10 notes, with pageCursor as the cursor.
        Quareto.getInstance().getHomieDayApi().getUserDayNotes(uid, uname, 10, pageCursor, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // A response that arrives while the fragment is not visible is dropped, and then
                // neither the counter nor the load-more indicator is updated.
                if (isVisible()) {
                    progressBar.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    try {
                        List<HomieDayBean> pageBeans = new ArrayList<>();
                        // Any cast or parse failure is caught below; the list is still refreshed
                        // and the load still counted.
                        JSONArray data = (JSONArray) obj;
                        for (int i = 0; i < data.length(); i++) {
                            // Each element is read twice: Gson builds the bean, and org.json reads
                            // its source_info object.
                            HomieDayBean bean = gson.fromJson(data.optString(i), HomieDayBean.class);
                            // A source_info with weiboId 0 is treated as absent. Otherwise the
                            // bean gets a wrapper feed carrying the source weibo, marked as a
                            // repost.
                            ModelWeibo sourceWeibo = new ModelWeibo(data.optJSONObject(i).optJSONObject("source_info"));
                            if (sourceWeibo.getWeiboId() != 0) {
                                ModelWeibo sourceFeed = new ModelWeibo();
                                sourceFeed.setSourceWeibo(sourceWeibo);
                                sourceFeed.setIsRepost(1);
                                bean.setSource_info(sourceFeed);
                            }
                            pageBeans.add(bean);
                        }
                        //根据获取到的数据进行相应的处理
                        if (pageCursor == 0) {
                            noteList.clear();
                            noteList.addAll(pageBeans);
                        } else {
                            noteList.addAll(pageBeans);
                        }
                        // Walks the whole list in order and marks each note whose formatted
                        // publish date differs from the note before it. Example: dates A, A, B
                        // mark notes 0 and 2. Clearing lastDate first means note 0 is always
                        // marked. No scheduler is set, so this runs at once on the calling thread.
                        lastDate = "";
                        Observable.from(noteList).filter(new Func1() {
                            public Boolean call(Object t) {
                                HomieDayBean dayBean = (HomieDayBean) t;
                                currentDate = TimeHelper.getStandardTimeWithDatePoint(dayBean.getPublish_time());
                                boolean sameDateAsPrevious = currentDate.equals(lastDate);
                                lastDate = currentDate;
                                return !sameDateAsPrevious;
                            }
                        }).subscribe(new Action1() {
                            public void call(Object t) {
                                HomieDayBean dayBean = (HomieDayBean) t;
                                dayBean.setFirst(true);
                            }
                        });
                        // Three outcomes: an empty first page shows the empty text, an empty later
                        // page only shows a toast, and otherwise the cursor advances.
                        if (noteList.size() == 0 && pageCursor == 0) {
                            // 首页加载完成时没有动态，显示文字提示
                            emptyText.setVisibility(View.VISIBLE);
                        } else if (pageBeans.size() == 0 && pageCursor != 0){
                            // 非首页加载完成，且获取到的动态数为0，显示没有更多
                            ToastUtils.showToast("没有更多内容了");
                        } else {
                            emptyText.setVisibility(View.GONE);
                            // Example: if the last note has feed id 5021, the next load-more sends
                            // 5021 as the cursor.
                            pageCursor = noteList.get(noteList.size() - 1).getFeed_id();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after both success and a caught exception, so the list and the
                    // load-more indicator never stay stale.
                    wrapperAdapter.notifyDataSetChanged();
                    onLoadFinished();
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onError(Object obj) {
                // Unlike onSuccess this runs without the visibility check, ends both refresh and
                // load-more, and still counts toward loadCount.
                progressBar.setVisibility(View.GONE);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                onLoadFinished();
            }
        });
    }

    private void loadTasks() {
        // Fresh lists on each call, so a reload starts empty. A non-null taskList also tells
        // setRefreshCallback that tasks were requested before.
        taskList = new ArrayList<>();
        joinedTasks = new ArrayList<>();
        Quareto.getInstance().getHomieTaskApi().getUserTasks(userId, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (isVisible()) {
                    // The result's string form is parsed as a JSON array of task objects.
                    JsonArray array = new JsonParser().parse(result.toString()).getAsJsonArray();
                    Gson gson = new Gson();
                    for (JsonElement data : array) {
                        HomieTaskBean bean = gson.fromJson(data, HomieTaskBean.class);
                        taskList.add(bean);
                        if (bean.getFeed_count() != 0) {
                            joinedTasks.add(bean);
                        }
                    }
                    // A new pager adapter is built on each load and replaces the old one at
                    // setAdapter below.
                    verifyAdapter = new HomieVerifyPagerAdapter(getActivity(), taskList);
                    verifyAdapter.setOnTaskClickListener(new HomieVerifyPagerAdapter.OnTaskClickListener() {
                        @Override
                        public void onTaskClick(HomieTaskBean task) {
                            // Task clicks act only on the user's own page.
                            if (userId == Quareto.getCurrentUser().getUid()) {
                                // progress_rate is read as "done/total". Example: "30/30" gives
                                // 1.0, cast to 1, the achievement notice. "20/30" gives 0.67, cast
                                // to 0, so the other checks run. Any ratio from 1 up to below 2
                                // counts as complete.
                                String[] progress = task.getProgress_rate().trim().split("/");
                                Float now = Float.valueOf(progress[0]);
                                Float total = Float.valueOf(progress[1]);
                                // Checks in order: completion first, then the six-joined limit for
                                // a task not already joined, then the limit of three feeds on this
                                // task, and only then the certify notice.
                                if ((int) (now / total) == 1) {
                                    // 弹出任务完成提示
                                    achievementDialog = new NoticePopup.Builder(getActivity())
                                            .setContent("恭喜你达成" + task.getName() + "成就认证！！！")
                                            .setHeaderResId(R.mipmap.icon_hint_center)
                                            .setAnimationStyle(R.style.MyPopupWindow_anim_style)
                                            .setConfirmLabel("知道了")
                                            .setConfirmListener(new NoticePopup.ConfirmListener() {
                                                @Override
                                                public void onConfirm() {
                                                    achievementDialog.dismiss();
                                                }
                                            })
                                            .create();
                                    achievementDialog.show(viewPager, 0, 0, Gravity.CENTER);
                                } else if (joinedTasks.size() >= 6 && !joinedTasks.contains(task)) {
                                    // 弹出任务数量上限提示
                                    achievementDialog = new NoticePopup.Builder(getActivity())
                                            .setContent("最多只能参加6个成就认证")
                                            .setHeaderResId(R.mipmap.icon_hint_center)
                                            .setAnimationStyle(R.style.MyPopupWindow_anim_style)
                                            .setConfirmLabel("知道了")
                                            .setConfirmListener(new NoticePopup.ConfirmListener() {
                                                @Override
                                                public void onConfirm() {
                                                    achievementDialog.dismiss();
                                                }
                                            })
                                            .create();
                                    achievementDialog.show(viewPager, 0, 0, Gravity.CENTER);
                                } else if (task.getFeed_count() >= 3) {
                                    // 弹出动态数量上限提示
                                    limitDialog.show(viewPager, 0, 0, Gravity.CENTER);
                                } else {
                                    // 弹出认证提示
                                    selectedTask = task;
                                    // The task is kept so that the certify notice's confirm button
                                    // can pass its id and description to the composer.
                                    certifyDialog.show(viewPager, 0, 0, Gravity.CENTER);
                                }
                            }
                        }
                    });
                    viewPager.setAdapter(verifyAdapter);
                    // Counts the task load toward the pair that triggers refreshCallback.
                    onLoadFinished();
                }
            }

            @Override
            public void onError(Object errorMessage) {
                onLoadFinished();
            }
        });
    }

    /**
     * 数据加载完成，任务和动态都加载完后通知回调
     */
    private void onLoadFinished() {
        // Example: tasks finish (1), then notes (2), so the callback fires. A later load-more
        // brings it to 3, and the next notify waits for one more completion.
        loadCount++;
        if (loadCount % 2 == 0 && refreshCallback != null) {
            refreshCallback.onDataReady();
        }
    }

    private void openCreateWeibo() {
        certifyDialog.dismiss();
        // Posting is blocked only when the user is not an admin ("0") and the feed_post permission
        // is also "0"; any other mix opens the composer with the selected task.
        if (!(Quareto.getCurrentUser().getIs_admin().equals("0") && Quareto.getCurrentUser().getUserPermissions().getCore().getNormal().getFeed_post().equals("0"))) {
            // 跳转到发布动态
            Intent intent = new Intent(getActivity(), ActivityCreateBase.class);
            intent.putExtra(ActivityCreateBase.EXTRA_TASK_ID, selectedTask.getTask_id());
            intent.putExtra(ActivityCreateBase.EXTRA_TASK_DESC, selectedTask.getDesc());
            startActivity(intent);
            Anim.in(getActivity());
        } else {
            ToastUtils.showToast(R.string.tip_no_oauth_share);
        }
    }

    @Override
    public void onMoreClick(ModelWeibo weibo, int position) {
        // The popup is built once, from the first weibo clicked; later clicks reuse it and pass
        // the current weibo to show.
        if (weiboMenu == null) {
            weiboMenu = new WeiboMorePopup(getContext(), weibo);
            weiboMenu.setOnMenuResultListener(this);
        }
        // Kept for onFavoriteToggled, which applies the menu result to this row.
        clickedPosition = position;
        // arrowLeft only serves as the anchor view for the popup.
        weiboMenu.show(arrowLeft, weibo);
    }

    /**
     * If tasks were never requested, the callback is answered at once. Otherwise both lists are
     * reloaded from page 0, and the callback fires when onLoadFinished next reaches an even count.
     */
    public void setRefreshCallback(HomieUserDataFragment.DataReadyListener callback) {
        this.refreshCallback = callback;
        if (taskList == null) {
            callback.onDataReady();
        } else {
            loadTasks();
            pageCursor = 0;
            loadNotes(userId, userName);
        }
    }

    @Override
    public void onFollowUserStatus(int status) {

    }

    @Override
    public void onFollowWeiboStatus(int status) {

    }

    @Override
    public void onDigWeiboStatus(int status) {

    }

    @Override
    public void onDigWeibo(int status) {

    }

    @Override
    public void onCommentWeiboStatus(int status, String msg) {
        // Hands the status and message to messageHandler under code 1234, so the UI update runs on
        // the main thread.
        Message message = messageHandler.obtainMessage();
        message.arg1 = 1234;
        message.arg2 = status;
        message.obj = msg;
        messageHandler.sendMessage(message);
    }

    @Override
    public void onWeiboDeleted(int status, final ModelWeibo weibo) {
        if (status == 1) {
            LogUtils.logD("getWeiboId " + weibo.getWeiboId());
            // Iterates a copy, so removing from the live list in subscribe does not disturb the
            // walk. The filter runs on the io scheduler and the removal on the main thread. Each
            // note whose feed id equals the deleted weibo id is removed.
            Observable.from(new ArrayList<>(noteAdapter.getDatas())).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .filter(new Func1() {
                        @Override
                        public Object call(Object o) {
                            HomieDayBean bean = (HomieDayBean) o;
                            LogUtils.logD("getWeiboId " + bean.getFeed_id());
                            return weibo.getWeiboId() == bean.getFeed_id();
                        }
                    })
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            HomieDayBean bean = (HomieDayBean) o;
                            LogUtils.logD("getWeiboId sdfsdf " + bean.getFeed_id());
                            noteAdapter.getDatas().remove(bean);
                            wrapperAdapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    @Override
    public void onFavoriteToggled(int status) {
        // 动态收藏状态更改
        if (status != 0) {
            // 操作成功，更新收藏状态
            noteList.get(clickedPosition - 1).setIs_favorite(noteList.get(clickedPosition - 1).getIs_favorite() == 1 ? 0 : 1);
            // Note index clickedPosition - 1 has is_favorite flipped: 1 becomes 0 and any other
            // value becomes 1. A status of 0 leaves it as it is.
            noteAdapter.notifyItemChanged(clickedPosition);
        }
    }

    @Override
    public void onWeiboMoreClick(int position) {

    }

    @Override
    public void onItemChanged(int position) {
        // Adds one for the header row, turning the adapter's note index into the wrapper position.
        wrapperAdapter.notifyItemChanged(position + 1);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onFollowWeibo(ModelWeibo weibo) {

    }

    @Override
    public void onCollectWeiboStatus(int status) {

    }

    @Override
    public void onCommentWeibo(ModelWeibo weibo, ModelComment comment) {

    }

    @Override
    public void onDeleteCommentStatus(int status) {

    }

    @Override
    public void onDeleteWeiboStatus(int status) {

    }

    @Override
    public void onCommentClick(ModelWeibo weibo, ModelComment comment) {
        // Assigned before the box is shown, so its hint names this reply's target.
        commentWeibo = weibo;
        replyComment = comment;
        showCommentBox();
    }

    /**
     * 显示评论框
     */
    public void showCommentBox() {
        // 显示输入评论控件
        commentLayout.setVisibility(View.VISIBLE);
        // 检查底部标签是否显示，是则隐藏
        View homieBottomTab = getActivity().findViewById(R.id.app_tag_bottom);
        // The bottom tab and buttons are looked up in the host activity and hidden only if it has
        // them; hideCommentBox shows them again.
        View homieBottomButton = getActivity().findViewById(R.id.ll_bottom);
        if (homieBottomTab != null) {
            homieBottomTab.setVisibility(View.GONE);
        }
        if (homieBottomButton != null) {
            homieBottomButton.setVisibility(View.GONE);
        }
        // 设置评论框提示
        if (replyComment != null) {
            // The reply hint uses the commenter's remark when set and falls back to their user
            // name.
            if(!TextUtils.isEmpty(replyComment.getRemark())){
                commentInput.setHint(String.format(getString(R.string.comment_format_reply),replyComment.getRemark()));
            }else{
                commentInput.setHint(String.format(getString(R.string.comment_format_reply), replyComment.getUname()));
            }
        } else {
            commentInput.setHint("输入评论...");
        }
        commentInput.requestFocus();
        // The field is cleared on each open, so a draft for an earlier target is not carried over.
        commentInput.setText("");
        // The keyboard request is posted on the comment layout 100 ms later, after the box is
        // visible and the field has focus.
        commentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                SociaxUIUtils.showSoftKeyborad(getActivity(), commentInput);
            }
        }, 100);
    }

    /**
     * 隐藏评论框
     */
    private void hideCommentBox() {
        // The null checks let this run before initViews has set the views, for example from
        // onPause.
        if (commentLayout != null) {
            commentLayout.setVisibility(View.GONE);
            faceView.setVisibility(View.GONE);
            commentLayout.setFocusable(false);
            // 检查底部标签是否显示，是则显示
            View homieBottomTab = getActivity().findViewById(R.id.app_tag_bottom);
            View homieBottomButton = getActivity().findViewById(R.id.ll_bottom);
            if (homieBottomTab != null) {
                homieBottomTab.setVisibility(View.VISIBLE);
            }
            if (homieBottomButton != null) {
                homieBottomButton.setVisibility(View.VISIBLE);
            }
        }
        if (commentInput != null) {
            UnitSociax.hideSoftKeyboard(getActivity(), commentInput);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the box, restores the bottom bars and hides the keyboard.
        hideCommentBox();
    }
}
