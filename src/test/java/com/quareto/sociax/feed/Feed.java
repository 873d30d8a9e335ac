/*
 * Helpers for the feed tests, reached through a static import. They log seed users or freshly made
 * users in against the stub server and find a circle's page and its newest or hottest list inside
 * the home feed fragment. They also read texts and click views in rows, choose items from
 * action-sheet popups, and read or publish posts through the API. newUser writes a new record into
 * the server's user and token maps and then logs that user in, so later API calls and screens act
 * as the new user until another logIn.
 */
package com.quareto.sociax.feed;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.homie.home.HomeFreshListFragment;
import com.quareto.sociax.t4.homie.home.HomieHomeFragment;
import com.quareto.sociax.t4.homie.home.HomieHomeItemFragment;
import com.quareto.sociax.t4.model.ModelUser;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stub.server.Profiles;
import stub.server.Server;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the feed tests share: logging in, the feed's pages and lists, rows, clicks, toasts, popups. */
final class Feed extends TestHost {

    /** Logs a seed user in with his whole record. */
    public static ModelUser logIn(int uid) throws Exception {
        // The server's stored record for uid is turned into the profile the ModelUser is built
        // from. Making it the current user is what later API calls and screens see as the login.
        JSONObject record = TestHost.server().user(uid);
        ModelUser user = new ModelUser(Profiles.profile(TestHost.server(), record, record));
        Quareto.setCurrentUser(user);
        return user;
    }

    /** The page of the feed's circle (0 关注 ... 5 同专业). */
    static HomieHomeItemFragment page(HomieHomeFragment feed, int index) {
        for (Fragment f : feed.getChildFragmentManager().getFragments()) {
            // The index picks the page's TYPE_TAG from the array: index 0 looks for tag 6, index 1
            // for tag 1, and index 5 for tag 3. Only pages already added to the feed's child
            // fragment manager are searched.
            if (f instanceof HomieHomeItemFragment && f.getArguments().getInt("TYPE_TAG") == new int[]{6, 1, 4, 5, 2, 3}[index])
                return (HomieHomeItemFragment) f;
        }
        throw new AssertionError("no page " + index);
    }

    /** The list (newest or hottest) a circle's page shows now. */
    static HomeFreshListFragment list(HomieHomeItemFragment page, boolean hottest) {
        // The tags are "hotest" and "newest" as spelled. findFragmentByTag gives null when the
        // list has not been added yet.
        return (HomeFreshListFragment) page.getChildFragmentManager().findFragmentByTag(hottest ? "hotest" : "newest");
    }

    static RecyclerView rows(Fragment list) {
        return (RecyclerView) list.getView().findViewById(R.id.lv_homie_fresh);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void click(View view, int id) {
        // Unlike a click that asserts, this does not fail when the view takes no click.
        view.findViewById(id).performClick();
        idle();
    }

    /** The popup showing now (an action sheet). */
    static View popup() {
        // Idling first lets the popup opened by the previous click appear before it is read.
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Clicks the popup's item that shows the text. */
    static void choose(String item) {
        View view = find(popup(), item);
        assertNotNull("no item " + item, view);
        view.performClick();
        idle();
    }

    static View find(View view, String text) {
        // A match needs the whole text to be equal and the TextView itself to be VISIBLE. Children
        // are searched depth first, and the first hit in child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.getVisibility() == View.VISIBLE) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The post as the logged-in user sees it on the server. */
    static JSONObject post(int feedId) throws Exception {
        // The post comes back as seen through the current login's request, and only its "data"
        // object is returned.
        return Api.ok(Api.get("Weibo", "getWeibo", "feed_id", feedId)).getJSONObject("data");
    }

    /** Logs in a new user of user 1's school, class and home town, who follows nobody and has no posts. */
    static ModelUser newUser(String name) throws Exception {
        Server server = TestHost.server();
        // A copy made through toString and a fresh parse, so the edits below leave user 1's own
        // record untouched.
        JSONObject user = new JSONObject(server.user(1).toString());
        int uid = server.nextId("user");
        // The phone is built from the id: uid 42 gives "1390000" + 1042 = 13900001042. nanoTime
        // keeps each token distinct even when ids repeat on a fresh server.
        user.put("uid", uid).put("uname", name).put("phone", "1390000" + (1000 + uid))
                .put("oauth_token", "token" + uid + "x" + System.nanoTime()).put("oauth_token_secret", "secret" + uid);
        // The copy would otherwise carry user 1's follow list and favorites.
        user.remove("following");
        user.remove("favorites");
        // Both maps change under the server's lock, so code that also locks the server sees the
        // user and its token added together.
        synchronized (server) {
            server.users.put(uid, user);
            server.tokens.put(user.getString("oauth_token"), user);
        }
        // logIn reads back the record stored just above.
        return logIn(uid);
    }

    /** Publishes a post as the logged-in user through the API: its id. */
    static int publish(String content) throws Exception {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("content", content);
        // Sent as an upload with only the content field and no file; the new post's feed_id is
        // returned.
        return Api.ok(Api.upload("Weibo", "upload", params)).getJSONObject("data").getInt("feed_id");
    }
}
