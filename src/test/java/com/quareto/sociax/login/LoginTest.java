/*
 * Tests HomieLoginActivity against the stub server. The login button appears once a number is
 * typed. A code is requested and read from the server's printed log, and login then leads home,
 * or, for an unknown number, to registration carrying the number and code. The tests also cover
 * error toasts, the get-code button coming back after a failed login or a reply that isn't JSON,
 * the terms checkbox and terms page, and the tourist path. setUp gives every test a fresh,
 * logged-out login screen.
 */
package com.quareto.sociax.login;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.db.UserSqlHelper;
import com.quareto.sociax.t4.android.ActivityHome;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.login.ActivityUseRuleDetail;
import com.quareto.sociax.t4.homie.login.HomieLoginActivity;
import com.quareto.sociax.t4.homie.login.HomieTouristActivity;
import com.quareto.sociax.t4.homie.register.HomieConfirmSchoolActivity;
import com.quareto.sociax.t4.homie.register.HomieRegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.Server;

import static com.quareto.sociax.login.Jobs.click;
import static com.quareto.sociax.login.Jobs.expectToast;
import static com.quareto.sociax.login.Jobs.started;
import static com.quareto.sociax.login.Jobs.text;
import static com.quareto.sociax.login.Jobs.type;
import static com.quareto.sociax.login.Jobs.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by phone number and SMS code, its terms, and the tourist prompt. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The controller is kept so that a test can take the activity through destroy.
     */
    private ActivityController<HomieLoginActivity> controller;
    private HomieLoginActivity login;

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        Quareto.logout();
        controller = Robolectric.buildActivity(HomieLoginActivity.class).setup();
        login = controller.get();
    }

    private void logInWith(String phone, String code) {
        type(login, R.id.et_homie_login_number, phone);
        type(login, R.id.et_login_code, code);
        click(login, R.id.bt_homie_login);
    }

    @Test
    public void loginWithTheCodeTheServerSent() throws Exception {
        // The login button stays hidden until a number is typed, and then both the code row and
        // the button show.
        assertFalse(visible(login, R.id.bt_homie_login));
        type(login, R.id.et_homie_login_number, "13800000002");
        assertTrue(visible(login, R.id.ll_get_code));
        assertTrue(visible(login, R.id.bt_homie_login));
        click(login, R.id.tv_get_code);
        expectToast("发送成功");
        // After a successful request the button shows a countdown that starts at "重新获取60S".
        TestHost.until(() -> text(login, R.id.tv_get_code).equals("重新获取60S"));
        logInWith("13800000002", Jobs.smsCode("13800000002"));
        started(login, ActivityHome.class);
        // Number 13800000002 belongs to user 2 on the server, and after login both the database
        // and Quareto.getCurrentUser() must hold that user.
        assertEquals("陈默", UserSqlHelper.getInstance(login).getLoginedUser().getUserName());
        assertEquals(2, Quareto.getCurrentUser().getUid());
        controller.destroy();
    }

    @Test
    public void unregisteredNumberGoesToRegistration() throws Exception {
        // The code is requested through the API instead of the screen. An unregistered number then
        // leads to HomieRegisterActivity, with the code in SMS_CODE and the number in PHONE_NUM.
        String code = Jobs.requestCode("13900000001");
        logInWith("13900000001", code);
        Intent register = started(login, HomieRegisterActivity.class);
        assertEquals(code, register.getStringExtra("SMS_CODE"));
        assertEquals("13900000001", register.getStringExtra("PHONE_NUM"));
    }

    @Test
    public void serverErrorsAreShown() throws Exception {
        // A number containing a letter is refused with a format toast, and a wrong code "0000" is
        // refused with a code-error toast.
        type(login, R.id.et_homie_login_number, "1380000000x");
        click(login, R.id.tv_get_code);
        expectToast("手机号格式不正确");
        logInWith("13800000003", "0000");
        expectToast("验证码错误");
    }

    @Test
    public void theCodeCanBeAskedForAgainAfterAFailedLoginOrABadReply() throws Exception {
        type(login, R.id.et_homie_login_number, "13800000003");
        click(login, R.id.tv_get_code);
        TestHost.until(() -> text(login, R.id.tv_get_code).equals("重新获取60S"));
        logInWith("13800000003", "0000");
        expectToast("验证码错误");
        // The failed login resets the countdown to the idle label and makes the button clickable
        // again.
        assertEquals("获取验证码", text(login, R.id.tv_get_code));
        assertTrue(login.findViewById(R.id.tv_get_code).isClickable());
        // The server is made to answer with HTML instead of JSON. The app must show
        // net_work_error2 and keep the button usable, and the real handler goes back in the
        // finally block.
        Server.Handler sms = Jobs.answer("Oauth", "sendSmsCode", r -> "<html>502 Bad Gateway</html>");
        try {
            click(login, R.id.tv_get_code);
            expectToast(login.getString(R.string.net_work_error2));
            assertTrue(login.findViewById(R.id.tv_get_code).isClickable());
        } finally {
            Jobs.answer("Oauth", "sendSmsCode", sms);
        }
    }

    @Test
    public void termsMustBeTickedAndCanBeRead() throws Exception {
        type(login, R.id.et_homie_login_number, "13800000001");
        // Clicking ib_provision leaves the terms unticked, so the login click shows a popup asking
        // the user to agree instead of logging in.
        click(login, R.id.ib_provision);
        click(login, R.id.bt_homie_login);
        PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(dialog.isShowing());
        assertTrue(Jobs.texts(dialog.getContentView()).contains("请先阅读并同意《用户使用条款》"));
        click(login, R.id.tv_provision);
        // The intent started by tv_provision builds the terms screen. Its WebView gets the page
        // through loadDataWithBaseURL asynchronously, hence the wait before reading the data.
        ActivityUseRuleDetail rule = Robolectric.buildActivity(ActivityUseRuleDetail.class,
                started(login, ActivityUseRuleDetail.class)).setup().get();
        final WebView page = (WebView) rule.findViewById(R.id.wv_about_us);
        TestHost.until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("用户使用条款"));
    }

    @Test
    public void touristEntryAndTouristPrompt() throws Exception {
        // Tourist login opens the school confirmation. The tourist prompt's login button opens
        // login and finishes the prompt.
        click(login, R.id.tv_tourist_login);
        started(login, HomieConfirmSchoolActivity.class);
        HomieTouristActivity prompt = Robolectric.buildActivity(HomieTouristActivity.class).setup().get();
        click(prompt, R.id.btn_login);
        started(prompt, HomieLoginActivity.class);
        assertTrue(prompt.isFinishing());
    }
}
