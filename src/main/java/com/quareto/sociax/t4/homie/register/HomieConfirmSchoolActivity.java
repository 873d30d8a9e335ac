/*
 * Lets a visitor pick a region and a university, then enter the home screen as a guest. On create
 * it fetches the area list from the server and builds a province, city and area picker from it. A
 * one-shot device location fix runs alongside, and either path can set mSelectedCityName, which
 * opening the school list needs. The chosen school comes back through onActivityResult under
 * request code 5001. Confirm stores the school as the tourist school, installs a user with uid -1
 * and opens the home activity. Clicks reach onViewClick through the view binding.
 */
package com.quareto.sociax.t4.homie.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.homieztech.www.R;
import com.quareto.sociax.t4.android.ActivityHome;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.homie.city.CityPickerPopup;
import com.quareto.sociax.t4.homie.model.HomieCityBean;
import com.quareto.sociax.t4.homie.model.HomieSchoolBean;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Homie 确认所在大学
 */

public class HomieConfirmSchoolActivity extends QuaretoAbscractActivity implements AMapLocationListener {
    @BindView(R.id.iv_return)
    ImageView mIvReturn;
    @BindView(R.id.tv_confirm_school)
    TextView mTvConfirmSchool;
    @BindView(R.id.tv_confirm_school_location)
    TextView mTvConfirmSchoolLocation;
    @BindView(R.id.tv_homie_selected_school)
    TextView mTvHomieSelectedSchool;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * Null until the school screen returns one; confirm refuses to proceed while it is null.
     */
    private HomieSchoolBean.DataBean.SchoolBean mSelectedSchool;
    private String mSelectedLocation;
    /**
     * Written by a successful location fix or by a picker choice, whichever comes last; empty
     * blocks opening the school list.
     */
    private String mSelectedCityName;
    /**
     * city info
     */
    private String mCurrentProvinceTitle;
    private String mCurrentCityTitle;
    /**
     * Area ids of the last picker choice; when a choice's city or area list is empty they keep
     * their earlier values.
     */
    private int mProvinceId;
    private int mCityId;
    private int mAreaId;
    /**
     * Flat area list in server order; the split in setupCityPicker depends on that order.
     */
    protected List<HomieCityBean> mAllCities;
    /**
     * While set, the next city start skips storing the buffered areas, and the flag is then
     * cleared; it starts false.
     */
    private boolean mSkipNextCityGroup;
    private List<HomieCityBean> mProvinces = new ArrayList<>();
    private List<HomieCityBean> mCities = new ArrayList<>();
    private List<HomieCityBean> mAreas = new ArrayList<>();
    /**
     * Keyed by title, so two provinces or cities sharing a title share one entry, and the later
     * put replaces the earlier list.
     */
    private Map<String, List<HomieCityBean>> mCitiesByProvince = new HashMap<>();
    private Map<String, List<HomieCityBean>> mAreasByCity = new HashMap<>();
    /**
     * 城市选择器
     */
    protected CityPickerPopup mCityPicker;
    /**
     * 定位
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Pid shared by the cities of the group being read during the split; 0 right after a province,
     * so the next entry counts as a city.
     */
    private int mParentPid = 0;

