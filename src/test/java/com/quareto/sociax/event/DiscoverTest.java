/*
 * Drives the home screen's second bottom tab under Robolectric and checks it against the records
 * that Steps' server() holds. Each test logs in through Steps, opens a screen, and polls with
 * until() because data arrives asynchronously; the helpers lay views out before reading their
 * text, since unlaid-out recycler and list views hold no children. Follow state and user records
 * live on that server and persist across tests, so a test that follows someone also unfollows them
 * before it ends. Lists, the city wheel, the people rows and the card pager are driven through
 * their views. The tab object in the home screen's private "tabs" array is driven directly.
 */
package com.quareto.sociax.event;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.homieztech.www.R;
import com.quareto.sociax.t4.android.ActivityHome;
import com.quareto.sociax.t4.android.event.EventCreateActivity;
import com.quareto.sociax.t4.android.event.EventDetailActivity;
import com.quareto.sociax.t4.android.findpeople.ActivityFindPeopleDetails;
import com.quareto.sociax.t4.android.findpeople.ActivitySearchUser;
import com.quareto.sociax.t4.android.widget.wheelview.WheelView;
import com.quareto.sociax.t4.homie.card.HomieCardActivity;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.homie.user.HomieUserHomeActivity;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import stub.host.ShadowAMapLocationClient;

import static com.quareto.sociax.event.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The discover tab: city, categories, events, the two people rows and their cards, search and the top list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAMapLocationClient.class)
public class DiscoverTest {
    /**
     * Set by discover() and read by events() and row(), so those two helpers only work after
     * discover() has run.
     */
    private ActivityHome home;

    /**
     * System properties live for the whole JVM, so clearing amap.location first keeps a value set
     * earlier in the run out of this test. Index 1 among the bottom bar's children is the discover
     * tab.
     */
    private void discover(int uid) throws Exception {
        System.clearProperty("amap.location");
        logIn(uid);
        home = open(ActivityHome.class, new Intent());
        click(((android.view.ViewGroup) home.findViewById(R.id.app_tag_bottom)).getChildAt(1));
    }

    /**
     * Lays the home screen out before reading, because the RecyclerView only creates child views
     * for its items during layout.
     */
    private String events() {
        layOut(home);
        return texts(home.findViewById(R.id.event_recyclerView));
    }

    /**
     * Texts come back joined with a newline after each one, which is why the category row reads as
     * four words each followed by a newline.
     */
    private String row(int id) {
        layOut(home);
        return texts(home.findViewById(id));
    }

    /** The card of user uid among the pager's pages. */
    private static View card(HomieCardActivity cards, int uid) {
        // Pages are matched on their "uid" argument rather than their pager position. The method
        // returns null when no fragment currently holds that uid.
        for (android.support.v4.app.Fragment page : cards.getSupportFragmentManager().getFragments()) {
            if (page.getArguments() != null && page.getArguments().getInt("uid") == uid) return page.getView();
        }
        return null;
    }

    @Test
    public void cityCategoriesEventsAndTheWaysOut() throws Exception {
        // Ten events by user 3 fill the first page, so the count check below shows a page size of
        // exactly 10 and load-more has more to fetch.
        for (int i = 0; i < 10; i++) createEvent(3, "自习打卡" + i, 1, 0, 0);
        discover(1);
        // The location label must show the default city and the newest of the ten events before
        // anything is counted.
        until(() -> text(home, R.id.tv_event_location).equals("北京市") && events().contains("自习打卡9"));
        assertFalse(events().contains("珠江夜游"));
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.event_recyclerView);
        final int firstPage = list.getAdapter().getItemCount();
        assertEquals(10, firstPage);
        ((com.scwang.smartrefresh.layout.listener.OnLoadmoreListener) ((Object[]) field(home, "tabs"))[1]).onLoadmore(null);
        until(() -> list.getAdapter().getItemCount() > firstPage);

        assertEquals("全部\n运动\n学习\n聚会\n", row(R.id.ry_cate));
        // Child 1 is the second category. The list must drop every study event and show the
        // basketball event, then child 0 must bring the full list back.
        click(((RecyclerView) home.findViewById(R.id.ry_cate)).getChildAt(1));
        until(() -> events().contains("周末篮球赛") && !events().contains("自习打卡"));
        click(((RecyclerView) home.findViewById(R.id.ry_cate)).getChildAt(0));
        until(() -> events().contains("自习打卡9"));

        // Both people rows fill on their own after the tab opens, each with its users in a fixed
        // order.
        until(() -> row(R.id.rl_inclination_view).contains("孙悦\n赵敏") && row(R.id.rl_possible_know).contains("孙悦\n王磊"));

