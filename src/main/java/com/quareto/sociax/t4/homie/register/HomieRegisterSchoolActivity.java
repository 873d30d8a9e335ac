/*
 * Collects a registering user's school history (one required school and an optional second, each
 * with entry year, major, education level and class) plus a hometown, then submits the
 * registration. Startup binds the views and requests a one-shot location. A located city fills
 * both location labels and loads school lists for both slots, while the area list from the server
 * is split into provinces, cities and areas that back three city pickers. Taps open wheel pickers
 * or a school selection screen, and each choice is written into a label and a matching id or text
 * field. On submit the labels are checked against their hint texts, a ModelRegister is built and
 * sent on a worker thread, and the reply goes to registerHandler, which leads to registerCallback
 * and the next screen.
 */
package com.quareto.sociax.t4.homie.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.constant.AppConstant;
import com.quareto.sociax.db.UserSqlHelper;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.QuaretoActivity;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.homie.city.CityPickerPopup;
import com.quareto.sociax.t4.homie.city.WheelPickerPopup;
import com.quareto.sociax.t4.homie.model.HomieCityBean;
import com.quareto.sociax.t4.homie.model.HomieSchoolBean;
import com.quareto.sociax.t4.homie.verify.HomieThreadFactory;
import com.quareto.sociax.t4.homie.verify.RejectedTaskThreadHandler;
import com.quareto.sociax.t4.model.ModelRegister;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.exception.ApiException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Handles every tap through the single onClick switch and receives location results as the AMap
 * listener. The school fields come in two parallel sets: unprefixed names belong to the first
 * school, and names with a "second" prefix or a "2" suffix belong to the optional second school.
 */
public class HomieRegisterSchoolActivity extends QuaretoAbscractActivity implements View.OnClickListener, AMapLocationListener {

