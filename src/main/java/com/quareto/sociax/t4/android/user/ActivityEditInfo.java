/*
 * Edits one field of the user's profile, or the remark for another user. onCreate picks the mode
 * and title and fills the box with the current value. The title bar's save button trims the text
 * and sends it. Only a reply with status 1 updates the local copy, sets the result and closes the
 * screen. Remarks go to the user API with the parsed uid; names and intros go through
 * PhotoApi.saveUserInfo with the type as the field code.
 */
package com.quareto.sociax.t4.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.utils.WordCount;
import com.quareto.tschat.adapter.RemarkAdapter;

import org.json.JSONObject;

/**
 * Edits one text and saves it on the server: "type" 122 the user's name, 124 his intro, 1240 the
 * remark he gives the user "uid" (the current remark in "remark"). The text saved is returned
 * under "input" with RESULT_OK. The title is the one a caller put in title before starting it.
 */
public class ActivityEditInfo extends QuaretoAbscractActivity {

    /** The title of the next opening; taken once, then cleared. */
    public static String title;

    private EditText input;
    private int type;
    private String uid;
    private String shownTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Type and title are settled before super.onCreate, so getTitleText already has its value
        // if the base class builds the title there. With no type extra, the mode is 122.
        type = getIntent().getIntExtra("type", 122);
        shownTitle = !TextUtils.isEmpty(title) ? title : type == 1240 ? "修改备注" : type == 124 ? "修改简介" : "修改昵称";
        // Cleared here so that a later opening without a title falls back to the mode's own title,
        // such as the intro title for 124.
        title = null;
        super.onCreate(savedInstanceState);
        input = (EditText) findViewById(R.id.et_edit_info);
        // WordCount keeps the counter text in step with the box.
        input.addTextChangedListener(new WordCount(input, (TextView) findViewById(R.id.tv_edit_info_count)));
        uid = getIntent().getStringExtra("uid");
        CharSequence old = type == 1240 ? getIntent().getCharSequenceExtra("remark")
                : type == 124 ? Quareto.getCurrentUser().getIntro() : Quareto.getCurrentUser().getUserName();
        input.setText(old);
        // Puts the cursor after the existing text.
        input.setSelection(input.getText().length());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_info;
    }

    @Override
    public String getTitleText() {
        return shownTitle;
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(this, R.drawable.btn_back, "保存", R.color.homie_purple_text);
    }

    @Override
    public View.OnClickListener getRightClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are dropped; an empty result is still sent.
                save(input.getText().toString().trim());
            }
        };
    }

    private void save(final String text) {
        ApiCallbacks.ResultCallback saved = new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                JSONObject reply = (JSONObject) data;
                // A reply whose status is not 1 shows the server's msg and keeps the screen open
                // for another try.
                if (reply.optInt("status") != 1) {
                    ToastUtils.showToast(reply.optString("msg"));
                    return;
                }
                // The in-memory user changes only after the server has accepted the text, so
                // screens reading getCurrentUser see the saved value.
                if (type == 122) Quareto.getCurrentUser().setUserName(text);
                if (type == 124) Quareto.getCurrentUser().setIntro(text);
                if (type == 1240) {
                    // The chat's member lists show the new remark too.
                    RemarkAdapter.targetUid = uid.trim();
                    RemarkAdapter.targetRemark = text;
                }
                setResult(RESULT_OK, new Intent().putExtra("input", text));
                finish();
            }

            @Override
            public void onError(Object error) {
                ToastUtils.showToast(String.valueOf(error));
            }
        };
        if (type == 1240) {
            // The uid extra is trimmed and parsed as an int; only remark mode reads it.
            Quareto.getInstance().getUserApi().setRemark(Integer.parseInt(uid.trim()), text, saved);
        } else {
            new Api.PhotoApi().saveUserInfo(type, text, saved);
        }
    }
}
