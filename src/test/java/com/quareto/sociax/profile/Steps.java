/*
 * Static helpers shared by the profile tests, built on TestHost, from which click, row, started,
 * toasted, field, idle and picture(File) are inherited. logIn sets up a seed user from the
 * server's record, both as the current user and as the stored login user. After that, call sends
 * API requests as that user. record returns the server's live record, which tests read for checks
 * and write to in order to set a user's state. open and layout start a screen and measure it at
 * 1080 by 1920, so rows exist and have sizes. meTab and pagerTab reach the profile tab and its
 * pages the way a user's taps would.
 */
package com.quareto.sociax.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.ActivityHome;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.homie.user.HomieUserHomeFragment;
import com.quareto.sociax.t4.model.ModelUser;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stub.server.Profiles;

import static org.robolectric.Shadows.shadowOf;

/** What the profile tests share: logging in, the server's records, screens and tabs, rows, clicks, pictures. */
final class Steps extends TestHost {

    /** Logs a seed user in as the app does after login (with his whole record). */
    public static ModelUser logIn(int uid) throws Exception {
        JSONObject record = TestHost.server().user(uid);
        // The profile is built from the seed record, passed as both of Profiles.profile's record
        // arguments.
        ModelUser user = new ModelUser(Profiles.profile(TestHost.server(), record, record));
        Quareto.setCurrentUser(user);
        // Both the in-memory current user and the user database are set, since the screens under
        // test read either one.
        Quareto.getInstance().getUserDb().addUser(user, true);
        return user;
    }

    static JSONObject record(int uid) throws Exception {
        // This is the object the server holds for that uid, so a field put into it changes what
        // the server has for the user.
        return TestHost.server().user(uid);
    }

    /** A call of the API as the user logged in: the reply. */
    static JSONObject call(String mod, String act, Object... params) throws Exception {
        // Api.post takes the module, the action and alternating parameter names and values; the
        // reply text is parsed as JSON, and a reply that is not a JSON object throws.
        return new JSONObject(Api.post(mod, act, params));
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        try {
            TestHost.until(condition);
        } catch (AssertionError e) {
            // Only the message of the first failure is carried over, with the latest toast text
            // appended to explain a timeout; this prints "null" when no toast was shown.
            throw new AssertionError(e.getMessage() + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
        }
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String text(View screen, int id) {
        return text(screen.findViewById(id));
    }

    static void click(View screen, int id) {
        click(screen.findViewById(id));
    }

    static PopupWindow popup() {
        // This is the most recent popup shown anywhere in the application, so callers must tap
        // whatever opens it first.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Starts the screen with the intent an earlier screen sent, laid out as on a phone. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the screen through its first lifecycle steps, and layout then gives its
        // views sizes before any tap or row lookup.
        return layout(Robolectric.buildActivity(screen, intent).setup().get());
    }

    /** Opens the home screen as the user logged in and taps its 我 tab: the tab. */
    static HomieUserHomeFragment meTab() throws Exception {
        ActivityHome home = open(ActivityHome.class, new Intent(RuntimeEnvironment.getApplication(), ActivityHome.class));
        // Child 3 of the bottom bar and entry 3 of the private "tabs" array are both the profile
        // tab; renaming that field breaks this helper.
        click(((ViewGroup) home.findViewById(R.id.app_tag_bottom)).getChildAt(3));
        layout(home);
        return (HomieUserHomeFragment) ((Fragment[]) field(home, "tabs"))[3];
    }

    /** Taps the pager tab of that title on a user's home (his screen, or the 我 tab): the page it shows. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T pagerTab(Activity screen, String title) {
        ArrayList<View> titles = new ArrayList<>();
        // The title is matched through findViewsWithText inside the pager indicator, and the first
        // match is tapped. When nothing matches, get(0) throws.
        screen.findViewById(R.id.magic_user_indicator).findViewsWithText(titles, title, View.FIND_VIEWS_WITH_TEXT);
        click(titles.get(0));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_user_home);
        // The page returned is the adapter's item at the pager's current position after the tap.
        return (T) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** Lays the screen out as on a phone, as the first frame after it shows does. */
    static <T extends Activity> T layout(T activity) {
        View window = activity.getWindow().getDecorView();
        // Both dimensions are EXACTLY, so the decor view gets the full 1080 by 1920 size no matter
        // what its children ask for.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        return activity;
    }

    /** Drags the list up past its end, which asks for more. */
    static void pullUp(View refresh) {
        long now = android.os.SystemClock.uptimeMillis();
        // The first point is the down event and the rest are moves, for an upward drag of 1000
        // pixels at x 500.
        int[] ys = {1500, 1400, 1100, 800, 500};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 500, ys[i], 0));
        }
        // The gesture ends where the last move left it, and idle then runs whatever the drag
        // triggered.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 500, 500, 0));
        idle();
    }

    static File picture(String name) throws Exception {
        // The file is named inside the application's cache directory and handed to picture(File).
        return picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
    }
}
