/*
 * Second sign-up step: collects a display name, a sex and an optional avatar, then forwards them
 * with the SMS code and phone number from the previous screen to HomieRegisterSchoolActivity.
 * Tapping the avatar opens the image selector (request 156) and hands the chosen file to
 * ImageCropHelper for cropping. For request 157 the helper's image is decoded and uploaded on a
 * worker thread, and messageHandler receives the JSON reply on the main thread, storing the face
 * fields and drawing a circular preview. The next button validates the name locally, asks the
 * register API whether it is accepted, and opens the school page only on status 1.
 */
package com.quareto.sociax.t4.homie.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.temp.ImageCropHelper;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.exception.ApiException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HomieRegisterActivity extends QuaretoAbscractActivity implements View.OnClickListener {
    private ImageView avatarView;
    private ImageView backButton;
    private EditText nameEdit;
    private TextView maleView, femaleView, nextButton;
    /**
     * Sex codes sent as the "SEX" extra; female is the default, matching femaleView being
     * pre-selected in initViews.
     */
    private final int SEX_MALE = 1, SEX_FEMALE = 2;
    private int sex = SEX_FEMALE;
    private String smsCode;
    private String phoneNumber;
    private String userName = "";
    /**
     * The avatar fields stay empty until an upload reply with a nonzero status fills them;
     * openSchoolPage adds the face extras only when faceUrl is non-empty.
     */
    private String faceUrl = "";
    private String faceWidth = "";
    private String faceHeight = "";
    /**
     * Set from the cropped image just before uploadAvatar runs; messageHandler later compresses it
     * again to draw the preview.
     */
    private Bitmap avatarBitmap = null;
    private ImageCropHelper imageHelper;

    /**
     * onCreate calls onCreateNoTitle on the base class instead of super.onCreate, so the lint
     * check for a missing super call is silenced.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        initViews();
        // Both values are read after initViews and only passed on in openSchoolPage; a missing
        // extra leaves the field null.
        smsCode = getIntent().getStringExtra("SMS_CODE");
        phoneNumber = getIntent().getStringExtra("PHONE_NUM");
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
        return R.layout.activity_homie_register;
    }

    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_homie_register_upload);
        backButton = (ImageView) findViewById(R.id.iv_return);
        nameEdit = (EditText) findViewById(R.id.et_homie_register_name);
        maleView = (TextView) findViewById(R.id.tv_register_male);
        femaleView = (TextView) findViewById(R.id.tv_register_female);
        nextButton = (TextView) findViewById(R.id.tv_register_next);
        femaleView.setSelected(true);
        imageHelper = new ImageCropHelper(HomieRegisterActivity.this);
        setupTitleBar(backButton);
        avatarView.setOnClickListener(this);
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // userName mirrors the editor's raw text on every change, so openSchoolPage sends
                // it untrimmed, the same string checkUserName received.
                userName = nameEdit.getText().toString();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.iv_homie_register_upload:
                Intent intent = new Intent(HomieRegisterActivity.this, MultiImageSelectorActivity.class);
                // single selection mode, at most one image
                intent.putExtra("select_count_mode", 0);
                intent.putExtra("max_select_count", 1);
                intent.putStringArrayListExtra("default_list", new ArrayList<String>());
                // Code 156 is matched in onActivityResult, which takes the chosen path into the
                // crop step.
                startActivityForResult(intent, 156);
                break;
            case R.id.tv_register_male:
                // Tapping the already selected option does nothing; otherwise selection, text
                // colours and sex change together so the UI and the stored value stay in step.
                if (!maleView.isSelected()) {
                    maleView.setSelected(true);
                    femaleView.setSelected(false);
                    maleView.setTextColor(getResources().getColor(R.color.homie_text_white_light));
                    femaleView.setTextColor(getResources().getColor(R.color.homie_register_not_select));
                    sex = SEX_MALE;
                }
                break;
            case R.id.tv_register_female:
                if (!femaleView.isSelected()) {
                    maleView.setSelected(false);
                    femaleView.setSelected(true);
                    femaleView.setTextColor(getResources().getColor(R.color.homie_text_white_light));
                    maleView.setTextColor(getResources().getColor(R.color.homie_register_not_select));
                    sex = SEX_FEMALE;
                }
                break;
            case R.id.tv_register_next:
                submitName();
                break;
            default:
                break;
        }
    }

    private void submitName() {
        if (validateName()) {
            // The name reaches the server only after validateName passes; the callback treats
            // status 1 as accepted.
            Quareto.getInstance().getRegisterApi().checkUserName(nameEdit.getText().toString(), new ApiCallbacks.ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    LogUtils.logD("result:" + result);
                    JSONObject jsonObject = (JSONObject) result;
                    try {
                        if (jsonObject.getInt("status") == 1) {
                            openSchoolPage();
                        } else {
                            // On rejection the reply's "msg" and/or "message" text is shown, so a
                            // reply carrying both keys queues two toasts.
                            if (jsonObject.has("msg")) ToastUtils.showToast(jsonObject.getString("msg"));
                            if (jsonObject.has("message"))
                                ToastUtils.showToast(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        // A reply without an int "status" is only logged, leaving the user on this
                        // screen with no toast.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Object errorMsg) {
                    LogUtils.logD("result:" + errorMsg);
                    ToastUtils.showToast(errorMsg.toString());
                }
            });
        }
    }

    private void openSchoolPage() {
        Intent intent = new Intent(this, HomieRegisterSchoolActivity.class);
        intent.putExtra("USERNAME", userName);
        intent.putExtra("SEX", sex);
        // The three face extras travel together and only after a successful upload; otherwise the
        // next screen receives none of them.
        if (!TextUtils.isEmpty(faceUrl)) {
            intent.putExtra("FACEURL", faceUrl);
            intent.putExtra("FACEHEIGHT", faceHeight);
            intent.putExtra("FACEWIDTH", faceWidth);
        }
        intent.putExtra("SMS_CODE", smsCode);
        intent.putExtra("PHONE_NUM", phoneNumber);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the avatar and face fields keep their previous values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 156:
                    List<String> path = data.getStringArrayListExtra("select_result");
                    // Only the first selected path is used, matching the single-image request. It
                    // becomes the helper's image path, and cropping starts on that file with 0, 0
                    // as the last arguments.
                    if (path != null && path.size() > 0) {
                        imagePath = path.get(0);
                        imageHelper.setImagePath(imagePath);
                        imageHelper.setCropEnabled(true);
                        imageHelper.startCrop(Uri.fromFile(new File(imagePath)), 0, 0);
                    }
                    break;
                case 157:
                    // For code 157 the path is read back from the helper rather than from data,
                    // and decoding proceeds only when that path is set.
                    if (!TextUtils.isEmpty(imageHelper.getImagePath())) {
                        avatarBitmap = imageHelper.decodeBitmap(imageHelper.getImagePath());
                        uploadAvatar();
                    }
                    break;
            }
        }
    }

    private boolean validateName() {
        // The empty check uses trimmed text, but the 2–10 length check counts the raw text
        // including spaces. So " ab " (length 4) passes while "a" (length 1) fails.
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            ToastUtils.showToast("请输入你的名字");
            return false;
        } else {
            if (nameEdit.getText().toString().length() < 2 || nameEdit.getText().toString().length() > 10) {
                ToastUtils.showToast("昵称必须在2-10个字之间");
                return false;
            }
            return true;
        }
    }

    private String imagePath = "";
    /**
     * Marker stored in msg.arg1 for upload replies; the handler's switch reads arg1, not what.
     */
    private final int MSG_UPLOAD_RESULT = 1122;
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case MSG_UPLOAD_RESULT:
                    try {
                        JSONObject jsonObject = new JSONObject(
                                msg.obj.toString());

                        // Here any nonzero status counts as success, unlike the checkUserName
                        // reply, which must equal 1.
                        int result = jsonObject.getInt("status");
                        if (result != 0) {
                            // picurl, picwidth and picheight are kept as strings and forwarded
                            // unchanged by openSchoolPage.
                            faceUrl = jsonObject.getJSONObject("data").getString("picurl");
                            faceWidth = jsonObject.getJSONObject("data").getString("picwidth");
                            faceHeight = jsonObject.getJSONObject("data").getString("picheight");
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value of 100 has no effect. The
                            // bytes go to Glide, which draws the preview through
                            // GlideCircleTransform.
                            avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            byte[] bytes = baos.toByteArray();
                            Glide.with(HomieRegisterActivity.this)
                                    .load(bytes)
                                    .transform(new GlideCircleTransform(HomieRegisterActivity.this))
                                    .into(avatarView);
                        } else {
                            Toast.makeText(HomieRegisterActivity.this, R.string.upload_false, Toast.LENGTH_LONG)
                                    .show();
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON or lacks these keys gets the same
                        // upload-failed toast as a zero status.
                        e.printStackTrace();
                        Toast.makeText(HomieRegisterActivity.this, R.string.upload_false, Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
            }
        }
    };

    private void uploadAvatar() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Quareto app = (Quareto) getApplication();
                File file = new File(imageHelper.getImagePath().replace("file://", ""));
                try {
                    // The upload runs off the main thread; its result is posted to messageHandler
                    // so the view and field updates happen on the main thread.
                    Object object = app.getUserApi().uploadFace(avatarBitmap, file);
                    Message msg = new Message();
                    msg.arg1 = MSG_UPLOAD_RESULT;
                    msg.obj = object;
                    messageHandler.sendMessage(msg);
                } catch (ApiException e) {
                    // On ApiException no message is posted, so the preview and face fields stay
                    // unchanged and the user is not told.
                    e.printStackTrace();
                } finally {
                    // deleteOnExit only schedules the file for deletion when the VM exits; it is
                    // not removed here.
                    file.deleteOnExit();
                }
            }
        }).start();
    }
}
