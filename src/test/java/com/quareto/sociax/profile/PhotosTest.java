/*
 * Exercises the user's photo screen and the album tab as user 6. Pictures go up from the picker,
 * and a deletion is made after a cancelled choice. The test then checks the preview, and a choice
 * kept across an upload that arrives meanwhile. The same screen is also opened in its two avatar
 * modes (TYPE extras 2003 and 2018). The server's getUserPhotos handler is first wrapped so that
 * list replies are held back on a latch until the uploads are recorded. This lets the test prove
 * that a late list neither duplicates nor drops photos, and the original handler is put back
 * afterwards. Each stage checks both the grid's adapter and the server record for user 6.
 */
package com.quareto.sociax.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.img.ActivityViewPager;
import com.quareto.sociax.t4.homie.model.HomiePhotoBean;
import com.quareto.sociax.t4.homie.user.HomieAlbumFragment;
import com.quareto.sociax.t4.homie.user.HomiePhotoActivity;
import com.quareto.sociax.t4.homie.user.HomieUserHomeActivity;
import com.zhy.adapter.recyclerview.CommonAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.server.Server;

import static com.quareto.sociax.profile.Steps.click;
import static com.quareto.sociax.profile.Steps.open;
import static com.quareto.sociax.profile.Steps.picture;
import static com.quareto.sociax.profile.Steps.record;
import static com.quareto.sociax.profile.Steps.row;
import static com.quareto.sociax.profile.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: my photos (upload picked pictures, delete chosen ones, preview, pick one as the avatar) and the album tab. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    @Test
    public void uploadDeletePreviewAndAvatar() throws Exception {
        TestHost.server();
        Steps.logIn(6);
        // My list comes only after the picked photos are up (a slow network): each shows once.
        final CountDownLatch listed = new CountDownLatch(1);
        // The original handler is kept so the wrapper can delegate to it and so it can be restored
        // later.
        final Server.Handler list = TestHost.handler("Photo", "getUserPhotos");
        TestHost.server().on("Photo", "getUserPhotos", r -> {
            listed.await(15, TimeUnit.SECONDS);
            return list.handle(r);
        });
        final HomiePhotoActivity photos = open(HomiePhotoActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomiePhotoActivity.class));
        final RecyclerView grid = (RecyclerView) photos.findViewById(R.id.ry_homie_photo);
        click(photos, R.id.btn_post_photo);
        Intent pick = shadowOf(photos).getNextStartedActivity();
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Arrays.asList(picture("a.png").getPath(), picture("b.png").getPath()))));
        // Both the grid and the server must show two photos before the held list requests are let
        // go.
        until(() -> grid.getAdapter().getItemCount() == 2 && record(6).getJSONArray("photos").length() == 2);
        listed.countDown();
        TestHost.server().on("Photo", "getUserPhotos", list);
        // The held replies arrive during this pause; the grid must still count 2, so a late list
        // replaces rather than appends.
        Thread.sleep(500);
        Steps.idle();
        assertEquals(2, grid.getAdapter().getItemCount());

        // My album as my home shows it (a tap on my own name leads there).
        HomieUserHomeActivity home = open(HomieUserHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                HomieUserHomeActivity.class).putExtra("uid", 6).putExtra("uname", "孙悦"));
        final HomieAlbumFragment album = Steps.pagerTab(home, "相册");
        final RecyclerView albumGrid = (RecyclerView) album.getView().findViewById(R.id.ry_album);
        until(() -> albumGrid.getAdapter().getItemCount() == 2);
        // A second load of the album must also leave two items, not four.
        album.refreshPhotos();
        Thread.sleep(500);
        Steps.idle();
        assertEquals(2, albumGrid.getAdapter().getItemCount());

        // A choice dropped with 取消 is not deleted with the next one.
        final int first = ((CommonAdapter<HomiePhotoBean.DataBean>) grid.getAdapter()).getDatas().get(0).getAttach_id();
        // The right title toggles choice mode. The taps are: on, choose row 0, off, on, choose row
        // 1.
        click(photos.getRightTitleView());
        click(row(grid, 0));
        click(photos.getRightTitleView());
        click(photos.getRightTitleView());
        click(row(grid, 1));
        // In choice mode the post button deletes the chosen photos.
        click(photos, R.id.btn_post_photo);
        until(() -> grid.getAdapter().getItemCount() == 1 && record(6).getJSONArray("photos").length() == 1);
        // The remaining photo is the first one, so the choice dropped by the toggle was not
        // deleted.
        assertEquals(first, record(6).getJSONArray("photos").getJSONObject(0).getInt("attach_id"));
        click(photos.getRightTitleView());
        // With choice mode off, tapping a row opens the preview.
        click(row(grid, 0));
        Intent preview = shadowOf(photos).getNextStartedActivity();
        assertEquals(ActivityViewPager.class.getName(), preview.getComponent().getClassName());
        // The preview gets the one remaining photo in "photolist".
        assertEquals(1, preview.getParcelableArrayListExtra("photolist").size());

        // A photo chosen while an upload is on its way stays chosen when the new one comes in, and
        // is the one deleted.
        click(photos, R.id.btn_post_photo);
        shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture("c.png").getPath()))));
        // performClick runs only the click itself, so choice mode is on and row 0 is chosen while
        // the upload of c.png is still pending.
        photos.getRightTitleView().performClick();
        row(grid, 0).performClick();
        until(() -> grid.getAdapter().getItemCount() == 2);
        // The new photo takes a row ahead of the chosen one, which moves to index 1 and must still
        // be checked.
        assertTrue(((CheckBox) row(grid, 1).findViewById(R.id.ck_homie_photo)).isChecked());
        click(photos, R.id.btn_post_photo);
        until(() -> grid.getAdapter().getItemCount() == 1 && record(6).getJSONArray("photos").length() == 1);
        // What remains is the new photo, so the deleted one was the earlier photo chosen at row 0.
        assertNotEquals(first, record(6).getJSONArray("photos").getJSONObject(0).getInt("attach_id"));
        click(photos.getRightTitleView());

        // With TYPE 2003 the screen lists the user's photos to pick an avatar from; tapping one
        // leads to a crop request.
        final HomiePhotoActivity avatar = open(HomiePhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomiePhotoActivity.class).putExtra("TYPE", 2003));
        final RecyclerView choices = (RecyclerView) avatar.findViewById(R.id.ry_homie_photo);
        until(() -> choices.getAdapter().getItemCount() == 1);
        click(row(choices, 0));
        // The crop start does not follow the tap at once, so the test waits for it before taking
        // it.
        until(() -> shadowOf(avatar).peekNextStartedActivity() != null);
        Intent crop = shadowOf(avatar).getNextStartedActivity();
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(avatar).receiveResult(crop, Activity.RESULT_OK, new Intent());
        until(avatar::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(avatar).getResultCode());
        // The screen finishes with RESULT_OK and a "HEADER" parcelable, and the new face matches
        // the current user.
        assertNotNull(shadowOf(avatar).getResultIntent().getParcelableExtra("HEADER"));
        assertEquals(record(6).getString("face"), Quareto.getCurrentUser().getFace());

        // The 2018 page: a picture from the phone, cropped, becomes the avatar.
        final String face = record(6).getString("face");
        final HomiePhotoActivity phone = open(HomiePhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomiePhotoActivity.class).putExtra("TYPE", 2018));
        click(phone, R.id.btn_post_photo);
        shadowOf(phone).receiveResult(shadowOf(phone).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture("d.png").getPath()))));
        // With TYPE 2018, the crop request follows the picker result straight away.
        Intent cropped = shadowOf(phone).getNextStartedActivity();
        picture(new File(((Uri) cropped.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(phone).receiveResult(cropped, Activity.RESULT_OK, new Intent());
        until(phone::isFinishing);
        assertNotEquals(face, record(6).getString("face"));
        assertEquals(record(6).getString("face"), Quareto.getCurrentUser().getFace());
    }
}
