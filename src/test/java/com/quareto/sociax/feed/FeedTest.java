/*
 * Robolectric tests of the home screen's feed tab against the stub server. openHome builds
 * ActivityHome, keeps its controller and finds the feed fragment. tearDown ends the activity after
 * each test, and a test may also call it to close one home before opening another. The helpers
 * wait for a circle's newest list to load and then find rows by their content, read the adapter's
 * ModelWeibo items, and lay out a row's comment list so its items exist. The checks read the
 * server's copy of a post through the API after each action, and wait with until() because answers
 * arrive off the main thread.
 */
package com.quareto.sociax.feed;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.t4.android.ActivityHome;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.data.Config;
import com.quareto.sociax.t4.android.topic.ActivityTopicWeibo;
import com.quareto.sociax.t4.android.weibo.ActivityCollectedWeibo;
import com.quareto.sociax.t4.android.weibo.ActivityWeiboDetail;
import com.quareto.sociax.t4.android.weibo.NetActivity;
import com.quareto.sociax.t4.homie.adapter.HomeVpAdapter;
import com.quareto.sociax.t4.homie.home.HomeFreshListFragment;
import com.quareto.sociax.t4.homie.home.HomieHomeFragment;
import com.quareto.sociax.t4.homie.home.HomieHomeItemFragment;
import com.quareto.sociax.t4.homie.login.HomieTouristActivity;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.utils.PrefUtils;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.unit.AppConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Timer;
import java.util.TimerTask;

import stub.server.Feeds;

