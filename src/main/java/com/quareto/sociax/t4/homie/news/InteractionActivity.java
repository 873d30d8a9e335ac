/*
 * Screen that places one InteractionFragment in the ll_content container of a shared layout, under
 * a title bar with a back icon and the interaction_news string as its text.
 */
package com.quareto.sociax.t4.homie.news;

import android.os.Bundle;

import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;

public class InteractionActivity extends QuaretoAbscractActivity {
    /**
     * Set only on a fresh start; after a recreation onCreate returns early and this stays null.
     */
    private InteractionFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity has its fragment back from the saved state already.
        if (savedInstanceState != null)
            return;
        fragment = new InteractionFragment();
        // fragmentTransaction comes from the parent class, and a FragmentTransaction can be
        // committed only once.
        fragmentTransaction.add(R.id.ll_content, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.interaction_news);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container_common;
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(this, R.mipmap.icon_back, "");
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }
}
