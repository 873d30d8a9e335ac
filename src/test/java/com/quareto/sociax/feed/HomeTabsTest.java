/*
 * Tests of the home screen's bottom bar and of the interaction messages screen. Each builds its
 * screen after logging a seed or new user into the stub server. shown() finds the top-level
 * fragment now visible, leaving out the followed list that lives in the messages pager. The
 * interaction test recreates its screen, empties the server's messages for the user, and removes
 * the list while a refresh is still running.
 */
package com.quareto.sociax.feed;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.ActivityHome;
import com.quareto.sociax.t4.homie.HomieEventFindFragment;
import com.quareto.sociax.t4.homie.chat.StrangerChatListActivity;
import com.quareto.sociax.t4.homie.find.HomieFindFollowedFragment;
import com.quareto.sociax.t4.homie.home.HomieHomeFragment;
import com.quareto.sociax.t4.homie.news.InteractionActivity;
import com.quareto.sociax.t4.homie.news.InteractionFragment;
import com.quareto.sociax.t4.homie.user.HomieUserHomeFragment;
import com.quareto.sociax.t4.model.ModelUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stub.server.Interactions;

import static com.quareto.sociax.feed.Feed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's four tabs in the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    private static Fragment shown(ActivityHome home) {
        Fragment shown = null;
        // The last visible match wins. Null means no top-level fragment other than the followed
        // list is visible, as on the messages tab.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f.isVisible() && !(f instanceof HomieFindFollowedFragment)) shown = f;
        return shown;
    }

    @Test
    public void feedDiscoverMessagesAndMe() throws Exception {
        TestHost.server();
        logIn(2);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.app_tag_bottom);
        assertTrue(shown(home) instanceof HomieHomeFragment);
        bar.getChildAt(1).performClick();
        idle();
        assertTrue(shown(home) instanceof HomieEventFindFragment);
        // The selected tab's text colour differs from the unselected feed tab's.
        assertTrue(((TextView) bar.getChildAt(1)).getCurrentTextColor() != ((TextView) bar.getChildAt(0)).getCurrentTextColor());
        bar.getChildAt(2).performClick();
        idle();
        // The messages tab shows the news pager instead of a top-level fragment. Its followed list
        // is the page marked visible to the user.
        assertEquals(null, shown(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.vp_home_news).getVisibility());
        boolean followed = false;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) followed |= f instanceof HomieFindFollowedFragment && f.getUserVisibleHint();
        assertTrue(followed);
        click(home.getWindow().getDecorView(), R.id.tv_home_interaction);
        started(home, InteractionActivity.class);
        click(home.getWindow().getDecorView(), R.id.tv_home_stranger);
        started(home, StrangerChatListActivity.class);
        bar.getChildAt(3).performClick();
        idle();
        assertTrue(shown(home) instanceof HomieUserHomeFragment);
        // On the 我 tab, the news pager's parent is GONE.
        assertEquals(View.GONE, ((View) home.findViewById(R.id.vp_home_news).getParent()).getVisibility());
    }

    @Test
    public void discoverShowsTheUnreadChatMessages() throws Exception {
        TestHost.server();
        // User 1 has one unread chat message, shown as "1" on the badge in the popup that the
        // pull-down button opens.
        logIn(1);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.app_tag_bottom)).getChildAt(1).performClick();
        idle();
        click(home.getWindow().getDecorView(), R.id.iv_pull_down);
        final TextView badge = (TextView) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bd_view);
        TestHost.until(() -> "1".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
    }

    @Test
    public void interactionMessagesAfterATurnAnEmptiedPageAndLeaving() throws Exception {
        TestHost.server();
        final ModelUser me = newUser("互动甲");
        logIn(2);
        // User 2 follows the new user through the API, which gives the new user one interaction
        // message. The test then logs back in as the new user to read it.
        Api.ok(Api.post("User", "follow", "uid", me.getUid()));
        logIn(me.getUid());
        ActivityController<InteractionActivity> controller = Robolectric.buildActivity(InteractionActivity.class).setup();
        // Turned (recreated): one list of the messages, not two.
        controller.recreate();
        final InteractionActivity screen = controller.get();
        InteractionFragment fragment = null;
        int lists = 0;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof InteractionFragment) {
                fragment = (InteractionFragment) f;
                lists++;
            }
        }
        assertEquals(1, lists);
        final RecyclerView list = screen.findViewById(R.id.pull_refresh_list);
        until(() -> list.getAdapter().getItemCount() == 1);
        // Building row 0 checks that the single message's row can be drawn.
        row(list, 0);

        // The message is gone from the server: a refresh leaves no row of it on the screen.
        TestHost.server().area(Interactions.class).messages.removeIf(m -> m.optInt("to_uid") == me.getUid());
        fragment.onRefresh(null);
        until(() -> screen.findViewById(R.id.tv_no_content).getVisibility() == View.VISIBLE);
        // After the empty text shows, advancing the looper 100 ms lets the list drop its old row,
        // leaving no child views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, list.getChildCount());

        // The reply comes after the list has left the screen.
        fragment.onRefresh(null);
        // The list is removed right after the refresh starts. The real sleep and idle then let the
        // late answer arrive without the fragment.
        screen.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        Thread.sleep(1000);
        idle();
    }
}
