/*
 * Hosts the fragment for the "点赞人列表" screen, with only a back button in the title. The "post_id"
 * extra (0 when absent) is passed to FragmentPostDigg.newInstance. The fragment is added to
 * ll_content of activity_common through the base class's fragmentTransaction once the base
 * onCreate has run.
 */
package com.quareto.sociax.t4.android.weiba;

import android.os.Bundle;

import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.fragment.FragmentPostDigg;

public class ActivityPostCommon extends QuaretoAbscractActivity {
    private FragmentPostDigg postFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postFragment = FragmentPostDigg.newInstance(getIntent().getIntExtra("post_id", 0));
        fragmentTransaction
                .add(R.id.ll_content, postFragment).commit();
    }

    @Override
    public String getTitleText() {
        return "点赞人列表";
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
