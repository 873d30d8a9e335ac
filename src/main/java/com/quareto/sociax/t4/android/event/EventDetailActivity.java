/*
 * Shows one event's detail screen: a list header with cover, blurred background, organizer, time,
 * place, price, members, rich-text description and media, above a list of at most five comments,
 * plus apply, interest, comment and a menu of owner actions. Data comes from a pull-refresh
 * through EventActions, whose network callbacks post message 401 (detail) or 402 (comments) to
 * messageHandler. A 401 binds the header and then requests comments, and a 402 fills the list and
 * ends the refresh. The event id read from the launching intent keys every request and every
 * screen opened from here. EventBus posts from other screens either trigger a reload or patch the
 * bound detail in place, and isAlive stops callbacks from posting after onDestroy.
 */
package com.quareto.sociax.t4.android.event;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.homieztech.www.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.component.TimeUtils;
import com.quareto.sociax.constant.EventConstant;
import com.quareto.sociax.t4.adapter.EventImageGroupAdapter;
import com.quareto.sociax.t4.adapter.EventCommentAdapter;
import com.quareto.sociax.t4.adapter.EventMemberAdapter;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.tschat.widget.AlertDialog2;
import com.quareto.sociax.t4.android.dialog.MoreMenuPopup;
import com.quareto.sociax.t4.android.dialog.PopupBuilder;
import com.quareto.sociax.t4.android.img.ActivityViewPager;
import com.quareto.sociax.t4.android.video.ActivityIjkPlayer;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.component.SmallDialog;
import com.quareto.sociax.t4.homie.event.HomieEventCheckActivity;
import com.quareto.sociax.t4.homie.user.HomieUserHomeActivity;
import com.quareto.sociax.t4.homie.weight.MyLinearLayoutManager;
import com.quareto.sociax.t4.model.EventBusModel;
import com.quareto.sociax.t4.model.ModelEventDetail;
import com.quareto.sociax.t4.model.ModelEventNotifyComment;
import com.quareto.sociax.t4.model.ModelPhoto;
import com.quareto.sociax.t4.unit.MyBlurTransfornation;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.thinksnsbase.activity.widget.GlideRoundTransform;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.utils.ActivityStack;
import com.quareto.tschat.map.ActivityLocation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most views live in a separately inflated header that is added to the comment ListView, so most
 * fields point into that header rather than into the activity layout. The activity is its own
 * click, refresh and load-more listener.
 */
