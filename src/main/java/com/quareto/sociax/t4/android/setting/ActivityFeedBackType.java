/*
 * Hosts the feedback type list by adding a FrgamnetFeedBackType fragment into ll_content of the
 * shared common layout, under a title with only a back button.
 */
package com.quareto.sociax.t4.android.setting;

import android.os.Bundle;

import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.fragment.FragmentSociax;
import com.quareto.sociax.t4.android.fragment.FrgamnetFeedBackType;

public class ActivityFeedBackType extends QuaretoAbscractActivity {

    FragmentSociax fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment();
    }

    private void initFragment() {
        fragment = new FrgamnetFeedBackType();
        // fragmentTransaction comes from the base activity; it is added to and committed once per
        // onCreate, so each creation adds one fragment.
        fragmentTransaction.add(R.id.ll_content, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public String getTitleText() {
        return "反馈类型";
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(R.drawable.img_back, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common;
    }
    
}
