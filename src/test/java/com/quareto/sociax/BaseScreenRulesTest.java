/*
 * Robolectric tests of the base screen classes. ActivityEditInfo and HomiePhotoActivity check the
 * shared title bar, with and without a translucent status bar. Page, a FragmentSociax that records
 * each hook it runs, checks hook order and lazy loading in a ViewPager fed by AdapterTabsPage.
 * Heard and shown check WeiboMorePopup's rows and the results it reports. layOut measures and lays
 * out a full 1080 by 1920 screen and lets TestHost idle, which is what makes the pager create and
 * show pages.
 */
package com.quareto.sociax;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.adapter.AdapterTabsPage;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.fragment.FragmentSociax;
import com.quareto.sociax.t4.android.popup.WeiboMorePopup;
import com.quareto.sociax.t4.android.user.ActivityEditInfo;
import com.quareto.sociax.t4.homie.user.HomiePhotoActivity;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the base screens: the title bar, the fragments' hooks and lazy load in a pager, the post menu. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreenRulesTest {

    /** A page that notes the hooks FragmentSociax runs on it. */
    public static class Page extends FragmentSociax {
        /**
         * Hook names in call order. The list belongs to the fragment object, so it outlives any
         * view the page loses.
         */
        final List<String> calls = new ArrayList<>();

        /**
         * The title_bar layout gives the page a view holding tv_title_center.
         */
        public int getLayoutId() { return R.layout.title_bar; }
        public void readArguments() { calls.add("readArguments"); }
        /**
         * Notes "with views" only when findView already finds the title, which proves initViews
         * runs after inflation.
         */
        public void initViews() { calls.add("initViews" + (findView(R.id.tv_title_center) != null ? " with views" : "")); }
        public void bindListeners() { calls.add("bindListeners"); }
        public void initData() { calls.add("initData"); }

        /**
         * super runs first so the base class's own loading still happens; the note is added after
         * it.
         */
        protected void loadData() {
            super.loadData();
            calls.add("loadData");
        }
    }

    /**
     * HOOKS is what a created page has run before it is shown; LOADED adds loadData once it is
     * shown.
     */
    private static final List<String> HOOKS = Arrays.asList("readArguments", "initViews with views", "bindListeners", "initData"),
            LOADED = Arrays.asList("readArguments", "initViews with views", "bindListeners", "initData", "loadData");

    @Test
    public void theTitleBarShowsTheTitleGoesBackAndClearsTheStatusBar() throws Exception {
        TestHost.logIn(2);
        ActivityEditInfo.title = "改个名字";
        ActivityEditInfo edit = Robolectric.buildActivity(ActivityEditInfo.class).setup().get();
        // The content's first child is the screen's layout. Its first child is the title bar and
        // its second the edit form.
        ViewGroup page = (ViewGroup) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0);
        View bar = page.getChildAt(0);
        assertEquals("改个名字", ((TextView) bar.findViewById(R.id.tv_title_center)).getText().toString());
        assertSame(bar.findViewById(R.id.tv_title_right), edit.getRightTitleView());
        assertEquals("保存", ((TextView) edit.getRightTitleView()).getText().toString());
        assertTrue(page.getChildAt(1).findViewById(R.id.et_edit_info) != null);
        // This screen does not draw under the status bar, so the translucent flag is clear.
        assertEquals(0, edit.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Clicking the left title view finishes the screen.
        TestHost.click(bar.findViewById(R.id.tv_title_left));
        assertTrue(edit.isFinishing());

        // A screen drawn under a translucent status bar moves its title bar down by the bar's height.
        HomiePhotoActivity photos = Robolectric.buildActivity(HomiePhotoActivity.class).setup().get();
        View photoBar = ((ViewGroup) ((ViewGroup) photos.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The check that the platform status_bar_height is positive keeps the comparisons below
        // meaningful.
        int statusBar = photos.getResources().getDimensionPixelSize(
                photos.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusBar > 0);
        assertTrue((photos.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        // Both the top padding and the bar's height grow by the status bar height, so the title
        // sits below the status bar.
        assertEquals(bar.getPaddingTop() + statusBar, photoBar.getPaddingTop());
        assertEquals(photos.getResources().getDimensionPixelSize(R.dimen.title_height) + statusBar, photoBar.getLayoutParams().height);
        assertEquals("相册", ((TextView) photoBar.findViewById(R.id.tv_title_center)).getText().toString());
    }

    @Test
    public void pagesRunTheirHooksOnceAndLoadWhenFirstShown() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        // A fragment container needs an id before pages can be added into it.
        pager.setId(View.generateViewId());
        host.setContentView(pager);
        Page first = new Page(), second = new Page(), third = new Page();
        AdapterTabsPage tabs = new AdapterTabsPage(host.getSupportFragmentManager());
        // The tourist feed names more circles than it has pages: only the pages count.
        tabs.setData(Arrays.asList("关注", "学校", "班级", "家乡"), Arrays.<Fragment>asList(first, second, third));
        // Four titles but three pages: getCount follows the fragment list, and titles are read by
        // index.
        assertEquals(3, tabs.getCount());
        assertEquals("班级", tabs.getPageTitle(2));
        pager.setAdapter(tabs);
        // After the first layout, the current page 0 is shown and loaded, page 1 is only created,
        // and page 2 is untouched. ViewPager's default offscreen limit keeps one page on each
        // side.
        layOut(pager);
        assertEquals(LOADED, first.calls);
        assertEquals(HOOKS, second.calls);
        assertTrue(third.calls.isEmpty());

        // Moving to page 1 loads it and creates page 2; page 0 runs nothing again.
        pager.setCurrentItem(1, false);
        layOut(pager);
        assertEquals(LOADED, second.calls);
        assertEquals(HOOKS, third.calls);
        View firstView = first.getView();
        // On page 2, page 0 is two away, outside the limit, so its view is taken away.
        pager.setCurrentItem(2, false);
        layOut(pager);
        assertEquals(LOADED, third.calls);
        assertTrue(first.getView() == null);
        // Back on 0, the same View object returns instead of a new inflation, and no hook or load
        // runs twice on any page.
        pager.setCurrentItem(0, false);
        layOut(pager);
        assertSame(firstView, first.getView());
        assertEquals(LOADED, first.calls);
        assertEquals(LOADED, second.calls);

        // Outside a pager a page is shown at once.
        Page alone = new Page();
        FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the page synchronously. With no pager holding it back, the page loads at
        // once.
        other.getSupportFragmentManager().beginTransaction().add(android.R.id.content, alone).commitNow();
        assertEquals(LOADED, alone.calls);
    }

    private static void layOut(View view) {
        // Exact specs give the pager a real size to lay its pages into.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        // Lets queued work, such as the pager's fragment transactions, run before the assertions.
        TestHost.idle();
    }

    /** What the career page hears from a post's menu. */
    static class Heard implements WeiboMorePopup.OnMenuResultListener {
        final List<String> heard = new ArrayList<>();

        /**
         * Each outcome is noted as text with its status, so a test compares a single list.
         */
        public void onFollowUserStatus(int status) { heard.add("follow " + status); }
        public void onWeiboDeleted(int status, ModelWeibo weibo) { heard.add("deleted " + status + " " + weibo.getWeiboId()); }
        public void onFavoriteToggled(int status) { heard.add("favorite " + status); }
    }

    @Test
    public void aPostsMenuOffersWhatTheUserMayDoAndReportsTheOutcome() throws Exception {
        TestHost.logIn(2);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View anchor = host.getWindow().getDecorView();
        // A post by user 1, already favourited, viewed by user 2.
        ModelWeibo theirs = new ModelWeibo(new JSONObject().put("feed_id", 1).put("is_favorite", 1)
                .put("user_info", new JSONObject().put("uid", 1)));
        Heard heard = new Heard();
        WeiboMorePopup menu = new WeiboMorePopup(host, theirs);
        menu.setOnMenuResultListener(heard);
        menu.show(anchor, theirs);
        // On someone else's post only the favourite toggle and cancel show; the toggle is worded
        // for removal because is_favorite is 1.
        assertEquals(Arrays.asList("取消收藏", "取消"), shown(popup().getContentView()));

        // Refused by the server: the page hears 0 and the user the reason.
        ApiCallbacks.oauthToken = "stale";
        // The popup closes on the tap; the refusal then shows as a toast and reports status 0.
        TestHost.click(popup().getContentView().findViewById(com.quareto.tschat.R.id.tv_pop_item1));
        assertFalse(popup().isShowing());
        TestHost.expectToast("请先登录");
        assertEquals(Arrays.asList("favorite 0"), heard.heard);
        // Logging in again restores good tokens for the rest of the test.
        TestHost.logIn(2);

        HashMap<String, String> form = new HashMap<>();
        form.put("content", "我的一条");
        // Creates a real post by user 2, so the delete has something to remove.
        int feedId = Api.ok(Api.upload("Weibo", "upload", form)).getJSONObject("data").getInt("feed_id");
        ModelWeibo mine = new ModelWeibo(new JSONObject().put("feed_id", feedId).put("user_info", new JSONObject().put("uid", 2)));
        menu.show(anchor, mine);
        // On the user's own post a delete row appears between favourite and cancel.
        assertEquals(Arrays.asList("收藏", "删除", "取消"), shown(popup().getContentView()));
        // The result arrives asynchronously, so the test waits for the second note.
        TestHost.click(popup().getContentView().findViewById(com.quareto.tschat.R.id.tv_pop_item2));
        TestHost.until(() -> heard.heard.size() == 2);
        assertEquals("deleted 1 " + feedId, heard.heard.get(1));
        // After the delete, the server no longer returns the post's content.
        assertFalse(Api.get("Weibo", "getWeibo", "feed_id", feedId).contains("我的一条"));
    }

    private static PopupWindow popup() {
        // Robolectric's shadow of the application tracks the latest popup shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The texts of the visible rows of a menu, top to bottom. */
    private static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view and everything inside it is skipped, so rows the menu hides don't count.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Empty TextViews are left out. The walk is depth-first, which gives top-to-bottom order
        // for a vertical menu.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