    /**
     * The lint check is suppressed because super.onCreate is not called here; setup goes through
     * onCreateNoTitle.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        setupTitleBar(mIvReturn);
        initData();
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homie_confirm_school;
    }

    /**
     * Back finishes the screen; location opens the picker once built; selected school needs a city
     * name first; confirm needs a chosen school.
     */
    @OnClick({R.id.iv_return, R.id.tv_confirm_school_location, R.id.tv_homie_selected_school, R.id.tv_confirm})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_confirm_school_location:
                if (mCityPicker != null) {
                    mCityPicker.showAtBottom(mIvReturn);
                }
                break;
            case R.id.tv_homie_selected_school:
                // Without a city from the location fix or the picker, a toast asks the user to
                // wait for location or choose a region manually, and the school list is not
                // opened.
                if (TextUtils.isEmpty(mSelectedCityName)) {
                    ToastUtils.showToast("请先等待定位，或手动选择地区");
                    break;
                }
                Intent intent = new Intent(this, HomieRegisterSelectSchoolActivity.class);
                // An empty list goes under SCHOOL_RETURN_DATA along with the city name; the pick
                // comes back in onActivityResult as request 5001.
                intent.putStringArrayListExtra("SCHOOL_RETURN_DATA", new ArrayList<String>());
                intent.putExtra("bundle_city_name", mSelectedCityName);
                startActivityForResult(intent, 5001);
                break;
            case R.id.tv_confirm:
                if (mSelectedSchool != null) {
                    //save tour info and go to home
                    PrefUtils.saveTourist(getApplicationContext(),mSelectedSchool.getId());
                    ModelUser user=new ModelUser();
                    user.setUid(-1);
                    Quareto.setCurrentSchool(mSelectedSchool);
                    Quareto.setCurrentUser(user);
                    startActivity(new Intent(this, ActivityHome.class));//去homie 的mainactvity
                    // Finishing removes this screen, so Back from home does not return here.
                    finish();
                } else {
                    ToastUtils.showToast("请选择所在大学");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick leaves any earlier selection and label in
        // place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5001:
                    // A result without the bundle_school_data parcel gives null, which leaves the
                    // label untouched but clears mSelectedSchool.
                    mSelectedSchool = data.getParcelableExtra("bundle_school_data");
                    if (mSelectedSchool != null) {
                        mTvHomieSelectedSchool.setText(mSelectedSchool.getName());
                        mTvHomieSelectedSchool.setTextColor(getResources().getColor(R.color.homie_text_white_light));
                    }
                    break;
            }
        }
    }

    /**
     * The area request and the location fix are both started here; the picker becomes usable only
     * when the area response arrives.
     */
    private void initData() {

        loadCityData();
        startLocation();
    }

    private void loadCityData() {
        // On success the response's string form is parsed as a JSON array, and each element is
        // mapped to a HomieCityBean before the picker is built. On error it is only logged, so
        // mCityPicker stays null.
        Quareto.getInstance().getAreaApi().getAreas(new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                LogUtils.logD("citywhre" + object);
                Gson gson = new Gson();
                mAllCities = new ArrayList<>();
                JsonParser parser = new JsonParser();//使用Gson的这个类来解析json返回值对象
                JsonArray jsonArray = parser.parse(object.toString()).getAsJsonArray();
                for (JsonElement je : jsonArray) {
                    mAllCities.add(gson.fromJson(je, HomieCityBean.class));
                }
                setupCityPicker();
            }

            @Override
            public void onError(Object object) {
                LogUtils.logE("citywhre" + object);
            }
        });
    }

    /**
     * Walks the flat list once in order and assumes grouping: each province (pid 0) is followed by
     * its cities, each city by its areas. Observable.from without a scheduler runs synchronously,
     * so the buffers are final when subscribe returns. Example: P(id 10, pid 0), C1(id 11, pid
     * 10), A1(pid 11), A2(pid 11), C2(id 12, pid 10), A3(pid 12) gives provinces [P], P→[C1, C2],
     * C1→[A1, A2], C2→[A3].
     */
    private void setupCityPicker() {

        // Split the flat list into provinces, cities and areas
        Observable.from(mAllCities).filter(new Func1<HomieCityBean, Boolean>() {
            //省份
            @Override
            public Boolean call(HomieCityBean city) {
                // A province closes the previous province's group: its buffered cities are copied
                // under the previous province title and the buffer is cleared. Resetting
                // mParentPid to 0 makes the next entry a city whatever its pid.
                if (city.getPid() == 0) {
                    if (mCities.size() != 0) {
                        List<HomieCityBean> cities = new ArrayList<>();
                        cities.addAll(mCities);
                        mCities.clear();
                        mCitiesByProvince.put(mCurrentProvinceTitle, cities);
                    }
                    mParentPid = 0;
                    mProvinces.add(city);

                    mCurrentProvinceTitle = city.getTitle();
                    return false;
                } else {
                    return true;
                }
            }
        }).filter(new Func1<HomieCityBean, Boolean>() {
            //城市
            @Override
            public Boolean call(HomieCityBean city) {
                // An entry is a city when it directly follows a province or has the same pid as
                // the previous city; anything else passes through as an area. Before a city
                // begins, the buffered areas are stored under the last city title seen (null for
                // the very first city) unless the skip flag is set.
                if (mParentPid == 0 || mParentPid == city.getPid()) {
                    if (!mSkipNextCityGroup) {
                        //不跳过
                        List<HomieCityBean> areas = new ArrayList<>();
                        areas.addAll(mAreas);
                        mAreas.clear();
                        mAreasByCity.put(mCurrentCityTitle, areas);
                    } else {

                        mSkipNextCityGroup = false;
                    }
                    mCities.add(city);

                    mCurrentCityTitle = city.getTitle();
                    // For C1 in the example this becomes 10, so C2 (pid 10) is taken as a city and
                    // A1 (pid 11) as an area.
                    mParentPid = city.getPid();
                    return false;
                }
                return true;
            }
        }).subscribe(new Action1<HomieCityBean>() {
            // Areas collect in order for the current city until the next city or the final flush
            // stores them.
            @Override
            public void call(HomieCityBean area) {
                //分区
                mAreas.add(area);
            }
        });

        // The last city's areas and the last province's cities have no later entry to store them.
        mAreasByCity.put(mCurrentCityTitle, new ArrayList<>(mAreas));
        mCitiesByProvince.put(mCurrentProvinceTitle, new ArrayList<>(mCities));
        LogUtils.logD(mCitiesByProvince.toString());
        // The picker gets the province list and both title-keyed maps; its indices are resolved
        // back through the same collections in the listener.
        mCityPicker = new CityPickerPopup(HomieConfirmSchoolActivity.this,
                mProvinces, mCitiesByProvince, mAreasByCity, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCityPicker.setListener(new CityPickerPopup.OnCitySelectedListener() {
            @Override
            public void onCitySelected(String cityName, int provinceIndex, int cityIndex, int areaIndex, int cityId) {
                mTvHomieSelectedSchool.setText("");
                mTvConfirmSchoolLocation.setText(cityName);
                mTvConfirmSchoolLocation.setTextColor(getResources().getColor(R.color.homie_text_white_light));
                //城市
                mSelectedLocation = cityName;
                mProvinceId = mProvinces.get(provinceIndex).getArea_id();

                String selectedProvince = mProvinces.get(provinceIndex).getTitle();
                if (mCitiesByProvince.get(selectedProvince) == null || mCitiesByProvince.get(selectedProvince).size() == 0) {
                    return;
                }
                mCityId = mCitiesByProvince.get(selectedProvince).get(cityIndex).getArea_id();
                mSelectedCityName = mCitiesByProvince.get(selectedProvince).get(cityIndex).getTitle();
                if (mAreasByCity.get(mSelectedCityName) == null || mAreasByCity.get(mSelectedCityName).size() == 0) {
                    return;
                }
                mAreaId = mAreasByCity.get(mSelectedCityName).get(areaIndex).getArea_id();
            }
        });

    }


    /**
     * Sets up a single high-accuracy fix and reports it to this activity's onLocationChanged.
     */
    private void startLocation() {

        //初始化定位
        mLocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位回调监听
        mLocationClient.setLocationListener(this);

        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(true);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Error code 0 means success: the fix's city becomes mSelectedCityName, and province and city
     * are shown separated by a space. Any other code shows a toast and a prompt to pick a city by
     * hand. The progress bar is hidden in both cases; a null location changes nothing.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                if (amapLocation.getProvince().contains("省"))
                    amapLocation.getProvince().replace("省", "");
                else if (amapLocation.getProvince().contains("市"))
                    amapLocation.getProvince().replace("市", "");
                mSelectedCityName = amapLocation.getCity();
                progressBar.setVisibility(View.GONE);
                mTvConfirmSchoolLocation.setText(amapLocation.getProvince() + " " + amapLocation.getCity());
            } else {
                //定位失败
                ToastUtils.showToast("定位失败");
                LogUtils.logD("location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                progressBar.setVisibility(View.GONE);
                mTvConfirmSchoolLocation.setText("点击选择城市");
            }
        }
    }
}