public class EventDetailActivity extends QuaretoAbscractActivity implements View.OnClickListener,
        com.scwang.smartrefresh.layout.listener.OnLoadmoreListener, OnRefreshListener {
    private TextView timeText;
    private LinearLayout timeLayout;
    private TextView priceText;
    private RelativeLayout priceLayout;
    private TextView topicText;
    private LinearLayout topicLayout;
    private WebView descWebView;
    private TextView descShowText;
    private TextView membersText;
    private RelativeLayout membersLayout;
    private RecyclerView membersRecycler;
    private TextView commentsText;
    private RelativeLayout commentsLayout;
    private TextView applyButton;
    private ImageView bgImage;
    private TextView priceLabel;
    private ImageView postManImage;
    private ImageView attentionImage;
    private ImageView userGroupImage;
    private TextView eventNumText;
    private RelativeLayout attentionButton;
    private RelativeLayout commentButton;
    private TextView commentCountText;
    private TextView attentionText;
    private SmallDialog loadingDialog;
    private ViewStub imageGroupStub;
    protected ListView listView;
    private ViewStub mediaStub;
    private RecyclerView imageGroupRecycler;
    private ImageView videoImage;
    /**
     * Null until the first 401 message arrives. Most click paths check it before acting, and the
     * more menu will not open without it.
     */
    private ModelEventDetail eventDetail;
    private PopupWindow pricePopup;
    private MoreMenuPopup moreMenu;
    private UnitSociax sociaxUnit;
    /**
     * Plain-text body from the last showContent call, handed to the edit screen.
     */
    private String contentTxt;
    /**
     * Set by bindEventDetail and holds the same object as eventDetail once a bind finishes. The
     * interest count is changed on this object after a star reply.
     */
    private ModelEventDetail currentEvent;

    @Override
    public String getTitleText() {
        return "活动详情";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // eventId must exist before any request, and the header must be inflated before listeners
        // are bound, so these calls keep this order.
        readIntentData();

        initViews();
        bindListeners();
        autoRefresh();
        // Registered after the first refresh starts and removed in onDestroy. Both subscriber
        // methods below either reload or re-render the header.
        EventBus.getDefault().register(this);
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    private void readIntentData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is absent, so extras without eid give the id
            // "0". An int 42 becomes "42" for the string-based API calls.
            eventId = extras.getInt("eid") + "";
        } else {
            // An intent with no extras at all stops creation here, before any request is made with
            // an unknown id.
            throw new AssertionError("intent no data!");
        }
    }

    private void initViews() {
        applyButton = (TextView) findViewById(R.id.tv_detail_apply);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        listView = (ListView) findViewById(R.id.pull_refresh_list);
        actions = new EventActions();
        loadingDialog = new SmallDialog(this, "操作中...");
        sociaxUnit = new UnitSociax(this);

        initListView();
        // Must run before the member adapter is set below, because membersRecycler is only looked
        // up inside the inflated header.
        initHeaderViews();
        memberAdapter = new EventMemberAdapter(this, null);
        membersRecycler.setAdapter(memberAdapter);
        membersRecycler.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The header is added before setAdapter, which older ListView versions require. Passing
        // false keeps the header from acting as a selectable row.
        listView.addHeaderView(headerView, null, false);
        commentAdapter = new EventCommentAdapter(this, null);
        listView.setAdapter(commentAdapter);
        refreshLayout.setEnableLoadmore(false);//是否启用上拉加载功能
    }

    /**
     * Sets a 0.2 dp divider and a transparent selector, so tapped comment rows get no highlight.
     */
    protected void initListView() {
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.homie_line_color)));
        listView.setDividerHeight(UnitSociax.dip2px(this, 0.2f));
        listView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    }

    /**
     * Most targets here live in the header, so this must follow initHeaderViews. The apply button
     * is the only click target taken from the activity layout.
     */
    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        applyButton.setOnClickListener(this);
        attentionButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        commentsLayout.setOnClickListener(this);
        placeLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        membersLayout.setOnClickListener(this);
    }

    /**
     * Starts the first load. The refresh callback onRefresh runs reloadData, so no separate initial
     * request is made.
     */
    private void autoRefresh() {
        refreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        reloadData();
    }

    /**
     * Each reload fetches the detail first. Comments are requested only after the detail arrives
     * as message 401, and the page counter is reset to 1 for that request.
     */
    protected void reloadData() {
        actions.loadDetail();
        page = 1;
    }

    /**
     * Empty. Load-more is switched off in initViews, and the comment list on this screen stays
     * capped at five rows.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {

    }

    private void initHeaderViews() {
        // Inflated with no parent and attached as a ListView header in initViews. The image and
        // video ViewStubs stay uninflated until showMedia needs them.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_event_detail, null);
        bgImage = (ImageView) headerView.findViewById(R.id.rl_detail_bg);
        userGroupImage = (ImageView) headerView.findViewById(R.id.iv_user_group);
        attentionButton = (RelativeLayout) headerView.findViewById(R.id.btn_detail_attention);
        commentButton = (RelativeLayout) headerView.findViewById(R.id.btn_detail_comment);
        commentCountText = (TextView) headerView.findViewById(R.id.tv_detail_comment_count);
        attentionText = (TextView) headerView.findViewById(R.id.tv_detail_attention);
        commentsLayout = (RelativeLayout) headerView.findViewById(R.id.rl_detail_comments);
        commentsText = (TextView) headerView.findViewById(R.id.tv_detail_comments);
        membersRecycler = (RecyclerView) headerView.findViewById(R.id.rv_detail_members);
        membersLayout = (RelativeLayout) headerView.findViewById(R.id.rl_detail_members);
        membersText = (TextView) headerView.findViewById(R.id.tv_detail_members);
        descShowText = (TextView) headerView.findViewById(R.id.tv_detail_desc_show);
        descWebView = (WebView) headerView.findViewById(R.id.tv_detail_desc);
        topicLayout = (LinearLayout) headerView.findViewById(R.id.ll_detail_topic);
        topicText = (TextView) headerView.findViewById(R.id.tv_detail_topic);
        priceLayout = (RelativeLayout) headerView.findViewById(R.id.rl_detail_price);
        priceText = (TextView) headerView.findViewById(R.id.tv_detail_price);
        timeLayout = (LinearLayout) headerView.findViewById(R.id.ll_detail_time);
        timeText = (TextView) headerView.findViewById(R.id.tv_detail_time);
        placeLayout = (RelativeLayout) headerView.findViewById(R.id.rl_detail_place);
        addressText = (TextView) headerView.findViewById(R.id.tv_detail_address);
        positionText = (TextView) headerView.findViewById(R.id.tv_detail_position);
        initiatorText = (TextView) headerView.findViewById(R.id.tv_detail_initiator);
        labelText = (TextView) headerView.findViewById(R.id.tv_detail_label);
        creditText = (TextView) headerView.findViewById(R.id.tv_rely_count);
        coverImage = (ImageView) headerView.findViewById(R.id.iv_detail_face);
        priceLabel = (TextView) headerView.findViewById(R.id.tv_detail_price_label);
        postManImage = (ImageView) headerView.findViewById(R.id.iv_event_post_man);
        attentionImage = (ImageView) headerView.findViewById(R.id.iv_detail_attention);
        imageGroupStub = (ViewStub) headerView.findViewById(R.id.stub_image_group);
        mediaStub = (ViewStub) headerView.findViewById(R.id.stub_media);
        eventNumText = (TextView) headerView.findViewById(R.id.tv_event_num);
    }

    @Override
    protected CustomTitle createTitle() {
        // Back icon on the left and more icon on the right. The right icon's tap handler comes
        // from getRightClickListener.
        return new LeftAndRightTitle(this, R.drawable.btn_back, R.mipmap.icon_more_new);
    }

    /**
     * Taps made before the detail has loaded only show a wait toast.
     */
    @Override
    public View.OnClickListener getRightClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventDetail != null) {
                    // The menu is built once, on the first tap after loading, and then reused. Its
                    // attention, edit, review and remove listeners are attached only here, while the
                    // delete listener below is re-attached on every tap.
                    if (moreMenu == null) {
                        moreMenu = new MoreMenuPopup(EventDetailActivity.this, eventDetail);
                        moreMenu.setAttentionListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Goes through the header button so that a star toggle from the
                                // menu behaves the same way, loading dialog included.
                                attentionButton.performClick();
                            }
                        });
                        moreMenu.setEditListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Hands the editor the current plain-text body and the media lists
                                // kept by showMedia or updateEvent. Request code 1241 is not
                                // matched in onActivityResult.
                                EventDetailBean event = new EventDetailBean(contentTxt, attachments,videoList);
                                Intent intent = new Intent(EventDetailActivity.this, EventEditActivity.class);
                                intent.putExtra("detail_bean", event);
                                intent.putExtra("EID", eventId);
                                startActivityForResult(intent,1241);
                            }
                        });
                        moreMenu.setCheckListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the review screen for this event, keyed by the same id
                                // under a different extra name.
                                Intent intent = new Intent(EventDetailActivity.this, HomieEventCheckActivity.class);
                                intent.putExtra("EVENTID", eventId);
                                startActivity(intent);
                            }
                        });
                        moreMenu.setRemoveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removal uses a separate edit API that replies with a JSON status
                                // and msg. Status 1 shows a success toast and closes the screen,
                                // any other status shows the server message, and a reply without
                                // status does nothing.
                                new Api.EditEventApi().delete(eventId, new ApiCallbacks.ResultCallback() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        JSONObject jsonObject = (JSONObject) object;
                                        if (jsonObject.has("status")) {
                                            try {
                                                int status = jsonObject.getInt("status");
                                                String msg = jsonObject.getString("msg");
                                                if (status == 1) {
                                                    //delete success
                                                    ToastUtils.showToast("操作成功");
                                                    //finish the detail
                                                    EventDetailActivity.this.finish();
                                                } else {
                                                    ToastUtils.showToast(msg);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }

                                    @Override
                                    public void onError(Object object) {
                                        ToastUtils.showToast(object.toString());
                                    }
                                });
                            }
                        });
                    }
                    // Delete goes through EventActions.deleteEvent, which closes the screen only
                    // when the API reports true.
                    moreMenu.setDeleteListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actions.deleteEvent();
                        }
                    });
                    // The menu is anchored to the tapped title icon.
                    moreMenu.show(v);

                } else {
                    ToastUtils.showToast(R.string.wait_content_loaded);
                }
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_event_detail;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_detail_apply:
                // Taps before the first 401 message find no detail and do nothing.
                if (eventDetail == null) break;
                // The logged-in uid is turned into a string so that equals can match the detail's
                // uid. Organizers are stopped here from applying to their own event.
                String loginUId = "" + Quareto.getCurrentUser().getUid();
                if (loginUId.equals(eventDetail.getUid())) {
                    ToastUtils.showToast("不能报名自己的活动");
                    return;
                }

                // Start time is in seconds. Multiplying by 1000L gives milliseconds in long
                // arithmetic, so a start time still in the future blocks applying.
                if (eventDetail.getStime() * 1000L > System.currentTimeMillis()) {
                    ToastUtils.showToast("活动还未开始,敬请期待");
                    return;
                }
                Intent signupIntent = new Intent(this, EventApplyActivity.class);
                signupIntent.putExtra("eid", eventId);
                // Request code 0. onActivityResult reacts only to result code 101, whatever the
                // request.
                startActivityForResult(signupIntent, 0);
                break;
            case R.id.btn_detail_attention:
                if (eventDetail != null) {
                    // The dialog stays up until starListener gets a reply. The requested state is
                    // the opposite of the current one, so a starred event is unstarred and an
                    // unstarred one is starred.
                    loadingDialog.show();
                    actions.toggleStar(!eventDetail.getStar());
                }
                break;
            case R.id.btn_detail_comment:
            case R.id.rl_detail_comments:
                // Both the comment button and the comments row open the full comment screen, which
                // needs only the event id.
                Intent commentsIntent = new Intent(EventDetailActivity.this, EventDetailCommentActivity.class);
                commentsIntent.putExtra("eid", eventId);
                startActivity(commentsIntent);
                break;
            case R.id.rl_detail_place:
                if (eventDetail == null) break;
                Intent locationIntent = new Intent(this, ActivityLocation.class);
                // Passes coordinates, address and city exactly as stored in the detail, flagged as
                // coming from the event detail.
                locationIntent.putExtra("latitude", eventDetail.getLatitude());
                locationIntent.putExtra("longitude", eventDetail.getLongitude());
                locationIntent.putExtra("address", eventDetail.getLocation());
                locationIntent.putExtra("city", eventDetail.getCity());
                locationIntent.putExtra("from_event_detail", true);
                startActivity(locationIntent);
                break;
            case R.id.rl_detail_price:
                // A popup appears only when the detail has price tips. bindEventDetail also hides
                // the price label when the tips are empty, so the row does nothing in that case.
                if (eventDetail != null && !TextUtils.isEmpty(eventDetail.getTips())) {
                    // A new popup is built on each tap. The field keeps it so that its button can
                    // dismiss it.
                    pricePopup = new PopupBuilder.Builder(this)
                            .setTitle("费用详情")
                            .setMessage(eventDetail.getTips())
                            .setButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pricePopup.dismiss();
                                }
                            }).build();

                    pricePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.rl_detail_members:
                // Member list screen, keyed by event id only.
                Intent intent = new Intent(EventDetailActivity.this, EventDetailAllMemberActivity.class);
                intent.putExtra("eid", eventId);
                startActivity(intent);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Cleared first so that network callbacks finishing later stop posting to messageHandler.
        isAlive = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked. For events without review, the user is marked applied
        // and the screen reloads so members and counts refresh. For events with review, the
        // request is marked pending without a reload.
        if (resultCode == 101) {
            if (EventConstant.ENROLLMENT_NOT_AUDIT.equals(eventDetail.getAudit())) {
                eventDetail.setEnrollment_status(EventConstant.ENROLLMENT_STATUS_APPLIED);
                updateApplyButton(eventDetail);
                reloadData();
            } else if (EventConstant.ENROLLMENT_AUDIT.equals(eventDetail.getAudit())) {
                eventDetail.setEnrollment_status(EventConstant.ENROLLMENT_STATUS_AUDITING);
                updateApplyButton(eventDetail);
            }
        }
    }

    @SuppressLint("NewApi")
    private void bindEventDetail(final ModelEventDetail detail) {
        // isDestroyed exists only from API 17, so older devices skip this guard. Returning early
        // avoids Glide and view work once the activity is gone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) {
                return;
            }
        }
        currentEvent = detail;
        labelText.setText(detail.getName());
        // This request is completed further down with a blur transform into the background image.
        // The same URL is loaded again, center-cropped and rounded with radius 5, into the cover.
        DrawableTypeRequest<String> backgroundRequest = Glide.with(this).load(detail.getImage());
        // Only the first user-group badge is shown, and only when the organizer has at least one.
        if (detail.getApplyUser().getUser_group() != null && detail.getApplyUser().getUser_group().size() != 0) {
            userGroupImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(detail.getApplyUser().getUser_group().get(0)).dontAnimate().into(userGroupImage);
        }

        Glide.with(this)
                .load(detail.getImage())
                .placeholder(R.drawable.image180x220)
                .transform(new CenterCrop(this), new GlideRoundTransform(this, 5))
                .dontAnimate()
                .into(coverImage);
        // The listener captures this bind's detail. A tap opens a one-photo viewer at index 0,
        // with the cover URL used as both preview and original.
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ModelPhoto> photos = new ArrayList<ModelPhoto>();
                ModelPhoto photo = new ModelPhoto();
                photo.setId(0);
                photo.setUrl(detail.getImage());
                photo.setOriUrl(detail.getImage());
                photos.add(photo);
                Intent intent = new Intent(EventDetailActivity.this, ActivityViewPager.class);
                intent.putExtra("index", 0);
                intent.putParcelableArrayListExtra("photolist", (ArrayList<? extends Parcelable>) photos);
                startActivity(intent);
            }
        });

        backgroundRequest.bitmapTransform(new MyBlurTransfornation(this, 30, 1, 2))
                .placeholder(R.drawable.image180x220)
                .into(bgImage);

        // Unlike the other loads, this one uses the application context and caches all variants on
        // disk. The avatar is cropped to a circle.
        Glide.with(Quareto.getContext()).load(detail.getApplyUser().getFace())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_user)
                .transform(new GlideCircleTransform(this))
                .dontAnimate()
                .into(postManImage);
        // Reads currentEvent at tap time, so it follows the latest bind rather than the detail
        // captured here.
        postManImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putInt("uid", currentEvent.getApplyUser().getUid());
                extras.putString("uname", currentEvent.getApplyUser().getUserName());
                ActivityStack.startActivity(EventDetailActivity.this, HomieUserHomeActivity.class, extras);
            }
        });

        // A null size reads as no limit. For example, a size of "30" gives 活动规模 30 人.
        String manNumberText = (detail.getManNumber() != null) ? detail.getManNumber() + " 人" : " 不限制";
        eventNumText.setText("活动规模 " + manNumberText);
        initiatorText.setText(detail.getApplyUser().getUserName());
        // A missing city or district becomes an empty string, so the text never shows "null". With
        // neither present, the text is a single space.
        String city = detail.getCity() != null ? detail.getCity() : "";
        String district = detail.getArea() != null ? detail.getArea() : "";
        positionText.setText(city + " " + district);
        creditText.setText("靠谱指数" + detail.getApplyUser().getUserCredit().getScore_value());
        attentionText.setText("感兴趣 " + detail.getStar_count() );
        addressText.setText(detail.getLocation());
        timeText.setText(TimeUtils.getTimeSpan(detail.getStime(), detail.getEtime()));
        priceText.setText(detail.getPrice() + "元");
        if (TextUtils.isEmpty(detail.getTips())) {
            priceLabel.setVisibility(View.GONE);
        }
        topicText.setText(detail.getCate());
        // A null join list is treated as empty, so the count reads 0人 and the member adapter gets
        // an empty list.
        List joinUserList = detail.getJoinUsers();
        if (joinUserList == null) {
            joinUserList = new ArrayList<>();
        }
        membersText.setText(joinUserList.size() + "人");
        // Description, media, interest icon and apply button all come from this detail. The member
        // adapter is replaced, not updated in place.
        showContent(detail);
        updateAttentionIcon(detail.getStar());
        updateApplyButton(detail);
        membersRecycler.setAdapter(memberAdapter = new EventMemberAdapter(this, joinUserList));
    }


    public void showContent(ModelEventDetail detail) {
        // Wraps the server HTML in a style block and a single paragraph before it goes to the
        // WebView.
        String content = "<style> {font-size:16px;}" + "p {color:#7b7986;} " + "</style><p>" + detail.getContent() + "</p>";
        contentTxt = detail.getContent_txt();
        // Every img tag gets an inline max width of 100% and auto height so that large pictures
        // fit the view. For example, <img src=a.png> becomes <img
        // style='max-width:100%;height:auto;' src=a.png>.
        content = content.replace("<img", "<img style='max-width:100%;height:auto;'");
        // Media is refreshed after the text on every call, including the re-render triggered by
        // EventBus edits.
        sociaxUnit.appendWebViewContent(descWebView, content, null);
        showMedia(detail);
    }


    private void showMedia(final ModelEventDetail detail) {
        /* 活动详情中媒体组 */
        if (detail.getImageList() != null) {
            // Kept for the edit screen. A null image list leaves the previous attachments and
            // image group untouched.
            attachments = detail.getImageList();
            // A ViewStub leaves its parent once inflated, so this block runs only on the first
            // bind. Later binds reuse the same recycler.
            if (imageGroupStub.getParent() != null) {
                imageGroupStub.inflate();
                imageGroupRecycler = (RecyclerView) headerView.findViewById(R.id.rv_image_group);
                imageGroupAdapter = new EventImageGroupAdapter(this, null);
                imageGroupRecycler.setAdapter(imageGroupAdapter);
                imageGroupRecycler.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            }
            // The adapter with the real list is set 300 ms later on the recycler's queue. It
            // replaces the adapter created with null when the stub was inflated.
            imageGroupRecycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageGroupRecycler.setAdapter(imageGroupAdapter = new EventImageGroupAdapter(EventDetailActivity.this, detail.getImageList()));
                }
            }, 300);
        }
        // The video stub is inflated only on the first bind that has a non-empty video list. Only the
        // first video in the list is shown.
        if (detail.getVideoList() != null && !detail.getVideoList().isEmpty() && mediaStub.getParent() != null) {
            final ModelEventDetail.ModelVideo video = detail.getVideoList().get(0);
            videoList = detail.getVideoList();
            // Screen width minus 20 dp is the widest the preview may be.
            int maxWidth = getResources().getDisplayMetrics().widthPixels - UnitSociax.dip2px(this, 20);
            int videoWidth = UnitSociax.dip2px(this, video.getImage_width());
            int videoHeight = UnitSociax.dip2px(this, video.getImage_height());
            FrameLayout itemView = (FrameLayout) mediaStub.inflate();
            videoImage = (ImageView) findViewById(R.id.img_vedio);

            // Wider previews are scaled down with the aspect ratio kept, multiplying before
            // dividing to keep integer precision. If maxWidth is 1020 px, a 1920x1080 px preview
            // becomes 1020x573. A zero width is not above maxWidth, so it never reaches the
            // division.
            if (videoWidth > maxWidth) {
                videoHeight = maxWidth * videoHeight / videoWidth;
                videoWidth = maxWidth;
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoImage.getLayoutParams();
            params.width = videoWidth;
            params.height = videoHeight;
            videoImage.setLayoutParams(params);
            Glide.with(this).load(video.getImgurl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.image602x338)
                    .into(videoImage);
            // Tapping the inflated frame plays the first video, passing its stream URL and its
            // preview image URL.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), ActivityIjkPlayer.class);
                    intent.putExtra("url", video.getUrl());
                    intent.putExtra("preview_url", video.getImgurl());
                    EventDetailActivity.this.startActivity(intent);
                }
            });
        }
    }

    /**
     * Picks one of two icons by the star flag. Called on each bind and after each Boolean star
     * reply.
     */
    protected void updateAttentionIcon(boolean star) {
        attentionImage.setImageDrawable(star ? getResources().getDrawable(R.mipmap.icon_interested_find) : getResources().getDrawable(R.mipmap.icon_interest_find));
    }

    /**
     * Starts disabled and applies the first matching state in a fixed order: ended, applied, under
     * review, refused, no size limit, full, places left. Only the no-limit and places-left
     * branches enable the button, so a past end time wins over any enrollment status.
     */
    public void updateApplyButton(ModelEventDetail detail) {

        applyButton.setEnabled(false);
        applyButton.setBackgroundResource(R.drawable.homie_button_round);
        // End time is in seconds and is compared in milliseconds using long arithmetic.
        if (detail.getEtime() * 1000L < System.currentTimeMillis()) {
            applyButton.setText(R.string.event_already_end);
            applyButton.setBackground(getResources().getDrawable(R.drawable.homie_button_round));
        } else if (EventConstant.ENROLLMENT_STATUS_APPLIED == detail.getEnrollment_status()) {
            applyButton.setText(R.string.event_already_applied);
            applyButton.setBackground(getResources().getDrawable(R.drawable.homie_button_round));
        } else if (EventConstant.ENROLLMENT_STATUS_AUDITING == detail.getEnrollment_status()) {
            applyButton.setText(R.string.event_apply_auditing);
            applyButton.setBackground(getResources().getDrawable(R.drawable.homie_button_round));
        } else if (EventConstant.ENROLLMENT_STATUS_REFUSE == detail.getEnrollment_status()) {
            applyButton.setText(R.string.event_refuse_auditing);
            applyButton.setBackground(getResources().getDrawable(R.drawable.homie_refuse_button_round));
            applyButton.setEnabled(false);
        } else if (TextUtils.isEmpty(detail.getManNumber()) || "0".equals(detail.getManNumber())) {
            applyButton.setEnabled(true);
            applyButton.setText(R.string.event_apply_now);
            applyButton.setBackground(getResources().getDrawable(R.drawable.homie_button_round));
            applyButton.setBackgroundResource(R.drawable.homie_button_round);
        } else if (detail.getJoinUsers() != null && Integer.parseInt(detail.getManNumber()) == detail.getJoinUsers().size()) {
            applyButton.setEnabled(false);
            applyButton.setText(R.string.event_apply_full);
            applyButton.setBackground(getResources().getDrawable(R.drawable.homie_button_round));
        } else {
            applyButton.setEnabled(true);
            applyButton.setBackground(getResources().getDrawable(R.drawable.homie_button_round));
            // The remaining count comes from the server's remainder field, not from size minus
            // joined users, and it must also be an integer string.
            applyButton.setText(getString(R.string.event_format_apply_remain, Integer.parseInt(detail.getRemainder())));
            applyButton.setBackgroundResource(R.drawable.homie_button_round);
        }
    }

    protected View headerView;
    protected SmartRefreshLayout refreshLayout;
    protected String eventId;
    protected EventActions actions;
    protected EventMemberAdapter memberAdapter;
    protected EventCommentAdapter commentAdapter;
    protected EventImageGroupAdapter imageGroupAdapter;
    /**
     * Checked by the API callbacks before they post to messageHandler or touch the list.
     */
    protected boolean isAlive = true;
    /**
     * Comment page, reset to 1 on every reload and passed to loadComments.
     */
    protected int page = 1;
    private TextView labelText;
    private TextView initiatorText;
    private TextView positionText;
    private TextView addressText;
    private TextView creditText;
    private ImageView coverImage;
    private RelativeLayout placeLayout;
    /**
     * Media lists handed to the edit screen. They are replaced from server data in showMedia or
     * from edits in updateEvent.
     */
    private List<ModelEventDetail.Attach> attachments = new ArrayList<>();
    private List<ModelEventDetail.ModelVideo> videoList = new ArrayList<>();

    @Subscribe
    public void refreshComment(ModelEventNotifyComment comment) {
        reloadData();
    }

    @Subscribe
    public void updateEvent(EventBusModel eventBusModel) {
        // Only type 2 carries an edited EventDetailBean. The branches below are exclusive, so one
        // post changes images or videos, never both. An empty but non-null image list together
        // with an empty non-null video list changes no media.
        if (eventBusModel.getType() ==2){
            EventDetailBean eventDetailBean = (EventDetailBean) eventBusModel.getBean();
            if (eventDetailBean != null){
                if (eventDetailBean.getAttachList() != null && eventDetailBean.getAttachList().size() > 0){
                    eventDetail.setImageList(eventDetailBean.getAttachList());
                    // Without an image list at load the recycler is not inflated yet; showContent
                    // below inflates it.
                    if (imageGroupRecycler != null) imageGroupRecycler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imageGroupRecycler.setAdapter(imageGroupAdapter = new EventImageGroupAdapter(EventDetailActivity.this, eventDetail.getImageList()));
                        }
                    }, 300);
                    attachments = eventDetailBean.getAttachList();
                }else if(eventDetailBean.getVideoList() != null && eventDetailBean.getVideoList().size() > 0){
                    eventDetail.setVideoList(eventDetailBean.getVideoList());
                    videoList = eventDetailBean.getVideoList();
                }else if(eventDetailBean.getAttachList() == null){
                    eventDetail.setImageList(new ArrayList());
                    if (imageGroupRecycler != null) imageGroupRecycler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imageGroupRecycler.setAdapter(imageGroupAdapter = new EventImageGroupAdapter(EventDetailActivity.this, eventDetail.getImageList()));
                        }
                    }, 300);
                    attachments = new ArrayList<>();
                }else if (eventDetailBean.getVideoList() == null){
                    eventDetail.setVideoList(new ArrayList());
                    videoList = new ArrayList<>();
                }
                // The body is always replaced and the description re-rendered. That re-render also
                // reruns showMedia with the patched lists.
                eventDetail.setContent(eventDetailBean.getContent());
                showContent(eventDetail);
            }
        }
    }

    /**
     * Created as a field on the main thread, so results from API callbacks reach UI code through
     * it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // event detail loaded
                case 401:
                    // Comments are requested as soon as the detail arrives. The refresh indicator
                    // stays on until the 402 reply or a comment error.
                    actions.loadComments(page);
                    eventDetail = (ModelEventDetail) msg.obj;

                    // Binding replaces all header contents from the new detail.
                    bindEventDetail(eventDetail);
                    break;
                // comment list loaded
                case 402:
                    ModelExpandComment modelComment = (ModelExpandComment) msg.obj;
                    List comments = modelComment.getCommentList();
                    // show only the first 5 comments
                    if (comments.size() > 5) {
                        commentAdapter.clear();
                        // subList is a view, so the five items are copied into a new list before
                        // the adapter takes them. Eight comments give the first five.
                        commentAdapter.addData(new ArrayList(comments.subList(0, 5)));
                    } else {
                        if (comments.size() > 0) {
                            commentAdapter.clear();
                            commentAdapter.addData(comments);
                        } else {
                            commentAdapter.showEmptyView();
                        }
                    }
                    // The total comes from the reply's count, so it can be larger than the five
                    // rows shown.
                    commentCountText.setText("评论  " + modelComment.getCount());

                    // Ends the refresh that autoRefresh or a pull started.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    break;
            }
        }
    };

    private class EventActions {
        /**
         * The API object comes from the application class. A successful reply is posted as message
         * 401 only while the activity is alive.
         */
        public void loadDetail() {
            ((Quareto) getApplicationContext()).getEventApi().getEventDetail(eventId, new ApiCallbacks.ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    if (isAlive) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(401, object));
                    }
                }

                @Override
                public void onError(Object object) {
                    // A failed detail load stops the refresh indicator and builds an AlertDialog2
                    // whose confirm button finishes the activity.
                    refreshLayout.finishRefresh();
                    AlertDialog2.Builder builder = new AlertDialog2.Builder(EventDetailActivity.this);
                    builder.setMessage(object.toString(), 16);
                    builder.setTitle(null, 0);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventDetailActivity.this.finish();
                        }
                    });
                    builder.create();
                }
            });
        }

        /**
         * Comments are requested for eventId. A successful reply is posted as message 402 only
         * while the activity is alive.
         */
        public void loadComments(int page) {
            ((Quareto) getApplicationContext()).getEventApi().getEventComments(eventId, "0", true, new ApiCallbacks.ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    if (isAlive) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(402, object));
                    }
                }

                @Override
                public void onError(Object object) {
                    // Failures end both indicators. A reply equal to the load_fail string is shown
                    // as a toast, and any other reply shows the empty comment view.
                    if (isAlive) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                        if (object.equals(getString(R.string.load_fail))) {
                            ToastUtils.showToast((String) object);
                        } else {
                            commentAdapter.showEmptyView();
                        }
                    }
                }
            });
        }

        /**
         * Shared by star and unstar. A Boolean reply is the new star state: it updates the detail,
         * the icon, the count (12 becomes 13 on true, 11 on false) and the more menu's attention
         * state. Any reply dismisses the loading dialog.
         */
        ApiCallbacks.ResultCallback starListener = new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object instanceof Boolean) {
                    eventDetail.setStar((boolean) object);
                    updateAttentionIcon((boolean) object);
                    if (currentEvent != null){
                        currentEvent.setStar_count((boolean) object ? currentEvent.getStar_count() + 1 : currentEvent.getStar_count() - 1);
                    }
                    attentionText.setText("感兴趣 " + currentEvent.getStar_count());
                    if (moreMenu != null) {
                        moreMenu.setAttention((boolean) object);
                    }
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Object object) {
                loadingDialog.dismiss();
                ToastUtils.showToast((String) object);
            }
        };

        /**
         * True stars the event and false unstars it. The caller passes the inverse of the current
         * state.
         */
        public void toggleStar(boolean followState) {
            if (followState) {
                ((Quareto) getApplicationContext()).getEventApi().starEvent(eventId, starListener);
            } else {
                ((Quareto) getApplicationContext()).getEventApi().unstarEvent(eventId, starListener);
            }
        }

        /**
         * The success toast shows for any reply, but the screen closes only when the reply is true
         * and the activity is still alive.
         */
        public void deleteEvent() {
            ((Quareto) getApplicationContext()).getEventApi().deleteEvent(eventId, new ApiCallbacks.ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    ToastUtils.showToast("删除成功");
                    if (isAlive && (Boolean) object) {
                        finish();
                    }
                }

                @Override
                public void onError(Object object) {
                    // The error object is cast to String for the toast.
                    ToastUtils.showToast((String) object);
                }
            });
        }
    }
}
