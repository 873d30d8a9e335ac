/*
 * Drives the tourist entry on Robolectric against the test server. The confirm-school screen gets
 * a city, either from the located position or from a picker, and opens the school list for that
 * city. The chosen school comes back as an activity result, and confirming sends the tourist home.
 * Each test first logs out, so it starts with no user. A system property steers the location
 * shadow, and tearDown clears it.
 */
package com.quareto.sociax.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.t4.android.ActivityHome;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.homie.register.HomieConfirmSchoolActivity;
import com.quareto.sociax.t4.homie.register.HomieRegisterSelectSchoolActivity;
import com.quareto.sociax.thinksnsbase.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stub.host.ShadowAMapLocationClient;

import static com.quareto.sociax.login.Jobs.click;
import static com.quareto.sociax.login.Jobs.expectToast;
import static com.quareto.sociax.login.Jobs.text;
import static com.quareto.sociax.login.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tourist entry: a city located or picked, a school of that city from the server, confirmed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAMapLocationClient.class)
public class TouristTest {
    /**
     * Each test sets this field before calling openSchools, which clicks on it.
     */
    private HomieConfirmSchoolActivity confirm;

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        // Starting with no signed-in user means the final uid of -1 comes from the tourist entry
        // alone.
        Quareto.logout();
    }

    @After
    public void tearDown() {
        // The failing-location test sets this property; clearing it lets later tests locate
        // normally.
        System.clearProperty("amap.location");
    }

    /**
     * The request the screen fired for the school list is returned whole. Its intent builds the
     * list screen, and the same intent later carries the result back.
     */
    private ShadowActivity.IntentForResult openSchools() {
        click(confirm, R.id.tv_homie_selected_school);
        return shadowOf(confirm).getNextStartedActivityForResult();
    }

    @Test
    public void touristPicksASchoolOfTheLocatedCity() throws Exception {
        confirm = Robolectric.buildActivity(HomieConfirmSchoolActivity.class).setup().get();
        // The located city arrives asynchronously, so the test polls until the location label
        // shows it.
        TestHost.until(() -> text(confirm, R.id.tv_confirm_school_location).equals("北京市 北京市"));
        // Confirming before a school is chosen is refused with a toast asking for a university,
        // and nothing is started.
        click(confirm, R.id.tv_confirm);
        expectToast("请选择所在大学");
        ShadowActivity.IntentForResult pick = openSchools();
        // Only the city part of the label reaches the school list as an extra.
        assertEquals("北京市", pick.intent.getStringExtra("bundle_city_name"));
        HomieRegisterSelectSchoolActivity schools = Robolectric.buildActivity(HomieRegisterSelectSchoolActivity.class, pick.intent).setup().get();
        final RecyclerView list = (RecyclerView) schools.findViewById(R.id.rcyl_search_school);
        // The server returns three schools for this city; the keyword search below narrows them to
        // one.
        TestHost.until(() -> list.getAdapter().getItemCount() == 3);
        // An empty keyword is refused with a toast and leaves the list as it was.
        click(schools, R.id.btn_search);
        expectToast("搜索关键字不能为空");
        type(schools, R.id.et_school_search, "清华");
        click(schools, R.id.btn_search);
        assertEquals(1, list.getAdapter().getItemCount());
        Jobs.row(list, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(schools).getResultCode());
        // The two activities were built separately, so the list's result is handed to the confirm
        // screen by hand with the original request intent.
        shadowOf(confirm).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(schools).getResultIntent());
        assertEquals("清华大学", text(confirm, R.id.tv_homie_selected_school));
        click(confirm, R.id.tv_confirm);
        Jobs.started(confirm, ActivityHome.class);
        assertTrue(PrefUtils.isTourist(RuntimeEnvironment.getApplication()));
        // A tourist has no real account: the flag is set in preferences and the current user's uid
        // is -1.
        assertEquals(-1, Quareto.getCurrentUser().getUid());
    }

    @Test
    public void cityPickedByHandWhenLocatingFails() throws Exception {
        System.setProperty("amap.location", "fail");
        confirm = Robolectric.buildActivity(HomieConfirmSchoolActivity.class).setup().get();
        expectToast("定位失败");
        assertEquals("点击选择城市", text(confirm, R.id.tv_confirm_school_location));
        click(confirm, R.id.tv_homie_selected_school);
        // Without a city the school list does not open; a toast asks the user to wait for locating
        // or choose a region.
        expectToast("请先等待定位，或手动选择地区");
        // The click is repeated inside the poll until a popup window shows, so the test does not
        // depend on when the picker is first able to open.
        TestHost.until(() -> {
            click(confirm, R.id.tv_confirm_school_location);
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        // The wheel at index 2 is chosen; after confirming, the test expects Guangdong with
        // Guangzhou as the city.
        Jobs.pick(R.id.wv_province, 2);
        Jobs.confirmPicker();
        assertEquals("广东 广州市", text(confirm, R.id.tv_confirm_school_location));
        Intent schools = openSchools().intent;
        // As in the located case, only the city part is passed on.
        assertEquals("广州市", schools.getStringExtra("bundle_city_name"));
    }
}
