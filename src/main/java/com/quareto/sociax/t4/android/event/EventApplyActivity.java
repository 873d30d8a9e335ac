/*
 * Collects an applicant's name, gender, phone and remark for the event whose id arrives in the
 * "eid" extra, and submits them through the application's event API. onCreate reads that extra
 * before any view work, so a missing id ends creation with an AssertionError. Gender is set only
 * by the option popup; the other fields are read from their inputs when the title's right button
 * runs submitApply. submitApply validates the fields and then hands off to sendApplyRequest. A
 * reply of true sets result code 101 and closes the screen.
 */
package com.quareto.sociax.t4.android.event;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.popup.OptionPopup;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.component.SmallDialog;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.unit.SociaxUIUtils;

public class EventApplyActivity extends QuaretoAbscractActivity implements View.OnClickListener {
    private RelativeLayout sexLayout;
    private TextView submitButton, sexText;
    private EditText remarkInput, phoneInput, nameInput;

    private OptionPopup genderPopup;

    private String eventId, name, phone, remark;
    /**
     * -1 means no gender has been chosen yet; submitApply refuses to send while it is still -1,
     * and the popup replaces it with 1 or 0.
     */
    private int gender = -1;
    private SmallDialog loadingDialog;

    @Override
    public String getTitleText() {
        return "报名活动";
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        sexLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void initViews() {
        sexLayout = (RelativeLayout) findViewById(R.id.rl_apply_sex);
        submitButton = (TextView) findViewById(R.id.btn_do_apply);
        remarkInput = (EditText) findViewById(R.id.et_apply_beizhu);
        phoneInput = (EditText) findViewById(R.id.et_apply_phone);
        sexText = (TextView) findViewById(R.id.tv_apply_sex);
        nameInput = (EditText) findViewById(R.id.et_apply_name);

        // Created once here and reused for every request; sendApplyRequest shows it and both
        // callbacks dismiss it.
        loadingDialog = new SmallDialog(this, "操作中...");
    }

    private void readIntentExtras() {
        if (!getIntent().hasExtra("eid")) {
            throw new AssertionError("there need a eid at EventApplyActivity");
        }
        eventId = getIntent().getStringExtra("eid");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_event_apply;
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(this, R.drawable.btn_back, "确认报名", R.color.homie_purple_text);
    }

    @Override
    public View.OnClickListener getRightClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title's right button is the path that validates and submits the form.
                submitApply();
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_apply_sex:
                showGenderPopup();
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: empty name, unset
     * gender, empty phone, then a phone rejected by SociaxUIUtils.isPhone. The remark is optional
     * and is sent even when empty, trimmed like the other text fields.
     */
    private void submitApply() {
        name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast("姓名不能为空");
            return;
        }

        if (gender == -1) {
            ToastUtils.showToast("请选择性别");
            return;
        }

        phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入联系方式");
            return;
        }

        if (!SociaxUIUtils.isPhone(phone)) {
            Toast.makeText(this, "请填写正确的联系电话", Toast.LENGTH_SHORT).show();
            return;
        }

        remark = remarkInput.getText().toString().trim();
        sendApplyRequest();
    }

    public void showGenderPopup() {
        // The keyboard is hidden for all three inputs so it does not cover the popup, which is
        // anchored to the name field.
        SociaxUIUtils.hideSoftKeyboard(this, nameInput);
        SociaxUIUtils.hideSoftKeyboard(this, remarkInput);
        SociaxUIUtils.hideSoftKeyboard(this, phoneInput);
        genderPopup = new OptionPopup(this);
        genderPopup.setOnOptionSelectedListener(new OptionPopup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {
                // option 0 maps to gender 1, option 1 maps to gender 0
                if (position == 0) {
                    gender = 1;
                    sexText.setText("男");
                } else if (position == 1) {
                    gender = 0;
                    sexText.setText("女");
                }
                // A position other than 0 or 1 leaves gender and the label unchanged but still
                // closes the popup.
                genderPopup.dismissPopup();
            }
        });
        genderPopup.showPopup(nameInput);
    }

    private void sendApplyRequest() {
        // The constant 1 is passed between gender and phone as given; the dialog stays up until
        // one of the two callbacks fires.
        loadingDialog.show();
        ((Quareto) getApplicationContext()).getEventApi().applyEvent(eventId, name, gender, 1, phone, remark, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                loadingDialog.dismiss();
                // A false result only dismisses the dialog; the screen stays open and shows no
                // message.
                if ((Boolean) result) {
                    setResult(101);
                    EventApplyActivity.this.finish();
                }
            }

            @Override
            public void onError(Object errorMsg) {
                loadingDialog.dismiss();
                // The error object is cast to String to be shown as a toast.
                ToastUtils.showToast((String) errorMsg);
            }
        });
    }
}
