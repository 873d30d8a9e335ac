/*
 * Wires the bottom bar and switches tabs in a single place, selectTab. It turns tourists away,
 * builds the messages view lazily, creates fragments on demand, and shows one fragment while
 * hiding the rest in one transaction. Fragments live in tabs 0, 1 and 3. Tab 2 is a plain view
 * added to the same container and toggled by visibility. Back presses go to ExitConfirmHandler
 * first, and activity results fan out to every added fragment.
 */
package com.quareto.sociax.t4.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.homieztech.www.R;
import com.quareto.sociax.t4.adapter.AdapterTabsPage;
import com.quareto.sociax.t4.homie.HomieEventFindFragment;
import com.quareto.sociax.t4.homie.chat.StrangerChatListActivity;
import com.quareto.sociax.t4.homie.find.HomieFindFollowedFragment;
import com.quareto.sociax.t4.homie.home.HomieHomeFragment;
import com.quareto.sociax.t4.homie.login.HomieTouristActivity;
import com.quareto.sociax.t4.homie.news.InteractionActivity;
import com.quareto.sociax.t4.homie.user.HomieUserHomeFragment;
import com.quareto.sociax.thinksnsbase.utils.PrefUtils;
import com.quareto.tschat.chat.ChatRoom;
import com.quareto.tschat.chat.TSChatManager;
import com.quareto.tschat.inter.ChatCoreResponseHandler;

import java.util.Collections;
import java.util.List;

/**
 * The home screen: the content of the chosen tab above the bottom tab bar (首页, 发现, 消息, 我).
 * Back twice leaves the app. The tabs: the feed (HomieHomeFragment), discover
 * (HomieEventFindFragment), messages (entries to the interaction messages and the stranger chats
 * over a pager of the people I follow) and me (HomieUserHomeFragment), each made when first chosen;
 * a tourist is sent to the tourist prompt for all but the feed. Discover shows the number of unread
 * chat messages on its 消息 tab. A launch with a "type" (from a
 * notification) opens the messages tab, any other the feed.
 * Results of screens started through this one (request 100 from a post's detail) are passed on to
 * the tabs.
 */
public class ActivityHome extends FragmentActivity {
    /**
     * Created in onCreate, and onKeyDown asks it first.
     */
    private ExitConfirmHandler exitHandler;
    /**
     * Indexed by bar position. Slot 2 is never filled, because tab 2 is newsView.
     */
    private final Fragment[] tabs = new Fragment[4];
    /**
     * Made on the first visit to tab 2 and kept afterwards, and null until then.
     */
    private View newsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        exitHandler = new ExitConfirmHandler(this);
        ViewGroup bar = (ViewGroup) findViewById(R.id.app_tag_bottom);
        // Child i of the bar selects tab i, so the bar must hold its four children in tab order.
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Copied to a final local so each listener captures its own index.
            final int tab = i;
            bar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
        }
        // Any "type" extra, whatever its value, opens the messages tab.
        selectTab(getIntent().hasExtra("type") ? 2 : 0);
    }

    private void selectTab(int tab) {
        // A tourist who picks any tab but the feed gets the prompt, and the current tab stays as
        // it was.
        if (tab != 0 && PrefUtils.isTourist(this)) {
            startActivity(new Intent(this, HomieTouristActivity.class));
            return;
        }
        // Inflated once into fl_home_content, beside the fragments.
        if (tab == 2 && newsView == null) {
            newsView = getLayoutInflater().inflate(R.layout.layout_home_news, (ViewGroup) findViewById(R.id.fl_home_content), false);
            ((ViewGroup) findViewById(R.id.fl_home_content)).addView(newsView);
            newsView.findViewById(R.id.tv_home_interaction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ActivityHome.this, InteractionActivity.class));
                }
            });
            newsView.findViewById(R.id.tv_home_stranger).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ActivityHome.this, StrangerChatListActivity.class));
                }
            });
            AdapterTabsPage followed = new AdapterTabsPage(getSupportFragmentManager());
            followed.setData(Collections.singletonList("关注"), Collections.singletonList(new HomieFindFollowedFragment()));
            ((ViewPager) newsView.findViewById(R.id.vp_home_news)).setAdapter(followed);
        }
        // Tab 2 is skipped because its content is newsView. The ternary maps 0 to the feed, 1 to
        // discover and anything else, meaning 3, to the user home.
        if (tab != 2 && tabs[tab] == null) {
            tabs[tab] = tab == 0 ? new HomieHomeFragment() : tab == 1 ? new HomieEventFindFragment() : new HomieUserHomeFragment();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every other created fragment is hidden rather than removed, so each keeps its state.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == null) continue;
            // The fragment is added only the first time it is shown, and later picks just show it.
            if (i == tab && !tabs[i].isAdded()) transaction.add(R.id.fl_home_content, tabs[i]);
            if (i == tab) transaction.show(tabs[i]);
            else transaction.hide(tabs[i]);
        }
        transaction.commit();
        // Recounts unread chats each time discover is picked. tabs[1] exists by then because it
        // was created above.
        if (tab == 1) showUnreadCount();
        if (newsView != null) newsView.setVisibility(tab == 2 ? View.VISIBLE : View.GONE);
        ViewGroup bar = (ViewGroup) findViewById(R.id.app_tag_bottom);
        // Marks only the chosen button, so tab 3 selects the fourth child.
        for (int i = 0; i < bar.getChildCount(); i++) bar.getChildAt(i).setSelected(i == tab);
    }

    /** Counts the unread messages of all the user's chat rooms (strangers' and the others') for discover. */
    private void showUnreadCount() {
        // One slot per room list type. Each answer writes its own slot and shows the sum, so the
        // total is complete once both answers are in.
        final int[] unread = new int[2];
        for (int listType = 0; listType < 2; listType++) {
            final int type = listType;
            TSChatManager.getRoomList(type, 0, 100, 0, new ChatCoreResponseHandler() {
                @Override
                public void onStart(Object content) {
                }

                @Override
                public void onSuccess(Object content) {
                    // Resetting before summing keeps a repeated answer from adding onto itself.
                    unread[type] = 0;
                    // The cast relies on slot 1 always holding the discover fragment.
                    for (Object room : (List) content) unread[type] += ((ChatRoom) room).getUnread();
                    ((HomieEventFindFragment) tabs[1]).setUnreadCount(unread[0] + unread[1]);
                }

                @Override
                public void onFailure(Object content) {
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, reaches each added fragment, so each fragment
        // must ignore codes it did not start.
        for (Fragment tab : tabs) {
            if (tab != null && tab.isAdded()) tab.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the handler takes the back press, the default handling is skipped.
        return exitHandler.handleBack(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
