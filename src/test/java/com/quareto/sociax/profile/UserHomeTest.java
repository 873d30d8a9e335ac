/*
 * Tests another user's home screen while logged in as user 1, which setUp arranges before each
 * test. home opens the screen and waits for the card to load. pullDown triggers a refresh the way
 * the swipe gesture would. One test drives follow, unfollow, block and unblock, checking the
 * button text and the server record after each answer. Another opens a page by name only, then
 * follows it to the fans list, the mutual friends list, a refresh and the chat. The last test
 * pulls down before the record exists, and then recreates the screen to check that its tabs still
 * belong to the same user.
 */
package com.quareto.sociax.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.t4.android.chat.ActivityChat;
import com.quareto.sociax.t4.android.user.ActivityFollowUser;
import com.quareto.sociax.t4.homie.user.HomieInFollowUserActivity;
import com.quareto.sociax.t4.homie.user.HomieUserDataFragment;
import com.quareto.sociax.t4.homie.user.HomieUserHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.quareto.sociax.profile.Steps.click;
import static com.quareto.sociax.profile.Steps.open;
import static com.quareto.sociax.profile.Steps.record;
import static com.quareto.sociax.profile.Steps.row;
import static com.quareto.sociax.profile.Steps.started;
import static com.quareto.sociax.profile.Steps.text;
import static com.quareto.sociax.profile.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: another user's home, its card and tabs, follow, block, the people lists and the chat. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeTest {

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        Steps.logIn(1);
    }

    private HomieUserHomeActivity home(Intent intent) throws Exception {
        final HomieUserHomeActivity home = open(HomieUserHomeActivity.class, intent);
        // The card counts as loaded once the name is non-empty and the intersection label starts
        // with 交集.
        until(() -> text(home, R.id.tv_user_name).length() > 0 && text(home, R.id.tv_intersection).startsWith("交集"));
        return home;
    }

    /** Pulls the page down: what the gesture starts. */
    private static void pullDown(Activity home) throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) home.findViewById(R.id.swip_refresh_layout);
        // setRefreshing does not notify the listener, so the private mListener is read by
        // reflection and called by hand, as the gesture would.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) Steps.field(refresh, "mListener")).onRefresh();
    }

    @Test
    public void profileCardTabsFollowAndBlock() throws Exception {
        // The follow is made only if missing, so the button starts at 已关注 either way.
        if (!record(1).optJSONArray("following").toString().contains("2")) Steps.call("User", "follow", "uid", 2);
        final HomieUserHomeActivity home = home(new Intent(RuntimeEnvironment.getApplication(), HomieUserHomeActivity.class)
                .putExtra("uid", 2).putExtra("uname", "陈默"));
        assertEquals("陈默", text(home, R.id.tv_user_name));
        assertTrue(text(home, R.id.tv_followed_count).startsWith("粉丝："));
        assertEquals(3, ((ViewPager) home.findViewById(R.id.vp_user_home)).getAdapter().getCount());
        // The page opens on the middle tab, at index 1.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.vp_user_home)).getCurrentItem());
        assertEquals("已关注", text(home, R.id.tv_follow));
        // While followed, the first tap unfollows.
        click(home, R.id.tv_follow);
        // Each follow button answer comes before the next tap (the button is clickable again then).
        until(() -> !record(1).optJSONArray("following").toString().contains("2") && text(home, R.id.tv_follow).equals("+ 关注")
                && home.findViewById(R.id.tv_follow).isClickable());
        click(home, R.id.tv_follow);
        until(() -> record(1).optJSONArray("following").toString().contains("2") && text(home, R.id.tv_follow).equals("已关注")
                && home.findViewById(R.id.tv_follow).isClickable());

        click(home, R.id.iv_more);
        // Item 1 of the more popup blocks; the blacklist may be absent before the first block,
        // hence the null check below.
        click(Steps.popup().getContentView().findViewById(R.id.tv_pop_item1));
        until(() -> record(1).optJSONArray("blacklist") != null && record(1).optJSONArray("blacklist").toString().contains("2")
                && text(home, R.id.tv_follow).equals("已拉黑"));
        // While blocked, the bottom follow and chat bar is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.ll_bottom_follow_chat).getVisibility());
        click(home, R.id.iv_more);
        // While blocked, the same popup item reads 取消拉黑 and unblocks.
        assertEquals("取消拉黑", text(Steps.popup().getContentView().findViewById(R.id.tv_pop_item1)));
        click(Steps.popup().getContentView().findViewById(R.id.tv_pop_item1));
        until(() -> !record(1).optJSONArray("blacklist").toString().contains("2") && text(home, R.id.tv_follow).equals("+ 关注"));
    }

    @Test
    public void byNameListsMutualFriendsAndChat() throws Exception {
        // User 1 and user 3 both follow user 2.
        Steps.logIn(3);
        // call acts as whoever is logged in, so user 3's follow has to come before logging back in
        // as user 1.
        Steps.call("User", "follow", "uid", 2);
        Steps.logIn(1);
        Steps.call("User", "follow", "uid", 2);
        final HomieUserHomeActivity home = home(new Intent(RuntimeEnvironment.getApplication(), HomieUserHomeActivity.class)
                .putExtra("uname", record(3).getString("uname")));
        assertEquals(record(3).getString("uname"), text(home, R.id.tv_user_name));

        click(home, R.id.tv_followed_count);
        Intent fans = started(home, ActivityFollowUser.class);
        // The fans intent carries uid 3 even though the page was opened by name, so the uid was
        // resolved from the card.
        assertEquals(3, fans.getIntExtra("uid", 0));
        final ActivityFollowUser list = open(ActivityFollowUser.class, fans);
        final RecyclerView people = (RecyclerView) list.findViewById(R.id.ry_in_followed);
        // User 3 has exactly one fan.
        until(() -> people.getAdapter().getItemCount() == 1);
        assertEquals("林晓", text(row(people, 0).findViewById(R.id.unnames)));

        click(home, R.id.rl_followed);
        HomieInFollowUserActivity mutual = open(HomieInFollowUserActivity.class, started(home, HomieInFollowUserActivity.class));
        RecyclerView friends = (RecyclerView) mutual.findViewById(R.id.ry_in_followed);
        assertEquals("陈默", text(row(friends, 0).findViewById(R.id.unnames)));
        // The add button on the mutual friend's row unfollows user 2 for user 1.
        click(row(friends, 0).findViewById(R.id.image_add));
        until(() -> !record(1).optJSONArray("following").toString().contains("2"));
        // Pulled down, the page opened by name loads his card again, by his uid.
        pullDown(home);
        // The expected label is built from the server's own card for uid 3 after the unfollow, so
        // the refreshed page must show the new shared count.
        final String shared = "交集 x" + Steps.call("User", "getUserCard", "uid", 3).getJSONObject("data").getJSONObject("intersection").getInt("count");
        until(() -> text(home, R.id.tv_intersection).equals(shared)
                && !((SwipeRefreshLayout) home.findViewById(R.id.swip_refresh_layout)).isRefreshing());
        // User 1 follows user 2 again before the chat step.
        Steps.call("User", "follow", "uid", 2);

        click(home, R.id.tv_chat);
        // The chat start comes asynchronously, so the test waits for it; the home page must stay
        // open.
        until(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(ActivityChat.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(home.isFinishing());
    }

    @Test
    public void pulledDownEarlyOrTurned() throws Exception {
        // Opened by name and pulled down before his record has come.
        final ActivityController<HomieUserHomeActivity> early = Robolectric.buildActivity(HomieUserHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomieUserHomeActivity.class).putExtra("uname", "周雨")).create();
        pullDown(early.get());
        until(() -> text(early.get(), R.id.tv_user_name).equals("周雨"));

        // Turned, the page comes back with its tabs, each for him.
        ActivityController<HomieUserHomeActivity> turned = Robolectric.buildActivity(HomieUserHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomieUserHomeActivity.class).putExtra("uid", 2).putExtra("uname", "陈默")).setup();
        // recreate rebuilds the screen as after a configuration change, and the new instance is
        // laid out before use.
        final HomieUserHomeActivity home = Steps.layout(turned.recreate().get());
        assertEquals(3, ((ViewPager) home.findViewById(R.id.vp_user_home)).getAdapter().getCount());
        Steps.pagerTab(home, "资料");
        View data = null;
        // After the rebuild, the data page is found among the fragments the manager holds.
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) if (tab instanceof HomieUserDataFragment) data = tab.getView();
        final View shown = data;
        // The data tab must show 2 for this user once it has loaded.
        until(() -> text(shown, R.id.tv_homie_num).equals("2"));
        // Pulled down after the turn, the shown tabs load again.
        pullDown(home);
        until(() -> !((SwipeRefreshLayout) home.findViewById(R.id.swip_refresh_layout)).isRefreshing());
        // After the refresh ends, this pause and idle let any late replies reach the rebuilt tabs,
        // and the test passes only if none throws.
        Thread.sleep(500);
        Steps.idle();
    }
}
