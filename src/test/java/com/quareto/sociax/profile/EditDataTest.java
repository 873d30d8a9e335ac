/*
 * Edits profile fields through the data tab and checks each change both on screen and in the stub
 * server's user record read by Steps.record. setUp starts the server and logs in as user 3. data
 * opens a user's tab and waits until it shows that user. edit taps a row, runs the editor it
 * started, hands the editor's result back to the host and returns the editor. host and tab are
 * shared by these helpers, so data must run before any edit.
 */
package com.quareto.sociax.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.user.ActivityChangeSex;
import com.quareto.sociax.t4.android.user.ActivityChangeTag;
import com.quareto.sociax.t4.android.user.ActivityEditInfo;
import com.quareto.sociax.t4.android.user.ActivityEditLocationInfo;
import com.quareto.sociax.t4.homie.register.HomieRegisterHabitActivity;
import com.quareto.sociax.t4.homie.user.HomieChangeSchoolActivity;
import com.quareto.sociax.t4.homie.user.HomieUserDataFragment;
import com.quareto.sociax.t4.homie.user.HomieUserHomeActivity;
import com.quareto.tschat.chat.TSChatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.quareto.sociax.profile.Steps.click;
import static com.quareto.sociax.profile.Steps.open;
import static com.quareto.sociax.profile.Steps.popup;
import static com.quareto.sociax.profile.Steps.record;
import static com.quareto.sociax.profile.Steps.row;
import static com.quareto.sociax.profile.Steps.text;
import static com.quareto.sociax.profile.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: editing my data field by field, each saved on the server and shown; another user's remark. */
@RunWith(RobolectricTestRunner.class)
public class EditDataTest {
    /**
     * The activity that holds the data tab; edit reads the intents it starts and delivers results
     * to it.
     */
    private Activity host;
    /**
     * Root view of the data fragment, set by data and read again after each edit.
     */
    private View tab;

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        Steps.logIn(3);
    }

    /** The data tab of my home (the 我 tab) or of another user's home, once it shows the user. */
    private void data(int uid, String name) throws Exception {
        // uid 3 matches the login in setUp, so it uses the home tab; any other uid opens that
        // user's home with uid and uname extras.
        host = uid == 3 ? Steps.meTab().getActivity() : open(HomieUserHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomieUserHomeActivity.class).putExtra("uid", uid).putExtra("uname", name));
        tab = Steps.<HomieUserDataFragment>pagerTab(host, "资料").getView();
        // The tab counts as loaded only once the number field shows the uid and the name is
        // non-empty.
        until(() -> text(tab, R.id.tv_homie_num).equals(String.valueOf(uid)) && !text(tab, R.id.tv_user_name).isEmpty());
    }

    /** Taps the row, runs the editor it opened until it returns, and hands its result back. */
    private <T extends Activity> T edit(int row, Class<T> editor, Step step) throws Exception {
        click(tab, row);
        Intent request = shadowOf(host).getNextStartedActivity();
        // The assert fails before the step runs if the row opened some other screen.
        assertEquals(editor.getName(), request.getComponent().getClassName());
        final T screen = open(editor, request);
        step.run(screen);
        // The result code and intent are read only after the editor finishes.
        until(screen::isFinishing);
        // Robolectric does not deliver activity results by itself, so the editor's result is
        // passed to the host by hand, which runs its onActivityResult.
        shadowOf(host).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    /**
     * Declared to throw Exception so that the step lambdas can call helpers that throw checked
     * exceptions.
     */
    interface Step {
        void run(Activity screen) throws Exception;
    }

    /**
     * Types into et_edit_info and confirms with the title's right view.
     */
    private static void save(Activity editor, String text) {
        ((EditText) editor.findViewById(R.id.et_edit_info)).setText(text);
        click(((QuaretoAbscractActivity) editor).getRightTitleView());
    }

    @Test
    public void myFieldsAreSavedAndShown() throws Exception {
        data(3, "周雨");
        edit(R.id.ll_user_name, ActivityEditInfo.class, screen -> save(screen, "周小雨"));
        // Name, sign, sex and emotion are each checked on both the tab and the server record.
        until(() -> text(tab, R.id.tv_user_name).equals("周小雨") && record(3).getString("uname").equals("周小雨"));
        edit(R.id.ll_sign, ActivityEditInfo.class, screen -> save(screen, "喜欢樱花"));
        assertEquals("喜欢樱花", text(tab, R.id.tv_sign));
        assertEquals("喜欢樱花", record(3).getString("intro"));

        edit(R.id.ll_user_sex, ActivityChangeSex.class, screen -> {
            click(screen, R.id.ll_change_sex);
            click(popup().getContentView().findViewById(R.id.tv_pop_item2));
            click(screen, R.id.btn_save);
        });
        // The shown sex is compared with the server's value rather than with a fixed string.
        until(() -> record(3).getString("sex").equals(text(tab, R.id.tv_user_sex)));
        edit(R.id.ll_affection, ActivityChangeSex.class, screen -> {
            click(screen, R.id.ll_change_sex);
            click(popup().getContentView().findViewById(R.id.tv_pop_item4));
            click(screen, R.id.btn_save);
        });
        // The fourth popup item stores emotion 3, which the tab shows as 已婚.
        until(() -> record(3).optInt("emotion") == 3 && text(tab, R.id.tv_affection).equals("已婚"));
        // Saved without a pick, the editor hands back the emotion I have.
        Activity kept = edit(R.id.ll_affection, ActivityChangeSex.class, screen -> click(screen, R.id.btn_save));
        assertEquals("3", shadowOf(kept).getResultIntent().getStringExtra("input"));

        edit(R.id.ll_hometown, ActivityEditLocationInfo.class, screen -> {
            RecyclerView places = (RecyclerView) screen.findViewById(R.id.ry_in_followed);
            until(() -> places.getAdapter().getItemCount() > 0);
            // Three taps on the first place of each list build the three-part location; the tab
            // shows it with a trailing space, while the record has none.
            for (int i = 0; i < 3; i++) click(row(places, 0));
        });
        until(() -> record(3).getString("location").equals("北京 北京市 海淀区")
                && text(tab, R.id.tv_hometown).equals("北京 北京市 海淀区 "));

        // The old tags are kept so the wait below knows when the habit editor's save has reached
        // the server.
        String tags = record(3).optString("tags_1");
        edit(R.id.rl_attribute, HomieRegisterHabitActivity.class, screen -> {
            RecyclerView habits = (RecyclerView) screen.findViewById(R.id.rcyl_habit);
            until(() -> habits.getAdapter().getItemCount() > 1);
            click(row(habits, 0).findViewById(R.id.tv_item_habit));
            click(screen, R.id.tv_register_next);
        });
        until(() -> !record(3).optString("tags_1").equals(tags));
        // The interest list must match the comma-separated tags_1 count; for example "1,4,7"
        // splits into 3.
        assertEquals(record(3).getString("tags_1").split(",").length,
                ((RecyclerView) tab.findViewById(R.id.ry_interest)).getAdapter().getItemCount());

        // Confirming without a pick still saves a school, so the record's first school must get a
        // non-zero id.
        edit(R.id.ll_school, HomieChangeSchoolActivity.class, screen -> click(screen, R.id.tv_register_next));
        until(() -> record(3).getJSONArray("school").getJSONObject(0).optInt("id") != 0);
        assertTrue(text(tab, R.id.tv_school).startsWith("武汉大学"));
    }

    @Test
    public void theTagScreenGoesBack() throws Exception {
        // Opened on its own with no extras; the back icon alone must finish it.
        ActivityChangeTag tags = open(ActivityChangeTag.class, new Intent(RuntimeEnvironment.getApplication(), ActivityChangeTag.class));
        click(tags, R.id.iv_back);
        assertTrue(tags.isFinishing());
    }

    @Test
    public void anotherUsersRemark() throws Exception {
        Steps.logIn(2);
        // User 2 uploads a face while logged in, so he has a face of his own before user 3 opens
        // his page.
        Quareto.getInstance().getUserApi().uploadFace(null, Steps.picture("face.png"));
        Steps.logIn(3);
        data(2, "陈默");
        // His page leaves my chat face as it is.
        assertEquals(record(3).optString("face"), TSChatManager.getLoginUser().getUserface());
        edit(R.id.ll_remark, ActivityEditInfo.class, screen -> save(screen, "小陈"));
        assertEquals("小陈", text(tab, R.id.tv_remark));
        // The remark is stored on the viewer's record under remarks, keyed by the other uid as a
        // string.
        assertEquals("小陈", record(3).getJSONObject("remarks").getString("2"));
    }
}
