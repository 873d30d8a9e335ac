/*
 * Fills in and sends the feedback screen as user 2, then reads what the stub server's Profiles
 * area stored. The type is picked in ActivityFeedBackType, whose result is handed back through
 * receiveResult. The pictures arrive as a faked select_result list for the picker that the post
 * button starts. The send counts as done once the screen finishes and shows its toast.
 */
package com.quareto.sociax.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.t4.android.setting.ActivityFeedBack;
import com.quareto.sociax.t4.android.setting.ActivityFeedBackType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.Profiles;

import static com.quareto.sociax.profile.Steps.click;
import static com.quareto.sociax.profile.Steps.open;
import static com.quareto.sociax.profile.Steps.picture;
import static com.quareto.sociax.profile.Steps.row;
import static com.quareto.sociax.profile.Steps.started;
import static com.quareto.sociax.profile.Steps.text;
import static com.quareto.sociax.profile.Steps.toasted;
import static com.quareto.sociax.profile.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: feedback with its type, text and pictures, sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void typeTextPicturesSent() throws Exception {
        TestHost.server();
        Steps.logIn(2);
        final ActivityFeedBack feedback = open(ActivityFeedBack.class, new Intent(RuntimeEnvironment.getApplication(), ActivityFeedBack.class));
        click(feedback, R.id.ll_feedback_type);
        Intent request = started(feedback, ActivityFeedBackType.class);
        final ActivityFeedBackType types = open(ActivityFeedBackType.class, request);
        final RecyclerView list = (RecyclerView) types.findViewById(R.id.ry_in_followed);
        // Four types load; picking row 1 must show 程序错误 and later send type_id 2.
        until(() -> list.getAdapter().getItemCount() == 4);
        click(row(list, 1));
        shadowOf(feedback).receiveResult(request, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("程序错误", text(feedback, R.id.tv_feedback_type));

        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("相册上传有点慢");
        click(feedback, R.id.iv_feedback_post);
        // The picker is never run; its result is faked with the paths of two test pictures.
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture("f1.png").getPath(), picture("f2.png").getPath()))));
        assertEquals(2, ((RecyclerView) feedback.findViewById(R.id.ry_feedback)).getAdapter().getItemCount());
        click(feedback, R.id.iv_feedback_post);
        // A second pick that holds only f2.png replaces the list rather than adding to it, so the
        // count drops from 2 to 1.
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture("f2.png").getPath()))));
        assertEquals(1, ((RecyclerView) feedback.findViewById(R.id.ry_feedback)).getAdapter().getItemCount());
        click(feedback.getRightTitleView());
        until(() -> feedback.isFinishing() && toasted("反馈成功，感谢您的支持"));
        @SuppressWarnings("unchecked")
        List<JSONObject> sent = (List<JSONObject>) Steps.field(TestHost.server().area(Profiles.class), "feedback");
        assertEquals(2, sent.get(sent.size() - 1).getInt("type_id"));
        // attach_ids is comma-separated, and one id matches the single picture left.
        assertEquals(1, sent.get(sent.size() - 1).getString("attach_ids").split(",").length);
    }
}
