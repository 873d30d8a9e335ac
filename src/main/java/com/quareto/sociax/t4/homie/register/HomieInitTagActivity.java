/*
 * Lets the user enter or edit one tag and returns it to the calling screen. An optional "hint"
 * extra pre-fills the editor and switches the title and button between add and edit wording. The
 * add button runs three checks in order: blank text, length by ByteUtils.getTextLength, then
 * emoji. If all pass, it returns the trimmed text under the "tag" extra with RESULT_OK and
 * finishes. The back arrow finishes without setting a result.
 */
package com.quareto.sociax.t4.homie.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.thinksnsbase.utils.ByteUtils;

public class HomieInitTagActivity extends QuaretoAbscractActivity{
    private TextView addButton,titleView;
    private ImageView backButton;
    private RelativeLayout titleBar;
    private EditText tagEdit;
    private String hint;
    /**
     * onCreate calls onCreateNoTitle on the base class instead of super.onCreate, so the lint
     * check for a missing super call is silenced.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        initViews();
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
        return R.layout.activity_init_tag;
    }
    private void initViews(){
        hint = getIntent().getStringExtra("hint");
        addButton = (TextView) findViewById(R.id.tv_homie_tag_add);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleBar = (RelativeLayout) findViewById(R.id.rl_tittle);
        tagEdit = (EditText) findViewById(R.id.et_homie_tag_edit);
        backButton = (ImageView) findViewById(R.id.iv_return);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupTitleBar(titleBar);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is rejected first, so the later checks only see
                // text with at least one visible character.
                if(TextUtils.isEmpty(tagEdit.getText().toString().trim())){
                    ToastUtils.showToast("标签不能为空");
                    return;
                }
                // The limit is applied to the untrimmed text. The toast says at most five Chinese
                // characters are allowed, and how ByteUtils.getTextLength counts each character
                // decides what reaches 5.
                if(ByteUtils.getTextLength(tagEdit.getText().toString())>5){
                    ToastUtils.showToast("标签不能超过5个汉字");
                    return;
                }
                if(containsEmoji(tagEdit.getText().toString())){
                    ToastUtils.showToast("标签不能含有emoji");
                    return;
                }
                Intent intent = new Intent();
                // Only the returned value is trimmed; the length and emoji checks ran on the raw
                // text.
                intent.putExtra("tag",tagEdit.getText().toString().trim());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        // A null hint leaves the field empty, since TextView treats null text as empty.
        tagEdit.setText(hint);
        titleView.setText(TextUtils.isEmpty(hint) ?"添加标签" : "修改标签");
        addButton.setText(TextUtils.isEmpty(hint) ? "保存" : "修改");
    }
    //处理表情问题
    private boolean containsEmoji(String source) {
        int len = source.length();
        boolean isEmoji = false;
        // Walks the UTF-16 chars one at a time and stops at the first that fails
        // isNotEmojiCharacter; an empty string returns false.
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isNotEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                isEmoji = true;
                break;
            }
        }
        return isEmoji;
    }

    /**
     * 判断字符是否不是Emoji
     *
     * @param codePoint 比较的单个字符
     */
    private boolean isNotEmojiCharacter(char codePoint) {
        // A char passes only if it is NUL, tab, line feed or carriage return, or lies in
        // 0x20–0xD7FF or 0xE000–0xFFFD. Surrogate halves (0xD800–0xDFFF) fail, so any character
        // outside the Basic Multilingual Plane, stored as a surrogate pair, makes containsEmoji
        // return true.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }
}
