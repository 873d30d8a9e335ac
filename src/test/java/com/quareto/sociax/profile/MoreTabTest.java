/*
 * Walks the "more" page of the profile tab as user 1. Every row must start its own screen, and the
 * exit button must start QuaretoActivity with login_out set. Three of the started intents are then
 * opened for real: the collection must list a favourite added through the API, the task centre
 * must show seven tasks and hand the first task id to ActivityCreateBase, and the settings must
 * clear the cache, report the version and log out. The intents are kept in opened so that each
 * later screen starts from exactly what its row sent.
 */
package com.quareto.sociax.profile;

import android.content.Intent;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoActivity;
import com.quareto.sociax.t4.android.draft.ActivityMyDraft;
import com.quareto.sociax.t4.android.event.EventCategoryActivity;
import com.quareto.sociax.t4.android.setting.ActivityFeedBack;
import com.quareto.sociax.t4.android.setting.ActivitySetting;
import com.quareto.sociax.t4.android.task.ActivityTaskCenter;
import com.quareto.sociax.t4.android.weibo.ActivityCollectedWeibo;
import com.quareto.sociax.t4.android.weibo.ActivityCreateBase;
import com.quareto.sociax.t4.homie.user.HomieUserMoreFragment;
import com.quareto.sociax.t4.homie.user.HomiePhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.quareto.sociax.profile.Steps.click;
import static com.quareto.sociax.profile.Steps.open;
import static com.quareto.sociax.profile.Steps.row;
import static com.quareto.sociax.profile.Steps.started;
import static com.quareto.sociax.profile.Steps.toasted;
import static com.quareto.sociax.profile.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 6: the more tab's rows and exit, the settings, the task centre and the collection. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    @Test
    public void rowsSettingsTasksAndCollection() throws Exception {
        TestHost.server();
        Steps.logIn(1);
        Activity home = Steps.meTab().getActivity();
        View more = Steps.<HomieUserMoreFragment>pagerTab(home, "更多").getView();
        // rows and screens are parallel arrays: tapping rows[i] must start screens[i], so they
        // must keep the same length and order.
        int[] rows = {R.id.rl_mycollection, R.id.rl_setting, R.id.rl_feedback, R.id.rl_mydraft, R.id.rl_my_task, R.id.rl_my_event, R.id.ll_my_photo};
        Class<?>[] screens = {ActivityCollectedWeibo.class, ActivitySetting.class, ActivityFeedBack.class, ActivityMyDraft.class,
                ActivityTaskCenter.class, EventCategoryActivity.class, HomiePhotoActivity.class};
        Intent[] opened = new Intent[rows.length];
        for (int i = 0; i < rows.length; i++) {
            click(more, rows[i]);
            // started gives the intent that home started for that screen class; it is kept for the
            // steps below.
            opened[i] = started(home, screens[i]);
        }
        click(more, R.id.btn_exit);
        // Exit also sends the login_out flag; the default of false makes a missing extra fail.
        assertTrue(started(home, QuaretoActivity.class).getBooleanExtra("login_out", false));

        // Favourites feed 1 as user 1 before the collection opens, so the list has at least one
        // entry.
        Steps.call("Weibo", "favorite", "feed_id", 1);
        // opened[0] is the intent sent by the collection row.
        final RecyclerView kept = (RecyclerView) open(ActivityCollectedWeibo.class, opened[0]).findViewById(R.id.rv_weibo_list);
        until(() -> kept.getAdapter() != null && kept.getAdapter().getItemCount() >= 1);

        ActivityTaskCenter center = open(ActivityTaskCenter.class, opened[4]);
        final RecyclerView tasks = (RecyclerView) center.findViewById(R.id.ry_in_followed);
        until(() -> tasks.getAdapter().getItemCount() == 7);
        click(row(tasks, 0));
        // The first task row passes task id 1; the default of 0 makes a missing extra fail.
        assertEquals(1, started(center, ActivityCreateBase.class).getIntExtra(ActivityCreateBase.EXTRA_TASK_ID, 0));

        ActivitySetting setting = open(ActivitySetting.class, opened[1]);
        // Creates a file in the cache directory, which clearing the cache must delete.
        File cached = Steps.picture("cached.png");
        click(setting, R.id.tv_clear_cache);
        assertFalse(cached.exists());
        click(setting, R.id.tv_check_version);
        until(() -> toasted("已是最新版本"));
        click(setting, R.id.tv_logout);
        Intent out = started(setting, QuaretoActivity.class);
        assertTrue(out.getBooleanExtra("login_out", false));
        // Only once QuaretoActivity has handled the logout intent are both the current user and
        // the stored login user expected to be null.
        Robolectric.buildActivity(QuaretoActivity.class, out).setup();
        assertNull(Quareto.getCurrentUser());
        assertNull(Quareto.getInstance().getUserDb().getLoginedUser());
    }
}
