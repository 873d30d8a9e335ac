/*
 * Drives the followed-people list, the mention picker, and a forum post's likes and detail screens
 * under Robolectric against the stub server from TestHost. Each test makes its users on the server
 * and sets up follows by acting as them through Steps.as. It then logs one of them in, builds the
 * screen and waits with TestHost.until for the list to reflect the server's reply. Rows are read
 * back as text and compared by prefix or substring. Popup items are found in the latest popup
 * window only, so each popupItem call must directly follow the click that opened that popup.
 */
package com.quareto.sociax.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.thinksnsbase.base.BaseApplication;
import com.quareto.sociax.t4.android.user.ActivityAtUserSelect;
import com.quareto.sociax.t4.android.user.ActivityEditInfo;
import com.quareto.sociax.t4.android.weiba.ActivityPostCommon;
import com.quareto.sociax.t4.android.weiba.ActivityPostDetail;
import com.quareto.sociax.t4.homie.find.HomieFindFollowedFragment;
import com.quareto.sociax.t4.model.ModelDiggUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The people I follow, mentioning a user, a forum post's likes and detail (issue 10, jobs 6 and 7). */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        // Clears any activity an earlier test left as current, so screens built here start without
        // one.
        BaseApplication.setCurrentActivity(null);
    }

    /**
     * Flattens row i into its texts, one per line, so asserts can match header letters and names
     * with startsWith and contains.
     */
    private static String rowText(RecyclerView list, int i) {
        return Steps.texts(Steps.row(list, i));
    }

    /**
     * Only the most recently shown popup is searched for the id.
     */
    private static void popupItem(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Steps.click(popup.getContentView().findViewById(id));
    }

    @Test
    public void followedPeopleSearchRemarkUnfollow() throws Exception {
        // Zhou is followed before chen, so the list order below comes from the list's own
        // grouping, not from the order of following.
        int me = Steps.newUser("戊"), chen = Steps.newUser("陈三"), zhou = Steps.newUser("周四");
        Steps.as(me, "User", "follow", "uid", zhou);
        Steps.as(me, "User", "follow", "uid", chen);
        Steps.logIn(me);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomieFindFollowedFragment fragment = new HomieFindFollowedFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final RecyclerView list = host.findViewById(R.id.ry_homie_event_follow);
        TestHost.until(() -> list.getAdapter().getItemCount() == 2);
        // Each row starts with a capital letter line before the name, and the C row comes ahead of
        // the Z row.
        assertTrue(rowText(list, 0).startsWith("C\n陈三\n"));
        assertTrue(rowText(list, 1).startsWith("Z\n周四\n"));

        EditText search = host.findViewById(R.id.edt_follow_search);
        search.setText("周");
        // Setting the text alone does not search; the IME search action sends it. Clearing the
        // box, with no action, brings both rows back once the looper idles.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestHost.until(() -> list.getAdapter().getItemCount() == 1);
        search.setText("");
        Steps.idle();
        assertEquals(2, list.getAdapter().getItemCount());

        // A long click opens the row's popup; its first item starts the remark editor for that
        // user, and the type and uid extras are checked below.
        list.getLayoutManager().findViewByPosition(0).performLongClick();
        popupItem(R.id.tv_pop_item1);
        Intent edit = Steps.started(host, ActivityEditInfo.class);
        assertEquals(1240, edit.getIntExtra("type", 0));
        assertEquals(String.valueOf(chen), edit.getStringExtra("uid"));
        // The editor's result is fed back by hand with the new remark under "input", and row 0
        // shows it right away, with no wait.
        shadowOf(host).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("input", "老陈"));
        assertTrue(rowText(list, 0).contains("老陈"));

        rowText(list, 1);
        // The second popup item unfollows. The row leaves the list, the server's following list
        // loses its Z group, and a broadcast with that action and zhou's uid must have been sent.
        list.getLayoutManager().findViewByPosition(1).performLongClick();
        popupItem(R.id.tv_pop_item2);
        TestHost.until(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(Steps.as(me, "Follow", "getFollowingList").getJSONObject("data").has("Z"));
        boolean told = false;
        // Scans every broadcast sent so far; one with the right action and uid is enough.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            told |= "anxiniuhui.update_follow_user".equals(sent.getAction()) && sent.getIntExtra("uid", 0) == zhou;
        assertTrue(told);
        // a follow made elsewhere reaches the list
        Steps.as(me, "User", "follow", "uid", zhou);
        // The broadcast carries the uid with follow set to 1, and after the server-side follow it
        // brings the row back, making two.
        host.sendBroadcast(new Intent("anxiniuhui.update_follow_user").putExtra("uid", zhou).putExtra("follow", 1));
        TestHost.until(() -> list.getAdapter().getItemCount() == 2);
    }

    /**
     * Clearing the search box, whether a reply is still pending or someone found by the search was
     * just unfollowed, must keep every person still followed.
     */
    @Test
    public void clearingTheSearchShowsEveryoneFollowedStill() throws Exception {
        int me = Steps.newUser("庚"), wu = Steps.newUser("吴五"), zheng = Steps.newUser("郑六");
        Steps.as(me, "User", "follow", "uid", wu);
        Steps.as(me, "User", "follow", "uid", zheng);
        Steps.logIn(me);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomieFindFollowedFragment()).commitNow();
        final RecyclerView list = host.findViewById(R.id.ry_homie_event_follow);
        TestHost.until(() -> list.getAdapter().getItemCount() == 2);
        EditText search = host.findViewById(R.id.edt_follow_search);
        // the box is cleared while a search is on its way
        search.setText("吴");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.setText("");
        // The late reply still narrows the list to one row. Typing another name and clearing it
        // again, with no search action, then brings both rows back.
        TestHost.until(() -> list.getAdapter().getItemCount() == 1);
        search.setText("郑");
        search.setText("");
        Steps.idle();
        assertEquals(2, list.getAdapter().getItemCount());

        // someone found by a search is unfollowed, then the box is cleared
        search.setText("吴");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestHost.until(() -> list.getAdapter().getItemCount() == 1);
        // A one-element array lets the anonymous observer count. Only onChanged is counted, and
        // the observer is registered after the search settled, so earlier changes are left out.
        final int[] changes = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        rowText(list, 0);
        list.getLayoutManager().findViewByPosition(0).performLongClick();
        popupItem(R.id.tv_pop_item2);
        // the row goes, then the list asks again for the search
        TestHost.until(() -> changes[0] == 2);
        // Clearing now shows only the person still followed; the unfollowed row must not come
        // back.
        search.setText("");
        Steps.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(rowText(list, 0).contains("郑六"));
    }

    @Test
    public void mentionPickerReturnsTheName() throws Exception {
        Steps.newUser("欧阳小文");
        Steps.logIn(2);
        ActivityAtUserSelect screen = Robolectric.buildActivity(ActivityAtUserSelect.class).setup().get();
        ((EditText) ((ViewGroup) screen.findViewById(R.id.editCancel1)).getChildAt(0)).setText("欧阳小");
        Steps.click(screen.findViewById(R.id.go_for_search));
        final ListView list = screen.findViewById(R.id.pull_refresh_list);
        TestHost.until(() -> list.getAdapter().getCount() == 1);
        // Picking the single result finishes the picker with RESULT_OK and the chosen name under
        // at_name.
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("欧阳小文", shadowOf(screen).getResultIntent().getStringExtra("at_name"));
    }

    @Test
    public void postLikesAndDetail() throws Exception {
        int me = Steps.newUser("己");
        // Following uid 1 decides the rows' labels: the uid 3 row shows the follow button text,
        // and the uid 1 row shows the followed text.
        Steps.as(me, "User", "follow", "uid", 1);
        Steps.logIn(me);
        ActivityPostCommon likes = Robolectric.buildActivity(ActivityPostCommon.class, new Intent().putExtra("post_id", 1)).setup().get();
        final ListView users = (ListView) ((ViewGroup) likes.findViewById(R.id.ll_content)).findViewById(R.id.lv_post_digg);
        TestHost.until(() -> users.getAdapter().getCount() == 2);
        assertEquals(3, ((ModelDiggUser) users.getAdapter().getItem(0)).getUid());
        assertTrue(Steps.row(users, 0).contains("+ 关注"));
        assertEquals(1, ((ModelDiggUser) users.getAdapter().getItem(1)).getUid());
        assertTrue(Steps.row(users, 1).contains("已关注"));

        ActivityPostDetail detail = Robolectric.buildActivity(ActivityPostDetail.class, new Intent().putExtra("post_id", 1)).setup().get();
        final ListView post = detail.findViewById(R.id.lv_post_comments);
        // Row 0 is the post itself with its like count, and the last row holds a comment.
        TestHost.until(() -> Steps.row(post, 0).contains("有人一起组队参加数学建模比赛吗？"));
        assertTrue(Steps.row(post, 0).contains("2人赞过"));
        assertTrue(Steps.row(post, post.getAdapter().getCount() - 1).contains("周雨：算我一个"));
        // The right title view opens the post menu. Its like item toasts on success, and row 0's
        // count rises from 2 to 3.
        Steps.click(detail.getRightTitleView());
        popupItem(R.id.tv_menu_digg);
        Steps.expectToast("点赞成功");
        TestHost.until(() -> Steps.row(post, 0).contains("3人赞过"));
        Steps.click(detail.getRightTitleView());
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Once the post is liked, the menu offers the cancel label. Tapping the title view while
        // the menu is showing closes it.
        assertTrue(Steps.texts(menu.getContentView()).contains("取消赞"));
        Steps.click(detail.getRightTitleView());
        assertFalse(menu.isShowing());
    }
}
