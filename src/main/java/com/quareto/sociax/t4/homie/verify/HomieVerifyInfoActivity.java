/*
 * Drives the real-name verification form. On creation it reads the current user's verification
 * state (-1, 0, 1 or 2) to decide whether the name, school and card images can be edited. For
 * states 0, 1 and 2 it first fetches the saved details from the server and then fills the form.
 * The shared verifyDetails object collects the chosen school, the name and the two card images,
 * each flagged as either a local file or a server URL. Tapping the title's right button validates
 * the form, uploads only the local images, copies the returned attachment ids and URLs back into
 * verifyDetails, then posts the verification and closes with RESULT_OK.
 */
package com.quareto.sociax.t4.homie.verify;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.api.ApiClient;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.constant.Verify;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.popup.SchoolPickerPopup;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.thinksnsbase.activity.widget.GlideRoundTransform;
import com.quareto.sociax.t4.component.SmallDialog;
import com.quareto.sociax.t4.model.ModelBackMessage;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.model.SchoolModel;
import com.quareto.sociax.t4.model.VerifyDetails;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.utils.LogFactory;
import com.quareto.tschat.widget.ActionPopupWindow;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives school picks from SchoolPickerPopup through onSchoolSelected.
 */
public class HomieVerifyInfoActivity extends QuaretoAbscractActivity implements SchoolPickerPopup.SchoolSelectListener {

    //图片操作弹框
    private ActionPopupWindow imageActionSheet;
    /**
     * Set before the selector or action sheet opens, so their results land on the right card; any
     * value other than 1, including the initial -1, is treated as the one-card.
     */
    private int selectedCardType = -1; //用户选择的类型： 1 学生证 2 一卡通
    /**
     * Request code under which onActivityResult reads the selector's chosen paths.
     */
    private static final int REQUEST_IMAGE = 0x9c;

    /**
     * Null until fillExistingVerify copies it from the current user or a fetch replaces it; card
     * clicks, validation and upload all read it, so they rely on one of those having run first.
     */
    private VerifyDetails verifyDetails;

    /**
     * Shown during the details fetch and during the whole upload-then-submit chain.
     */
    private SmallDialog loadingDialog;
    private File cameraImageFile;
    /**
     * Request code whose result is used only if cameraImageFile is set and the file exists.
     */
    private static final int CAMERA_PICTURE = 0X9b;

    /**
     * Stays null until showSchoolPicker builds it.
     */
    private SchoolPickerPopup schoolPicker;

