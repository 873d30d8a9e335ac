/*
 * Drives the career tab of the signed-in user's own home under Robolectric, against the stub
 * server that TestHost.server() starts. After each tap it checks what the server has recorded.
 * Each test starts the server and logs in, then posts notes through Steps.call or Api.upload and
 * opens the tab through Steps.meTab and Steps.pagerTab. It then waits with until for the list and
 * the server to agree. Row 0 of the notes list is the task header, so counts read 1 plus the
 * number of notes, and row 1 holds the newest note.
 */
package com.quareto.sociax.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.weibo.ActivityCreateBase;
import com.quareto.sociax.t4.homie.user.HomieUserCareerFragment;
import com.quareto.sociax.thinksnsbase.utils.FormFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.util.HashMap;

import static com.quareto.sociax.profile.Steps.call;
import static com.quareto.sociax.profile.Steps.click;
import static com.quareto.sociax.profile.Steps.popup;
import static com.quareto.sociax.profile.Steps.row;
import static com.quareto.sociax.profile.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the career tab, its task pager and rules, the notes paged by cursor, like, comment, menu, detail. */
@RunWith(RobolectricTestRunner.class)
public class CareerTest {

    @Test
    public void tasksAndNotes() throws Exception {
        TestHost.server();
        Steps.logIn(5);
        int newest = 0;
        for (int i = 0; i < 12; i++) {
            // The first two of the twelve notes go to task 3 and the rest get task_id 0; newest
            // ends holding the feed_id of the last upload, which the like, comment and favourite
            // checks read back.
            newest = call("Weibo", "upload", "content", "第" + i + "条笔记", "task_id", i < 2 ? 3 : 0).getJSONObject("data").getInt("feed_id");
        }
        Activity host = Steps.meTab().getActivity();
        HomieUserCareerFragment career = Steps.pagerTab(host, "生涯");
        View tab = career.getView();
        final RecyclerView notes = (RecyclerView) tab.findViewById(R.id.ry_day_note);
        // The first page holds ten of the twelve notes, so the count stays at 1 + 10 until the
        // pull-up below appends the other two.
        until(() -> notes.getAdapter().getItemCount() == 1 + 10);
        // Every note is of today: only the first shows the date.
        assertEquals(View.VISIBLE, row(notes, 1).findViewById(R.id.tv_note_time).getVisibility());
        assertEquals(View.INVISIBLE, row(notes, 2).findViewById(R.id.tv_note_time).getVisibility());
        // Pulling up the refresh layout asks for the next page, which brings the count to 1 + 12.
        Steps.pullUp(tab.findViewById(R.id.sm_refresh_career));
        until(() -> notes.getAdapter().getItemCount() == 1 + 12);

        click(row(notes, 1).findViewById(R.id.iv_homie_weibo_like));
        final int feed = newest;
        // The like is checked by polling getWeibo for the newest feed, so it passes only once the
        // request has reached the server.
        until(() -> call("Weibo", "getWeibo", "feed_id", feed).getJSONObject("data").getInt("is_digg") == 1);
        click(row(notes, 1).findViewById(R.id.iv_homie_weibo_comment));
        ((EditText) tab.findViewById(R.id.et_weibo_comment)).setText("今天也很棒");
        click(tab, R.id.btn_send_comment);
        until(() -> call("Weibo", "getWeibo", "feed_id", feed).getJSONObject("data").getInt("comment_count") == 1);
        // The more menu's first item favourites the note; popup() returns the window the click
        // just opened.
        click(row(notes, 1).findViewById(R.id.iv_homie_weibo_more));
        assertTrue(popup().isShowing());
        click(popup().getContentView().findViewById(com.quareto.tschat.R.id.tv_pop_item1));
        until(() -> call("Weibo", "getWeibo", "feed_id", feed).getJSONObject("data").getInt("is_favorite") == 1);
        // Tapping the content opens the note's detail, whose intent carries the feed id as
        // weibo_id.
        click(row(notes, 1).findViewById(R.id.tv_homie_weibo_content));
        assertEquals(feed, shadowOf(host).getNextStartedActivity().getIntExtra("weibo_id", 0));

        // The task pager: 7 tasks, 3 a page; 摄影师 (task 3) has 2 of its 3 posts, so it asks to certify.
        final ViewPager tasks = (ViewPager) row(notes, 0).findViewById(R.id.vp_verify);
        assertEquals(1080, row(notes, 0).getWidth());
        // Seven tasks at three a page give pages of 3, 3 and 1, so the adapter counts 3.
        assertEquals(3, tasks.getAdapter().getCount());
        // Tapping task 3 and confirming the popup must start the post editor with EXTRA_TASK_ID 3.
        click(tasks.getChildAt(0).findViewById(R.id.rl_verify_image_three));
        click(popup().getContentView().findViewById(R.id.event_et_confirm_tv));
        Intent post = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityCreateBase.class.getName(), post.getComponent().getClassName());
        assertEquals(3, post.getIntExtra(ActivityCreateBase.EXTRA_TASK_ID, 0));
        // Its third post is its last.
        call("Weibo", "upload", "content", "又拍了一张", "task_id", 3);
        // The old adapter is kept so the wait can tell when the header has been rebuilt; the test
        // relies on setRefreshCallback leading to that reload.
        final Object before = tasks.getAdapter();
        career.setRefreshCallback(() -> { });
        until(() -> tasks.getAdapter() != before);
        row(notes, 0);
        click(tasks.getChildAt(0).findViewById(R.id.rl_verify_image_three));
        // With three posts now on task 3, the same tap no longer starts the editor and the popup
        // shows the limit message instead.
        assertEquals("最多只能发布3条集赞新鲜事哦", Steps.text(popup().getContentView().findViewById(R.id.tv_content)));
    }

    /** Deletes the note of row 1 through its menu. */
    private static void deleteFirst(RecyclerView notes) {
        // The helper waits for nothing, so callers poll the item count afterwards; since row 1 is
        // the newest note, each call removes the newest remaining one.
        click(row(notes, 1).findViewById(R.id.iv_homie_weibo_more));
        click(popup().getContentView().findViewById(com.quareto.tschat.R.id.tv_pop_item2));
    }

    @Test
    public void deletedNotes() throws Exception {
        TestHost.server();
        Steps.logIn(4);
        // A note with a picture, then (the newest) one with a video.
        Api.upload("Weibo", "upload", new HashMap<String, String>(),
                new FormFile(new FileInputStream(Steps.picture("note.png")), "note.png", "pic1", "image/png"));
        // The video's bytes are an empty 64-byte array; only its name, field and type mark it as a
        // video.
        Api.upload("Weibo", "upload", new HashMap<String, String>(), new FormFile(new byte[64], "note.mp4", "video", "video/mp4"));
        HomieUserCareerFragment career = Steps.pagerTab(Steps.meTab().getActivity(), "生涯");
        final RecyclerView notes = (RecyclerView) career.getView().findViewById(R.id.ry_day_note);
        until(() -> notes.getAdapter().getItemCount() == 1 + 2);
        // The video note was uploaded last, so it sits in row 1 and shows its video frame.
        assertEquals(View.VISIBLE, row(notes, 1).findViewById(R.id.rl_video).getVisibility());
        // The video's row, given to the picture note, shows no video frame.
        deleteFirst(notes);
        until(() -> notes.getAdapter().getItemCount() == 1 + 1);
        // After the delete, row 1 holds the picture note and must hide the frame.
        assertEquals(View.GONE, row(notes, 1).findViewById(R.id.rl_video).getVisibility());

        // The newest of twenty notes goes, and the page goes on.
        for (int i = 0; i < 19; i++) call("Weibo", "upload", "content", "第" + i + "条");
        // The list reloads from the first page, so only ten notes show until the pull-up.
        career.setRefreshCallback(() -> { });
        until(() -> notes.getAdapter().getItemCount() == 1 + 10);
        Steps.pullUp(Steps.layout(career.getActivity()).findViewById(R.id.sm_refresh_career));
        until(() -> notes.getAdapter().getItemCount() == 1 + 20);
        final Throwable[] crash = new Throwable[1];
        // Any throwable handed to this thread's uncaught-exception handler during the delete is
        // kept in crash[0], so assertNull below reports it.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        deleteFirst(notes);
        until(() -> notes.getAdapter().getItemCount() == 1 + 19);
        // The handler is cleared before asserting so it does not outlast this test.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }
}
