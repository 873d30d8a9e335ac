/*
 * Shared helpers for the chat, messages and people tests, built on TestHost and its stub server.
 * newUser registers a user straight into the server's user and token maps. as swaps the static API
 * tokens to that user for one call and then restores the logged-in ones. texts and row flatten a
 * view or a list row into lines of text for assertions.
 */
package com.quareto.sociax.chat;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.quareto.sociax.TestHost;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import org.json.JSONObject;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the chat, messages and people tests share: logging in, other users' calls, lists, texts, clicks. */
final class Steps extends TestHost {

    /** A new user with nothing yet (no follows, messages or chats): its uid. */
    static int newUser(String name) throws Exception {
        stub.server.Server server = TestHost.server();
        // The uid comes from the server's user counter, and the token embeds it, so each user's
        // key in server.tokens is distinct.
        int uid = server.nextId("user");
        JSONObject user = new JSONObject().put("uid", uid).put("uname", name)
                .put("oauth_token", "token" + uid + "x" + System.nanoTime()).put("oauth_token_secret", "secret" + uid);
        // Both maps are filled under the server's lock, so code that locks on the server sees the
        // user in both maps or in neither.
        synchronized (server) {
            server.users.put(uid, user);
            server.tokens.put(user.getString("oauth_token"), user);
        }
        return uid;
    }

    /** A call of the API as another user (with their tokens): the reply as JSON. */
    static JSONObject as(int uid, String mod, String act, Object... params) throws Exception {
        // The logged-in tokens are static and shared. They are saved here and restored in finally,
        // so even a failing call leaves the session as it was.
        String token = ApiCallbacks.oauthToken, secret = ApiCallbacks.oauthTokenSecret;
        JSONObject user = TestHost.server().user(uid);
        ApiCallbacks.oauthToken = user.getString("oauth_token");
        ApiCallbacks.oauthTokenSecret = user.getString("oauth_token_secret");
        try {
            return new JSONObject(Api.post(mod, act, params));
        } finally {
            ApiCallbacks.oauthToken = token;
            ApiCallbacks.oauthTokenSecret = secret;
        }
    }

    /** Like TestHost.until, letting the main looper's clock run on (so the open chat fetches again). */
    static void poll(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The deadline is 15 s of wall time. Each round runs the main looper 2 s ahead in virtual
        // time, then sleeps 50 ms before checking again.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            Thread.sleep(50);
        }
    }

    /** Every text a view shows, one per line. */
    static String texts(View view) {
        // A TextView gives its text plus a newline, and any other non-group view gives nothing.
        // Groups are walked depth first in child order, except AbsListView, whose rows are never
        // added.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The texts of row i of a list (drawn by its adapter). */
    static String row(AbsListView list, int i) {
        // The adapter draws row i with no view to reuse, so i must be below its count, and the
        // text reflects the adapter's data rather than what is on screen.
        return texts(list.getAdapter().getView(i, null, list));
    }
}
