/*
 * Helpers shared by the launch, login and register tests. Because Jobs extends TestHost,
 * TestHost's static helpers can also be called as Jobs.logIn, Jobs.expectToast and so on. A static
 * initializer copies everything written to System.out into an in-memory log once the class loads.
 * smsCode scans that log for codes the stub server printed, so only codes printed after Jobs was
 * loaded can be found. The other helpers drive views, popups, wheels and started activities
 * through Robolectric shadows. answer swaps a server handler and returns the old one, so a caller
 * can restore it.
 */
package com.quareto.sociax.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.widget.wheelview.WheelView;
import com.quareto.sociax.t4.homie.login.HomieTouristActivity_ViewBinding;
import com.quareto.sociax.t4.homie.register.HomieConfirmSchoolActivity_ViewBinding;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.Server;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the launch/login/register tests share: the server's log (SMS codes), clicks, texts, toasts, popups. */
final class Jobs extends TestHost {
    /**
     * Holds every byte written to System.out since the class loaded. It is written and read only
     * under its own lock, so output from other threads cannot interleave with a read.
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    /** ButterKnife finds these by name only; naming them here compiles them with the tests. */
    static final Class<?>[] BINDINGS = {HomieTouristActivity_ViewBinding.class, HomieConfirmSchoolActivity_ViewBinding.class};

    static {
        // The original stream is captured first, so output still reaches the console. The
        // replacement stream is created with autoflush on.
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // Each byte goes to the console first and is then appended to LOG under the lock.
                out.write(b);
                synchronized (LOG) {
                    LOG.write(b);
                }
            }
        }, true));
    }

    /** The last SMS code the server printed for the phone. */
    static String smsCode(String phone) throws Exception {
        // The log is copied to a string under the lock, so the regex then runs on a stable
        // snapshot.
        String log;
        synchronized (LOG) {
            log = LOG.toString("UTF-8");
        }
        // The phone is placed into the pattern as written, and a code must be exactly four digits.
        Matcher m = Pattern.compile("SMS code (\\d{4}) for " + phone).matcher(log);
        String code = null;
        while (m.find()) code = m.group(1);
        assertNotNull("no code in the server log for " + phone, code);
        return code;
    }

    /** Asks the server for a code through the app's API and reads it from the log. */
    static String requestCode(String phone) throws Exception {
        // The app's own API must return "status":1 before the log is read; otherwise the assertion
        // fails here rather than at the regex search.
        assertTrue(Quareto.getInstance().getApi().sendSmsCode(phone).contains("\"status\":1"));
        return smsCode(phone);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Confirms the wheel or city picker that is showing (its current choice). */
    static void confirmPicker() {
        // Works on the newest popup the application has seen, which must be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.pick_pop_confirm_tv).performClick();
        // Idling the main looper runs the work posted by the confirm click, so the chosen value is
        // on screen when the test reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits until the last screen the activity started (Robolectric hands the newest first) is the expected one; its intent. */
    public static Intent started(final Activity activity, final Class<?> screen) {
        // A one-element array, so the polling lambda can keep the intent it found across polls.
        final Intent[] last = {null};
        try {
            TestHost.until(() -> {
                // The first intent taken is the newest. The loop below drains the older ones, so
                // they cannot be matched on a later poll.
                Intent newest = shadowOf(activity).getNextStartedActivity();
                if (newest != null) last[0] = newest;
                while (shadowOf(activity).getNextStartedActivity() != null) ;
                // The match is on the component's class name; an intent with no component never
                // matches.
                return last[0] != null && last[0].getComponent() != null && screen.getName().equals(last[0].getComponent().getClassName());
            });
        } catch (Exception | AssertionError e) {
            // A timeout or failed assertion is rethrown with the last started intent and the
            // latest toast, to show where the flow actually went.
            throw new AssertionError("expected " + screen.getSimpleName() + ", last started " + last[0] + ", last toast " + ShadowToast.getTextOfLatestToast());
        }
        return last[0];
    }

    /** Picks an item of a wheel of the picker that is showing. */
    static void pick(int wheelId, int index) {
        // Sets the wheel's current item directly on the newest popup; it does not check that the
        // popup is showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) popup.getContentView().findViewById(wheelId)).setCurrentItem(index);
    }

    /** Every text a view shows. */
    static String texts(View view) {
        // A TextView contributes its text plus a newline and ends the branch. A ViewGroup
        // concatenates its children in order, and any other view gives "". For example, a group
        // holding TextViews "a" and "b" gives "a\nb\n".
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    static boolean visible(Activity activity, int id) {
        // Only VISIBLE counts as visible: INVISIBLE and GONE both give false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Lets the server answer a call with the handler (a reply it may give, as a real one might): the handler it had. */
    static Server.Handler answer(String mod, String act, Server.Handler handler) throws Exception {
        // The current handler is read before the new one is installed, so the caller can pass it
        // back later, usually in a finally block.
        Server.Handler was = handler(mod, act);
        TestHost.server().on(mod, act, handler);
        return was;
    }
}
