/*
 * Gathers the fields of a new event from a form, pickers and child screens, uploads the cover at
 * once, and then sends everything through the event API. onCreate finds the views, builds the
 * dialogs and binds clicks. Building the dialogs also starts the category download and fills the
 * day list for the time pickers. onClick opens a picker or starts a child screen with a request
 * code, and onActivityResult writes each result into the matching field. Tapping the publish
 * button runs validateInput first and submitEvent only if it passes. The back key and the left
 * title button both open the exit confirmation instead of closing the screen.
 */
package com.quareto.sociax.t4.android.event;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.net.RequestSigner;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.component.TimeUtils;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.dialog.ConfirmDialog;
import com.quareto.sociax.t4.android.dialog.ConfirmDialog.ConfirmDialogBuilder;
import com.quareto.sociax.t4.android.dialog.DateTimePickerDialog;
import com.quareto.sociax.t4.android.dialog.OptionPickerDialog;
import com.quareto.sociax.t4.android.dialog.SimplePopupDialog;
import com.quareto.sociax.t4.android.img.SelectedImages;
import com.quareto.sociax.t4.android.map.ActivityGetMyLocation;
import com.quareto.sociax.t4.android.temp.ImageCropHelper;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.component.SmallDialog;
import com.quareto.sociax.t4.model.EventCiModel;
import com.quareto.sociax.t4.model.ModelBackMessage;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks.ResultCallback;
import com.quareto.sociax.thinksnsbase.exception.UserDataInvalidException;
import com.quareto.sociax.thinksnsbase.utils.FormFile;
import com.quareto.sociax.unit.FormPost;
import com.quareto.sociax.unit.SociaxUIUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 发布活动
 */
public class EventCreateActivity extends QuaretoAbscractActivity implements View.OnClickListener {

    private String title;              //标题
    /**
     * Stored in seconds since the epoch, taken from the picked value's milliseconds divided by
     * 1000. Zero means no time has been chosen, and both validateInput and the start picker check
     * for it.
     */
    private long startTime = 0;            //开始时间
    private long endTime = 0;              //结束时间
    private String areaId;              //地区ID
    private String cityId;              //城市ID
    private String address;             //地址
    private String place;               //场所
    /**
     * Set only after a cover upload replies with status 1. It holds the attachId of the first
     * uploaded item as a string.
     */
    private String imageId;             //封面
    /**
     * Kept as the raw text from the number dialog. validateInput turns an empty value back into
     * "0" before sending.
     */
    private String peopleNumber = "0";      //报名人数默认为0不限制
    private String castMoney;           //金额
    private String castDetail;          //花销明细
    private String categoryId;          //活动类型
    /**
     * Recomputed from auditCheckBox in validateInput and again in submitEvent, so the checkbox
     * state at publish time is what gets sent.
     */
    private int audit;                  //是否审核 1 审核 0不审核
    private String content;             //活动详情
    private String longitude;           //经度
    private String latitude;            //纬度
    private String userId;              //用户ID
    private String attach;              //附件
    private String video;               //视频
    private EditText nameEdit;             //活动名称
    private ImageView uploadImageView;      //上传封面image
    private TextView startTimeView;         //开始时间
    private TextView endTimeView;           //结束时间
    private TextView locationView;          //活动地点
    private TextView numberView;            //活动人数
    private TextView moneyView;             //活动金额
    private TextView categoryView;          //活动类别
    private TextView detailView;            //详情

    private RelativeLayout detailLayout;     //活动详情布局
    private RelativeLayout categoryLayout;   //活动类型布局
    private RelativeLayout moneyLayout;      //消费布局
    private RelativeLayout numberLayout;     //人群布局
    private RelativeLayout locationLayout;   //地点布局
    private LinearLayout endTimeLayout;     //结束时间布局
    private LinearLayout startTimeLayout;    //开始时间布局
    private CheckBox auditCheckBox;         //是否允许审核