    @BindView(R.id.tv_verify_alert)
    AppCompatTextView mTvVerifyAlert;
    @BindView(R.id.edt_real_name)
    AppCompatEditText mEdtRealName;
    @BindView(R.id.tv_university_name)
    AppCompatTextView mTvUniversityName;
    @BindView(R.id.iv_change_school)
    AppCompatImageView mIvChangeSchool;
    @BindView(R.id.ll_school_name)
    LinearLayout mLlSchoolName;
    @BindView(R.id.tv_university_year)
    AppCompatTextView mTvUniversityYear;
    @BindView(R.id.tv_university_major)
    AppCompatTextView mTvUniversityMajor;
    @BindView(R.id.tv_university_degree)
    AppCompatTextView mTvUniversityDegree;
    @BindView(R.id.tv_university_class)
    AppCompatTextView mTvUniversityClass;
    @BindView(R.id.iv_student_card)
    AppCompatImageView mIvStudentCard;
    @BindView(R.id.iv_one_card)
    AppCompatImageView mIvOneCard;
    @BindView(R.id.tv_or)
    AppCompatTextView mTvOr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initViews creates the loading dialog that loadVerifyState may show
        // through fetchVerifyDetails.
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
        loadVerifyState();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.real_name_authentication);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homie_verify_info_input;
    }

    @Override
    protected CustomTitle createTitle() {
        // The right-hand text is the submit button, whose click handler comes from
        // getRightClickListener.
        return new LeftAndRightTitle(this, R.mipmap.icon_back, getString(R.string.verify_commit), R.color.homie_text_white_light);
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @OnClick({R.id.ll_school_name, R.id.iv_student_card, R.id.iv_one_card})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_school_name:
                // The picker opens only in states -1 and 2, the same states in which setEditable
                // makes the form editable.
                if (Quareto.getCurrentUser().getVerified().getVerified() == -1 || Quareto.getCurrentUser().getVerified().getVerified() == 2) {
                    schoolPicker.showAtLocation(mEdtRealName, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.iv_student_card:
                selectedCardType = 1;
                // With no image yet, go straight to the selector; with one, offer delete,
                // re-upload or cancel through the action sheet.
                if (TextUtils.isEmpty(verifyDetails.getStudentCardUrl())) {
                    openImageSelector(Verify.MAX_ATTACH_COUNT_HOMIE);
                } else {
                    imageActionSheet.show();
                }
                break;
            case R.id.iv_one_card:
                selectedCardType = 2;
                if (TextUtils.isEmpty(verifyDetails.getOneCardUrl())) {
                    openImageSelector(Verify.MAX_ATTACH_COUNT_HOMIE);
                } else {
                    imageActionSheet.show();
                }
                break;
        }
    }

    @Override
    public View.OnClickListener getRightClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting starts only when validateInput passes, and validation is also what
                // writes the name and user group into verifyDetails.
                if (validateInput()) {
                    uploadImagesAndSubmit();
                }
            }
        };
    }

    private void initViews() {
        //计算图片的应有高度
        int cardWidth = UnitSociax.getWindowWidth(this) - UnitSociax.dip2px(this, 100);
        mIvStudentCard.getLayoutParams().width = cardWidth;
        mIvStudentCard.getLayoutParams().height = (int) (cardWidth / 1.714);
        mIvOneCard.getLayoutParams().width = cardWidth;
        mIvOneCard.getLayoutParams().height = (int) (cardWidth / 1.714);
        getRightTitleView().setBackgroundResource(R.drawable.homie_button_round);

        loadingDialog = new SmallDialog(this, getString(R.string.please_wait));
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    private void initListeners() {

    }


    private void loadVerifyState() {
        // States 0 and 1 lock the form and hide the submit button, while state 2 keeps it
        // editable; these three load the saved details from the server, and -1 fills from the
        // current user at once. Any other value leaves the form unfilled.
        switch (Quareto.getCurrentUser().getVerified().getVerified()) {
            case 2:
                setEditable(true);
                mTvVerifyAlert.setText(getString(R.string.verify_state_not_get_approved));
                fetchVerifyDetails();
                break;
            case 1:
                setEditable(false);
                mTvVerifyAlert.setText(getString(R.string.verify_state_get_approved));
                getRightTitleView().setVisibility(View.GONE);
                fetchVerifyDetails();
                break;
            case 0:
                setEditable(false);
                mTvVerifyAlert.setText(getString(R.string.verify_state_waiting_audit));
                getRightTitleView().setVisibility(View.GONE);
                fetchVerifyDetails();
                break;
            case -1:
                setEditable(true);
                fillExistingVerify();
                break;
        }
    }

    /**
     * Called for state -1 and again after each successful fetch, so it can run more than once; the
     * picker and action sheet are still built only on the first run.
     */
    private void fillExistingVerify() {
        ModelUser currentUser = Quareto.getCurrentUser();
        if (currentUser != null) {
            verifyDetails = currentUser.getVerified();
            SchoolModel currentSchool = null;

            if (verifyDetails != null && verifyDetails.getVerified() != -1) { // 已提交过认证信息
                mEdtRealName.setText(verifyDetails.getRealname());
                refreshCardImages();
                currentSchool = verifyDetails.getSchoolModel();
            }

            List<SchoolModel> schoolModels = currentUser.getSchoolModels();
            // The change-school arrow appears only when the user has more than one school, and is
            // hidden again in states 0 and 1.
            mIvChangeSchool.setVisibility(schoolModels != null && schoolModels.size() > 1 ? View.VISIBLE : View.GONE);
            if (verifyDetails.getVerified() == 0 || verifyDetails.getVerified() == 1) { // 待审核 已获批 不能修改学校
                mIvChangeSchool.setVisibility(View.GONE);
            }

            // This overrides the clickability that setEditable gave the row; onClick still refuses
            // to open the picker outside states -1 and 2.
            mLlSchoolName.setClickable(schoolModels != null && schoolModels.size() > 1);

            // With no schools it returns here, once the image action sheet (and a school picker of
            // no school, which the unclickable school row never opens) is built.
            if (null == schoolModels || schoolModels.size() == 0) {
                showSchoolPicker(new ArrayList<SchoolModel>(), "");
                return;
            }

            if (null == currentSchool && schoolModels.size() > 0) { // 未设置学校时，默认第一个学校
                currentSchool = schoolModels.get(0);
            }

            // Writes the school into verifyDetails as well as into the labels.
            showSchool(currentSchool);

            String currentSchoolName = null == currentSchool ? "" : currentSchool.getSchool().getName();
            // The picker receives the list whose positions onSchoolSelected later reads back from
            // the current user's schools.
            showSchoolPicker(schoolModels, currentSchoolName);
        }
    }

    /**
     * Builds, without showing them, both the school picker and the card action sheet; each is
     * created once, so later calls with other arguments keep the first school list.
     */
    private void showSchoolPicker(List<SchoolModel> schools, String currentSchoolName) {
        if (schoolPicker == null) {
            schoolPicker = new SchoolPickerPopup(this, schools, currentSchoolName, this);
        }
        if (imageActionSheet == null) {
            imageActionSheet = ActionPopupWindow.builder()
                    .setActivity(this)
                    .setDimAlpha(0.5f)
                    .setItem2Text(getString(R.string.delete))
                    .setItem2Color(getResources().getColor(R.color.homie_delete_red))
                    .setItem2Listener(new ActionPopupWindow.Item2Listener() {
                        @Override
                        public void onItemClick() {
                            //删除已选图片
                            if (selectedCardType == 1) {
                                // Clearing the URL, attachment id and local flag removes this card
                                // from validation and from the next upload.
                                verifyDetails.setStudentCardUrl("");
                                verifyDetails.setStudentCardId(0);
                                verifyDetails.setLocalStudentCard(false);
                                Glide.with(HomieVerifyInfoActivity.this)
                                        .load(R.mipmap.button_student_center)
                                        .transform(new GlideRoundTransform(HomieVerifyInfoActivity.this, 5))
                                        .into(mIvStudentCard);
                            } else {
                                verifyDetails.setOneCardUrl("");
                                verifyDetails.setOneCardId(0);
                                verifyDetails.setLocalOneCard(false);
                                Glide.with(HomieVerifyInfoActivity.this)
                                        .load(R.mipmap.button_card_center)
                                        .transform(new GlideRoundTransform(HomieVerifyInfoActivity.this, 5))
                                        .into(mIvOneCard);
                            }
                            // In states -1 and 2 this leaves the placeholder that was just loaded;
                            // in other states the now-empty card and the "or" label are hidden.
                            refreshCardImages();
                            imageActionSheet.dismiss();
                        }
                    })
                    .setItem3Text(getString(R.string.verify_re_upload_pic))
                    .setItem3Listener(new ActionPopupWindow.Item3Listener() {

                        @Override
                        public void onItemClick() {
                            // The selector's result replaces whichever card selectedCardType
                            // names.
                            openImageSelector(Verify.MAX_ATTACH_COUNT_HOMIE);
                            imageActionSheet.dismiss();
                        }
                    })
                    .setBottomText(getString(R.string.cancel))
                    .setBottomListener(new ActionPopupWindow.BottomListener() {
                        @Override
                        public void onItemClick() {
                            imageActionSheet.dismiss();
                        }
                    })
                    .build();
        }
    }

    private void showSchool(SchoolModel currentSchool) {
        if (currentSchool != null) {
            mTvUniversityName.setText(currentSchool.getSchool().getName());
            // Year and class are formatted into string templates, so the school's year value fills
            // the placeholder in verify_year_content.
            mTvUniversityYear.setText(String.format(getString(R.string.verify_year_content), currentSchool.getYear()));
            mTvUniversityMajor.setText(currentSchool.getMajor().getTitle());
            mTvUniversityDegree.setText(currentSchool.getEducation().getTitle());
            mTvUniversityClass.setText(String.format(getString(R.string.verify_class_content), currentSchool.getClassX()));

            verifyDetails.setSchoolModel(currentSchool); // 记录选择的学校
        }
    }


    /**
     * Requires at least one card image and a non-empty name; each failure shows a toast and
     * returns false without touching verifyDetails.
     */
    private boolean validateInput() {
        boolean result = false;
        if (TextUtils.isEmpty(verifyDetails.getStudentCardUrl()) && TextUtils.isEmpty(verifyDetails.getOneCardUrl())) {
            ToastUtils.showToast("请至少上传一张附件");
        } else if (TextUtils.isEmpty(mEdtRealName.getText())) {
            ToastUtils.showToast("请填写真实姓名");
        } else {
            // User group 5 and the trimmed name are written on every successful validation, before
            // the upload starts.
            verifyDetails.setUsergroup_id(5);
            verifyDetails.setRealname(mEdtRealName.getText().toString().trim());
            result = true;
        }
        return result;
    }

    /**
     * Only toggles focus and clicks; fillExistingVerify may later make the school row clickable
     * again.
     */
    private void setEditable(boolean isEditable) {
        mEdtRealName.setFocusable(isEditable);
        mIvStudentCard.setClickable(isEditable);
        mIvOneCard.setClickable(isEditable);
        mLlSchoolName.setClickable(isEditable);
    }

    /**
     * 获取认证详情
     */
    private void fetchVerifyDetails() {
        loadingDialog.show();
        ApiClient.getInstance().getVerifyDetails(new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                // The fetched details replace both the local copy and the current user's copy,
                // which fillExistingVerify and refreshCardImages read the state from.
                verifyDetails = (VerifyDetails) obj;
                Quareto.getCurrentUser().setVerified(verifyDetails);
                fillExistingVerify();
            }

            @Override
            public void onError(Object e) {
                loadingDialog.dismiss();
                // A null error shows the generic network-failure text.
                ToastUtils.showToast(e == null ? getString(R.string.net_fail) : String.valueOf(e));
            }
        });
    }

    private void uploadImagesAndSubmit() {
        loadingDialog.show();
        // Only images picked on this device are sent, student card first, so the results can be
        // matched back by order; cards already on the server keep their ids.
        List<String> images = new ArrayList<>();
        if (verifyDetails.isLocalStudentCard()) {
            images.add(verifyDetails.getStudentCardUrl());
        }
        if (verifyDetails.isLocalOneCard()) {
            images.add(verifyDetails.getOneCardUrl());
        }
        ApiClient.getInstance().uploadVerifyImages(images, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showToast(R.string.net_fail);
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int i) {
                LogFactory.createLog("VerifyDebug").d("uploadPic // " + response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    int status = jsonObject.optInt("status");
                    if (1 == status) {
                        // attach_ids holds either one id or several ids joined by "|", in the same
                        // order as images.
                        String ids = jsonObject.getString("attach_ids");
                        JSONArray images = jsonObject.getJSONArray("images");
                        // With two images, as when both cards were newly picked, "12|34" gives
                        // student-card id 12 and one-card id 34, and the attachment type becomes
                        // 2.
                        if (images.length() > 1) {
                            verifyDetails.setStudentCardId(Integer.parseInt(ids.split("\\|")[0]));
                            verifyDetails.setStudentCardUrl(images.getString(0));
                            verifyDetails.setOneCardId(Integer.parseInt(ids.split("\\|")[1]));
                            verifyDetails.setOneCardUrl(images.getString(1));
                            verifyDetails.setAttach_type(2);
                        } else {
                            if (verifyDetails.isLocalStudentCard()) {
                                verifyDetails.setAttach_type(1);
                                verifyDetails.setStudentCardId(Integer.parseInt(ids));
                                verifyDetails.setStudentCardUrl(images.getString(0));
                            }

                            if (verifyDetails.isLocalOneCard()) {
                                verifyDetails.setAttach_type(2);
                                verifyDetails.setOneCardId(Integer.parseInt(ids));
                                verifyDetails.setOneCardUrl(images.getString(0));
                            }
                        }
                        // The loading dialog stays up through submitVerify, which dismisses it.
                        submitVerify(verifyDetails);
                    } else {
                        loadingDialog.dismiss();
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void submitVerify(VerifyDetails verifyDetailInfo) {
        ApiClient.getInstance().postVerify(verifyDetailInfo, "", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                loadingDialog.dismiss();
                ToastUtils.showToast(R.string.net_fail);
            }

            @Override
            public void onResponse(String response, int i) {
                // The server's message is shown whether or not the submit succeeded.
                ModelBackMessage message = new ModelBackMessage(response);
                loadingDialog.dismiss();
                ToastUtils.showToast(message.getMsg());
                if (message.isSuccess()) {
                    // State 0 is the one loadVerifyState shows read-only, with the
                    // waiting-for-audit text.
                    verifyDetails.setVerified(0);
                    Quareto.getCurrentUser().setVerified(verifyDetails);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }


    private void openImageSelector(int selectLimit) {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);


        // 选择图片模式 单选还是多选
        intent.putExtra("select_count_mode", 0);

        // 最多选择图片数目
        intent.putExtra("max_select_count", selectLimit);

        // 显示那个 gif \ 图片
        intent.putExtra("show_category", "show_img");

        // 选择过的图片
        // The preselected list starts empty each time, so earlier picks are not checked again in
        // the selector.
        intent.putStringArrayListExtra("default_list", new ArrayList<String>());

        // Results come back to onActivityResult under REQUEST_IMAGE.
        startActivityForResult(intent, REQUEST_IMAGE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored and leave the card unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_PICTURE: // 拍照的返回
                    if (cameraImageFile != null && cameraImageFile.exists()) {
                        setCardImage(cameraImageFile.getAbsolutePath());
                    }
                    break;
                case REQUEST_IMAGE:
                    if (data != null) {
                        List<String> images = data.getStringArrayListExtra("select_result");
                        // Only the first selected path is used for the card.
                        setCardImage(images.get(0));
                    }
                    break;
            }
        }
    }

    /**
     * Marks the image as local so uploadImagesAndSubmit includes it, then redraws both cards.
     */
    private void setCardImage(String imagePath) {
        if (selectedCardType == 1) { //学生证
            verifyDetails.setLocalStudentCard(true);
            verifyDetails.setStudentCardUrl(imagePath);
        } else {
            verifyDetails.setLocalOneCard(true);
            verifyDetails.setOneCardUrl(imagePath);
        }
        refreshCardImages();
    }

    /**
     * 更新卡片显示
     */
    private void refreshCardImages() {
        // Glide loads either a local path or a server URL with corner radius 5, and falls back to
        // the card's placeholder on error.
        if (!TextUtils.isEmpty(verifyDetails.getStudentCardUrl())) {
            Glide.with(this)
                    .load(verifyDetails.getStudentCardUrl())
                    .transform(new GlideRoundTransform(this, 5))
                    .error(R.mipmap.button_student_center)
                    .into(mIvStudentCard);
        } else if (Quareto.getCurrentUser().getVerified().getVerified() != -1 && Quareto.getCurrentUser().getVerified().getVerified() != 2) {
            mIvStudentCard.setVisibility(View.GONE);
            mTvOr.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(verifyDetails.getOneCardUrl())) {
            Glide.with(this)
                    .load(verifyDetails.getOneCardUrl())
                    .transform(new GlideRoundTransform(this, 5))
                    .error(R.mipmap.button_card_center)
                    .into(mIvOneCard);
        } else if (Quareto.getCurrentUser().getVerified().getVerified() != -1 && Quareto.getCurrentUser().getVerified().getVerified() != 2) {
            mIvOneCard.setVisibility(View.GONE);
            mTvOr.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSchoolSelected(int position) {
        schoolPicker.dismiss();
        // The position indexes the current user's school list, which matches the list the picker
        // was built from the first time.
        SchoolModel school = Quareto.getCurrentUser().getSchoolModels().get(position);
        if (school != null) {
            showSchool(school);
        }
    }
}
