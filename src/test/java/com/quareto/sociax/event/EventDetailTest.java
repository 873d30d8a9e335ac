/*
 * Exercises the event detail screen against fixture events and events made through Steps. show()
 * opens the screen and waits until its private eventDetail field is loaded, then the header's
 * views are read directly. Other tests cover taps made before that load, the organiser's menu
 * (review, edit, remove, delete), the apply form's checks in their fixed order, and the members
 * list with one user's privacy turned on. Server handlers and user records are shared, so any
 * handler or flag a test changes is put back in a finally block.
 */
package com.quareto.sociax.event;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.event.EventApplyActivity;
import com.quareto.sociax.t4.android.event.EventDetailActivity;
import com.quareto.sociax.t4.android.event.EventDetailAllMemberActivity;
import com.quareto.sociax.t4.android.event.EventEditActivity;
import com.quareto.sociax.t4.homie.event.HomieEventCheckActivity;
import com.quareto.sociax.t4.homie.user.HomieUserHomeActivity;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.server.Server;

import static com.quareto.sociax.event.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An event's detail: its header, interest, the apply button, the organiser's menu and review; signing up; members. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {
    private EventDetailActivity screen;
    private View header;

    /**
     * The header is captured from the private headerView field right after opening. Callers must
     * not read shown() before eventDetail is set.
     */
    private void show(int eid) throws Exception {
        screen = open(EventDetailActivity.class, new Intent().putExtra("eid", eid));
        header = (View) field(screen, "headerView");
        until(() -> field(screen, "eventDetail") != null);
    }

    private String shown(int id) {
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    private String button() {
        return text(screen, R.id.tv_detail_apply);
    }

    @Test
    public void headerInterestAndButtonStates() throws Exception {
        logIn(3);
        show(1);
        // Fixture event 1, viewed by user 3, has no size limit, one member and one comment. Its
        // initiator's score is read from the server rather than fixed.
        assertEquals("周末读书会", shown(R.id.tv_detail_label));
        assertEquals("活动规模  不限制", shown(R.id.tv_event_num));
        assertEquals("林晓", shown(R.id.tv_detail_initiator));
        assertEquals("北京市 海淀区", shown(R.id.tv_detail_position));
        assertEquals("靠谱指数" + server().user(1).optInt("score"), shown(R.id.tv_rely_count));
        assertEquals("学习", shown(R.id.tv_detail_topic));
        assertEquals("1人", shown(R.id.tv_detail_members));
        assertEquals("立即报名", button());
        until(() -> shown(R.id.tv_detail_comment_count).equals("评论  1"));

        // Interest toggles: one tap shows 1, a full refresh must still show 1 with one member, and
        // a second tap shows 0.
        click(header.findViewById(R.id.btn_detail_attention));
        until(() -> shown(R.id.tv_detail_attention).equals("感兴趣 1"));
        final Object loaded = field(screen, "eventDetail");
        screen.onRefresh(null);
        // The refresh replaces the loaded eventDetail object, so waiting for a new reference
        // confirms the reload happened.
        until(() -> field(screen, "eventDetail") != loaded);
        assertEquals(1, ((RecyclerView) header.findViewById(R.id.rv_detail_members)).getAdapter().getItemCount());
        assertEquals("感兴趣 1", shown(R.id.tv_detail_attention));
        click(header.findViewById(R.id.btn_detail_attention));
        until(() -> shown(R.id.tv_detail_attention).equals("感兴趣 0"));

        // Fixture events 2, 4 and 3 give user 3 the under-review, ended and spots-left button
        // labels.
        show(2);
        assertEquals("报名审核中", button());
        show(4);
        assertEquals("活动已结束", button());
        show(3);
        assertEquals("立即报名（剩余20个名额）", button());
    }

    @Test
    public void tapsBeforeTheDetailComes() throws Exception {
        int eid = createEvent(1, "草地音乐会", 1, 0, 0);
        logIn(3);
        // The real getDetail handler is kept so the wrapper can delegate to it and the finally
        // block can restore it.
        final Server.Handler detail = handler("Event", "getDetail");
        final CountDownLatch slow = new CountDownLatch(1);
        server().on("Event", "getDetail", r -> {
            // The response is held for up to 15 seconds, so the taps below land before any detail
            // exists.
            slow.await(15, TimeUnit.SECONDS);
            return detail.handle(r);
        });
        try {
            screen = open(EventDetailActivity.class, new Intent().putExtra("eid", eid));
            header = (View) field(screen, "headerView");
            click(screen, R.id.tv_detail_apply);
            click(header.findViewById(R.id.rl_detail_place));
            click(header.findViewById(R.id.rl_detail_price));
            // Apply, place and price taps made before the detail arrives must start nothing.
            assertNull(shadowOf(screen).getNextStartedActivity());
            slow.countDown();
            until(() -> field(screen, "eventDetail") != null);
        } finally {
            server().on("Event", "getDetail", detail);
        }
        click(screen, R.id.tv_detail_apply);
        // Once loaded, apply passes the id as a String even though the detail screen got an
        // Integer.
        assertEquals(String.valueOf(eid), started(screen, EventApplyActivity.class).getStringExtra("eid"));
    }

    @Test
    public void organiserReviewsEditsRemovesAndDeletes() throws Exception {
        int eid = createEvent(2, "羽毛球约战", 1, 1, 0);
        // Sign-up by user 3 leaves one application for the organiser, user 2, to review.
        signUp(3, eid);
        logIn(2);
        show(eid);
        click(screen.getRightTitleView());
        // The right title view opens the organiser's menu, and each action below reopens it.
        click(popup().getContentView().findViewById(R.id.tv_menu_check));
        Intent review = started(screen, HomieEventCheckActivity.class);
        // The review screen reads the event id from the EVENTID key as a String.
        assertEquals(String.valueOf(eid), review.getStringExtra("EVENTID"));
        final HomieEventCheckActivity check = open(HomieEventCheckActivity.class, review);
        final RecyclerView list = (RecyclerView) check.findViewById(R.id.rcy_event_check);
        until(() -> list.getAdapter().getItemCount() == 1);
        layOut(check);
        click(list.getChildAt(0).findViewById(R.id.tv_homie_check_pass));
        expectToast("操作成功");
        layOut(check);
        assertEquals("已通过审核", ((TextView) list.getChildAt(0).findViewById(R.id.tv_homie_check_state)).getText().toString());

        click(screen.getRightTitleView());
        click(popup().getContentView().findViewById(R.id.tv_menu_edit));
        Intent edit = started(screen, EventEditActivity.class);
        // Edit receives the id under EID and the loaded detail as a serializable extra.
        assertEquals(String.valueOf(eid), edit.getStringExtra("EID"));
        assertTrue(edit.getSerializableExtra("detail_bean") != null);

        click(screen.getRightTitleView());
        // Removing finishes the screen and takes the event out of the area-2 list. Its detail can
        // still be opened afterwards, which the delete step then relies on.
        click(popup().getContentView().findViewById(R.id.tv_menu_remove));
        until(screen::isFinishing);
        assertFalse(Api.get("Event", "getList", "area", 2, "count", 100).contains("羽毛球约战"));

        show(eid);
        click(screen.getRightTitleView());
        click(popup().getContentView().findViewById(R.id.tv_menu_delete));
        until(screen::isFinishing);
        expectToast("删除成功");
        // After deletion the server's getDetail answers 活动不存在.
        assertTrue(Api.get("Event", "getDetail", "eid", eid).contains("活动不存在"));
    }

    @Test
    public void applyChecksInOrderThenShowsApplied() throws Exception {
        int eid = createEvent(1, "操场夜跑", 1, 0, 0);
        logIn(3);
        show(eid);
        click(screen, R.id.tv_detail_apply);
        Intent intent = started(screen, EventApplyActivity.class);
        assertEquals(String.valueOf(eid), intent.getStringExtra("eid"));
        EventApplyActivity apply = open(EventApplyActivity.class, intent);
        View submit = apply.getRightTitleView();
        // Each submit reports only the first missing or wrong field: name, then sex, then a phone
        // number, then its format. 12345 fails the format check and the 11-digit number passes.
        click(submit);
        expectToast("姓名不能为空");
        ((EditText) apply.findViewById(R.id.et_apply_name)).setText("周雨");
        click(submit);
        expectToast("请选择性别");
        click(apply, R.id.rl_apply_sex);
        // item2 of the sex popup sets 女.
        click(popup().getContentView().findViewById(com.quareto.tschat.R.id.tv_pop_item2));
        assertEquals("女", text(apply, R.id.tv_apply_sex));
        click(submit);
        expectToast("请输入联系方式");
        ((EditText) apply.findViewById(R.id.et_apply_phone)).setText("12345");
        click(submit);
        expectToast("请填写正确的联系电话");
        ((EditText) apply.findViewById(R.id.et_apply_phone)).setText("13912345678");
        click(submit);
        until(apply::isFinishing);
        assertEquals(101, shadowOf(apply).getResultCode());
        // receiveResult hands result 101 back to the detail screen, as onActivityResult would. The
        // button must then read 已报名 while the member count still reads 1人.
        shadowOf(screen).receiveResult(intent, 101, null);
        until(() -> button().equals("已报名") && shown(R.id.tv_detail_members).equals("1人"));

        logIn(1);
        show(eid);
        click(screen, R.id.tv_detail_apply);
        // The organiser cannot sign up to their own event, and fixture event 3 has not opened for
        // sign-up yet.
        expectToast("不能报名自己的活动");
        logIn(4);
        show(3);
        click(screen, R.id.tv_detail_apply);
        expectToast("活动还未开始,敬请期待");
    }

    @Test
    public void membersPagedWithThePrivacyRule() throws Exception {
        int eid = createEvent(1, "读书分享", 1, 0, 0);
        for (int uid = 2; uid <= 6; uid++) signUp(uid, eid);
        // User 3's space_privacy flag is set and reset in finally, because the user record
        // outlives this test.
        server().user(3).put("space_privacy", 1);
        try {
            logIn(2);
            final EventDetailAllMemberActivity members = open(EventDetailAllMemberActivity.class,
                    new Intent().putExtra("eid", String.valueOf(eid)));
            final ListView list = (ListView) members.findViewById(R.id.pull_refresh_list);
            until(() -> list.getAdapter().getCount() == 5);
            members.onLoadmore(null);
            // All five sign-ups fit on one page, so load-more only toasts and page stays at 1.
            expectToast("没有更多了");
            assertEquals(1, field(members, "page"));
            assertEquals(5, list.getAdapter().getCount());
            // A refresh that fails while the network is down keeps page 1 for the next load-more.
            ApiCallbacks.host = "http://localhost:1";
            members.onRefresh(null);
            until(() -> !"没有更多了".equals(ShadowToast.getTextOfLatestToast()));
            server();
            members.onLoadmore(null);
            // The load-more after the failed refresh must again find nothing beyond the five rows.
            until(() -> toasted("没有更多了") || list.getAdapter().getCount() > 5);
            assertEquals(5, list.getAdapter().getCount());

            for (int i = 0; i < 5; i++) {
                int uid = ((com.quareto.sociax.t4.model.ModelUser) list.getAdapter().getItem(i)).getUid();
                list.performItemClick(null, i, i);
                idle();
                // Only user 3, whose privacy flag is set, gets the no-permission toast instead of
                // a home page.
                if (uid == 3) {
                    expectToast("你没有查看他人主页的权限");
                } else {
                    assertEquals(uid, started(members, HomieUserHomeActivity.class).getIntExtra("uid", 0));
                }
            }
        } finally {
            server().user(3).put("space_privacy", 0);
        }
    }
}
