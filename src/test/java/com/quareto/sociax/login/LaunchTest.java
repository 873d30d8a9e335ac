/*
 * Tests the entry screen, QuaretoActivity, under Robolectric. With no user it starts
 * AppUpgradeService and shows the guide, whose buttons open login and register. A user stored as
 * logged in is sent on to ActivityHome together with the intent's "type". A "login_out" intent
 * clears the user, the database entry and the cache files, then opens login. The file also checks
 * the upgrade toast when the stub server reports a newer version, and the home screen's exit on a
 * second back press. setUp makes sure the server is ready and that each test starts logged out.
 */
package com.quareto.sociax.login;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.db.UserSqlHelper;
import com.quareto.sociax.t4.android.ActivityHome;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoActivity;
import com.quareto.sociax.t4.homie.login.HomieLoginActivity;
import com.quareto.sociax.t4.homie.register.HomieRegisterActivity;
import com.quareto.sociax.t4.service.AppUpgradeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import stub.server.Places;

import static com.quareto.sociax.login.Jobs.click;
import static com.quareto.sociax.login.Jobs.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: animation, guide or home, logging out; the upgrade check; leaving home. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        // Called for its effect; the returned server is not used, but it must be ready before the
        // app makes any calls.
        TestHost.server();
        Quareto.logout();
    }

    private QuaretoActivity launch(Intent intent) {
        QuaretoActivity activity = Robolectric.buildActivity(QuaretoActivity.class, intent).setup().get();
        // Advances the main looper's clock by five seconds, so delayed work such as the end of the
        // start animation runs before the test checks anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return activity;
    }

    @Test
    public void guideAfterTheStartAnimation() throws Exception {
        // A null intent stands for a launch with no extras.
        QuaretoActivity start = launch(null);
        // The first service started is the upgrade check, and the guide has three pages.
        assertEquals(AppUpgradeService.class.getName(), shadowOf(start).getNextStartedService().getComponent().getClassName());
        assertEquals(3, ((ViewPager) start.findViewById(R.id.guidePages)).getAdapter().getCount());
        click(start, R.id.tv_login);
        started(start, HomieLoginActivity.class);
        click(start, R.id.tv_register);
        started(start, HomieRegisterActivity.class);
    }

    @Test
    public void loggedInUserGoesHome() throws Exception {
        // User 1 is stored as the logged-in user and the in-memory current user is cleared. That
        // forces the start screen to restore the user from the database, which the uid 1 check
        // below confirms.
        UserSqlHelper.getInstance(RuntimeEnvironment.getApplication()).addUser(Jobs.logIn(1), true);
        Quareto.setCurrentUser(null);
        QuaretoActivity start = launch(new Intent().putExtra("type", "news"));
        // The "type" extra must be passed on unchanged to the home screen.
        assertEquals("news", started(start, ActivityHome.class).getStringExtra("type"));
        assertTrue(start.isFinishing());
        assertEquals(1, Quareto.getCurrentUser().getUid());
    }

    @Test
    public void loginOutLogsOutClearsTheCacheAndOpensLogin() throws Exception {
        UserSqlHelper.getInstance(RuntimeEnvironment.getApplication()).addUser(Jobs.logIn(1), true);
        // A file placed in the cache directory beforehand must be gone after the logout, which
        // proves the cache was cleared.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        assertTrue(cached.createNewFile());
        QuaretoActivity start = launch(new Intent().putExtra("login_out", true));
        started(start, HomieLoginActivity.class);
        assertTrue(start.isFinishing());
        assertNull(UserSqlHelper.getInstance(start).getLoginedUser());
        assertNull(Quareto.getCurrentUser());
        assertFalse(cached.exists());
    }

    @Test
    public void upgradeServiceTellsOfANewerVersion() throws Exception {
        // Raising the server's version to 2/"2.0" makes the service find an upgrade. The finally
        // block puts back 1/"1.0", so other tests see no upgrade.
        Places places = Jobs.server().area(Places.class);
        places.versionCode = 2;
        places.versionName = "2.0";
        try {
            Robolectric.buildService(AppUpgradeService.class).create().startCommand(0, 1);
            Jobs.expectToast("发现新版本 2.0");
        } finally {
            places.versionCode = 1;
            places.versionName = "1.0";
        }
    }

    @Test
    public void homeHasItsTabsAndLeavesOnBackTwice() throws Exception {
        Jobs.logIn(1);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.app_tag_bottom);
        // The fourth tab, at index 3, must be labelled "我".
        assertEquals("我", ((TextView) tabs.getChildAt(3)).getText().toString());
        // The same key-down event is reused. The first press is consumed, shows the double-click
        // tip and leaves home open; the second press shortly after finishes the activity.
        KeyEvent back = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(Jobs.toasted(home.getString(R.string.tip_double_click_exit)));
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }
}