import static com.quareto.sociax.feed.Feed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The feed tab: circles, banners, hot topics, lists; likes and follows; comments; the more menu. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Kept so tearDown can end the lifecycle, and reset to null by a test that has already ended
     * it.
     */
    private ActivityController<ActivityHome> controller;
    private ActivityHome home;
    private HomieHomeFragment feed;

    private void openHome() {
        controller = Robolectric.buildActivity(ActivityHome.class).setup();
        home = controller.get();
        // The feed fragment is searched among the activity's top-level fragments after setup; if
        // several match, the last one wins.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof HomieHomeFragment) feed = (HomieHomeFragment) f;
        idle();
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy run in lifecycle order. A test that calls this itself must
        // either open a new home, which replaces controller, or set controller to null, so this
        // does not destroy the same activity twice.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The rows of a circle's newest list once loaded (at least min of them). */
    private RecyclerView loaded(int circle, final int min) throws Exception {
        final HomeFreshListFragment list = list(page(feed, circle), false);
        // Waiting for both a minimum row count and the progress view being GONE avoids checking a
        // list that is still empty or still loading.
        until(() -> rows(list).getAdapter().getItemCount() >= min && list.getView().findViewById(R.id.progress).getVisibility() == View.GONE);
        return rows(list);
    }

    /**
     * Returns the first row whose content contains the text. Positions change as lists reload, so
     * callers look rows up again instead of keeping an index.
     */
    private int rowOf(RecyclerView rows, String content) {
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (text(row(rows, i), R.id.tv_homie_weibo_content).contains(content)) return i;
        }
        throw new AssertionError("no row " + content);
    }

    /** Comment i under the basketball post's row as it is drawn now. */
    private View commentView(RecyclerView rows, int i) {
        // The comment list creates item views only when measured and laid out (1000 wide, at most
        // 800 tall). findViewByPosition returns null for items it has not laid out.
        RecyclerView comments = (RecyclerView) row(rows, rowOf(rows, "周末有人一起去打篮球吗")).findViewById(R.id.ry_homie_comment_list);
        comments.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        comments.layout(0, 0, 1000, 800);
        return comments.getLayoutManager().findViewByPosition(i);
    }

    private String comment(RecyclerView rows, int i) {
        return ((android.widget.TextView) commentView(rows, i)).getText().toString();
    }

    private static ModelWeibo weibo(RecyclerView rows, int i) {
        // Reads the bound ModelWeibo straight from the adapter's data list, so no row view is
        // needed.
        return (ModelWeibo) ((com.zhy.adapter.recyclerview.CommonAdapter) rows.getAdapter()).getDatas().get(i);
    }

    private String all(RecyclerView rows) {
        StringBuilder texts = new StringBuilder();
        // Contents are joined with no separator; callers only test whether a text occurs.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) texts.append(text(row(rows, i), R.id.tv_homie_weibo_content));
        return texts.toString();
    }

    @Test
    public void circlesBannersTopicsAndLists() throws Exception {
        // The stub server is obtained before logging in and opening the home.
        TestHost.server();
        logIn(1);
        openHome();
        ViewPager circles = (ViewPager) feed.getView().findViewById(R.id.vp_homie_fresh_fragment);
        // The feed has six circle pages and opens on index 1. Circle 1's list has the library post
        // but not the cherry blossom one, which only circle 0 shows.
        assertEquals(6, circles.getAdapter().getCount());
        assertEquals(1, circles.getCurrentItem());
        String campus = all(loaded(1, 2));
        assertTrue(campus.contains("图书馆占座成功"));
        assertFalse(campus.contains("樱花开了"));
        circles.setCurrentItem(0);
        idle();
        assertTrue(all(loaded(0, 3)).contains("樱花开了"));

        // 最热 puts the post with most likes and comments first.
        HomieHomeItemFragment page = page(feed, 0);
        // The 最热 label has no listener itself, so the loop climbs to the nearest ancestor that
        // takes clicks.
        View hottestTab = find(page.getView(), "最热");
        while (!hottestTab.hasOnClickListeners()) hottestTab = (View) hottestTab.getParent();
        hottestTab.performClick();
        idle();
        final HomeFreshListFragment hottest = list(page, true);
        until(() -> hottest.getView() != null && rows(hottest).getAdapter().getItemCount() >= 3);
        ModelWeibo first = weibo(rows(hottest), 0), second = weibo(rows(hottest), 1);
        // Ranking is checked on the first two rows only: first has likes + comments ≥ second. The
        // next check rules out a tie at zero.
        assertTrue(first.getDiggNum() + first.getCommentCount() >= second.getDiggNum() + second.getCommentCount());
        assertTrue(first.getDiggNum() + first.getCommentCount() > 0);

        // Load more past the last page; pull to refresh.
        page.onLoadmore(null);
        // Loading more after the last page ends in this toast.
        expectToast("没有更多新鲜事了");
        page.onRefresh(null);
        idle();

        // Hot topics of the circle, and the banners each opening what their type names.
        final RecyclerView topics = (RecyclerView) page.getView().findViewById(R.id.hlv_popular_topic);
        until(() -> topics.getAdapter().getItemCount() > 0);
        // The topic strip must be laid out before its first item view exists to be clicked.
        topics.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        topics.layout(0, 0, 1080, 400);
        topics.getLayoutManager().findViewByPosition(0).performClick();
        assertTrue(started(home, ActivityTopicWeibo.class).getStringExtra("topic_name").length() > 0);
        final ViewPager banners = (ViewPager) page.getView().findViewById(R.id.vp_homie_home);
        until(() -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0);
        HomeVpAdapter adapter = (HomeVpAdapter) banners.getAdapter();
        ((View) adapter.instantiateItem(banners, 0)).findViewById(R.id.iv_homie_home_item).performClick();
        // Banner 0 opens a web page whose url contains "bannerPage", banner 1 opens the detail of
        // post 2, and banner 4 opens the topic 校园风景.
        assertTrue(started(home, NetActivity.class).getStringExtra("url").contains("bannerPage"));
        ((View) adapter.instantiateItem(banners, 1)).findViewById(R.id.iv_homie_home_item).performClick();
        assertEquals(2, started(home, ActivityWeiboDetail.class).getIntExtra("weibo_id", 0));
        ((View) adapter.instantiateItem(banners, 4)).findViewById(R.id.iv_homie_home_item).performClick();
        assertEquals("校园风景", started(home, ActivityTopicWeibo.class).getStringExtra("topic_name"));
    }

    @Test
    public void aNewUserSeesEmptyCirclesAndATouristTwo() throws Exception {
        // A new user follows nobody, so the 关注 page (index 0) shows the empty text.
        newUser("新同学甲");
        openHome();
        ViewPager circles = (ViewPager) feed.getView().findViewById(R.id.vp_homie_fresh_fragment);
        circles.setCurrentItem(0);
        idle();
        final HomeFreshListFragment follows = list(page(feed, 0), false);
        until(() -> follows.getView().findViewById(R.id.tv_no_content).getVisibility() == View.VISIBLE);
        assertEquals("还没有新鲜事", text(follows.getView(), R.id.tv_no_content));
        // The first home is closed here. openHome then replaces controller, so @After destroys
        // only the tourist's home.
        tearDown();

        ModelUser tourist = new ModelUser();
        tourist.setUid(-1);
        Quareto.setCurrentUser(tourist);
        // A uid of −1 together with the saved tourist flag is what turns the home into the tourist
        // one.
        PrefUtils.saveTourist(Quareto.getInstance(), 1);
        openHome();
        circles = (ViewPager) feed.getView().findViewById(R.id.vp_homie_fresh_fragment);
        // A tourist gets two circles. Moving to page 0, or tapping 同班, starts
        // HomieTouristActivity, and the pager stays on page 1.
        assertEquals(2, circles.getAdapter().getCount());
        assertTrue(all(loaded(1, 4)).contains("樱花开了"));
        circles.setCurrentItem(0);
        idle();
        started(home, HomieTouristActivity.class);
        assertEquals(1, circles.getCurrentItem());
        find(feed.getView(), "同班").performClick();
        started(home, HomieTouristActivity.class);
    }

    @Test
    public void likeUnlikeAndFollowTheAuthor() throws Exception {
        ModelUser me = newUser("新同学乙");
        openHome();
        RecyclerView rows = loaded(1, 2);
        int i = rowOf(rows, "图书馆占座成功");
        final int id = weibo(rows, i).getWeiboId();
        // The count is taken first, so the check after liking expects exactly one more and the
        // check after unliking expects it back.
        int likes = post(id).getInt("digg_count");
        click(row(rows, i), R.id.iv_homie_weibo_like);
        until(() -> post(id).getInt("is_digg") == 1);
        assertEquals(likes + 1, post(id).getInt("digg_count"));
        // The row is looked up again on every try because the list rebinds after the like.
        until(() -> text(row(rows, rowOf(rows, "图书馆占座成功")), R.id.tv_liked_names).contains("新同学乙"));
        click(row(rows, rowOf(rows, "图书馆占座成功")), R.id.iv_homie_weibo_like);
        until(() -> post(id).getInt("is_digg") == 0);
        assertEquals(likes, post(id).getInt("digg_count"));

        View follow = row(rows, rowOf(rows, "图书馆占座成功")).findViewById(R.id.tv_homie_follow);
        // The follow button shows because the new user follows nobody. After following, the
        // server's list holds the author and the button goes GONE.
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        expectToast("关注成功");
        assertTrue(TestHost.server().user(me.getUid()).getJSONArray("following").toString().contains("1"));
        until(() -> row(rows, rowOf(rows, "图书馆占座成功")).findViewById(R.id.tv_homie_follow).getVisibility() == View.GONE);
    }

    @Test
    public void commentReplyDeleteAndCopy() throws Exception {
        ModelUser me = newUser("新同学丙");
        openHome();
        final RecyclerView rows = loaded(1, 2);
        final HomeFreshListFragment list = list(page(feed, 1), false);
        // The comment bar and its input belong to the list fragment, not to the row.
        View bar = list.getView().findViewById(R.id.rl_weibo_comment);
        EditText input = (EditText) list.getView().findViewById(R.id.et_weibo_comment);
        click(row(rows, rowOf(rows, "周末有人一起去打篮球吗")), R.id.iv_homie_weibo_comment);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // While the comment bar is open, the home's bottom tab bar is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.app_tag_bottom).getVisibility());
        click(list.getView(), R.id.btn_send_comment);
        expectToast("评论不能为空");
        // A real pause on the wall clock, not the looper's, separates each send from the one
        // before.
        Thread.sleep(850);
        int limit = Config.AppConfig.DEFAULT_MAX_CONTENT_COUNT;
        if (AppConfigManager.getAppConfig(home) != null && AppConfigManager.getAppConfig(home).getWordLimit() != null)
            limit = AppConfigManager.getWordLimitCount(AppConfigManager.getAppConfig(home).getWordLimit().weiboComment);
        StringBuilder tooLong = new StringBuilder();
        // i runs from 0 to limit inclusive, so the text is one over: a limit of 140 gives 141
        // characters.
        for (int i = 0; i <= limit; i++) tooLong.append('长');
        input.setText(tooLong);
        click(list.getView(), R.id.btn_send_comment);
        expectToast(String.format(home.getString(R.string.format_out_of_content_length), limit));
        Thread.sleep(850);
        input.setText("算我一个");
        click(list.getView(), R.id.btn_send_comment);
        // The basketball post is post 1 on the server, so its comment_info is read through
        // post(1).
        until(() -> post(1).getJSONArray("comment_info").toString().contains("算我一个"));
        until(() -> bar.getVisibility() == View.GONE);

        // Reply to another's comment (陈默's), from the comment menu.
        Thread.sleep(850);
        final RecyclerView comments = (RecyclerView) row(rows, rowOf(rows, "周末有人一起去打篮球吗")).findViewById(R.id.ry_homie_comment_list);
        until(() -> comments.getAdapter().getItemCount() >= 2);
        comments.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        comments.layout(0, 0, 1000, 800);
        // The last item is the comment taken as 陈默's. The server stores the reply as 回复@陈默：三点.
        int theirs = comments.getAdapter().getItemCount() - 1;
        comments.getLayoutManager().findViewByPosition(theirs).performClick();
        choose("评论");
        input.setText("三点");
        click(list.getView(), R.id.btn_send_comment);
        until(() -> post(1).getJSONArray("comment_info").toString().contains("回复@陈默：三点"));

        // Copy, then delete one's own comment.
        until(() -> comment(rows, 0).contains("三点"));
        // Once the reply shows first in the list, tapping it opens the menu for one's own comment:
        // copy, then delete.
        commentView(rows, 0).performClick();
        choose("复制");
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("三点"));
        commentView(rows, 0).performClick();
        choose("删除");
        until(() -> !post(1).getJSONArray("comment_info").toString().contains("三点"));

        // A user blocked by the author can't comment.
        TestHost.server().user(1).put("blacklist", new JSONArray().put(me.getUid()));
        // Going back to page 1 and reloading brings in the post's can_comment flag after the
        // author blocks the user. The blacklist is removed afterwards so the next reload allows
        // comments again.
        list.setPage(1);
        list.loadFreshList();
        until(() -> !weibo(rows, rowOf(rows, "周末有人一起去打篮球吗")).isCan_comment());
        click(row(rows, rowOf(rows, "周末有人一起去打篮球吗")), R.id.iv_homie_weibo_comment);
        // For a blocked user, the input shows the refusal text and is disabled.
        assertEquals("您没有权限发表评论", input.getText().toString());
        assertFalse(input.isEnabled());
        TestHost.server().user(1).remove("blacklist");

        // A comment answered after its list has left the page.
        list.setPage(1);
        list.loadFreshList();
        until(() -> weibo(rows, rowOf(rows, "周末有人一起去打篮球吗")).isCan_comment());
        click(row(rows, rowOf(rows, "周末有人一起去打篮球吗")), R.id.iv_homie_weibo_comment);
        // The main looper is advanced 200 ms so the bar's opening work runs before text is typed.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Thread.sleep(850);
        input.setText("晚点到");
        click(list.getView(), R.id.btn_send_comment);
        // The list is removed right after sending. The server still gets the comment, and the
        // later sleep and idle let the late answer reach the removed list without an error.
        page(feed, 1).getChildFragmentManager().beginTransaction().remove(list).commitNow();
        until(() -> post(1).getJSONArray("comment_info").toString().contains("晚点到"));
        Thread.sleep(300);
        idle();
    }

    @Test
    public void theMoreMenuKeepsAndDeletes() throws Exception {
        newUser("新同学丁");
        // Published before the home opens, so the first load already holds the post; hence at
        // least 3 rows.
        final int mine = publish("今天的晚霞");
        openHome();
        final RecyclerView rows = loaded(1, 3);
        click(row(rows, rowOf(rows, "今天的晚霞")), R.id.iv_homie_weibo_more);
        choose("收藏");
        until(() -> post(mine).getInt("is_favorite") == 1);
        ActivityCollectedWeibo collected = Robolectric.buildActivity(ActivityCollectedWeibo.class).setup().get();
        final RecyclerView kept = (RecyclerView) collected.findViewById(R.id.rv_weibo_list);
        // Exactly one favorite, the new user's own post, shows on the collected screen.
        until(() -> kept.getAdapter().getItemCount() == 1);
        assertTrue(text(row(kept, 0), R.id.tv_homie_weibo_content).contains("今天的晚霞"));

        click(row(rows, rowOf(rows, "今天的晚霞")), R.id.iv_homie_weibo_more);
        choose("删除");
        until(() -> !all(rows).contains("今天的晚霞"));
        // After the post is deleted, the favorite list is empty.
        assertEquals(0, com.quareto.sociax.api.Api.ok(com.quareto.sociax.api.Api.get("Weibo", "getFavoriteList")).getJSONArray("data").length());
    }

    private static void touch(View view, int... actions) {
        // Every event comes at (10,10) with down and event time 0; idle afterwards lets the
        // handlers' posted work run.
        for (int action : actions) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        idle();
    }

    /**
     * Scheduling on a cancelled Timer throws IllegalStateException. On a live one this succeeds
     * and adds a no-op task due in 60 seconds.
     */
    private static boolean cancelled(Object timer) {
        try {
            ((Timer) timer).schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    @Test
    public void theBannerTimerFollowsDragsAndTapsAndEndsWithThePage() throws Exception {
        logIn(1);
        openHome();
        // A circle not shown yet has no banners: a drag on them.
        touch(page(feed, 2).getView().findViewById(R.id.vp_homie_home), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        HomieHomeItemFragment page = page(feed, 1);
        final ViewPager banners = (ViewPager) page.getView().findViewById(R.id.vp_homie_home);
        until(() -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0);
        // The page's bannerTimer is read before the tap so the check can find out whether that
        // very timer was cancelled.
        Object timer = field(page, "bannerTimer");
        // A tap while the banners move on to the next one (as each tick of the timer moves them).
        banners.setCurrentItem(banners.getCurrentItem() + 1, true);
        touch(banners, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        // A tap during the moving scroll cancels the running timer. The field is read again
        // because a new timer may replace it.
        assertTrue(cancelled(timer));
        timer = field(page, "bannerTimer");
        tearDown();
        // Destroyed here already, so controller is cleared to keep @After from destroying it
        // again. The latest timer must end with the page.
        controller = null;
        assertTrue(cancelled(timer));
    }

    @Test
    public void theListsAfterATurnAPostAheadOfTheClockAndAFailureAfterLeaving() throws Exception {
        logIn(1);
        openHome();
        loaded(1, 2);
        // Turned (recreated): each circle's page keeps one newest list, not two.
        controller.recreate();
        idle();
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            // Only feed fragments that have a view are checked, so a detached leftover does not
            // fail the count.
            if (!(f instanceof HomieHomeFragment) || f.getView() == null) continue;
            HomieHomeItemFragment turned = page((HomieHomeFragment) f, 1);
            int lists = 0;
            for (Fragment child : turned.getChildFragmentManager().getFragments()) if (child instanceof HomeFreshListFragment) lists++;
            assertEquals(1, lists);
        }
        tearDown();

        openHome();
        final RecyclerView rows = loaded(1, 2);
        final HomeFreshListFragment list = list(page(feed, 1), false);
        final int id = weibo(rows, rowOf(rows, "图书馆占座成功")).getWeiboId();
        // The server's stored copy of the post, reached through its "posts" map, is changed in
        // place. The old publish time is restored afterwards.
        JSONObject stored = ((java.util.Map<Integer, JSONObject>) field(TestHost.server().area(Feeds.class), "posts")).get(id);
        Object time = stored.get("publish_time");
        // An hour ahead, in seconds like the server's times. Such a post shows an empty time text.
        final long ahead = System.currentTimeMillis() / 1000 + 3600;
        stored.put("publish_time", ahead);
        list.setPage(1);
        list.loadFreshList();
        until(() -> weibo(rows, rowOf(rows, "图书馆占座成功")).getTimestamp() == ahead);
        assertEquals("", text(row(rows, rowOf(rows, "图书馆占座成功")), R.id.tv_post_time));
        stored.put("publish_time", time);

        String host = ApiCallbacks.host;
        // A host under .invalid never resolves, so the next load fails. Its toast still appears
        // although the list is removed before the answer.
        ApiCallbacks.host = "http://nohost.invalid";
        list.loadFreshList();
        page(feed, 1).getChildFragmentManager().beginTransaction().remove(list).commitNow();
        expectToast("网络不给力，请检查网络设置");
        ApiCallbacks.host = host;
    }
}
