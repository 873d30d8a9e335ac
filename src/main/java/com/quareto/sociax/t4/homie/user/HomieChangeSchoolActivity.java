package com.quareto.sociax.t4.homie.user;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.homieztech.www.R;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.homie.register.HomieRegisterSchoolActivity;
import com.quareto.sociax.t4.model.SchoolModel;
import com.quareto.sociax.thinksnsbase.network.ApiCallbacks;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息编辑——更新信息
 */
public class HomieChangeSchoolActivity extends HomieRegisterSchoolActivity {

    /**
     * This reuses the register school screen for editing: the hometown section is hidden, and
     * submit saves up to two school records.
     */
    private String schoolJson;
    private ArrayList<SchoolModel> schoolModels;
    private LinearLayout homeTownLayout;

    @Override
    protected void initViews() {
        super.initViews();
        // "schoolList" must be present: the loop below calls size() on it.
        schoolModels = getIntent().getParcelableArrayListExtra("schoolList");

        //Hide the home town views
        homeTownLayout = (LinearLayout) findViewById(R.id.ll_register_home_town);
        homeTownLayout.setVisibility(View.GONE);

        //Change submit button text
        submitButton.setText("保存");

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildSchoolJson();
            }
        });

        //Fill views with original data
        for (int i = 0; i < schoolModels.size(); i++) {
            SchoolModel model = schoolModels.get(i);
            // The province is prefixed only when present; for example, province "A" and city "B"
            // give "A B", while no province gives "B".
            String prefix = null;
            if (model.getSchool().getProvince() != null)
                prefix = model.getSchool().getProvince().getTitle() + " ";
            String location = model.getSchool().getCity().getTitle();
            if (prefix != null) {
                location = prefix + location;
            }
            switch (i) {
                case 0:
                    firstCityText.setText(location);
                    // The second argument selects which slot (1 or 2) the loaded schools fill.
                    loadSchools(model.getSchool().getCity().getTitle(), 1);
                    // The record already supplies the city, so the locating indicator is hidden.
                    locatingView.setVisibility(View.GONE);
                    firstSchoolText.setText(model.getSchool().getName());
                    firstSchoolText.setTextColor(getResources().getColor(R.color.homie_text_white_light));

                    firstMajorText.setText(model.getMajor().getTitle());
                    firstMajorText.setTextColor(getResources().getColor(R.color.homie_text_white_light));

                    firstYearText.setText(model.getYear() + "年");
                    // The label is kept alongside the text; for example, year Y is shown and
                    // stored as "Y年".
                    firstYearLabel = model.getYear() + "年";
                    firstYearText.setTextColor(getResources().getColor(R.color.homie_text_white_light));

                    firstClassText.setText(model.getClassX() + "班");
                    firstClassText.setTextColor(getResources().getColor(R.color.homie_text_white_light));

                    firstEducationText.setText(model.getEducation().getTitle());
                    firstEducationText.setTextColor(getResources().getColor(R.color.homie_text_white_light));

                    // These ids become the fields of the JSON built in buildSchoolJson.
                    firstRecordId = model.getId();
                    firstSchoolId = model.getSchool_id();
                    firstYear = model.getYear() + "";
                    firstMajorId = model.getMajor_id();
                    firstEducationId = model.getEducation_id();
                    firstClassNumber = model.getClassX() + "";

                    break;
                case 1:
                    secondCityText.setText(location);
                    // Showing this layout is what makes buildSchoolJson include the second record.
                    secondSchoolLayout.setVisibility(View.VISIBLE);
                    secondSchoolHeader.setVisibility(View.VISIBLE);
                    addSchoolView.setVisibility(View.GONE);
                    loadSchools(model.getSchool().getCity().getTitle(), 2);
                    secondSchoolText.setText(model.getSchool().getName());
                    secondSchoolText.setTextColor(getResources().getColor(R.color.homie_text_white_light));

                    secondMajorText.setText(model.getMajor().getTitle());
                    secondMajorText.setTextColor(getResources().getColor(R.color.homie_text_white_light));

                    secondYearText.setText(model.getYear() + "年");
                    secondYearLabel = model.getYear() + "年";
                    secondYearText.setTextColor(getResources().getColor(R.color.homie_text_white_light));

                    secondClassText.setText(model.getClassX() + "班");
                    secondClassText.setTextColor(getResources().getColor(R.color.homie_text_white_light));

                    secondEducationText.setText(model.getEducation().getTitle());
                    secondEducationText.setTextColor(getResources().getColor(R.color.homie_text_white_light));

                    secondRecordId = model.getId();
                    secondSchoolId = model.getSchool_id();
                    secondYear = model.getYear() + "";
                    secondMajorId = model.getMajor_id();
                    secondEducationId = model.getEducation_id();
                    secondClassNumber = model.getClassX() + "";
                    break;
            }
        }

        lockFieldsIfVerified();
    }

    //认证状态为0或1时，禁止自行编辑学校、专业、年份、班级、学历
    private void lockFieldsIfVerified() {
        // A verified status of 0 or 1 locks only the first school's fields; the second school
        // stays editable.
        if (Quareto.getCurrentUser().getVerified().getVerified() == 0 || Quareto.getCurrentUser().getVerified().getVerified() == 1) {
            firstCityText.setClickable(false);
            firstSchoolText.setClickable(false);
            firstMajorText.setClickable(false);
            firstYearText.setClickable(false);
            firstClassText.setClickable(false);
            firstEducationText.setClickable(false);
        }
    }

    @Override
    public void onLocationResult(AMapLocation aMapLocation) {
        // Error code 0 means the location was found; the city fills only an empty second slot, so
        // a loaded second record is kept.
        if (aMapLocation.getErrorCode() == 0) {
            //定位成功
            if (TextUtils.isEmpty(secondCityText.getText().toString())) {
                locatedCity = aMapLocation.getCity();
                secondCityText.setText(aMapLocation.getProvince() + " " + aMapLocation.getCity());
                loadSchools(locatedCity, 2);
            }
        } else {
            secondCityText.setText("点击选择城市");
        }
        // The locating indicator is hidden on both success and failure.
        locatingView.setVisibility(View.GONE);
    }

    private void buildSchoolJson() {
        // The second record is sent only while its layout is visible; otherwise the array holds
        // one object.
        if (secondSchoolLayout.getVisibility() == View.VISIBLE) {
            // Every value is concatenated in as a quoted string; for example, class 3 becomes
            // "class":"3".
            schoolJson = "[" +
                    "{" +
                    "\"id\":\"" + firstRecordId + "\"," +
                    "\"school_id\":\"" + firstSchoolId + "\"," +
                    "\"year\":\"" + firstYear + "\"," +
                    "\"major_id\":\"" + firstMajorId + "\"," +
                    "\"education_id\":\"" + firstEducationId + "\"," +
                    "\"class\":\"" + firstClassNumber + "\"" +
                    "}," +
                    "{" +
                    "\"id\":\"" + secondRecordId + "\"," +
                    "\"school_id\":\"" + secondSchoolId + "\"," +
                    "\"year\":\"" + secondYear + "\"," +
                    "\"major_id\":\"" + secondMajorId + "\"," +
                    "\"education_id\":\"" + secondEducationId + "\"," +
                    "\"class\":\"" + secondClassNumber + "\"" +
                    "}" +
                    "]";
        } else {
            schoolJson = "[" +
                    "{" +
                    "\"id\":\"" + firstRecordId + "\"," +
                    "\"school_id\":\"" + firstSchoolId + "\"," +
                    "\"year\":\"" + firstYear + "\"," +
                    "\"major_id\":\"" + firstMajorId + "\"," +
                    "\"education_id\":\"" + firstEducationId + "\"," +
                    "\"class\":\"" + firstClassNumber + "\"" +
                    "}" +
                    "]";
        }
        submitSchoolInfo();
    }

    private void submitSchoolInfo() {
        Quareto.getApp().getUserApi().updateUserInfo(125, schoolJson, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                JSONObject object = (JSONObject) o;
                // A response without "status" is ignored. Only status 1 returns RESULT_OK and
                // closes; any other status shows msg and stays open.
                if (object.has("status")) {
                    try {
                        int status = object.getInt("status");
                        ToastUtils.showToast(object.getString("msg"));
                        if (status == 1) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    } catch (JSONException e) {
                        // A malformed status or msg is only logged, and the screen stays open.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Object o) {
                ToastUtils.showToast(o.toString());
            }
        });
    }
}
