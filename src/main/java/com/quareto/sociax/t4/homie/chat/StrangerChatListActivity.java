/*
 * Screen that hosts the stranger chat list: on creation it places a StrangerChatListFragment into
 * the ll_content container of activity_stranger. It shows a title bar with a back icon and the
 * chat-from-stranger title.
 */
package com.quareto.sociax.t4.homie.chat;

import android.os.Bundle;

import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;

public class StrangerChatListActivity extends QuaretoAbscractActivity {

    private StrangerChatListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added after super.onCreate, through the inherited transaction, and
        // committed at once.
        fragment = new StrangerChatListFragment();
        fragmentTransaction.add(R.id.ll_content,fragment);
        fragmentTransaction.commit();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.chat_from_stranger);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stranger;
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    protected CustomTitle createTitle() {
        // Title bar with the back icon, built with this activity.
        return new LeftAndRightTitle(R.drawable.btn_back,this);
    }
}
