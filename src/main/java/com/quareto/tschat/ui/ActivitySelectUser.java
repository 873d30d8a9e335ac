/*
 * Hosts FragmentSelectUser and returns the chosen friends to the caller. The "select_type" extra
 * decides the mode; it defaults to 133 when absent. onUserSelected ends the screen at once with
 * one friend. setHasSelection enables the confirm button, and that button copies
 * SelectChatUserAdapter's selected users into the result.
 */
package com.quareto.tschat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.quareto.tschat.R;
import com.quareto.tschat.adapter.SelectChatUserAdapter;
import com.quareto.tschat.bean.ModelUser;
import com.quareto.tschat.fragment.FragmentSelectUser;

import java.util.ArrayList;

/**
 * Picks friends (FragmentSelectUser). With "select_type" 185 one: a tap returns it as "user";
 * otherwise several, returned as "users" when confirmed.
 */
public class ActivitySelectUser extends FragmentActivity {
    private TextView confirmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user);
        confirmView = (TextView) findViewById(R.id.tv_select_confirm);
        // 185 hides the confirm button because a single pick ends the screen at once. Any other
        // value, or none, keeps it.
        confirmView.setVisibility(getIntent().getIntExtra("select_type", 133) == 185 ? View.GONE : View.VISIBLE);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Copies the adapter's static selection into a new ArrayList, which the Intent
                // carries as a Serializable extra.
                data.putExtra("users", new ArrayList<ModelUser>(SelectChatUserAdapter.getSelectedUsers()));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.iv_select_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends without setResult, so the caller sees RESULT_CANCELED.
                finish();
            }
        });
        // Runs only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_select_user, new FragmentSelectUser()).commit();
        }
    }

    /** Whether anyone is chosen: the confirm button works only then. */
    public void setHasSelection(boolean hasSelection) {
        confirmView.setEnabled(hasSelection);
    }

    /**
     * The key "user" is the one FragmentChatList.onActivityResult reads.
     */
    public void onUserSelected(ModelUser user) {
        Intent data = new Intent();
        data.putExtra("user", user);
        setResult(RESULT_OK, data);
        finish();
    }
}
