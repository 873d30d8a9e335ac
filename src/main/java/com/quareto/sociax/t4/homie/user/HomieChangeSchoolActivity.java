/*
 * Reuses the registration school form to edit a user's existing school records instead of creating
 * new ones. initViews hides the home-town section, turns the next button into a save button and
 * fills the first and, if present, second form slots from the "schoolList" intent extra, including
 * the inherited id fields. Saving builds a JSON array from those fields and the record ids, posts
 * it, and finishes with RESULT_OK when the response status is 1. Users whose verification status
 * is 0 or 1 cannot edit the first slot. Location updates only fill the second slot's location when
 * it is still blank.
 */
package com.quareto.sociax.t4.homie.user;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.homie.register.HomieRegisterSchoolActivity;
import com.quareto.sociax.t4.model.SchoolModel;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息编辑——更新信息
 */
public class HomieChangeSchoolActivity extends HomieRegisterSchoolActivity {

    /**
     * Request body, set by buildSchoolJson just before submitSchoolInfo sends it.
     */
    private String schoolJson;
    /**
     * Records to edit. Only the first two are used.
     */
    private ArrayList<SchoolModel> schoolModels;
    private LinearLayout homeTownLayout;
    /**
     * Server ids of the first and second record, sent as "id" so the existing records are
     * targeted. They stay 0 when there are fewer records.
     */
    private int firstRecordId, secondRecordId;