        click(home, R.id.tv_event_location);
        PopupWindow cities = popup();
        ((WheelView) cities.getContentView().findViewById(R.id.wv_province)).setCurrentItem(2);
        click(cities.getContentView().findViewById(R.id.pick_pop_confirm_tv));
        until(() -> events().contains("珠江夜游") && !events().contains("自习打卡"));
        click(home, R.id.tv_event_location);
        cities = popup();
        ((WheelView) cities.getContentView().findViewById(R.id.wv_province)).setCurrentItem(2);
        ((WheelView) cities.getContentView().findViewById(R.id.wv_city)).setCurrentItem(1);
        click(cities.getContentView().findViewById(R.id.pick_pop_confirm_tv));
        until(() -> !events().contains("珠江夜游") && text(home, R.id.tv_event_location).contains("深圳市"));
        // In a city with none of the events, tapping the list's first child must start no
        // activity.
        list.getChildAt(0).performClick();
        assertEquals(null, org.robolectric.Shadows.shadowOf(home).getNextStartedActivity());

        click(home, R.id.tv_event_location);
        ((WheelView) popup().getContentView().findViewById(R.id.wv_province)).setCurrentItem(0);
        click(popup().getContentView().findViewById(R.id.pick_pop_confirm_tv));
        until(() -> events().contains("自习打卡9"));
        list.getChildAt(0).performClick();
        // The detail screen is given the event id as an Integer extra. The comment and apply
        // screens below receive it as a String instead.
        assertTrue(started(home, EventDetailActivity.class).getExtras().get("eid") instanceof Integer);

        click(home, R.id.rl_people_search);
        // The search screen is started with a type extra of 119. The search test opens it the same
        // way.
        assertEquals(119, started(home, ActivitySearchUser.class).getIntExtra("type", 0));
        click(home, R.id.tv_top_rely);
        started(home, ActivityFindPeopleDetails.class);
        click(home, R.id.tv_event_post);
        started(home, EventCreateActivity.class);

