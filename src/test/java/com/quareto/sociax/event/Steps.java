/*
 * Helpers shared by the event tests. They create events and sign-ups through the API, make a blank
 * PNG in memory or as a file in the app's cache, start screens and check which screen an intent
 * names, and click views and then idle. They also find the popup shown last, gather the texts a
 * view shows, and lay views out at 1080×1920. createEvent and signUp log their user in before
 * calling the API, so any later API call or screen acts as the last user they were given.
 */
package com.quareto.sociax.event;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quareto.sociax.TestHost;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.thinksnsbase.utils.FormFile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the discover, card and event tests share: the logged-in user, screens, clicks, texts, toasts, popups. */
final class Steps extends TestHost {

    /**
     * An event of user uid in 北京市海淀区 (category 学习) that started daysAgo days ago (starts later when negative),
     * published through the API as the create screen does; its id. The user uid stays logged in.
     */
    static int createEvent(int uid, String name, int daysAgo, int audit, int people) throws Exception {
        // The upload and the create call below both run under this login, which is why it comes
        // first.
        logIn(uid);
        // The cover is uploaded before the event exists; the attach_id of the first element of
        // "data" becomes the event's "image".
        String cover = Api.ok(Api.upload("Event", "uploadImage", new HashMap<String, String>(),
                new FormFile(png(), "cover.png", "pic", "image/png"))).getJSONArray("data").getJSONObject(0).getString("attach_id");
        // Times are in seconds, and the L keeps the product in long. For example, daysAgo 2 gives
        // now − 172800, and daysAgo −1 gives a start one day from now.
        long start = System.currentTimeMillis() / 1000 - daysAgo * 86400L;
        // The end is five days after the start. With daysAgo 6 the event ended a day ago; with
        // daysAgo 0 to 4 it is running now. The eid is read from "data".
        return Api.ok(Api.post("Event", "create", "name", name, "stime", start, "etime", start + 5 * 86400L, "area", 3,
                "city", 2, "location", "北京市海淀区颐和园路5号", "image", cover, "manNumber", people, "cid", 2, "audit", audit,
                "content", name + "，欢迎参加")).getJSONObject("data").getInt("eid");
    }

    /** Signs user uid up to the event through the API. */
    static void signUp(int uid, int eid) throws Exception {
        logIn(uid);
        // The applicant's name is built from the uid, so uid 7 signs up as 报名人7; the phone is the
        // same for every applicant.
        Api.ok(Api.post("Event", "apply", "eid", eid, "name", "报名人" + uid, "sex", 1, "num", 1, "phone", "13900000000"));
    }

    /** A small PNG picture. */
    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image holds only zero pixels, so this writes a plain black 64×48 PNG.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** A picture file on the device, as the gallery gives one. */
    static String pictureFile(String name) throws Exception {
        // The file lives in the app's cache dir; calling again with the same name overwrites it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(png());
        // The stream is closed before the path is returned, so the caller reads the complete
        // bytes.
        out.close();
        return file.getAbsolutePath();
    }

    /**
     * setup() takes the activity through create, start and resume, so it is shown and ready for
     * clicks.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the intent starts (as the activity that started it passed it on). */
    static <T extends Activity> T follow(Intent intent, Class<T> screen) {
        assertNotNull("nothing started", intent);
        // Compares full class names, so a screen of the same simple name in another package does
        // not pass.
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(screen.getName()));
        return open(screen, intent);
    }

    /** Clicks the view, which must take the click. */
    public static void click(View view) {
        // performClick is true only when a click listener ran, so a dead view fails here. idle()
        // lets the work the click posted finish before the caller checks.
        assertTrue(view.performClick());
        idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** The popup window shown last. */
    static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        return popup;
    }

    /** Every text a view shows, one per line. */
    static String texts(View view) {
        // GONE and INVISIBLE views, and their children, add nothing.
        if (view == null || view.getVisibility() != View.VISIBLE) return "";
        // A TextView's own text ends the walk for that branch. A layout with TextViews "a" and a
        // GONE "b" gives "a\n".
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Lays the window out as on a phone screen, so lists make their rows. */
    static void layOut(Activity activity) {
        layOut(activity.getWindow().getDecorView());
    }

    static void layOut(View root) {
        // Exact 1080×1920 specs force a full measure and layout, because lists create row views
        // only once laid out.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
