/*
 * Drives the profile tab of the home screen under Robolectric against the test server, as a
 * logged-in seed user. One test checks the user's card, pager and fully opaque avatar. It then
 * replaces the avatar twice: first from the gallery, then from the camera. Each time the crop
 * request is answered through crop, and the test checks that the new face reaches the server
 * record, the current user, the stored login user and the chat login. The other test leaves the
 * home screen while the tab's request for the user's record is still under way. In both tests the
 * server is started and the user logged in before any screen opens.
 */
package com.quareto.sociax.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.t4.android.ActivityHome;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.homie.user.HomieUserHomeFragment;
import com.quareto.sociax.t4.homie.verify.HomieVerifyInfoActivity;
import com.quareto.tschat.chat.TSChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static com.quareto.sociax.profile.Steps.click;
import static com.quareto.sociax.profile.Steps.picture;
import static com.quareto.sociax.profile.Steps.popup;
import static com.quareto.sociax.profile.Steps.record;
import static com.quareto.sociax.profile.Steps.text;
import static com.quareto.sociax.profile.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the me tab, my profile and tasks, a new avatar from the camera or the gallery, the verification. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /** Answers the crop screen the tab started: the cropped picture in the file it asked for. */
    private void crop(Activity tab) throws Exception {
        // Peeking rather than taking lets the action be checked and the output path read first;
        // the getNextStartedActivity call below then removes the intent, so later starts are seen
        // in order.
        Intent crop = shadowOf(tab).peekNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Writes a real image at the path the crop request named in EXTRA_OUTPUT, so a file is
        // there when the tab takes the result; the result intent itself carries no data.
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(tab).receiveResult(shadowOf(tab).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
    }

    @Test
    public void myProfileNewAvatarAndVerification() throws Exception {
        TestHost.server();
        Steps.logIn(2);
        // The camera choice used in the second avatar change needs this permission granted in the
        // shadow application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Steps.MediaScanner.install();
        HomieUserHomeFragment me = Steps.meTab();
        final Activity tab = me.getActivity();
        View view = me.getView();
        assertEquals("陈默", text(view, R.id.tv_user_name));
        // The profile pager of the signed-in user holds exactly three pages.
        assertEquals(3, ((ViewPager) view.findViewById(R.id.vp_user_home)).getAdapter().getCount());
        View avatar = view.findViewById(R.id.iv_homie_user_header);
        until(() -> avatar.getVisibility() == View.VISIBLE);
        // Walks from the avatar up to the fragment's root, requiring an alpha of exactly 1 (delta
        // 0) on every ancestor, so no faded parent can hide a visible avatar.
        for (View shown = avatar; shown != view; shown = (View) shown.getParent()) assertEquals(1f, shown.getAlpha(), 0);

        click(view, R.id.iv_homie_user_header);
        // Item 3 of the avatar popup is the gallery choice, as the class assertion on the started
        // intent shows.
        click(popup().getContentView().findViewById(R.id.tv_pop_item3));
        Intent gallery = shadowOf(tab).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), gallery.getComponent().getClassName());
        // The picked path goes back under "select_result" as a one-element list, the form the
        // selector screen returns.
        shadowOf(tab).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Arrays.asList(picture("gallery.png").getPath()))));
        crop(tab);
        // The non-empty check keeps an empty face on both sides from passing before any upload has
        // finished.
        until(() -> record(2).optString("face").equals(Quareto.getCurrentUser().getFace()) && !record(2).optString("face").isEmpty());
        // Kept so the camera round can prove that the face really changed.
        String first = record(2).optString("face");

        click(view, R.id.iv_homie_user_header);
        // Item 1 of the same popup is the camera choice.
        click(popup().getContentView().findViewById(R.id.tv_pop_item1));
        Intent camera = shadowOf(tab).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The result intent is null; the tab finds the shot only through the output path written
        // just above.
        shadowOf(tab).receiveResult(camera, Activity.RESULT_OK, null);
        crop(tab);
        until(() -> !record(2).optString("face").equals(first) && record(2).optString("face").equals(Quareto.getCurrentUser().getFace()));
        // The same face must also reach the user stored as logged in and the chat manager's login
        // user.
        assertEquals(record(2).optString("face"), Quareto.getInstance().getUserDb().getLoginedUser().getFace());
        assertEquals(record(2).optString("face"), TSChatManager.getLoginUser().getUserface());

        click(view, R.id.tv_rely_count);
        // Tapping the verification count starts the verification screen.
        assertEquals(HomieVerifyInfoActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leftWhileMyRecordLoads() throws Exception {
        TestHost.server();
        Steps.logIn(3);
        // Built through a controller rather than open so the test can drive pause, resume and
        // destroy itself.
        ActivityController<ActivityHome> home = Robolectric.buildActivity(ActivityHome.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityHome.class)).setup();
        // Child 3 of the bottom bar is the profile tab.
        click(((ViewGroup) Steps.layout(home.get()).findViewById(R.id.app_tag_bottom)).getChildAt(3));
        Thread.sleep(500);
        Steps.idle();
        // Back on the tab it loads my record again, and is left before the record comes.
        home.pause().resume();
        // The screen is destroyed before the reply arrives; the sleep and idle that follow let
        // that late reply land, and the test passes only if nothing throws.
        home.pause().stop().destroy();
        Thread.sleep(500);
        Steps.idle();
    }
}
