/*
 * Opens the real-name verification screen for user 4 in each state, and for user 5 with no
 * schools. verify writes the state and a refusal reason into the server's live record, then logs
 * the user in and waits for the school name before returning the screen. The first stage submits
 * the form: once without a picture, then with a card picture and a name. It checks that the server
 * records a waiting state and an uploaded URL. The later stages reopen the same user as waiting,
 * approved and refused, checking the alert text and whether submitting is offered.
 */
package com.quareto.sociax.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.t4.homie.verify.HomieVerifyInfoActivity;
import com.quareto.sociax.t4.homie.verify.HomieVerifyInfoActivity_ViewBinding;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static com.quareto.sociax.profile.Steps.click;
import static com.quareto.sociax.profile.Steps.open;
import static com.quareto.sociax.profile.Steps.picture;
import static com.quareto.sociax.profile.Steps.record;
import static com.quareto.sociax.profile.Steps.text;
import static com.quareto.sociax.profile.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: real-name verification in each state: new (the form, a card picture, submit), waiting, approved, refused. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTest {
    /** ButterKnife finds the screen's binding by its name at run time; naming it builds it with the test too. */
    static final Class<?> BINDING = HomieVerifyInfoActivity_ViewBinding.class;

    private HomieVerifyInfoActivity verify(int state) throws Exception {
        // With -1 the record is left as it is. Any other state is written into the record's
        // verified object, which is the same object later reads see, so each call builds on the
        // stages before it.
        if (state != -1) record(4).getJSONObject("verified").put("verified", state).put("reason", "照片不清楚");
        Steps.logIn(4);
        final HomieVerifyInfoActivity screen = open(HomieVerifyInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomieVerifyInfoActivity.class));
        // The school name filling in shows the user's record has loaded.
        until(() -> !text(screen, R.id.tv_university_name).isEmpty());
        return screen;
    }

    @Test
    public void eachState() throws Exception {
        TestHost.server();
        final HomieVerifyInfoActivity form = verify(-1);
        assertEquals("北京大学", text(form, R.id.tv_university_name));
        click(form.getRightTitleView());
        // Submitting without a card picture only shows this toast.
        assertTrue(Steps.toasted("请至少上传一张附件"));
        click(form, R.id.iv_student_card);
        Intent pick = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Arrays.asList(picture("card.png").getPath()))));
        ((EditText) form.findViewById(R.id.edt_real_name)).setText("王磊");
        click(form.getRightTitleView());
        until(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // After a submission the server holds state 0 and a card URL starting with http.
        assertEquals(0, record(4).getJSONObject("verified").getInt("verified"));
        assertTrue(record(4).getJSONObject("verified").getJSONObject("student_card").getString("url").startsWith("http"));

        final HomieVerifyInfoActivity waiting = verify(0);
        until(() -> text(waiting, R.id.edt_real_name).equals("王磊"));
        // While waiting, the screen hides the submit button and shows the name that was submitted.
        assertEquals(View.GONE, waiting.getRightTitleView().getVisibility());
        assertEquals(waiting.getString(R.string.verify_state_waiting_audit), text(waiting, R.id.tv_verify_alert));
        HomieVerifyInfoActivity approved = verify(1);
        assertEquals(approved.getString(R.string.verify_state_get_approved), text(approved, R.id.tv_verify_alert));
        assertEquals(View.GONE, approved.getRightTitleView().getVisibility());
        HomieVerifyInfoActivity refused = verify(2);
        assertEquals(refused.getString(R.string.verify_state_not_get_approved), text(refused, R.id.tv_verify_alert));
        // Only a refused verification shows the submit button again.
        assertEquals(View.VISIBLE, refused.getRightTitleView().getVisibility());
    }

    @Test
    public void aUserWithoutSchoolsChangesHisCard() throws Exception {
        TestHost.server();
        // User 5's schools are emptied before logging in, so the screen opens with none.
        record(5).put("school", new JSONArray());
        Steps.logIn(5);
        HomieVerifyInfoActivity form = open(HomieVerifyInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomieVerifyInfoActivity.class));
        click(form, R.id.iv_student_card);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Arrays.asList(picture("card5.png").getPath()))));
        click(form, R.id.iv_student_card);
        assertTrue(Steps.popup().isShowing());
        // A second tap on a card that already has a picture opens a popup whose item 2 is the
        // delete choice.
        assertEquals(form.getString(R.string.delete), text(Steps.popup().getContentView(), R.id.tv_pop_item2));
    }
}
