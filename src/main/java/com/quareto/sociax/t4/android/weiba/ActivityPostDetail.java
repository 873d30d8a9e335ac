/*
 * Hosts a FragmentPostDetail in ll_content and forwards activity-level hooks to it. The list touch
 * listener comes from the fragment, onRefresh calls its refreshData, and the right title button
 * opens a PostMenuPopup built from the fragment's post data. The fragment is created and committed
 * in onCreate after the base onCreate, so detailFragment is set before these hooks are used later.
 * The right button does nothing while getPostData returns null.
 */
package com.quareto.sociax.t4.android.weiba;

import android.os.Bundle;
import android.view.View;

import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.listener.OnTouchListListener;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.fragment.FragmentPostDetail;
import com.quareto.sociax.t4.android.popup.PostMenuPopup;

public class ActivityPostDetail extends QuaretoAbscractActivity{
    FragmentPostDetail detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addDetailFragment();
    }

    private void addDetailFragment(){
        detailFragment = new FragmentPostDetail();
        fragmentTransaction.add(R.id.ll_content,
                detailFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(this, R.drawable.img_back,R.drawable.ic_share_more);
    }

    @Override
    public OnTouchListListener getTouchListListener() {
        // Delegates to the fragment, so it depends on onCreate having assigned detailFragment
        // first.
        return detailFragment.getTouchListListener();
    }

    @Override
    public void onRefresh() {
        detailFragment.refreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_noloadingview;
    }

    @Override
    public String getTitleText() {
        return "帖子详情";
    }

    @Override
    public View.OnClickListener getRightClickListener() {
        return new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(detailFragment.getPostData() != null){
                    // A new popup is built on every click, so isMenuShowing checks this fresh
                    // instance, not one opened by an earlier click.
                    PostMenuPopup popup = new PostMenuPopup(view.getContext(), detailFragment.getPostData());
                    if(popup.isMenuShowing()){
                        popup.dismissMenu();
                    } else {
                        popup.showMenu(view);
                    }
                }
            }
        };
    }
}