        // The pull-down popup repeats the people rows and adds a section labelled 其他. It is laid
        // out by hand because a popup's content is not part of the activity's view tree.
        click(home, R.id.iv_pull_down);
        View pulled = popup().getContentView();
        layOut(pulled);
        assertTrue(texts(pulled).contains("其他"));
        click(pulled.findViewById(R.id.rl_inclination_view));
        Intent cards = started(home, HomieCardActivity.class);
        // The inclination row passes its users in row order, 6 then 5, together with a title extra
        // of 1002.
        assertEquals(Arrays.asList(6, 5), cards.getIntegerArrayListExtra("people"));
        assertEquals(1002, cards.getIntExtra("title", 0));
    }

    @Test
    public void cardsShowWhatIsSharedAndFollow() throws Exception {
        // ButterKnife finds the card's binding by name at run time: naming it has it compiled with the test.
        assertTrue(com.quareto.sociax.t4.homie.card.HomieCardFragment_ViewBinding.class != null);
        discover(1);
        until(() -> row(R.id.rl_possible_know).contains("孙悦\n王磊"));
        click(home, R.id.rl_possible_know);
        Intent intent = started(home, HomieCardActivity.class);
        // The possible-know row hands over users 6 and 4, and the card pager gets one page per
        // user.
        assertEquals(Arrays.asList(6, 4), intent.getIntegerArrayListExtra("people"));
        final HomieCardActivity cards = open(HomieCardActivity.class, intent);
        assertEquals(2, ((ViewPager) cards.findViewById(R.id.vp_homie_friend_card)).getAdapter().getCount());
        final View card = card(cards, 6);
        until(() -> texts(card).contains("孙悦"));
        String shown = texts(card);
        // The card for user 6 must show the shared count, home city, score and the shared tags.
        assertTrue(shown, shown.contains("交集 x3") && shown.contains("北京 北京市") && shown.contains("靠谱指数 81")
                && shown.contains("篮球") && shown.contains("考研") && shown.contains("同乡"));

        // A follow from the card must reach the server and also drop user 6 from the home screen's
        // possible-know row. A second tap reverses both, leaving user 1's following list as it
        // began.
        click(card.findViewById(R.id.iv_homie_follow));
        until(() -> server().user(1).optJSONArray("following").toString().contains("6"));
        until(() -> !row(R.id.rl_possible_know).contains("孙悦"));
        click(card.findViewById(R.id.iv_homie_follow));
        until(() -> !server().user(1).optJSONArray("following").toString().contains("6"));
        until(() -> row(R.id.rl_possible_know).contains("孙悦"));

        // Tapping the card body opens that user's home page with uid 6.
        click(card.findViewById(R.id.ll_homie_card));
        assertEquals(6, started(cards, HomieUserHomeActivity.class).getIntExtra("uid", 0));
    }

    @Test
    public void searchUsersAndTheTopList() throws Exception {
        logIn(2);
        ActivitySearchUser search = open(ActivitySearchUser.class, new Intent().putExtra("type", 119));
        click(search, R.id.tv_search_user);
        // An empty query is refused with a toast and sends nothing.
        expectToast("请输入要搜索的内容");
        ((EditText) search.findViewById(R.id.et_search_user)).setText("孙");
        click(search, R.id.tv_search_user);
        final ListView found = (ListView) search.findViewById(R.id.lv_search_user);
        // The list adapter is null until the first result arrives, hence the null check. The
        // single-character query matches exactly one user.
        until(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        layOut(search);
        assertTrue(texts(found).contains("孙悦"));
        found.performItemClick(found.getChildAt(0), 0, 0);
        assertEquals(6, started(search, HomieUserHomeActivity.class).getIntExtra("uid", 0));

        // The top list is opened with a type extra of 173.
        ActivityFindPeopleDetails top = open(ActivityFindPeopleDetails.class, new Intent().putExtra("type", 173));
        final ListView ranked = (ListView) top.findViewById(R.id.lv_top_rely);
        until(() -> ranked.getAdapter().getCount() >= 6);
        int best = 0;
        // The highest score over every user on the server must appear on row 0 alongside rank "1.
        // ", so the list leads with the top scorer.
        for (int uid : server().users.keySet()) best = Math.max(best, server().user(uid).optInt("score"));
        layOut(top);
        assertTrue(texts(ranked.getChildAt(0)).contains("1. ") && texts(ranked.getChildAt(0)).contains("靠谱指数 " + best));
        ranked.performItemClick(ranked.getChildAt(0), 0, 0);
        started(top, HomieUserHomeActivity.class);
    }

    @Test
    public void thePopupsPeopleFollowTheListsAndLeaveTheWindowInPlace() throws Exception {
        discover(1);
        until(() -> row(R.id.rl_possible_know).contains("孙悦\n王磊"));
        click(home, R.id.iv_pull_down);
        final View known = popup().getContentView().findViewById(R.id.rl_possible_know);
        assertTrue(texts(known).contains("孙悦\n王磊"));
        // The same tab object also serves as the refresh listener.
        OnRefreshListener tab = (OnRefreshListener) ((Object[]) field(home, "tabs"))[1];
        // followed elsewhere, then let go again: the popup's row shrinks and grows back
        Api.ok(Api.post("User", "follow", "uid", 6));
        tab.onRefresh(null);
        until(() -> !texts(known).contains("孙悦") && texts(known).contains("王磊"));
        Api.ok(Api.post("User", "unfollow", "uid", 6));
        tab.onRefresh(null);
        until(() -> texts(known).contains("孙悦\n王磊"));
        // The popup's own pull-down button closes it. The window's verticalMargin must end back at
        // 0.
        click(popup().getContentView().findViewById(R.id.iv_pull_down));
        assertEquals(0f, home.getWindow().getAttributes().verticalMargin, 0f);
    }

    @Test
    public void cardsLiveThroughPagingAndARestore() throws Exception {
        logIn(6);
        Intent intent = new Intent().putIntegerArrayListExtra("people", new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5)));
        // setup() takes the activity through create, start and resume, and the controller is kept
        // so the screen can be recreated later.
        ActivityController<HomieCardActivity> screen = Robolectric.buildActivity(HomieCardActivity.class, intent).setup();
        final String name = server().user(1).optString("uname");
        final View first = card(screen.get(), 1);
        until(() -> texts(first).contains(name));
        // a follow still on its way when the card's page leaves the pager
        layOut(screen.get());
        // The follow is tapped and the pager jumps four pages away without smooth scrolling, so
        // the request is still in flight when the first card leaves the pager.
        first.findViewById(R.id.iv_homie_follow).performClick();
        ViewPager pager = (ViewPager) screen.get().findViewById(R.id.vp_homie_friend_card);
        pager.setCurrentItem(4, false);
        // The follow button becomes clickable again once the request has finished, even though its
        // page is off screen, and the server shows exactly that one follow.
        until(() -> first.findViewById(R.id.iv_homie_follow).isClickable());
        assertEquals("[1]", server().user(6).optJSONArray("following").toString());
        // Undoes the follow on the server so user 6's following list is left empty for other
        // tests.
        Api.ok(Api.post("User", "unfollow", "uid", 1));
        pager.setCurrentItem(0, false);

        // recreate() destroys the activity and builds a new one. The card for user 1 must be found
        // again in the new fragment manager and load its name.
        screen.recreate();
        final View again = card(screen.get(), 1);
        until(() -> texts(again).contains(name));
    }
}
