/*
 * Checks an event's comment screen against the server reached through Steps. Twelve comments are
 * posted by one user so paging can be checked from another user's view. The test then sends,
 * replies to, deletes and copies comments through the row popup menu. The same list and screen
 * fields are reused by the helpers all the way through, and each step depends on the list state
 * the previous one left. Last, it checks that the older comment list shows the newest comment that
 * survived.
 */
package com.quareto.sociax.event;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.event.EventCommentActivity;
import com.quareto.sociax.t4.android.event.EventDetailCommentActivity;
import com.quareto.sociax.t4.model.ModelEventNotifyComment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.quareto.sociax.event.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An event's comments: paged by comment id, sending, replying, deleting one's own, copying; the older list. */
@RunWith(RobolectricTestRunner.class)
public class EventCommentTest {
    private EventDetailCommentActivity screen;
    private ListView list;

    /**
     * Adapter items are the comment models, so content and author can be read without laying the
     * list out.
     */
    private ModelEventNotifyComment row(int i) {
        return (ModelEventNotifyComment) list.getAdapter().getItem(i);
    }

    /** Taps row i and then the item of the menu it opens. */
    private void menu(int i, int item) {
        // The click is made with a null view and id equal to the position. idle() lets the popup
        // appear before its item is looked up.
        list.performItemClick(null, i, i);
        idle();
        click(popup().getContentView().findViewById(item));
    }

    @Test
    public void pagedSendReplyDeleteCopy() throws Exception {
        int eid = createEvent(1, "电影之夜", 1, 0, 0);
        logIn(3);
        // Comments are posted in order 1 to 12, so the newest is 第12条 and the screen shows it
        // first.
        for (int i = 1; i <= 12; i++) Api.ok(Api.post("Event", "addComment", "eid", eid, "content", "第" + i + "条"));
        logIn(2);
        // The event id goes in as a String extra here.
        screen = open(EventDetailCommentActivity.class, new Intent().putExtra("eid", String.valueOf(eid)));
        list = (ListView) screen.findViewById(R.id.pull_refresh_list);
        until(() -> list.getAdapter().getCount() == 10);
        assertEquals("第12条", row(0).getContent());
        // The first load-more fetches the remaining two, leaving the oldest, 第1条, at index 11.
        screen.onLoadmore(null);
        until(() -> list.getAdapter().getCount() == 12);
        assertEquals("第1条", row(11).getContent());
        // A second load-more has nothing to add, so the count alone cannot show it finished.
        // Waiting until expandComment is replaced shows that the response arrived, and the count
        // must still be 12.
        final Object page = field(screen, "expandComment");
        screen.onLoadmore(null);
        until(() -> field(screen, "expandComment") != page);
        assertEquals(12, list.getAdapter().getCount());

        EditText input = (EditText) screen.findViewById(R.id.et_comment);
        View send = screen.findViewById(R.id.btn_send_comment);
        // Whitespace-only input keeps the send button disabled. 300 characters are accepted by the
        // field but refused on send with a length toast.
        input.setText("   ");
        assertFalse(send.isEnabled());
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 300; i++) tooLong.append('字');
        input.setText(tooLong);
        click(send);
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("内容不能超过"));
        input.setText("一起去");
        click(send);
        // Sending reloads the first page: the count drops back to 10 with the new comment on top,
        // authored by user 2.
        until(() -> list.getAdapter().getCount() == 10 && "一起去".equals(row(0).getContent()));
        assertEquals(2, row(0).getUid());

        // Row 1 belongs to user 3, so item1 of its menu is a reply. The hint names user 3, the
        // sent text gets an @-prefix, and the server stores to_uid 3.
        menu(1, com.quareto.tschat.R.id.tv_pop_item1);
        assertEquals("回复周雨：", input.getHint().toString());
        input.setText("好的");
        click(send);
        until(() -> ("回复@周雨：好的").equals(row(0).getContent()));
        assertTrue(Api.get("Event", "getComments", "eid", eid).contains("\"to_uid\":3"));

        // Row 0 is now user 2's own reply, and item1 of the menu on one's own comment deletes it.
        menu(0, com.quareto.tschat.R.id.tv_pop_item1);
        expectToast("删除成功");
        assertFalse(("回复@周雨：好的").equals(row(0).getContent()));

        String content = row(1).getContent();
        // item2 copies the row's content to the system clipboard.
        menu(1, com.quareto.tschat.R.id.tv_pop_item2);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(content, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The older list shows the newest comments of the events.
        EventCommentActivity older = open(EventCommentActivity.class, new Intent());
        // The older list loads on its own, and its first item must be 一起去, because the reply sent
        // after it was deleted.
        final ListView olderList = (ListView) older.findViewById(R.id.pull_refresh_list);
        until(() -> olderList.getAdapter().getCount() > 0);
        assertEquals("一起去", ((ModelEventNotifyComment) olderList.getAdapter().getItem(0)).getContent());
    }
}
