/*
 * Checks the my-events screen, whose pager holds three tabs: events the user posted, signed up to,
 * and is interested in. Tab text is read from the views of the activity's private fragments list
 * after a layout pass. The second test holds the getMine response behind a latch until the screen
 * is destroyed. It then checks that the late empty reply still toasts, and that a recreated screen
 * reloads its first tab. Server handlers and stars are shared state, so each test restores what it
 * changed.
 */
package com.quareto.sociax.event;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.event.EventCategoryActivity;
import com.quareto.sociax.t4.android.event.EventDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.server.Server;

import static com.quareto.sociax.event.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My events: the three tabs list what the user posted, signed up to and is interested in. */
@RunWith(RobolectricTestRunner.class)
public class MyEventsTest {
    private EventCategoryActivity screen;

    /**
     * The private fragments list is read by index, in the same order as the pager's tabs.
     */
    @SuppressWarnings("unchecked")
    private String tab(int i) throws Exception {
        layOut(screen);
        return texts(((List<Fragment>) field(screen, "fragments")).get(i).getView());
    }

    @Test
    public void postedEnrolledAndStarred() throws Exception {
        logIn(2);
        // Starring fixture event 3 gives the interested tab content, and it is unstarred before
        // the test ends.
        Api.ok(Api.post("Event", "star", "eid", 3));
        screen = open(EventCategoryActivity.class, new Intent());
        ViewPager pager = (ViewPager) screen.findViewById(R.id.event_vp);
        assertEquals(3, pager.getAdapter().getCount());
        // User 2 posted the basketball and river events but not the reading event, which is on the
        // signed-up tab instead.
        until(() -> tab(0).contains("周末篮球赛") && tab(0).contains("珠江夜游"));
        assertTrue(!tab(0).contains("周末读书会"));

        pager.setCurrentItem(1);
        until(() -> tab(1).contains("周末读书会"));
        assertTrue(!tab(1).contains("周末篮球赛"));
        pager.setCurrentItem(2);
        until(() -> tab(2).contains("香山徒步"));
        Api.ok(Api.post("Event", "unstar", "eid", 3));

        ListView list = (ListView) pager.getChildAt(0).findViewById(R.id.pull_refresh_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = started(screen, EventDetailActivity.class);
        // Tapping a row opens the detail screen with the event id as an Integer extra.
        assertTrue(detail.getExtras().get("eid") instanceof Integer);
    }

    @Test
    public void leftBeforeAnEmptyListAndRecreated() throws Exception {
        logIn(4);
        final Server.Handler mine = handler("Event", "getMine");
        final CountDownLatch slow = new CountDownLatch(1);
        server().on("Event", "getMine", r -> {
            // getMine is held on the latch for up to 15 seconds, so the reply lands only after the
            // screen is destroyed.
            slow.await(15, TimeUnit.SECONDS);
            return mine.handle(r);
        });
        try {
            // The screen is opened with an eCase extra of 1004 and fully torn down before the
            // reply. User 4's empty result must still produce the 暂无相关数据 toast.
            Robolectric.buildActivity(EventCategoryActivity.class, new Intent().putExtra("eCase", 1004)).setup().pause().stop().destroy();
            slow.countDown();
            expectToast("暂无相关数据");
        } finally {
            server().on("Event", "getMine", mine);
        }

        logIn(2);
        final ActivityController<EventCategoryActivity> controller = Robolectric.buildActivity(EventCategoryActivity.class, new Intent()).setup();
        controller.recreate();
        final View pager = controller.get().findViewById(R.id.event_vp);
        // The layout runs inside the poll so each check reads freshly bound views from the
        // recreated screen.
        until(() -> {
            layOut(controller.get());
            return texts(pager).contains("周末篮球赛") && texts(pager).contains("珠江夜游");
        });
    }
}