    private OptionPickerDialog categoryPicker;//活动类别选择对话框

    private DateTimePickerDialog startTimePicker;  //开始时间选择对话框
    private DateTimePickerDialog endTimePicker;    //结束时间选择对话框
    private ConfirmDialog peopleNumberDialog;    //活动人数输入对话框
    private ConfirmDialog exitConfirmDialog;     //退出确认对话框
    private SimplePopupDialog progressDialog;    //状态等待对话框

    private Calendar calendar;
    private Date currentDate;
    /**
     * Filled with one label per day for 2000 days starting today. The start and end pickers share
     * the same list.
     */
    private List<String> dayList;
    private List<String> hourList;
    private List<String> minuteList;
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1. Sunday is 1 in Calendar, so it maps to index 0.
     */
    private String[] weekDayNames = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Filled by the loadCategories callback. The category picker gets this list, and the selected
     * name is matched against it to find the id.
     */
    private ArrayList<EventCiModel> categoryList; //活动类型
    private LinearLayout createLayout;       //创建活动页面布局
    private File cameraPhotoFile;
    private ImageCropHelper imageCropHelper;
    /**
     * Sent to the detail screen and read back from it, so edits made there carry over when the
     * screen is opened again.
     */
    private EventDetailBean detailBean;
    /**
     * A new dialog is made on each accepted publish tap. Both submitEvent callbacks dismiss it.
     */
    private SmallDialog uploadDialog;


    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    public String getTitleText() {
        return "发起活动";
    }

    @Override
    protected CustomTitle createTitle() {
        // The right-hand "发布" button is the publish button. Its click handler comes from
        // getRightClickListener.
        return new LeftAndRightTitle(this, R.drawable.btn_back, "发布");
    }