    /**
     * Labels of the second school slot. They mirror schoolText, majorText, timeText, bachelorText
     * and classText of the first slot and are checked only while secondSchoolLayout is visible.
     */
    protected TextView school2Text, major2Text, time2Text, bachelor2Text, class2Text;
    protected ProgressBar locationProgress;
    /**
     * Parsed school responses for slot 1 and slot 2, set by loadSchools. The education pickers and
     * their listeners read education titles and beans straight from these objects.
     */
    protected HomieSchoolBean firstSchoolData, secondSchoolData;
    /**
     * A null list means that slot's schools are not loaded yet. The city picker listeners set it
     * back to null before reloading, so the school, major and bachelor taps show a loading toast
     * or do nothing until loadSchools answers. These list objects are also handed to the school
     * selection screen as parcelable extras.
     */
    protected ArrayList<HomieSchoolBean.DataBean.SchoolBean> schools, secondSchools;
    protected List<HomieSchoolBean.DataBean.EducationBean> educations, secondEducations;
    protected List<HomieSchoolBean.DataBean.SchoolBean.MajorBean> majors, secondMajors;
    /**
     * The time, class and bachelor popups are created on the first tap and reused afterwards. The
     * major popups are created again on every tap because their items depend on the chosen school.
     */
    protected WheelPickerPopup classPopup, majorPopup, bachelorPopup, timePopup, secondClassPopup,
            secondMajorPopup, secondBachelorPopup, secondTimePopup;
    protected CityPickerPopup hometownPopup, schoolPopup, secondSchoolPopup;
    /**
     * defaultStartYear and defaultSecondStartYear give the initial wheel position of the year
     * pickers. initData sets them to the last entry of years, and a time tap replaces them with
     * the label text when the label already shows a year.
     */
    protected String faceUrl, faceWidth, faceHeight, defaultStartYear, defaultSecondStartYear;
    /**
     * Selected ids for both schools, the education levels and the hometown. They stay 0 until the
     * matching picker sets them and are copied into the request unchanged by buildRegisterModel.
     */
    protected int sex, schoolId, secondSchoolId, majorId, secondMajorId, provinceId, cityId, areaId,
            educationId, secondEducationId;
    protected TextView hometownText, schoolText, majorText, timeText, classText, bachelorText;
    /**
     * startYear, className and their second versions hold the picked text with its suffix
     * character removed. hometown holds the full text returned by the hometown picker. username,
     * phoneNum and smsCode come from the intent extras read in initData.
     */
    protected String username, phoneNum, smsCode, startYear, className, secondStartYear, secondClassName, hometown,
            location;
    /**
     * Created in initData and used only by submitRegister, to keep the blocking register call off
     * the main thread.
     */
    protected Executor executor;
    protected int coreCount = Runtime.getRuntime().availableProcessors();
    protected BlockingQueue<Runnable> workQueue;
    public AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption = null;
    protected TextView locationText, locationText2;
    protected HomieSchoolBean.DataBean.SchoolBean.MajorBean majorBean, secondMajorBean;
    protected HomieSchoolBean.DataBean.EducationBean educationBean, secondEducationBean;
    protected ModelRegister registerModel;
    protected ImageView returnImage;
    protected TextView nextText;
    protected LinearLayout secondSchoolLayout;
    protected TextView moreSchoolText, deleteSchoolText;
    protected RelativeLayout editMoreSchoolLayout;
    /**
     * Both start as a fixed city name. A successful location replaces both, and defaultCity
     * decides which city's schools are loaded when the second school slot is opened.
     */
    protected String locationCity = "北京市", defaultCity = "北京市";
    /**
     * State of the filter chain in setupCityPickers. It is 0 right after a province, and otherwise
     * holds the parent id shared by the cities of the current province.
     */
    private int lastParentId = 0;
    /**
     * provinces collects every top-level entry. currentCities and currentAreas are buffers that
     * fill while the flat area list is scanned; their contents are copied into cityMap and areaMap
     * and then cleared.
     */
    private List<HomieCityBean> provinces = new ArrayList<>(), currentCities = new ArrayList<>(),
            currentAreas = new ArrayList<>();
    /**
     * cityMap maps a province title to its cities, and areaMap maps a city title to its areas.
     * Both are keyed by title, not by id, and the hometown listener looks them up the same way.
     */
    private Map<String, List<HomieCityBean>> cityMap = new HashMap<>(), areaMap = new HashMap<>();
    /**
     * years holds entries from 1990 up to the current year, each with the year suffix character.
     * classNames holds 15 class names with the class suffix. The school and major name lists are
     * rebuilt from the loaded beans on each tap.
     */
    protected ArrayList<String> years, classNames, schoolNames, secondSchoolNames, majorNames,
            secondMajorNames;
    protected List<HomieCityBean> cityList;
    /**
     * Keys under which the buffered city and area lists are stored when a new province or city
     * starts, and at the end of the scan.
     */
    private String lastProvinceTitle, lastCityTitle;
    /**
     * Stops an area flush before the first city has been seen, when lastCityTitle is still null
     * and currentAreas is empty.
     */
    private boolean isFirstArea = true;
    /**
     * Created during activity construction on the main thread, so handleMessage runs on that
     * thread even though submitRegister posts from a worker. msg.obj is either the register API
     * reply or the status -500 JSON built in submitRegister.
     */
    protected Handler registerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                LogUtils.logD("register");
                // The reply is read through toString and parsed as a JSON object. A JSONException
                // is only printed, so malformed replies leave the user on this screen with no
                // toast.
                String returnData = msg.obj.toString();
                JSONObject jsonObject = new JSONObject(returnData);
                // Status 1 means the account was created. Any other status, including the -500
                // network case, shows the server's or the local message as a toast.
                if (jsonObject.getInt("status") == 1) {
                    //注册成功
                    LogUtils.logD("注册成功");
                    String oauthToken = jsonObject.getString("oauth_token");
                    String oauthTokenSecret = jsonObject.getString("oauth_token_secret");
                    int uid = jsonObject.getInt("uid");
                    // The returned tokens are written into the static ApiCallbacks fields before
                    // the user info request is made.
                    ApiCallbacks.oauthToken = oauthToken;
                    ApiCallbacks.oauthTokenSecret = oauthTokenSecret;
                    ModelUser user = new ModelUser(uid, username, smsCode, oauthToken, oauthTokenSecret);
                    new Api.UserApi().loadUserInfo(user, registerCallback);
                } else {
                    String exceptionMessage = jsonObject.getString("message");
                    ToastUtils.showToast(exceptionMessage);
                    LogUtils.logD(exceptionMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Completion listener for loadUserInfo. It is passed first from registerHandler and then again
     * as this from its own onSuccess, so one instance follows the whole chain until the user is
     * stored and the habit screen opens.
     */
    final ApiCallbacks.ResultListener registerCallback = new ApiCallbacks.ResultListener() {
        @Override
        public void onSuccess(Object object) {
            // loadUserInfo reports back either a ModelUser, which is synced again with this same
            // callback, or a ListData. Only a list of exactly one user completes registration;
            // other sizes are ignored.
            if (object instanceof ModelUser) {
                ModelUser muser = (ModelUser) object;
                new Api.UserApi().loadUserInfo(muser, this);
            } else if (object instanceof ListData) {
                ListData users = (ListData) object;
                if (users != null && users.size() == 1) {
                    ModelUser muser = (ModelUser) users.get(0);
                    // The user is made current and stored before the next screen starts. After
                    // that this screen and the QuaretoActivity instance are finished. addSiteUser
                    // runs only for a name that is not stored yet.
                    Quareto.setCurrentUser(muser);
                    UserSqlHelper userHelper = UserSqlHelper.getInstance(HomieRegisterSchoolActivity.this);
                    userHelper.addUser(muser, true);
                    String username = muser.getUserName();
                    if (!(userHelper.hasUname(username))) {
                        userHelper.addSiteUser(username);
                    }
                    Intent itHabitHome = new Intent(HomieRegisterSchoolActivity.this, HomieRegisterHabitActivity.class);
                    startActivity(itHabitHome);
                    Quareto.onRegisterFinished();
                    QuaretoActivity.getInstance().finish();
                    finish();
                }
            }
        }

        @Override
        public void onFailure(Object object) {
            // Any failure of the user info chain ends with this toast. The account already exists
            // on the server at this point, but the screen stays open.
            ToastUtils.showToast("注册失败");
        }
    };

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreateNoTitle is called instead of super.onCreate, hence the lint suppression. Views are
        // bound before initData, because initViews starts location and its callback writes to
        // them.
        super.onCreateNoTitle(savedInstanceState);
        initViews();
        initData();
    }

    /**
     * Binds every view, registers this activity as the click listener for each tappable view, and
     * starts location last. Most click targets also appear as cases in onClick, which dispatches
     * on the view id.
     */
    protected void initViews() {
        locationProgress = (ProgressBar) findViewById(R.id.pb_loading_location);
        locationText = (TextView) findViewById(R.id.tv_register_school_loaction);
        locationText2 = (TextView) findViewById(R.id.tv_register_school_loaction2);
        secondSchoolLayout = (LinearLayout) findViewById(R.id.ll_second_school);
        moreSchoolText = (TextView) findViewById(R.id.tv_more_school);
        nextText = (TextView) findViewById(R.id.tv_register_next);
        deleteSchoolText = (TextView) findViewById(R.id.tv_delete_school);
        editMoreSchoolLayout = (RelativeLayout) findViewById(R.id.rl_edit_more_school);
        returnImage = (ImageView) findViewById(R.id.iv_return);
        schoolText = (TextView) findViewById(R.id.tv_register_school);
        hometownText = (TextView) findViewById(R.id.tv_register_home_town);
        majorText = (TextView) findViewById(R.id.tv_register_major);
        timeText = (TextView) findViewById(R.id.tv_register_time);
        classText = (TextView) findViewById(R.id.tv_register_class);
        bachelorText = (TextView) findViewById(R.id.tv_register_bachelor);
        //第二个学校
        school2Text = (TextView) findViewById(R.id.tv_register_school2);
        major2Text = (TextView) findViewById(R.id.tv_register_major2);
        time2Text = (TextView) findViewById(R.id.tv_register_time2);
        class2Text = (TextView) findViewById(R.id.tv_register_class2);
        bachelor2Text = (TextView) findViewById(R.id.tv_register_bachelor2);
        setupTitleBar(returnImage);
        schoolText.setOnClickListener(this);
        hometownText.setOnClickListener(this);
        nextText.setOnClickListener(this);
        secondSchoolLayout.setOnClickListener(this);
        moreSchoolText.setOnClickListener(this);
        deleteSchoolText.setOnClickListener(this);
        majorText.setOnClickListener(this);
        editMoreSchoolLayout.setOnClickListener(this);
        timeText.setOnClickListener(this);
        classText.setOnClickListener(this);
        bachelorText.setOnClickListener(this);
        returnImage.setOnClickListener(this);
        locationText.setOnClickListener(this);
        locationText2.setOnClickListener(this);
        school2Text.setOnClickListener(this);
        major2Text.setOnClickListener(this);
        time2Text.setOnClickListener(this);
        class2Text.setOnClickListener(this);
        bachelor2Text.setOnClickListener(this);
        initLocation();
    }

    /**
     * Builds the executor, reads the values passed by the previous registration screens, starts
     * the asynchronous area download, and fills the year and class lists that the wheel pickers
     * use.
     */
    private void initData() {
        workQueue = new LinkedBlockingQueue<Runnable>();
        // Because LinkedBlockingQueue is unbounded, ThreadPoolExecutor never grows past coreCount
        // threads, and extra tasks wait in the queue. The maximum of coreCount * 2 is therefore
        // never reached. Idle threads above the core count would be kept alive for 1
        // AppConstant.KEEP_ALIVE_UNIT.
        executor = new ThreadPoolExecutor(coreCount, coreCount * 2, 1L,
                AppConstant.KEEP_ALIVE_UNIT, workQueue, new HomieThreadFactory(), new RejectedTaskThreadHandler());
        phoneNum = getIntent().getStringExtra("PHONE_NUM");
        smsCode = getIntent().getStringExtra("SMS_CODE");
        faceUrl = getIntent().getStringExtra("FACEURL");
        faceWidth = getIntent().getStringExtra("FACEWIDTH");
        faceHeight = getIntent().getStringExtra("FACEHEIGHT");
        // A missing SEX extra defaults to 1.
        sex = getIntent().getIntExtra("SEX", 1);
        username = getIntent().getStringExtra("USERNAME");
        //加载城市数据
        loadCities();
        years = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        //RXJava 循环添加年份
        Observable.range(1990, calendar.get(Calendar.YEAR) - 1990 + 1).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer number) {
                addYear(number);
            }

            public void addYear(Integer year) {
                years.add(year + "年");
            }
        });
        // The last entry is the current year, so both year pickers open at the current year unless
        // the label already shows a choice.
        defaultStartYear = years.get(years.size() - 1);
        defaultSecondStartYear = years.get(years.size() - 1);
        // Fifteen entries, "1班" through "15班". The class listeners take the entry at the picked
        // position and strip the class suffix, so position 2 gives "3班" and stores "3".
        classNames = new ArrayList<>();
        classNames.add("1班");
        classNames.add("2班");
        classNames.add("3班");
        classNames.add("4班");
        classNames.add("5班");
        classNames.add("6班");
        classNames.add("7班");
        classNames.add("8班");
        classNames.add("9班");
        classNames.add("10班");
        classNames.add("11班");
        classNames.add("12班");
        classNames.add("13班");
        classNames.add("14班");
        classNames.add("15班");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                //返回
                finish();
                break;
            case R.id.tv_register_next:
                //点击提交注册
                submitRegister();
                break;
            // schoolPopup is null until the area list has loaded and setupCityPickers has run.
            case R.id.tv_register_school_loaction:
                if (schoolPopup != null) {
                    schoolPopup.showAtBottom(returnImage);
                } else {
                    ToastUtils.showToast("数据加载中...");
                }
                break;
            // The names are rebuilt from the current schools list on each tap and sent together
            // with the beans themselves. Request code 5001 routes the chosen name back to the
            // first-slot branch of onActivityResult.
            case R.id.tv_register_school:
                //选择学校
                if (schools == null) {
                    ToastUtils.showToast("数据加载中，请重试");
                } else {
                    Intent itSelectSchool = new Intent(this, HomieRegisterSelectSchoolActivity.class);
                    schoolNames = new ArrayList<>();
                    for (int i = 0; i < schools.size(); i++) {
                        schoolNames.add(schools.get(i).getName());
                    }
                    itSelectSchool.putStringArrayListExtra("SCHOOL_RETURN_DATA", schoolNames);
                    itSelectSchool.putParcelableArrayListExtra("bundle_school_bean_data", schools);
                    startActivityForResult(itSelectSchool, 5001);
                }
                break;
            case R.id.tv_register_time:
                //选择入学时间
                if (timePopup == null) {
                    if (!timeText.getText().toString().equals(getResources().getString(R.string.select_time))) {
                        defaultStartYear = timeText.getText().toString();
                    }
                    timePopup = new WheelPickerPopup(this, years,
                            R.style.style_actionPopupAnimation,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            defaultStartYear);
                    timePopup.setSelectListener(new WheelPickerPopup.SelectListener() {
                        @Override
                        public void onItemSelected(String str, int position) {
                            timeText.setTextColor(getResources().getColor(R.color.homie_text_white_light));
                            timeText.setText(str);
                            // Keeps only the digits of the entry, so "1990年" becomes "1990" in
                            // startYear. After resetSchoolFields the old startYear remains, but
                            // checkInput blocks submission until the label shows a year again.
                            startYear = str;
                            startYear = startYear.replace("年", "");
                        }
                    });
                }
                timePopup.show(returnImage);
                break;
            case R.id.tv_register_major:
                //选择专业
                if (schools == null) {
                    break;
                } else {
                    // The label is compared with literal hint text, and checkInput uses the same
                    // literal. After resetSchoolFields(5001, true) the label holds
                    // R.string.select_school, so these checks match only if that resource has the
                    // same text.
                    if (schoolText.getText().toString().equals("点击选择所在学校")) {
                        ToastUtils.showToast("请先选择学校");
                        break;
                    } else {
                        // Rebuilt on every tap because the list depends on the school shown in the
                        // label. majors is set to that same school's list, so position indexes
                        // both lists. With no major to show, only a toast says so.
                        majorNames = new ArrayList<>();
                        for (int i = 0; i < schools.size(); i++) {
                            if (schools.get(i).getName().equals(schoolText.getText().toString())) {
                                majors = schools.get(i).getMajor();
                                for (int j = 0; j < schools.get(i).getMajor().size(); j++) {
                                    majorNames.add(schools.get(i).getMajor().get(j).getTitle());
                                }
                            }
                        }
                        if (majorNames.isEmpty()) {
                            ToastUtils.showToast("暂无专业");
                            break;
                        }
                        // The wheel starts at the first major of the chosen school. Because the
                        // popup is rebuilt on each tap, a previously picked major is not kept as
                        // the default.
                        majorPopup = new WheelPickerPopup(this, majorNames,
                                R.style.style_actionPopupAnimation,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                majorNames.get(0));
                        majorPopup.setSelectListener(new WheelPickerPopup.SelectListener() {
                            @Override
                            public void onItemSelected(String str, int position) {
                                majorText.setText(str);
                                majorText.setTextColor(getResources().getColor(R.color.homie_text_white_light));
                                // position indexes both majorNames and majors, since both were
                                // filled from the same school's major list in the same order.
                                majorBean = majors.get(position);
                                majorId = majorBean.getMaior_id();
                            }
                        });
                        majorPopup.show(returnImage);
                    }
                }
                break;
            // A non-null schools list implies that firstSchoolData is set, because loadSchools
            // assigns firstSchoolData before it fills schools.
            case R.id.tv_register_bachelor:
                //选择学历
                if (schools == null) {
                    break;
                } else {
                    // The popup is built once, from the education titles loaded at the first tap,
                    // and then reused. The listener looks up the bean in firstSchoolData by
                    // position at the moment an item is picked.
                    if (bachelorPopup == null) {
                        ArrayList<String> educationNames = new ArrayList<>();
                        for (int i = 0; i < firstSchoolData.getData().getEducation().size(); i++) {
                            educationNames.add(firstSchoolData.getData().getEducation().get(i).getTitle());
                        }
                        bachelorPopup = new WheelPickerPopup(this, educationNames,
                                R.style.style_actionPopupAnimation,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                educationNames.get(0));
                        bachelorPopup.setSelectListener(new WheelPickerPopup.SelectListener() {
                            @Override
                            public void onItemSelected(String str, int position) {
                                bachelorText.setText(str);
                                bachelorText.setTextColor(getResources().getColor(R.color.homie_text_white_light));
                                educationBean = firstSchoolData.getData().getEducation().get(position);
                                educationId = educationBean.getEducation_id();
                            }
                        });
                    }
                    bachelorPopup.show(returnImage);
                }
                break;
            case R.id.tv_register_class:
                //选择班级
                if (classPopup == null) {
                    classPopup = new WheelPickerPopup(this, classNames,
                            R.style.style_actionPopupAnimation,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            "1班");
                    classPopup.setSelectListener(new WheelPickerPopup.SelectListener() {
                        @Override
                        public void onItemSelected(String str, int position) {
                            classText.setText(str);
                            classText.setTextColor(getResources().getColor(R.color.homie_text_white_light));
                            className = classNames.get(position);
                            className = className.replace("班", "");
                        }
                    });
                }
                classPopup.show(returnImage);
                break;
            case R.id.tv_register_home_town:
                //选择家乡
                if (hometownPopup != null) {
                    hometownPopup.showAtBottom(returnImage);
                }
                break;
            case R.id.tv_more_school:
                //想要添加第二个学校
                secondSchoolLayout.setVisibility(View.VISIBLE);
                editMoreSchoolLayout.setVisibility(View.VISIBLE);
                moreSchoolText.setVisibility(View.GONE);
                loadSchools(defaultCity, 2);
                break;
            case R.id.tv_delete_school:
                //删除添加第二个学校
                secondSchoolLayout.setVisibility(View.GONE);
                editMoreSchoolLayout.setVisibility(View.GONE);
                moreSchoolText.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_register_school_loaction2:
                //点击打开城市选择popup
                if (secondSchoolPopup != null) {
                    secondSchoolPopup.showAtBottom(returnImage);
                } else {
                    ToastUtils.showToast("数据加载中...");
                }
                break;
            // Same flow as the first school tap, using the second slot's list and request code
            // 5003.
            case R.id.tv_register_school2:
                //第二次选择学校
                if (secondSchools == null) {
                    ToastUtils.showToast("数据加载中，请重试");
                } else {
                    Intent itSelectSchool2 = new Intent(this, HomieRegisterSelectSchoolActivity.class);
                    secondSchoolNames = new ArrayList<>();
                    for (int i = 0; i < secondSchools.size(); i++) {
                        secondSchoolNames.add(secondSchools.get(i).getName());
                    }
                    itSelectSchool2.putStringArrayListExtra("SCHOOL_RETURN_DATA", secondSchoolNames);
                    itSelectSchool2.putParcelableArrayListExtra("bundle_school_bean_data", secondSchools);
                    startActivityForResult(itSelectSchool2, 5003);
                }
                break;
            case R.id.tv_register_time2:
                //选择入学时间
                if (secondTimePopup == null) {
                    if (!time2Text.getText().toString().equals(getResources().getString(R.string.select_time))) {
                        defaultSecondStartYear = time2Text.getText().toString();
                    }
                    secondTimePopup = new WheelPickerPopup(this, years,
                            R.style.style_actionPopupAnimation,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            defaultSecondStartYear);
                    secondTimePopup.setSelectListener(new WheelPickerPopup.SelectListener() {
                        @Override
                        public void onItemSelected(String str, int position) {
                            time2Text.setTextColor(getResources().getColor(R.color.homie_text_white_light));
                            time2Text.setText(str);
                            secondStartYear = str;
                            secondStartYear = secondStartYear.replace("年", "");
                        }
                    });
                }
                secondTimePopup.show(returnImage);
                break;
            case R.id.tv_register_major2:
                //选择专业
                if (secondSchools == null) {
                    break;
                } else {
                    if (school2Text.getText().toString().equals("点击选择所在学校")) {
                        ToastUtils.showToast("请先选择学校");
                        break;
                    } else {
                        secondMajorNames = new ArrayList<>();
                        for (int i = 0; i < secondSchools.size(); i++) {
                            if (secondSchools.get(i).getName().equals(school2Text.getText().toString())) {
                                secondMajors = secondSchools.get(i).getMajor();
                                for (int j = 0; j < secondSchools.get(i).getMajor().size(); j++) {
                                    secondMajorNames.add(secondSchools.get(i).getMajor().get(j).getTitle());
                                }
                            }
                        }
                        if (secondMajorNames.isEmpty()) {
                            ToastUtils.showToast("暂无专业");
                            break;
                        }
                        secondMajorPopup = new WheelPickerPopup(this, secondMajorNames,
                                R.style.style_actionPopupAnimation,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                secondMajorNames.get(0));
                        secondMajorPopup.setSelectListener(new WheelPickerPopup.SelectListener() {
                            @Override
                            public void onItemSelected(String str, int position) {
                                major2Text.setText(str);
                                major2Text.setTextColor(getResources().getColor(R.color.homie_text_white_light));
                                secondMajorBean = secondMajors.get(position);
                                secondMajorId = secondMajorBean.getMaior_id();
                            }
                        });
                        secondMajorPopup.show(returnImage);
                    }
                }
                break;
            case R.id.tv_register_bachelor2:
                //选择学历
                if (secondSchools == null) {
                    break;
                } else {
                    // Mirrors the first bachelor picker and reads education entries from
                    // secondSchoolData. That field is set together with secondSchools in
                    // loadSchools flag 2.
                    if (secondBachelorPopup == null) {
                        ArrayList<String> educationNames = new ArrayList<>();
                        for (int i = 0; i < secondSchoolData.getData().getEducation().size(); i++) {
                            educationNames.add(secondSchoolData.getData().getEducation().get(i).getTitle());
                        }
                        secondBachelorPopup = new WheelPickerPopup(this, educationNames,
                                R.style.style_actionPopupAnimation,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                educationNames.get(0));
                        secondBachelorPopup.setSelectListener(new WheelPickerPopup.SelectListener() {
                            @Override
                            public void onItemSelected(String str, int position) {
                                bachelor2Text.setText(str);
                                bachelor2Text.setTextColor(getResources().getColor(R.color.homie_text_white_light));
                                secondEducationBean = secondSchoolData.getData().getEducation().get(position);
                                secondEducationId = secondEducationBean.getEducation_id();
                            }
                        });
                    }
                    secondBachelorPopup.show(returnImage);
                }
                break;
            case R.id.tv_register_class2:
                //选择班级
                if (secondClassPopup == null) {
                    secondClassPopup = new WheelPickerPopup(this, classNames,
                            R.style.style_actionPopupAnimation,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            "1班");
                    secondClassPopup.setSelectListener(new WheelPickerPopup.SelectListener() {
                        @Override
                        public void onItemSelected(String str, int position) {
                            class2Text.setText(str);
                            class2Text.setTextColor(getResources().getColor(R.color.homie_text_white_light));
                            secondClassName = classNames.get(position);
                            secondClassName = secondClassName.replace("班", "");
                        }
                    });
                }
                secondClassPopup.show(returnImage);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5001:
                    //点击选择学校
                    String schoolName = data.getStringExtra("SCHOOL_MAJOR_DATA");
                    for (int i = 0; i < schools.size(); i++) {
                        if (schools.get(i).getName().equals(schoolName)) {
                            schoolId = schools.get(i).getId();
                        }
                    }
                    schoolText.setText(schoolName);
                    schoolText.setTextColor(getResources().getColor(R.color.homie_text_white_light));
                    // A new school clears the year, major, bachelor and class labels of that slot
                    // but keeps the school label (false). The stored ids and texts stay, and
                    // checkInput forces each to be picked again.
                    resetSchoolFields(5001, false);
                    break;
                case 5003:
                    String secondSchoolName = data.getStringExtra("SCHOOL_MAJOR_DATA");
                    for (int i = 0; i < secondSchools.size(); i++) {
                        if (secondSchools.get(i).getName().equals(secondSchoolName)) {
                            secondSchoolId = secondSchools.get(i).getId();
                        }
                    }
                    school2Text.setText(secondSchoolName);
                    school2Text.setTextColor(getResources().getColor(R.color.homie_text_white_light));
                    resetSchoolFields(5003, false);
                    break;
            }
        }
    }

    /**
     * Fetches the schools of one city. flag 1 fills the first slot and flag 2 the second; any
     * other flag ignores the reply. The reply is a JSON string parsed with Gson into
     * HomieSchoolBean. The existing lists are cleared and refilled rather than replaced, and on
     * error the returned object is shown as toast text.
     */
    public void loadSchools(String city, final int flag) {
        Quareto.getInstance().getSchoolApi().getSchoolsByCity(city, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                String schoolData = (String) object;
                Gson gson = new Gson();
                switch (flag) {
                    case 1:
                        firstSchoolData = gson.fromJson(schoolData, HomieSchoolBean.class);
                        if (schools == null) {
                            schools = new ArrayList<>();
                        }
                        if (educations == null) {
                            educations = new ArrayList<>();
                        }
                        schools.clear();
                        educations.clear();
                        schools.addAll(firstSchoolData.getData().getSchool());
                        educations.addAll(firstSchoolData.getData().getEducation());
                        break;
                    case 2:
                        secondSchoolData = gson.fromJson(schoolData, HomieSchoolBean.class);
                        if (secondSchools == null) {
                            secondSchools = new ArrayList<>();
                        }
                        if (secondEducations == null) {
                            secondEducations = new ArrayList<>();
                        }
                        secondSchools.clear();
                        secondEducations.clear();
                        secondSchools.addAll(secondSchoolData.getData().getSchool());
                        secondEducations.addAll(secondSchoolData.getData().getEducation());
                        break;
                }
            }

            @Override
            public void onError(Object object) {
                String schoolData = (String) object;
                ToastUtils.showToast(schoolData);
            }
        });
    }

    /**
     * requestCode picks the slot: 5001 for the first school, 5003 for the second. isSchoolIncluded
     * is true when the city changes, which also resets the school label, and false after a school
     * was picked. Only labels and colors change; the stored ids stay.
     */
    private void resetSchoolFields(int requestCode, boolean isSchoolIncluded) {
        switch (requestCode) {
            case 5001:
                if (isSchoolIncluded) {
                    schoolText.setText(R.string.select_school);
                    schoolText.setTextColor(getResources().getColor(R.color.homie_text_hint));
                }
                timeText.setText(getResources().getString(R.string.select_time));
                timeText.setTextColor(getResources().getColor(R.color.homie_text_hint));
                majorText.setText(getResources().getString(R.string.select_major));
                majorText.setTextColor(getResources().getColor(R.color.homie_text_hint));
                bachelorText.setText(getResources().getString(R.string.select_bachelor));
                bachelorText.setTextColor(getResources().getColor(R.color.homie_text_hint));
                classText.setText(getResources().getString(R.string.select_class));
                classText.setTextColor(getResources().getColor(R.color.homie_text_hint));
                break;
            case 5003:
                if (isSchoolIncluded) {
                    school2Text.setText(R.string.select_school);
                    school2Text.setTextColor(getResources().getColor(R.color.homie_text_hint));
                }
                time2Text.setText(getResources().getString(R.string.select_time));
                time2Text.setTextColor(getResources().getColor(R.color.homie_text_hint));
                major2Text.setText(getResources().getString(R.string.select_major));
                major2Text.setTextColor(getResources().getColor(R.color.homie_text_hint));
                bachelor2Text.setText(getResources().getString(R.string.select_bachelor));
                bachelor2Text.setTextColor(getResources().getColor(R.color.homie_text_hint));
                class2Text.setText(getResources().getString(R.string.select_class));
                class2Text.setTextColor(getResources().getColor(R.color.homie_text_hint));
                break;
        }
    }


    /**
     * Validation and model building run on the main thread because they read the views. Only the
     * blocking register call runs on the executor, and its result always returns to the main
     * thread through registerHandler.
     */
    private void submitRegister() {
        //检查输入信息
        if (checkInput()) {
            //封装参数
            buildRegisterModel();
            //发送请求
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Object reply = Quareto.getInstance().getRegisterApi().register(registerModel);
                        Message msg = new Message();
                        msg.obj = reply;
                        registerHandler.sendMessage(msg);
                    } catch (ApiException e) {
                        Message msg = new Message();
                        // An ApiException becomes a JSON string with status -500 and a message
                        // from resources. registerHandler then parses it and shows that message as
                        // a toast.
                        msg.obj = "{\"status\":-500,\"message\":\"" + getResources().getString(R.string.net_work_error2) + "\"}";
                        registerHandler.sendMessage(msg);
                        e.printStackTrace();
                    } catch (Exception e) {
                        ToastUtils.showToast("出现了未知的错误");
                    }
                }
            });
        }
    }


    /**
     * Returns true only when every required label has left its hint text. The first failing check
     * shows its own toast. Order: first school fields, hometown, then the second school fields,
     * which are checked only while that slot is visible.
     */
    protected boolean checkInput() {
        boolean flag = false;
        if (schoolText.getText().toString().equals("点击选择所在学校")) {
            ToastUtils.showToast("请先选择学校");
        } else if (timeText.getText().toString().equals(getResources().getString(R.string.select_time))) {
            ToastUtils.showToast("请选择入学时间");
        } else if (majorText.getText().toString().equals(getResources().getString(R.string.select_major))) {
            ToastUtils.showToast("请选择专业");
        } else if (bachelorText.getText().toString().equals(getResources().getString(R.string.select_bachelor))) {
            ToastUtils.showToast("请选择学历");
        } else if (classText.getText().toString().equals(getResources().getString(R.string.select_class))) {
            ToastUtils.showToast("请选择班级");
        } else if (hometownText.getText().toString().equals(getResources().getString(R.string.select_home_town))) {
            ToastUtils.showToast("请选择家乡");
        } else if (secondSchoolLayout.getVisibility() == View.VISIBLE) {
            if (school2Text.getText().toString().equals("点击选择所在学校")) {
                ToastUtils.showToast("请先填写学校");
            } else if (time2Text.getText().toString().equals(getResources().getString(R.string.select_time))) {
                ToastUtils.showToast("请选择入学时间");
            } else if (major2Text.getText().toString().equals(getResources().getString(R.string.select_major))) {
                ToastUtils.showToast("请选择专业");
            } else if (bachelor2Text.getText().toString().equals(getResources().getString(R.string.select_bachelor))) {
                ToastUtils.showToast("请选择学历");
            } else if (class2Text.getText().toString().equals(getResources().getString(R.string.select_class))) {
                ToastUtils.showToast("请选择班级");
            } else {
                flag = true;
            }
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Copies the values stored by the pickers and the intent extras into a new ModelRegister. It
     * must run after checkInput has passed, because the school fields are not checked again here.
     */
    protected void buildRegisterModel() {
        registerModel = new ModelRegister();
        registerModel.setArea(areaId);
        registerModel.setCity(cityId);
        registerModel.setProvince(provinceId);
        registerModel.setUsername(username);
        registerModel.setLocation(hometown);
        // smsCode is integer text, or absent when registration began at the guide (the server
        // then refuses code 0). faceWidth and faceHeight must be integer text whenever faceUrl is
        // set, since parseInt throws otherwise.
        registerModel.setCode(TextUtils.isEmpty(smsCode) ? 0 : Integer.parseInt(smsCode));
        registerModel.setPhone(phoneNum);
        registerModel.setSex(sex);
        if (!TextUtils.isEmpty(faceUrl)) {
            registerModel.setAvatarUrl(faceUrl);
            registerModel.setAvatarH(Integer.parseInt(faceHeight));
            registerModel.setAvatarW(Integer.parseInt(faceWidth));
        }
        // The school list is built by hand as a JSON array string, with every value quoted. For
        // example, schoolId 12, startYear "1990", majorId 3, educationId 2 and className "5" give
        // [{"school_id":"12","year":"1990","major_id":"3","education_id":"2","class":"5"}]. The
        // visible second slot adds a second object in the same form.
        if (secondSchoolLayout.getVisibility() == View.VISIBLE) {
            registerModel.setSchool("[{\"school_id\":\"" + schoolId +
                    "\",\"year\":\"" + startYear + "\",\"major_id\":\"" +
                    majorId + "\",\"education_id\":\"" + educationId +
                    "\",\"class\":\"" + className + "\"},{\"school_id\":\"" + secondSchoolId + "\",\"year\":\"" + secondStartYear +
                    "\",\"major_id\":\"" + secondMajorId + "\",\"education_id\":\""
                    + secondEducationId + "\",\"class\":\"" + secondClassName + "\"}]");
        } else {
            registerModel.setSchool("[{\"school_id\":\"" + schoolId +
                    "\",\"year\":\"" + startYear + "\",\"major_id\":\"" +
                    majorId + "\",\"education_id\":\"" + educationId +
                    "\",\"class\":\"" + className + "\"}]");
        }
    }

    /**
     * The area reply is parsed as a JSON array, and each element becomes a HomieCityBean in
     * cityList in server order. On error the reply is only logged, so the pickers stay null and
     * the location and hometown taps keep showing loading behavior.
     */
    private void loadCities() {
        Quareto.getInstance().getAreaApi().getAreas(new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                LogUtils.logD("citywhre" + object);
                Gson gson = new Gson();
                cityList = new ArrayList<>();
                JsonParser jsonParser = new JsonParser();
                JsonArray array = jsonParser.parse(object.toString()).getAsJsonArray();
                for (JsonElement jsonElement : array) {
                    cityList.add(gson.fromJson(jsonElement, HomieCityBean.class));
                }
                setupCityPickers();
            }

            @Override
            public void onError(Object object) {
                LogUtils.logD("citywhre" + object);
            }
        });
    }

    /**
     * Splits the flat, ordered area list into provinces, cityMap and areaMap. It expects each
     * province (pid 0) to be followed by its cities, with each city followed by its areas. RxJava
     * runs this chain synchronously here, so the maps are complete before the popups below are
     * built. The fields are never cleared, so the method is meant to run once per screen.
     */
    private void setupCityPickers() {
        Observable.from(cityList).filter(new Func1<HomieCityBean, Boolean>() {
            @Override
            public Boolean call(HomieCityBean homieCityBean) {
                // A non-zero pid passes the entry on. A province is removed from the stream here,
                // and it first stores the buffered cities under the previous province's title. For
                // example, a province with no cities gets no cityMap entry.
                if (homieCityBean.getPid() != 0) {
                    return true;
                } else {
                    if (currentCities.size() != 0) {
                        List<HomieCityBean> cities = new ArrayList<>();
                        cities.addAll(currentCities);
                        currentCities.clear();
                        cityMap.put(lastProvinceTitle, cities);
                    }
                    lastParentId = 0;
                    provinces.add(homieCityBean);
                    lastProvinceTitle = homieCityBean.getTitle();
                    return false;
                }
            }
        }).filter(new Func1<HomieCityBean, Boolean>() {
            @Override
            public Boolean call(HomieCityBean homieCityBean) {
                // Right after a province, lastParentId is 0, so the next entry is taken as a city
                // and its pid is recorded. Later entries with that same pid are its sibling
                // cities. Each new city first stores the buffered areas under the previous city's
                // title. Trace: province P (id 1), C1 (pid 1), A1 (pid C1), C2 (pid 1): C1 is a
                // city, A1 passes on as an area, and C2 stores [A1] under C1's title.
                if (lastParentId == 0 || lastParentId == homieCityBean.getPid()) {
                    if (!isFirstArea) {
                        List<HomieCityBean> areas = new ArrayList<>();
                        areas.addAll(currentAreas);
                        currentAreas.clear();
                        areaMap.put(lastCityTitle, areas);
                    } else {
                        isFirstArea = false;
                    }
                    currentCities.add(homieCityBean);
                    lastCityTitle = homieCityBean.getTitle();
                    lastParentId = homieCityBean.getPid();
                    return false;
                }
                // An entry that is neither a province nor a sibling city is an area of the city
                // seen last, and it reaches onNext.
                return true;
            }
        }).subscribe(new Subscriber<HomieCityBean>() {
            @Override
            public void onCompleted() {
                LogUtils.logD("RXHomeTown completed");
                List<HomieCityBean> areas = new ArrayList<>();
                areas.addAll(currentAreas);
                currentAreas.clear();
                areaMap.put(lastCityTitle, areas);
                List<HomieCityBean> cities = new ArrayList<>();
                cities.addAll(currentCities);
                currentCities.clear();
                cityMap.put(lastProvinceTitle, cities);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(HomieCityBean homieCityBean) {
                addArea(homieCityBean);
            }

            public void addArea(HomieCityBean homieCityBean) {
                currentAreas.add(homieCityBean);
            }
        });
        LogUtils.logD(cityMap.toString());
        // All three popups share the same provinces, cityMap and areaMap objects. The hometown
        // popup gets 0 as its last argument and the two school location popups get 3.
        hometownPopup = new CityPickerPopup(this,provinces, cityMap, areaMap, R.style.style_actionPopupAnimation,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, 0);
        schoolPopup = new CityPickerPopup(this,provinces, cityMap, areaMap, R.style.style_actionPopupAnimation,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, 3);
        secondSchoolPopup = new CityPickerPopup(this,provinces, cityMap, areaMap, R.style.style_actionPopupAnimation,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, 3);
        schoolPopup.setListener(new CityPickerPopup.OnCitySelectedListener() {
            @Override
            public void onCitySelected(String city, int provincePos, int cityPos, int regionPos, int townsPos) {
                // The picker text is split on spaces and element 1 is used as the city name, which
                // matches the "province city" form also written by onLocationChanged. Setting
                // schools to null makes school taps report loading until the new list arrives, and
                // the slot's labels are fully reset.
                locationText.setText(city);
                resetSchoolFields(5001, true);
                schools = null;
                String[] split = city.split(" ");
                loadSchools(split[1], 1);
            }
        });
        secondSchoolPopup.setListener(new CityPickerPopup.OnCitySelectedListener() {
            @Override
            public void onCitySelected(String city, int provincePos, int cityPos, int regionPos, int townsPos) {
                locationText2.setText(city);
                resetSchoolFields(5003, true);
                secondSchools = null;
                String[] split = city.split(" ");
                loadSchools(split[1], 2);
            }
        });
        // The picker positions are mapped back to ids: provincePos into provinces, cityPos into
        // that province's cityMap list, and regionPos into that city's areaMap list. When a
        // province or city has no stored list, cityId or areaId keep their previous values.
        hometownPopup.setListener(new CityPickerPopup.OnCitySelectedListener() {
            @Override
            public void onCitySelected(String city, int provincePos, int cityPos, int regionPos, int townsPos) {
                hometownText.setText(city);
                hometownText.setTextColor(getResources().getColor(R.color.homie_text_white_light));
                hometown = city;
                provinceId = provinces.get(provincePos).getArea_id();
                String provinceTitle = provinces.get(provincePos).getTitle();
                if (cityMap.get(provinceTitle) != null && cityMap.get(provinceTitle).size() != 0) {
                    cityId = cityMap.get(provinceTitle).get(cityPos).getArea_id();
                    String cityTitle = cityMap.get(provinceTitle).get(cityPos).getTitle();
                    if (areaMap.get(cityTitle) != null && areaMap.get(cityTitle).size() != 0) {
                        areaId = areaMap.get(cityTitle).get(regionPos).getArea_id();
                    }
                }
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_homie_register_scholl;
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    /**
     * Requests a single high-accuracy fix. The result arrives once in onLocationChanged, because
     * setOnceLocation(true) stops updates after the first result.
     */
    protected void initLocation() {
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationClient.setLocationListener(this);
        //设置为高精度定位模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Error code 0 means success. The located city becomes the default for both slots, and
        // both school lists load at once, so the second slot has data ready if it is opened.
        if (aMapLocation.getErrorCode() == 0) {
            locationCity = aMapLocation.getCity();
            defaultCity = aMapLocation.getCity();
            locationProgress.setVisibility(View.GONE);
            locationText.setText(aMapLocation.getProvince() + " " + aMapLocation.getCity());
            locationText2.setText(aMapLocation.getProvince() + " " + aMapLocation.getCity());
            loadSchools(locationCity, 1);
            loadSchools(defaultCity, 2);
        } else {
            // On failure, schools stay null until the user picks a city through a location label,
            // which requires the area list to have loaded.
            ToastUtils.showToast("定位失败，请手动选择地址");
            locationProgress.setVisibility(View.GONE);
            locationText.setText("点击选择城市");
            locationText2.setText("点击选择城市");
        }
    }
}
