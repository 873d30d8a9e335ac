/*
 * Robolectric tests that drive Api calls against the TestHost server and check signing, refused
 * tokens, network failures and uploads. Heard records what a callback received and whether it
 * arrived on the main looper; await polls TestHost.until until either outcome is set. failure runs
 * a call and returns its ApiException message. png builds a blank image as a form file, and
 * download reads the bytes at a URL. tearDown logs out and calls TestHost.server() again, as the
 * tests do after pointing ApiCallbacks at another host.
 */
package com.quareto.sociax;

import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.net.RequestSigner;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.event.EventPhotosBean;
import com.quareto.sociax.t4.android.event.EventVideoBean;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.exception.ApiException;
import com.quareto.sociax.thinksnsbase.utils.FormFile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the API calls rest on: signing, refused tokens and broken networks, uploads that come back. */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {

    /** What a callback heard, and whether it heard it on the main thread. */
    static class Heard implements ApiCallbacks.ResultCallback, ApiCallbacks.ResultListener {
        /**
         * One field for each outcome; await stops at whichever is set first.
         */
        Object success, failure;
        boolean onMain;

        /**
         * onMain is taken at delivery, so a test can check that the callback landed on the main
         * thread.
         */
        public void onSuccess(Object data) { success = data; onMain = Looper.myLooper() == Looper.getMainLooper(); }

        public void onError(Object error) { failure = error; onMain = Looper.myLooper() == Looper.getMainLooper(); }

        /**
         * The ResultListener failure method routes into onError, so both interfaces fill the same
         * fields.
         */
        public void onFailure(Object error) { onError(error); }

        Heard await() throws Exception {
            TestHost.until(() -> success != null || failure != null);
            return this;
        }
    }

    @After
    public void tearDown() throws Exception {
        // Clears the logged-in user so the next test starts with no one.
        Quareto.setCurrentUser(null);
        TestHost.server();
    }

    @Test
    public void callsAreSignedWithTheTokensOfTheUserLoggedIn() throws Exception {
        TestHost.logIn(2);
        // Signs a bare User/show URI to read back the query parameters the signer adds.
        Uri signed = new RequestSigner().sign(Api.createUriBuilder("User", "show")).build();
        // The signer uses the token pair of the user logged in, here user 2's as the server stored
        // it.
        assertEquals(TestHost.server().user(2).getString("oauth_token"), signed.getQueryParameter("oauth_token"));
        assertEquals(TestHost.server().user(2).getString("oauth_token_secret"), signed.getQueryParameter("oauth_token_secret"));
        assertEquals(2, Api.ok(Api.get("User", "loadUserInfo")).getJSONObject("data").getInt("uid"));
        // Logging in as someone else switches the tokens: the same call answers for 2, then for 3.
        TestHost.logIn(3);
        assertEquals(3, Api.ok(Api.get("User", "loadUserInfo")).getJSONObject("data").getInt("uid"));
        // Values that mean something in a query or form (& = + % and spaces) arrive as typed, by GET and by POST.
        String odd = "a&b=c+d 100% 中文";
        // The value travels inside a JSON string posted as the form field data, is checked on the
        // server, then comes back through a GET.
        Api.ok(Api.post("User", "saveUserData", "data", new JSONObject().put("intro", odd).toString()));
        assertEquals(odd, TestHost.server().user(3).getString("intro"));
        assertEquals(odd, new JSONObject(Api.get("User", "show", "uid", 3)).getJSONObject("data").getString("intro"));
    }

    @Test
    public void aRefusedTokenReachesTheCallerAsTheFailureItHandles() throws Exception {
        // The server is set up with no one logged in.
        TestHost.server();
        // With no user, the signer adds no oauth_token at all.
        assertNull(new RequestSigner().sign(Api.createUriBuilder("User", "show")).build().getQueryParameter("oauth_token"));
        // Three ways to be refused: no tokens, unknown tokens, and a real token with the wrong
        // secret.
        for (String[] tokens : new String[][]{{null, null}, {"stale", "stale"},
                {TestHost.server().user(2).getString("oauth_token"), "wrong secret"}}) {
            // The static ApiCallbacks fields are the tokens that every later request signs with.
            ApiCallbacks.oauthToken = tokens[0];
            ApiCallbacks.oauthTokenSecret = tokens[1];
            // The synchronous call throws ApiException with the server's message. The asynchronous
            // follow must deliver the same message to onError, on the main thread.
            assertEquals("请先登录", failure(() -> Api.ok(Api.get("User", "loadUserInfo"))));
            Heard follow = new Heard();
            Api.follow(1, true, follow);
            assertEquals("请先登录", follow.await().failure);
            assertTrue(follow.onMain);
        }
        // A user whose stored tokens are no longer good: the login's listener hears the failure.
        ModelUser stale = new ModelUser(TestHost.server().user(2));
        stale.setToken("gone");
        Heard load = new Heard();
        new Api.UserApi().loadUserInfo(stale, load);
        assertEquals("请先登录", load.await().failure);
        // addToBlackList reports the refusal by throwing, which failure catches.
        assertEquals("请先登录", failure(() -> new Api.BlackListApi().addToBlackList(new ModelUser(TestHost.server().user(1)))));
    }

    @Test
    public void aBrokenNetworkReachesEachCallerAsTheFailureItLooksFor() throws Exception {
        TestHost.logIn(2);
        // A host under the reserved .invalid domain never resolves, so every call fails before
        // reaching a server.
        ApiCallbacks.host = "http://nosuchhost.invalid";
        // Each caller gets a different form of the failure. The sync get throws "net_worng",
        // follow hears the raw exception text, and login hears "net_worng". sendSmsCode returns
        // JSON with status 0 and the net_work_error2 string.
        assertEquals("net_worng", failure(() -> Api.get("User", "loadUserInfo")));
        Heard follow = new Heard();
        Api.follow(1, true, follow);
        assertTrue(follow.await().failure.toString().contains("UnknownHostException"));
        Heard login = new Heard();
        new Api().login("13800000001", "1234", login);
        assertEquals("net_worng", login.await().failure);
        JSONObject sms = new JSONObject(new Api().sendSmsCode("13800000001"));
        assertEquals(0, sms.getInt("status"));
        assertEquals(Quareto.getContext().getString(R.string.net_work_error2), sms.getString("message"));
        TestHost.server();
        // An answer that is no JSON (a proxy's page) is a network failure too.
        assertEquals("net_worng", failure(() -> Api.ok("<html>502</html>")));
    }

    @Test
    public void uploadedBytesComeBackFromTheUrlTheServerGives() throws Exception {
        TestHost.logIn(2);
        // a counts up by 7 and wraps, so a[37] is 3; b counts down from 255 and repeats every 256.
        // Any dropped or shifted byte breaks the array comparison.
        byte[] a = new byte[70000], b = new byte[3000];
        for (int i = 0; i < a.length; i++) a[i] = (byte) (i * 7);
        for (int i = 0; i < b.length; i++) b[i] = (byte) (255 - i % 256);
        Map<String, String> form = new HashMap<>();
        // A CRLF and non-ASCII text must survive the multipart form unchanged.
        form.put("content", "两张图\r\n第二行");
        int feedId = Api.ok(Api.upload("Weibo", "upload", form, new FormFile(a, "a.jpg", "pic1", "image/jpeg"),
                new FormFile(b, "b.jpg", "pic2", "image/jpeg"))).getJSONObject("data").getInt("feed_id");
        Heard post = new Heard();
        new Api.WeiboApi().getWeibo(feedId, post);
        ModelWeibo weibo = (ModelWeibo) post.await().success;
        assertEquals("两张图\r\n第二行", weibo.getContent());
        // Attachments come back in the order the files were sent: pic1 first, pic2 second.
        assertArrayEquals(a, download(weibo.getAttachImage().get(0).getOrigin()));
        assertArrayEquals(b, download(weibo.getAttachImage().get(1).getOrigin()));

        // Event pictures: one entry per picture, in the order sent.
        Heard photos = new Heard();
        // The two sizes, 60 by 20 and 10 by 50, tell the entries apart by width and height.
        Quareto.getInstance().getEventApi().uploadEventPhotos(new FormFile[]{png(60, 20), png(10, 50)}, photos);
        EventPhotosBean sent = new Gson().fromJson((String) photos.await().success, EventPhotosBean.class);
        assertEquals(60, sent.getData().get(0).getWidth());
        assertEquals(50, sent.getData().get(1).getHeight());
        // Consecutive attach ids show the second picture was stored right after the first.
        assertEquals(sent.getData().get(0).getAttachId() + 1, sent.getData().get(1).getAttachId());

        // An event video whose cover could not be made goes without it (a null entry).
        Heard video = new Heard();
        // The cover slot comes first in the array and the video second; the video reuses the bytes
        // of a.
        Quareto.getInstance().getEventApi().uploadEventVideo(new FormFile[]{null, new FormFile(a, "v.mp4", "video", "application/octet-stream")}, video);
        EventVideoBean clip = new Gson().fromJson((String) video.await().success, EventVideoBean.class);
        assertTrue(Integer.parseInt(clip.getVideoId()) > 0);
        // The absent cover comes back as an empty image path.
        assertEquals("", clip.getImagePath());
        assertArrayEquals(a, download(clip.getVideoPath()));
    }

    /** The message of the ApiException the call throws. */
    private static String failure(Callable<?> call) throws Exception {
        try {
            call.call();
        } catch (ApiException e) {
            return e.getMessage();
        }
        throw new AssertionError("no failure");
    }

    private static FormFile png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A black RGB image of the given size, encoded as PNG by javax.imageio on the JVM running
        // the test.
        ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        // The name is the width plus .png, for example 60.png, sent under the field pic.
        return new FormFile(out.toByteArray(), width + ".png", "pic", "image/png");
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