    @Override
    public View.OnClickListener getLeftListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation instead of finishing, the same as the back key in
                // dispatchKeyEvent.
                exitConfirmDialog.showAt(createLayout, 0, -100, Gravity.CENTER);
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.event_create_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  //初始化时隐藏输入法
        // findViews must run before bindClickListeners, which calls setOnClickListener on the
        // fields it fills. Otherwise those calls would hit null fields.
        findViews();
        initDialogs();
        bindClickListeners();
    }

    // 初始化各种Dialog
    private void initDialogs() {
        // Created before loadCategories because the download callback appends to it, and onClick
        // reads its size.
        categoryList = new ArrayList<>(); //新建活动类型列表
        loadCategories();   //获取活动类型数据
        initDateTimePickers();      //activity内的日期选择对话框
        imageCropHelper = new ImageCropHelper(this);

        // Numeric input only. The confirmed text goes into both numberView and peopleNumber
        // unchanged. For example, confirming an empty box leaves peopleNumber as "", which
        // validateInput later turns into "0".
        peopleNumberDialog = new ConfirmDialogBuilder(this).setTitle("报名人数") //输入报名人数对话框
                .setHint("填0是默认不限制人数")
                .setPositiveText("确认")
                .setInputType(InputType.TYPE_CLASS_NUMBER)   //输入类型为number
                .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        numberView.setText(value);
                        peopleNumber = value;
                        peopleNumberDialog.close();
                    }
                }).setDismissListener(new ConfirmDialog.DismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                })
                .build();

        progressDialog = new SimplePopupDialog.SimplePopupDialogBuilder(this)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .build();

        // Confirming calls finish, which also clears SelectedImages. Cancelling only closes the
        // dialog. Any dismissal hides the keyboard opened by the name field.
        exitConfirmDialog = new ConfirmDialog.ConfirmDialogBuilder(this)
                .setTitle("提示")
                .setMessage("内容尚未发布，是否返回")
                .setPositiveText("确定返回")
                .setNegativeText("继续填写")
                .setInputVisible(false)
                .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        finish();
                        exitConfirmDialog.close();
                    }
                }).setCancelListener(new ConfirmDialog.CancelListener() {
                    @Override
                    public void onCancel() {
                        exitConfirmDialog.close();
                    }
                }).setDismissListener(new ConfirmDialog.DismissListener() {
                    @Override
                    public void onDismiss() {
                        SociaxUIUtils.hideSoftKeyboard(EventCreateActivity.this, nameEdit);
                    }
                })
                .build();
    }

    /**
     * Each cast must match the widget type in event_create_activity. A mismatch throws
     * ClassCastException when the screen opens.
     */
    private void findViews() {
        nameEdit = (EditText) findViewById(R.id.event_name_tv);
        uploadImageView = (ImageView) findViewById(R.id.event_upload_img);
        detailView = (TextView) findViewById(R.id.event_detail_tv);
        startTimeView = (TextView) findViewById(R.id.event_stime_tv);
        endTimeView = (TextView) findViewById(R.id.event_etime_tv);
        locationView = (TextView) findViewById(R.id.event_location_tv);
        numberView = (TextView) findViewById(R.id.event_number_tv);
        moneyView = (TextView) findViewById(R.id.event_money_tv);
        categoryView = (TextView) findViewById(R.id.event_category_tv);

        detailLayout = (RelativeLayout) findViewById(R.id.event_detail_rl);
        categoryLayout = (RelativeLayout) findViewById(R.id.event_category_rl);
        moneyLayout = (RelativeLayout) findViewById(R.id.event_money_rl);
        numberLayout = (RelativeLayout) findViewById(R.id.event_number_rl);
        locationLayout = (RelativeLayout) findViewById(R.id.event_location_rl);
        auditCheckBox = (CheckBox) findViewById(R.id.is_check_cb);

        endTimeLayout = (LinearLayout) findViewById(R.id.event_etime_ll);
        startTimeLayout = (LinearLayout) findViewById(R.id.event_stime_ll);
        createLayout = (LinearLayout) findViewById(R.id.event_create_ll);

    }

    //点击事件
    private void bindClickListeners() {
        // Every listed view routes to onClick below, which tells them apart by view id.
        uploadImageView.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        numberLayout.setOnClickListener(this);
        moneyLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        auditCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.event_upload_img:    //封面选择框
                pickImage();
                break;
            case R.id.event_stime_ll:
                // Closes the keyboard the name field may have opened before the popup picker is
                // shown over createLayout.
                SociaxUIUtils.hideSoftKeyboard(this, nameEdit);
                startTimePicker.show(createLayout);   //开始时间选择器
                break;
            case R.id.event_etime_ll:
                SociaxUIUtils.hideSoftKeyboard(this, nameEdit);
                endTimePicker.show(createLayout);
                break;
            case R.id.event_location_rl:
                // The chosen location comes back under request code 1200 and is read in
                // onActivityResult.
                startActivityForResult(new Intent(this, ActivityGetMyLocation.class), 1200);
                break;
            case R.id.event_number_rl:    //人群框
                peopleNumberDialog.showAt(createLayout, 0, -100, Gravity.CENTER);
                break;
            case R.id.event_money_rl:     //消费框
                // The current amount and breakdown are sent along. The screen's result under 1235
                // replaces both values.
                Intent castIntent = new Intent(this, EventCastActivity.class);
                castIntent.putExtra("cast", castMoney);
                castIntent.putExtra("cast_detail", castDetail);
                startActivityForResult(castIntent, 1235);
                break;
            case R.id.event_category_rl:
                SociaxUIUtils.hideSoftKeyboard(this, nameEdit);
                // The tap is refused only when no categories have loaded and the device is
                // offline. With a loaded list the picker opens even offline. Online with an empty
                // list it opens empty.
                if (categoryList.size() == 0 && !UnitSociax.isNetWorkON(this)) {
                    ToastUtils.showToast("网络未连接，请检查你的网络！");
                } else {
                    if (categoryList != null) {
                        // The picker is rebuilt on each tap, with the category text currently
                        // shown passed in as its last argument.
                        categoryPicker = new OptionPickerDialog(this, categoryList, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, categoryView.getText().toString());
                        categoryPicker.setOnSelectListener(new OptionPickerDialog.OptionSelectListener() {
                            @Override
                            public void onSelect(String value) {
                                // The first category whose name equals the chosen text supplies
                                // categoryId as a string. For example, cid 3 gives "3". An empty
                                // selection changes nothing.
                                if (!value.equals("")) {
                                    categoryView.setText(value);
                                    for (int i = 0; i < categoryList.size(); i++) {
                                        if (value.equals(categoryList.get(i).getName())) {   //根据name获取到ID
                                            categoryId = categoryList.get(i).getCid() + "";
                                            return;
                                        }
                                    }
                                } else {
                                    return;
                                }
                            }
                        });
                        categoryPicker.show(createLayout);
                    }
                }
                break;
            case R.id.event_detail_rl:
                // detailBean is null on the first visit. The edited bean returns under 1241.
                Intent detailIntent = new Intent(this, EventDetailCreateActivity.class);
                detailIntent.putExtra("detail_bean", detailBean);
                startActivityForResult(detailIntent, 1241);
                break;
        }
    }

    @Override
    public void finish() {
        // Every route out of the screen goes through here, whether it is the exit confirmation or
        // a successful publish, so the shared image selection is emptied each time.
        SelectedImages.clear();
        super.finish();
    }

    @Override
    public View.OnClickListener getRightClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button is disabled only after validation passes. Both submitEvent callbacks
                // enable it again, which blocks a second submission while one is in flight.
                if (validateInput()) {
                    v.setEnabled(false);//让发布按钮不可用
                    uploadDialog = new SmallDialog(EventCreateActivity.this, "正在发布");
                    uploadDialog.show();
                    submitEvent(v);
                }
            }
        };
    }

    // 验证输入内容
    private boolean validateInput() {
        // Checks the fields in a fixed order and shows a toast for the first failure only. It
        // returns true only when every check passes. As a side effect it refreshes audit and
        // title, and it fills an empty peopleNumber with "0".
        boolean isAccepted = false;
        audit = auditCheckBox.isChecked() ? 1 : 0;
        title = nameEdit.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast("请填写活动标题");
        } else if (title.length() < 2 || title.length() > 25) {
            ToastUtils.showToast("活动名称在2-25个字之间");
        } else if (TextUtils.isEmpty(imageId)) {
            ToastUtils.showToast("请上传活动封面");
        } else if (TextUtils.isEmpty(address)) {
            ToastUtils.showToast("请选择活动地址");
        } else if (startTime == 0 || TextUtils.isEmpty(startTimeView.getText())) {
            ToastUtils.showToast("请选择活动开始时间");
        } else if ((endTime == 0 || TextUtils.isEmpty(endTimeView.getText()))) {
            ToastUtils.showToast("请选择活动结束时间");
        } else {
            // The area and city ids, place, coordinates, cost breakdown, attachment and video are
            // not checked here and may still be null at submit.
            if (TextUtils.isEmpty(peopleNumber)) {
                peopleNumber = "0";
            }
            if (TextUtils.isEmpty(castMoney)) {
                ToastUtils.showToast("请输入活动金额");
            } else if (TextUtils.isEmpty(categoryId)) {
                ToastUtils.showToast("请选择活动类型");
            } else if (TextUtils.isEmpty(content)) {
                ToastUtils.showToast("请输入活动详情");
            } else {
                isAccepted = true;
            }
        }
        return isAccepted;
    }


    /**
     * 时间对话框的初始化
     */
    private void initDateTimePickers() {
        // Produces two-digit strings: hours 00 to 23 and minutes 00 to 59. In the single loop, i=5
        // adds "05" to both lists, i=15 adds "15" to both, and i=30 adds "30" to minutes only.
        hourList = new ArrayList<>();
        minuteList = new ArrayList<>();
        calendar = Calendar.getInstance();
        currentDate = new Date();
        for (int i = 0; i < 60; i++) {   //循环添加数字
            if (i < 10) {
                hourList.add("0" + i);
                minuteList.add("0" + i);
                LogUtils.logE("0" + i);
            } else if (i < 24) {
                hourList.add(i + "");
                minuteList.add(i + "");
            } else {
                minuteList.add(i + "");
            }
        }

        // Fixed once, so every day label is an exact multiple of 24 hours after the same instant.
        final long baseTime = currentDate.getTime();

        // No scheduler is set, so range(1, 2000) runs synchronously. onStart creates dayList
        // before the first onNext, and the list is complete before the pickers below receive it.
        // i=1 is today and i=2000 is 1999 days later.
        Observable.range(1, 2000)
                .map(new Func1<Integer, String>() {
                    @Override
                    public String call(Integer i) {
                        currentDate.setTime(baseTime + ((i - 1)) * 24L * 60L * 60L * 1000L);  //从今天起依次向后推一天
                        calendar.setTime(currentDate);
                        // Calendar.MONTH starts at 0, hence the +1. The label is year, month and
                        // day with their Chinese units, followed by the weekday name.
                        String day = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日 " + weekDayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
                        LogUtils.logE(day);
                        return day;
                    }
                })
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        LogUtils.logE("daysSize" + dayList.size());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logE(e.toString());
                    }

                    @Override
                    public void onStart() {
                        dayList = new ArrayList<>();
                    }

                    @Override
                    public void onNext(String s) {
                        dayList.add(s);
                    }
                });

        startTimePicker = new DateTimePickerDialog(this, dayList, hourList, minuteList, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);     //开始时间选择对话框
        startTimePicker.setOnSelectListener(new DateTimePickerDialog.DateTimeSelectListener() {
            @Override
            public void onSelect(String value) {
                if (!value.equals("")) {
                    // The picker's value is parsed with the pattern "yyyy-MM-dd HH:mm" and
                    // converted from milliseconds to seconds, so minutes are the finest unit.
                    long picked = TimeUtils.getTime(value, "yyyy-MM-dd HH:mm") / 1000;
                    LogUtils.logE("time:" + value + picked);
                    // Compared in seconds against the current moment. Any value earlier than now
                    // is rejected, and startTime keeps its previous value.
                    if (picked < (new Date().getTime() / 1000)) {   //现在的时间大于选择的时间
                        ToastUtils.showToast("开始时间必须大于当前时间");
                    } else {
                        startTime = picked;
                        startTimeView.setText(value);
                        startTimeView.setTextColor(getResources().getColor(R.color.homie_text_white_light));
                        // When a new start is on or after an already chosen end, the end is
                        // cleared so the user must pick it again. For example, with an end of 5000
                        // and a new start of 6000, endTime becomes 0.
                        if (startTime >= endTime && endTime != 0) {
                            ToastUtils.showToast("结束时间必须大于开始时间");
                            endTimeView.setText("");
                            endTime = 0;
                        } else {
                            LogUtils.logE("sTime" + startTime);
                        }
                    }
                }
            }
        });

        endTimePicker = new DateTimePickerDialog(this, dayList, hourList, minuteList, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  //结束时间选择对话框
        endTimePicker.setOnSelectListener(new DateTimePickerDialog.DateTimeSelectListener() {
            @Override
            public void onSelect(String value) {
                if (!value.equals("")) {
                    long picked = TimeUtils.getTime(value, "yyyy-MM-dd HH:mm") / 1000;
                    LogUtils.logE("time:" + value + picked);
                    // The end must be strictly after the start. For example, a start of 1000 and a
                    // pick of 1000 is rejected. While startTime is still 0, any positive pick is
                    // accepted.
                    if (startTime >= picked) {
                        ToastUtils.showToast("结束时间必须大于开始时间");
                    } else {
                        endTime = picked;
                        endTimeView.setText(value);
                        endTimeView.setTextColor(getResources().getColor(R.color.homie_text_white_light));
                        LogUtils.logE("eTime" + endTime);
                    }
                }
            }
        });
    }

    // 选择封面照片
    private void pickImage() {
        // Configures the image selector for single selection: the camera tile is shown, mode 0, at
        // most one image, and nothing preselected. The result returns under 156.
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra("show_camera", true);
        // 选择模式： 单选/多选
        intent.putExtra("select_count_mode", 0);
        // 选择数量
        intent.putExtra("max_select_count", 1);
        // 默认选择
        intent.putStringArrayListExtra("default_list", new ArrayList<String>());
        startActivityForResult(intent, 156);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A cancelled child screen leaves every field as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 107:
                    if ((cameraPhotoFile != null)&&(cameraPhotoFile.exists())) {
                        uploadCoverImage(cameraPhotoFile.getAbsolutePath());
                    }
                    break;
                case 156:
                    // Only the first selected path is used. It is handed to the crop helper and
                    // uploaded straight away.
                    List<String> paths = data.getStringArrayListExtra("select_result");
                    if (paths != null && paths.size() > 0) {
                        String filePath = paths.get(0);
                        imageCropHelper.setImagePath(filePath);
                        uploadCoverImage(filePath);
                    }
                    break;
                case 1235:
                    Bundle bundle = data.getExtras();
                    // Both values are replaced together. A key missing from the result makes
                    // Bundle.getString return null.
                    castMoney = bundle.getString("cast");
                    castDetail = bundle.getString("cast_detail");
                    moneyView.setText(castMoney);
                    break;
                case 1241:
                    detailBean = (EventDetailBean) data.getExtras().getSerializable("detail_bean");
                    LogUtils.logE("DETAIL_REQUEST" + detailBean.toString());
                    // The video and attachment are overwritten only by non-empty values, so an
                    // empty result keeps earlier ones. The content is always replaced, and
                    // detailView shows it with links made clickable.
                    if (detailBean.getVideo() != "" && !TextUtils.isEmpty(detailBean.getVideo())) {
                        video = detailBean.getVideo();
                    }
                    if (detailBean.getAttach() != "" && !TextUtils.isEmpty(detailBean.getAttach())) {
                        attach = detailBean.getAttach();
                    }
                    content = detailBean.getContent();
                    UnitSociax.showContentLinkViewAndLinkMovement(content, detailView);
                    break;
                case 1200:
                    // The area, city, place and coordinates are all taken from the location
                    // screen's result together with the address; the city and area come as names,
                    // and their ids are looked up.
                    address = data.getStringExtra("address");
                    // The ids are reset and then filled asynchronously by the area list callback,
                    // so the log lines below can still print null ids.
                    findAreaIds(data.getStringExtra("city"), data.getStringExtra("area"));
                    place = data.getStringExtra("place");
                    longitude = data.getStringExtra("longitude");
                    latitude = data.getStringExtra("latitude");
                    LogUtils.logE("onRegeocodeSearched" + "  address:" + address + "  area:" + areaId +
                            "  city:" + cityId + "  place:" + place + "  longitude:" + longitude + "  latitude:" + latitude);
                    locationView.setText(address);
                    LogUtils.logE(address + areaId + cityId + place + longitude + latitude);
                    break;
            }
        }
    }


    /**
     * Sets cityId to the area_id of the city named city, and areaId to that of its district named
     * area; both stay null when not found.
     */
    private void findAreaIds(final String city, final String area) {
        // Clearing first means an id from an earlier location cannot survive a failed or
        // non-matching lookup.
        cityId = null;
        areaId = null;
        Quareto.getInstance().getAreaApi().getAreas(new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                JSONArray areas = (JSONArray) o;
                // The first pass takes any entry with a non-zero pid whose title equals the city.
                // When several match, the last one wins.
                for (int i = 0; i < areas.length(); i++) {
                    JSONObject areaJson = areas.optJSONObject(i);
                    if (areaJson.optInt("pid") != 0 && areaJson.optString("title").equals(city)) cityId = areaJson.optString("area_id");
                }
                // The second pass looks for a district whose pid string equals the city id. For
                // example, a city entry with area_id "12", and a district with pid "12" and
                // area_id "130", give cityId "12" and areaId "130". When cityId is null, no pid
                // equals it, so areaId stays null.
                for (int i = 0; i < areas.length(); i++) {
                    JSONObject areaJson = areas.optJSONObject(i);
                    if (areaJson.optString("pid").equals(cityId) && areaJson.optString("title").equals(area)) areaId = areaJson.optString("area_id");
                }
            }

            @Override
            public void onError(Object o) {
                // Failure is only logged, and both ids remain null.
                LogUtils.logE("getAreas " + o);
            }
        });
    }

    // 上传封面照片
    private void uploadCoverImage(final String filePath) {
        final SmallDialog smallDialog = new SmallDialog(this, "正在上传");
        // A one-slot array holds the server reply, because the anonymous functions below cannot
        // assign a local variable.
        final String[] reply = new String[1];
        smallDialog.show();
        Observable.just(filePath)
                .filter(new Func1<String, Boolean>() {   //过滤出符合条件的数据
                    @Override
                    public Boolean call(String s) {
                        // The upload itself runs inside this filter on the io thread, because of
                        // subscribeOn. A null reply drops the item, so only onCompleted runs, the
                        // dialog closes and imageId is unchanged.
                        Object response = reply[0] = (String) uploadImageFile(filePath);
                        return response != null;
                    }
                })
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        // Re-emits the reply saved by the filter, and it is delivered on the main
                        // thread.
                        return Observable.just(reply[0]);  //返回结果:成功
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())  //在主线程观察上传结果
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        LogUtils.logE("setImgFileMessage" + " onCompleted");
                        smallDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        smallDialog.dismiss();
                        LogUtils.logE("setImgFileMessage" + e.toString());
                    }

                    @Override
                    public void onNext(String s) {
                        smallDialog.dismiss();
                        LogUtils.logE("setImgFileMessage" + s);
                        // code stays 0 if the reply is not valid JSON, so nothing is shown and
                        // imageId keeps its value. Any "msg" in the reply is shown as a toast
                        // whatever the status.
                        int code = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            code = (int) jsonObject.get("status");
                            if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                                ToastUtils.showToast(jsonObject.optString("msg"));   //显示状态信息
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // On status 1, the local file is shown as the cover and the reply is
                        // parsed again with Gson. For example, an attachId of 57 gives imageId
                        // "57".
                        if (code == 1) {
                            Quareto appContext = (Quareto) getApplicationContext();
                            LogUtils.logE("setImgFileMessage" + filePath);
                            appContext.displayImage(filePath, uploadImageView); //将照片显示到封面位置

                            EventPhotosBean bean = new Gson().fromJson(s, EventPhotosBean.class);
                            imageId = "" + bean.getData().get(0).getAttachId(); //获取到照片ID
                        }
                    }
                });
    }

    //上传图片文件，返回服务器结果
    public Object uploadImageFile(String filePath) {
        // Builds the Event/uploadImage address, signs it, and posts the compressed image as a form
        // part named "pic". It returns the reply text, or null when the path is null or empty or
        // an IOException occurs.
        String json = null;   //json字符串
        Uri.Builder uriBuilder = Api.createUriBuilder("Event", "uploadImage");
        new RequestSigner().sign(uriBuilder);
        try {
            if ((filePath != null) && (filePath.length() > 0)) {
                File file = new File(filePath);   //获取文件
                FormFile formFile = new FormFile(SelectedImages.compressImage(filePath, false),
                        file.getName(), "pic",
                        "application/octet-stream");  //将文件变成二进制流格式传输
                json = FormPost.post(uriBuilder.toString(), null, formFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void submitEvent(final View publishButton) {
        try {
            // If the session has no valid user, the exception is only printed and userId keeps its
            // previous value, which is null on a first attempt.
            userId = Quareto.getCurrentSession().getLoginedUser().getUid() + ""; //获取当前用户的ID
        } catch (UserDataInvalidException e) {
            e.printStackTrace();
        }
        audit = auditCheckBox.isChecked() ? 1 : 0;
        title = nameEdit.getText().toString();
        LogUtils.logE("  tittle " + title +
                "  sTime " + startTime +
                "  eTime " + endTime + "  areaId " + areaId + "  cityId  "
                + cityId + "  address " + address + "  place  " + place +
                "  imgId  " + imageId + "  mainNumber " + peopleNumber +
                "  price " + castMoney + "  tips " + castDetail + "  cateId " + categoryId +
                "  audit " + audit + "  content " + content +
                "  longitude " + longitude + "  latitude " + latitude +
                "  mid " + userId + "  attach " + attach + "  video " + video);
        // Start and end go out as decimal strings of seconds, and audit as 0 or 1. Null fields are
        // passed through as they are.
        Quareto.getInstance().getEventApi()
                .createEvent(title, startTime + "", endTime + "", areaId, cityId, address, place,
                        imageId, peopleNumber, castMoney, castDetail, categoryId, audit,
                        content, longitude, latitude, userId, attach, video, new ResultCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                // The server message is always shown and the button re-enabled.
                                // The screen closes only when the message reports success.
                                ModelBackMessage message = (ModelBackMessage) o;
                                LogUtils.logE("postEvent" + message);
                                uploadDialog.dismiss();
                                ToastUtils.showToast(message.getMsg());
                                publishButton.setEnabled(true);
                                if (message.isSuccess()) {
                                    finish(); //返回
                                }
                            }

                            @Override
                            public void onError(Object o) {
                                LogUtils.logE("postEvent" + o);
                                publishButton.setEnabled(true);
                                ToastUtils.showToast("发布失败");
                                uploadDialog.dismiss();
                            }
                        });
    }

    //返回按钮的监听，弹出确定框
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reacts only to the first ACTION_DOWN of a press, so holding the key does not open the
        // dialog again. That press is consumed, so the screen stays until the dialog is answered.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            exitConfirmDialog.showAt(createLayout, 0, -100, Gravity.CENTER);
            return true;
        }
        // Every other key, and the repeats and key-up of back, get the default handling.
        return super.dispatchKeyEvent(event);
    }


    /**
     * 获取活动类型
     */
    private void loadCategories() {
        // Runs once, from initDialogs. An empty reply or the text "null" is treated as an empty
        // array, and a null Gson result as an empty list. If the request fails, categoryList stays
        // empty, and a category tap while offline shows the network toast.
        Quareto.getInstance().getEventApi()
                .getAllCategories(new ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        LogUtils.logE("Event getCateAll " + o);
                        String json = (String) o;
                        if (TextUtils.isEmpty(json) || json.equals("null")) {
                            json = "[]";
                        }
                        List<EventCiModel> list = new Gson().fromJson(json, new TypeToken<List<EventCiModel>>() {
                        }.getType());
                        if (list == null) {
                            list = new ArrayList<EventCiModel>();
                        }

                        final List<String> categoryNames = new ArrayList<String>();
                        categoryNames.add("全部");

                        // Observable.from with no scheduler runs synchronously, appending each
                        // parsed category to categoryList in reply order.
                        Observable.from(list).subscribe(new Subscriber<EventCiModel>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(EventCiModel eventCiModel) {
                                categoryList.add(eventCiModel);
                                categoryNames.add(eventCiModel.getName());
                            }
                        });
                    }

                    @Override
                    public void onError(Object o) {
                        // The failure is only logged, so categoryList keeps whatever it already
                        // holds.
                        LogUtils.logE("Event getCateAll " + o);
                    }
                });
    }
}
