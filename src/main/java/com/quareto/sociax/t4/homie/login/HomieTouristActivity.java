/*
 * Shows a tourist screen whose login button opens the phone login screen, posts the string "CLOSE"
 * on the default EventBus and finishes this screen; the back icon only finishes it. The two view
 * fields are filled by the generated binding class before the listeners are attached.
 */
package com.quareto.sociax.t4.homie.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;

import com.homieztech.www.R;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;

import org.greenrobot.eventbus.EventBus;

public class HomieTouristActivity extends QuaretoAbscractActivity {

    /**
     * Left non-private because the generated binding class assigns these fields directly.
     */
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.btn_login)
    Button btnLogin;

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // onCreateNoTitle is used instead of super.onCreate, hence the suppressed lint check. The views
        // are bound before bindListeners uses them.
        super.onCreateNoTitle(savedInstanceState);
        bindListeners();
        setupTitleBar(ivBack);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tourist;
    }

    private void bindListeners() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(HomieTouristActivity.this, HomieLoginActivity.class);
                startActivity(i);
                // Posted after the login screen is started; any subscriber on the default bus that
                // takes String events receives it.
                EventBus.getDefault().post("CLOSE");
                finish();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