    @Override
    protected void initViews() {
        // Called first so the inherited views and listeners exist before they are hidden,
        // relabelled and filled.
        super.initViews();
        schoolModels = getIntent().getParcelableArrayListExtra("schoolList");

        //Hide the home town views
        homeTownLayout = (LinearLayout) findViewById(R.id.ll_register_home_town);
        homeTownLayout.setVisibility(View.GONE);

        //Change submit button text
        nextText.setText("保存");

        // Replaces the parent's click listener on this view, so the button saves instead of going
        // on to the next registration step.
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildSchoolJson();
            }
        });

        //Fill views with original data
        for (int i = 0; i < schoolModels.size(); i++) {
            SchoolModel model = schoolModels.get(i);
            // The location text is "province city" when a province exists, and otherwise just the
            // city. For example, province "P" and city "C" give "P C".
            String prefix = null;
            if (model.getSchool().getProvince() != null)
                prefix = model.getSchool().getProvince().getTitle() + " ";
            String location = model.getSchool().getCity().getTitle();
            if (prefix != null) {
                location = prefix + location;
            }
            // Index 0 fills the first slot and index 1 the second. Any further records are
            // ignored.
            switch (i) {
                case 0:
                    locationText.setText(location);
                    // Loads the school list for the record's city into slot 1. The slot number
                    // tells loadSchools which slot to fill.
                    loadSchools(model.getSchool().getCity().getTitle(), 1);
                    // The location comes from the record, so the first slot's progress indicator
                    // is hidden without waiting for a location fix.
                    locationProgress.setVisibility(View.GONE);
                    schoolText.setText(model.getSchool().getName());
                    schoolText.setTextColor(getResources().getColor(R.color.homie_text_white_light));

                    majorText.setText(model.getMajor().getTitle());
                    majorText.setTextColor(getResources().getColor(R.color.homie_text_white_light));

                    // The year is shown with a "年" suffix, and the same text is kept in
                    // defaultStartYear. For example, 2015 gives "2015年".
                    timeText.setText(model.getYear() + "年");
                    defaultStartYear = model.getYear() + "年";
                    timeText.setTextColor(getResources().getColor(R.color.homie_text_white_light));

                    classText.setText(model.getClassX() + "班");
                    classText.setTextColor(getResources().getColor(R.color.homie_text_white_light));

                    bachelorText.setText(model.getEducation().getTitle());
                    bachelorText.setTextColor(getResources().getColor(R.color.homie_text_white_light));

                    // These inherited fields are what buildSchoolJson sends. Year and class are
                    // stored as strings, and the ids keep their model values.
                    firstRecordId = model.getId();
                    schoolId = model.getSchool_id();
                    startYear = model.getYear() + "";
                    majorId = model.getMajor_id();
                    educationId = model.getEducation_id();
                    className = model.getClassX() + "";

                    break;
                case 1:
                    locationText2.setText(location);
                    // A second record exists, so the second slot and its edit area are shown and
                    // the add-another-school prompt is hidden.
                    secondSchoolLayout.setVisibility(View.VISIBLE);
                    editMoreSchoolLayout.setVisibility(View.VISIBLE);
                    moreSchoolText.setVisibility(View.GONE);
                    loadSchools(model.getSchool().getCity().getTitle(), 2);
                    school2Text.setText(model.getSchool().getName());
                    school2Text.setTextColor(getResources().getColor(R.color.homie_text_white_light));

                    major2Text.setText(model.getMajor().getTitle());
                    major2Text.setTextColor(getResources().getColor(R.color.homie_text_white_light));

                    time2Text.setText(model.getYear() + "年");
                    defaultSecondStartYear = model.getYear() + "年";
                    time2Text.setTextColor(getResources().getColor(R.color.homie_text_white_light));

                    class2Text.setText(model.getClassX() + "班");
                    class2Text.setTextColor(getResources().getColor(R.color.homie_text_white_light));

                    bachelor2Text.setText(model.getEducation().getTitle());
                    bachelor2Text.setTextColor(getResources().getColor(R.color.homie_text_white_light));

                    secondRecordId = model.getId();
                    secondSchoolId = model.getSchool_id();
                    secondStartYear = model.getYear() + "";
                    secondMajorId = model.getMajor_id();
                    secondEducationId = model.getEducation_id();
                    secondClassName = model.getClassX() + "";
                    break;
            }
        }

        // Runs after prefilling, so the locked views already show the record values.
        lockFieldsIfVerified();
    }

    //认证状态为0或1时，禁止自行编辑学校、专业、年份、班级、学历
    private void lockFieldsIfVerified() {
        // Only the first slot's views are made unclickable. The second slot and its location stay
        // editable.
        if (Quareto.getCurrentUser().getVerified().getVerified() == 0 || Quareto.getCurrentUser().getVerified().getVerified() == 1) {
            locationText.setClickable(false);
            schoolText.setClickable(false);
            majorText.setClickable(false);
            timeText.setClickable(false);
            classText.setClickable(false);
            bachelorText.setClickable(false);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // On success, the second slot's location is filled only when it is blank, so a prefilled
        // second record keeps its city.
        if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            //定位成功
            if (TextUtils.isEmpty(locationText2.getText().toString())) {
                locationCity = aMapLocation.getCity();
                locationText2.setText(aMapLocation.getProvince() + " " + aMapLocation.getCity());
                loadSchools(locationCity, 2);
            }
        } else {
            // On failure, the prompt text replaces whatever locationText2 held, even a prefilled
            // location.
            locationText2.setText("点击选择城市");
        }
        locationProgress.setVisibility(View.GONE);
    }

    private void buildSchoolJson() {
        // The second record is included only while its slot is visible. Every value is written as
        // a quoted string. For example, firstRecordId 12 and schoolId 3 give
        // {"id":"12","school_id":"3",...}.
        if (secondSchoolLayout.getVisibility() == View.VISIBLE) {
            schoolJson = "[" +
                    "{" +
                    "\"id\":\"" + firstRecordId + "\"," +
                    "\"school_id\":\"" + schoolId + "\"," +
                    "\"year\":\"" + startYear + "\"," +
                    "\"major_id\":\"" + majorId + "\"," +
                    "\"education_id\":\"" + educationId + "\"," +
                    "\"class\":\"" + className + "\"" +
                    "}," +
                    "{" +
                    "\"id\":\"" + secondRecordId + "\"," +
                    "\"school_id\":\"" + secondSchoolId + "\"," +
                    "\"year\":\"" + secondStartYear + "\"," +
                    "\"major_id\":\"" + secondMajorId + "\"," +
                    "\"education_id\":\"" + secondEducationId + "\"," +
                    "\"class\":\"" + secondClassName + "\"" +
                    "}" +
                    "]";
        } else {
            schoolJson = "[" +
                    "{" +
                    "\"id\":\"" + firstRecordId + "\"," +
                    "\"school_id\":\"" + schoolId + "\"," +
                    "\"year\":\"" + startYear + "\"," +
                    "\"major_id\":\"" + majorId + "\"," +
                    "\"education_id\":\"" + educationId + "\"," +
                    "\"class\":\"" + className + "\"" +
                    "}" +
                    "]";
        }
        submitSchoolInfo();
    }

    private void submitSchoolInfo() {
        // Sends the JSON built just before. The response is treated as a JSONObject.
        new Api.PhotoApi().saveUserInfo(125, schoolJson, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                JSONObject object = (JSONObject) o;
                // A response without "status" is ignored. Otherwise "msg" is shown for any status,
                // and only status 1 returns RESULT_OK and closes the screen.
                if (object.has("status")) {
                    try {
                        int status = object.getInt("status");
                        ToastUtils.showToast(object.getString("msg"));
                        if (status == 1) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    } catch (JSONException e) {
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
