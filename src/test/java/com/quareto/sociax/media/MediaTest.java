/*
 * Runs the app's picture, video and voice jobs end to end on Robolectric against the test server.
 * Shadows supply what a device would: media players whose length comes from the videoLength field,
 * metadata and frames registered per file, extractor tracks, an audio source, and files the
 * helpers write on external storage. Each test builds the screens a user passes through, fires
 * clicks, surface callbacks and touch events, and hands activity results from one screen to the
 * next by hand. setUp resets static state that would otherwise carry across tests. The helpers at
 * the end find views, make files of a given size and download what the server stored.
 */
package com.quareto.sociax.media;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.ActivityHome;
import com.quareto.sociax.t4.android.chat.ActivityChat;
import com.quareto.sociax.t4.android.event.EventDetailBean;
import com.quareto.sociax.t4.android.event.EventDetailCreateActivity;
import com.quareto.sociax.t4.android.img.PhotoActivity;
import com.quareto.sociax.t4.android.img.SelectedImages;
import com.quareto.sociax.t4.android.upload.VideoUploadTask;
import com.quareto.sociax.t4.android.video.ActivityIjkPlayer;
import com.quareto.sociax.t4.android.video.MediaRecorderActivity;
import com.quareto.sociax.t4.android.weibo.ActivityCreateBase;
import com.quareto.sociax.t4.android.weibo.ActivityWeiboDetail;
import com.quareto.sociax.t4.homie.video.HomieVideoClipActivity;
import com.quareto.sociax.t4.homie.video.HomieVideoNoticeActivity;
import com.quareto.sociax.t4.homie.video.HomieVideoPlayActivity;
import com.quareto.sociax.t4.homie.video.MyJiaoziPlayer;
import com.quareto.sociax.t4.homie.weight.SelectedView;
import com.quareto.sociax.t4.model.ModelEventDetail;
import com.quareto.sociax.thinksnsbase.base.BaseApplication;
import com.quareto.sociax.thinksnsbase.utils.FormFile;
import com.quareto.tschat.chat.TSChatManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jzvd.JZUtils;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static com.quareto.sociax.TestHost.click;
import static com.quareto.sociax.TestHost.idle;
import static com.quareto.sociax.TestHost.logIn;
import static com.quareto.sociax.TestHost.picture;
import static com.quareto.sociax.TestHost.row;
import static com.quareto.sociax.TestHost.started;
import static com.quareto.sociax.TestHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pictures, video and voice (issue 11), each job as a user reaches it. The camera, the microphone
 * and the media decoders are the device's: the test stands in for them (files it makes, the
 * length a video plays, a tone the microphone hears).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Context for intents, the package manager, notifications and popup lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** How long every video plays, in milliseconds. */
    private int videoLength = 20000;

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        logIn(1);
        // The lambda reads videoLength each time a player's media is looked up. A test that
        // changes the field before building a screen therefore gives that screen's player the new
        // length, for example 5000 ms in the loop test and 1500 ms in the short clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(videoLength, 0));
        TestHost.MediaScanner.install();
        // SelectedImages, ActivityCreateBase.videoPath and the current activity are static, so
        // picks, paths and screens from one test would leak into the next.
        SelectedImages.clear();
        ActivityCreateBase.videoPath = "";
        BaseApplication.setCurrentActivity(null);
    }

    // Job 1: pick pictures (several, and one with the camera), then preview and drop one.
    @Test
    public void picturesArePickedShotAndPreviewedInTheComposer() throws Exception {
        // The picker lists images from external storage, so three PNGs are written under a DCIM
        // folder before it opens.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/trip");
        folder.mkdirs();
        for (int i = 0; i < 3; i++) picture(new File(folder, "p" + i + ".png"));
        ActivityCreateBase composer = Robolectric.buildActivity(ActivityCreateBase.class,
                new Intent(app, ActivityCreateBase.class).putExtra("type", 26)).setup().get();

        composer.findViewById(R.id.iv_create_add).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(composer).getNextStartedActivityForResult();
        // The test pins the request codes the composer uses: 156 for the picker here and 169 for
        // the preview below.
        assertEquals(156, pick.requestCode);
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick.intent).setup().get();
        GridView grid = grid(picker);
        // Three pictures give four cells because cell 0 is the camera entry, as the shooter part
        // shows. Cells 1 and 3 are therefore two pictures.
        TestHost.until(() -> grid.getAdapter().getCount() == 4);
        shadowOf(grid).performItemClick(1);
        shadowOf(grid).performItemClick(3);
        // The done button's label counts the picks against the limit, here 2 of 9, so finding it
        // by that text also checks the count.
        click(find(picker.getWindow().getDecorView(), "完成(2/9)"));
        shadowOf(composer).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(2, SelectedImages.selectedPaths.size());

        // The camera entry: the camera takes the photo into the file it is handed.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        // Registers an activity for the image-capture intent so the picker's camera entry has
        // something to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        composer.findViewById(R.id.iv_create_add).performClick();
        pick = shadowOf(composer).getNextStartedActivityForResult();
        MultiImageSelectorActivity shooter = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick.intent).setup().get();
        TestHost.until(() -> grid(shooter).getAdapter().getCount() == 4);
        shadowOf(grid(shooter)).performItemClick(0);
        ShadowActivity.IntentForResult shot = shadowOf(shooter).getNextStartedActivityForResult();
        // picture() writes a PNG at the output Uri the capture intent carries, which is where a
        // camera would save the shot.
        File photo = picture(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // No data intent comes back, so the shooter has to take the photo from the file it handed
        // out. The photo then becomes the third selected path, after the two picks.
        shadowOf(shooter).receiveResult(shot.intent, Activity.RESULT_OK, null);
        shadowOf(composer).receiveResult(pick.intent, shadowOf(shooter).getResultCode(), shadowOf(shooter).getResultIntent());
        assertEquals(photo.getPath(), SelectedImages.selectedPaths.get(2));

        RecyclerView photos = (RecyclerView) composer.findViewById(R.id.rv_create_photos);
        String first = SelectedImages.selectedPaths.get(0);
        // Row 0 opens the preview of the first path. The viewer's right title button drops that
        // picture, and the composer is left with two rows that no longer include it.
        row(photos, 0).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(composer).getNextStartedActivityForResult();
        assertEquals(169, preview.requestCode);
        PhotoActivity viewer = Robolectric.buildActivity(PhotoActivity.class, preview.intent).setup().get();
        click(viewer.getRightTitleView());
        shadowOf(composer).receiveResult(preview.intent, shadowOf(viewer).getResultCode(), null);
        assertEquals(2, photos.getAdapter().getItemCount());
        assertFalse(SelectedImages.selectedPaths.contains(first));
    }

    // Job 2: record a video from the feed's menu (on to the notice) and for an event's detail.
    @Test
    public void aVideoIsRecordedForAPostAndForAnEventDetail() throws Exception {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        click(home.findViewById(R.id.flab_homie_more));
        // The feed's more button opens a popup window; its video entry starts the recorder for a
        // result.
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_create_weibo_video));
        ShadowActivity.IntentForResult recording = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaRecorderActivity.class.getName(), recording.intent.getComponent().getClassName());
        // record() works the recorder screen for 20 seconds of main-looper time and returns its
        // result intent.
        Intent recorded = record(recording.intent, 20);
        shadowOf(home).receiveResult(recording.intent, Activity.RESULT_OK, recorded);
        Intent notice = started(home, HomieVideoNoticeActivity.class);
        assertEquals(recorded.getStringExtra("video_path"), notice.getStringExtra("uri"));
        // The notice receives the recorded path under "uri" and switch_type 2.
        assertEquals(2, notice.getIntExtra("switch_type", 0));

        EventDetailCreateActivity editor = Robolectric.buildActivity(EventDetailCreateActivity.class).setup().get();
        click(editor.findViewById(R.id.event_video_iv));
        recording = shadowOf(editor).getNextStartedActivityForResult();
        // When opened from the event editor, the recorder gets the type extra "EventDetail".
        assertEquals("EventDetail", recording.intent.getStringExtra("type"));
        recorded = record(recording.intent, 8);
        String path = recorded.getStringExtra("video_path");
        // Width 64, height 48 and duration 8000 ms are registered for the path, along with a frame
        // at 4,000,000 µs, which is half the duration. All of this is in place before the result
        // reaches the editor, which then shows the video preview.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        ShadowMediaMetadataRetriever.addFrame(path, 4000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(editor).receiveResult(recording.intent, Activity.RESULT_OK, recorded);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.fl_video_pre).getVisibility());
        click(editor.findViewById(R.id.fl_video_pre));
        // Tapping the preview opens the player with the recorded path as its url.
        assertEquals(recorded.getStringExtra("video_path"), started(editor, ActivityIjkPlayer.class).getStringExtra("url"));
    }

    // Job 3: the notice shows the first frame and plays; a big video is compressed for the composer,
    // one over five minutes can't be shared.
    @Test
    public void theNoticeSendsAVideoOnAndTurnsAwayALongOne() throws Exception {
        // 3 * 1024 * 1024 = 3,145,728 bytes. With switch_type 1 the test expects a file this size
        // to be compressed before the composer gets it.
        File big = video("big.mp4", 3 * 1024 * 1024);
        // The 64x48 AVC track with 3000 bytes of sample data is what the extractor yields for this
        // path, giving compression a track to read.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(big.getPath()),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48), new byte[3000]);
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The frame registered at time 0 for this Uri is expected as the placeholder. It loads
        // asynchronously, hence the poll, and its 64-pixel width shows it is that frame.
        ShadowMediaMetadataRetriever.addFrame(app, Uri.fromFile(big), 0, frame);
        HomieVideoNoticeActivity notice = notice(big, 1);
        TestHost.until(() -> ((ImageView) notice.findViewById(R.id.iv_video_place_holder)).getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) notice.findViewById(R.id.iv_video_place_holder)).getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        click(notice.findViewById(R.id.iv_video_play));
        // Play hands the file to another app through ACTION_VIEW typed video/mp4.
        Intent play = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(View.GONE, notice.findViewById(R.id.tv_describe).getVisibility());
        assertEquals("上传", text(notice, R.id.tv_edit));
        click(notice.findViewById(R.id.tv_edit));
        // The composer is started only once compression has produced its file, hence the poll.
        TestHost.until(() -> shadowOf(notice).peekNextStartedActivity() != null);
        assertEquals(25, started(notice, ActivityCreateBase.class).getIntExtra("type", 0));
        File compressed = new File(ActivityCreateBase.videoPath);
        // The output keeps the source name with _compressed before the extension: big.mp4 becomes
        // big_compressed.mp4.
        assertEquals("big_compressed.mp4", compressed.getName());
        assertTrue(compressed.length() > 0);
        // Having started the composer, the notice finishes itself.
        assertTrue(notice.isFinishing());

        // Every player reports 20000 ms here. With switch_type 3, the notice still hides the edit
        // button and shows the five-minute refusal.
        HomieVideoNoticeActivity tooLong = notice(video("long.mp4", 1024), 3);
        assertEquals(View.GONE, tooLong.findViewById(R.id.tv_edit).getVisibility());
        assertEquals("不能分享超过 5分钟 的视频", text(tooLong, R.id.tv_describe));

        // A file the decoder can't read: the notice shows no frame, and nothing crashes.
        File unreadable = video("broken.mp4", 1024);
        // Any metadata read from this Uri throws IllegalArgumentException.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(app, Uri.fromFile(unreadable)), new IllegalArgumentException("unreadable"));
        List<Throwable> crashes = new ArrayList<>();
        // The default handler is swapped for one that collects errors thrown on background
        // threads. It is put back in finally, so later tests keep the normal handler even if an
        // assertion fails.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        try {
            notice(unreadable, 1);
            // The real sleep gives the background frame load time to fail. idle() then runs
            // whatever it posted to the main thread, so a crash on either side ends up in crashes.
            Thread.sleep(1000);
            idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    // Job 4: a long video is clipped (at least three seconds), and the clip goes on to the composer.
    @Test
    public void aLongVideoIsClippedForThePost() throws Exception {
        File longOne = video("trip.mp4", 4096);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(longOne.getPath()),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), new byte[3000]);
        // With switch_type 2, the edit button starts the clip screen for a result instead of going
        // to the composer.
        HomieVideoNoticeActivity notice = notice(longOne, 2);
        click(notice.findViewById(R.id.tv_edit));
        ShadowActivity.IntentForResult clipping = shadowOf(notice).getNextStartedActivityForResult();
        Bitmap lastSecond = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The frame is registered at 19,000,000 µs, the last whole second of the 20000 ms video,
        // under the Uri the clip screen will read.
        ShadowMediaMetadataRetriever.addFrame(app, (Uri) clipping.intent.getParcelableExtra("uri"), 19_000_000L, lastSecond);
        HomieVideoClipActivity clip = clipScreen(clipping.intent);
        // The strip holds one frame per second, so a 20 s video fills cells 0 to 19. The poll
        // waits until cell 19 is the 8x8 frame registered at 19 s, which shows the strip loaded to
        // its end.
        TestHost.until(() -> {
            Bitmap cell = ((List<Bitmap>) TestHost.field(clip, "bitmaps")).get(19);
            return cell != null && cell.getWidth() == lastSecond.getWidth();
        });
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        // Integer division comes first: a 480-pixel screen gives 480 / 15 = 32, times 3 = 96
        // pixels. The test below moves one second per fifteenth of the width, so this is the
        // three-second minimum.
        assertEquals(screenWidth / 15 * 3, ((SelectedView) clip.findViewById(R.id.select_view)).getminSize(), 0);
        click(clip.findViewById(R.id.btn_clip));
        click(clip.findViewById(R.id.btn_clip_confirm));
        // Clipping finishes asynchronously; the screen ends itself with RESULT_OK.
        TestHost.until(clip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        // The clip's output path is published in a static field of the notice and must be a new
        // file, not the source.
        File clipped = new File(HomieVideoNoticeActivity.clipResultPath);
        assertTrue(clipped.exists() && !clipped.equals(longOne));

        // No data intent is passed back. The composer afterwards gets the path held in
        // clipResultPath.
        shadowOf(notice).receiveResult(clipping.intent, Activity.RESULT_OK, null);
        assertEquals("上传", text(notice, R.id.tv_edit));
        click(notice.findViewById(R.id.tv_edit));
        started(notice, ActivityCreateBase.class);
        assertEquals(clipped.getPath(), ActivityCreateBase.videoPath);
    }

    // Job 4 again: a drag before the video is ready, handles pulled past the strip's ends, the
    // screen left and come back to, and a range reaching the end of a short video that loops.
    @Test
    public void theClipRangeKeepsToTheStripAndLoops() throws Exception {
        // One intent serves both clip screens in this test.
        Intent intent = new Intent(app, HomieVideoClipActivity.class).putExtra("uri", Uri.fromFile(video("walk.mp4", 1024)));
        HomieVideoClipActivity early = Robolectric.buildActivity(HomieVideoClipActivity.class, intent).setup().get();
        // The surface is created without waiting for the prepared toast, so the drag below happens
        // before the video is ready.
        surfaceCreated((SurfaceView) early.findViewById(R.id.video_surface));
        int width = app.getResources().getDisplayMetrics().widthPixels;
        drag((SelectedView) early.findViewById(R.id.select_view), 5, 5 + width / 15);
        // Moving the handle by width / 15 from x = 5 moves startTime by about one second, within
        // 0.1, even before the player is prepared.
        assertEquals(1.0, (double) TestHost.field(early, "startTime"), 0.1);

        // Players built from here on report 5000 ms, shorter than the 15 seconds the full strip
        // width spans. A range reaching the right end therefore runs past the video's end.
        videoLength = 5000;
        // The property is set only while this controller builds the screen and its player. It is
        // cleared at once, so no later player sees it.
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        ActivityController<HomieVideoClipActivity> controller = Robolectric.buildActivity(HomieVideoClipActivity.class, intent).setup();
        System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
        HomieVideoClipActivity clip = controller.get();
        SurfaceView surface = (SurfaceView) clip.findViewById(R.id.video_surface);
        surfaceCreated(surface);
        TestHost.until(() -> "准备完毕".equals(ShadowToast.getTextOfLatestToast()));
        SelectedView handles = (SelectedView) clip.findViewById(R.id.select_view);
        // The handles are pulled 40 pixels past each end and stop at 0 and at the full width.
        drag(handles, 5, -40);
        drag(handles, width - 5, width + 40);
        assertEquals(0f, (float) TestHost.field(clip, "selectLeft"), 0);
        assertEquals(width, (float) TestHost.field(clip, "selectRight"), 0);

        // Pausing, stopping and destroying the surface, then restarting, resuming and creating it
        // again, plays out a user leaving the screen and coming back.
        controller.pause().stop();
        surfaceDestroyed(surface);
        controller.restart().resume();
        surfaceCreated(surface);
        MediaPlayer player = (MediaPlayer) TestHost.field(clip, "mediaPlayer");
        // Advancing the main looper by 6000 ms, past the 5000 ms end, still finds the player
        // playing: the range loops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(videoLength + 1000));
        assertTrue(player.isPlaying());
    }

    // Job 5: videos play: the composer's video looped, an event's video, and a post's in the feed.
    @Test
    public void videosPlay() throws Exception {
        final List<MediaPlayer> players = new ArrayList<>();
        // Players are recorded in creation order. Index 0 belongs to the first surface and index 1
        // to the one created after the surface returns.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The play screen takes its video from the composer's static path.
        ActivityCreateBase.videoPath = video("mine.mp4", 2048).getPath();
        HomieVideoPlayActivity looping = Robolectric.buildActivity(HomieVideoPlayActivity.class).setup().get();
        surfaceCreated((SurfaceView) looping.findViewById(R.id.video_surface));
        idle();
        assertTrue(players.get(0).isPlaying());
        // After 20500 ms, beyond the 20000 ms length, the player is still playing, so the
        // composer's video loops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(videoLength + 500));
        assertTrue(players.get(0).isPlaying());
        // Left and come back to: the first player goes with its surface, a new one plays.
        surfaceDestroyed((SurfaceView) looping.findViewById(R.id.video_surface));
        surfaceCreated((SurfaceView) looping.findViewById(R.id.video_surface));
        idle();
        // END is the state a player reaches once released, so the old player went away with its
        // surface.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());

        JSONObject video = new JSONObject().put("url", "http://example.org/v/1.mp4").put("imgurl", "http://example.org/v/1.jpg");
        // The detail has text, no attachments and one video built from the JSON's url and imgurl.
        EventDetailBean detail = new EventDetailBean("带视频的详情", Collections.<ModelEventDetail.Attach>emptyList(),
                Collections.singletonList(new ModelEventDetail.ModelVideo(video)));
        EventDetailCreateActivity editor = Robolectric.buildActivity(EventDetailCreateActivity.class,
                new Intent(app, EventDetailCreateActivity.class).putExtra("detail_bean", detail)).setup().get();
        click(editor.findViewById(R.id.fl_video_pre));
        Intent player = started(editor, ActivityIjkPlayer.class);
        ActivityIjkPlayer screen = Robolectric.buildActivity(ActivityIjkPlayer.class, player).setup().get();
        VideoView view = (VideoView) screen.findViewById(R.id.vv_player);
        // The player screen puts the detail's url into its VideoView and starts it.
        assertEquals("http://example.org/v/1.mp4", shadowOf(view).getVideoPath());
        assertTrue(view.isPlaying());

        Map<String, String> params = new HashMap<>();
        params.put("content", "feed video");
        File clip = video("feed.mp4", 1024);
        // The post is created directly through Api with a video form file; the feed_id in its
        // answer opens the detail screen.
        int feedId = Api.ok(Api.upload("Weibo", "upload", params,
                new FormFile(new FileInputStream(clip), clip.getName(), "video", "application/octet-stream")))
                .getJSONObject("data").getInt("feed_id");
        ActivityWeiboDetail post = Robolectric.buildActivity(ActivityWeiboDetail.class,
                new Intent(app, ActivityWeiboDetail.class).putExtra("weibo_id", feedId)).setup().get();
        RecyclerView rows = (RecyclerView) post.findViewById(R.id.rv_weibo_detail_post);
        TestHost.until(() -> rows.getAdapter().getItemCount() > 0);
        MyJiaoziPlayer inFeed = (MyJiaoziPlayer) row(rows, 0).findViewById(R.id.jz_video);
        assertEquals(View.VISIBLE, inFeed.getVisibility());
        // The feed player's current source has to end with the uploaded file's name.
        assertTrue(JZUtils.getCurrentFromDataSource(inFeed.dataSourceObjects, inFeed.currentUrlMapIndex).toString().endsWith("feed.mp4"));
    }

    // Job 6: publishing a video post uploads it while a notification shows the progress.
    @Test
    public void aVideoPostIsUploadedWithItsProgress() throws Exception {
        // 300 * 1024 = 307,200 bytes.
        File mine = video("holiday.mp4", 300 * 1024);
        ActivityCreateBase.videoPath = mine.getPath();
        ActivityCreateBase composer = Robolectric.buildActivity(ActivityCreateBase.class,
                new Intent(app, ActivityCreateBase.class).putExtra("type", 25)).setup().get();
        assertEquals("发布视频", text(composer, R.id.tv_title_center));
        ((EditText) composer.findViewById(R.id.et_create_content)).setText("假期的视频");
        click(composer.getRightTitleView());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // This is notification id 0. The same object is read again after the upload, when its
        // contentView is expected to show 100% and the success text.
        Notification progress = shadowOf(notifications).getNotification(0);
        assertEquals("正在上传视频", progress.tickerText.toString());
        TestHost.until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // The static uploading flag is cleared once the post succeeds.
        assertFalse(VideoUploadTask.uploading);
        // The RemoteViews are inflated into a throwaway FrameLayout so that their texts can be
        // read.
        View shown = progress.contentView.apply(app, new FrameLayout(app));
        assertEquals("100%", ((TextView) shown.findViewById(R.id.content_view_text1)).getText().toString());
        assertEquals("上传成功", ((TextView) shown.findViewById(R.id.tv_describe)).getText().toString());
        JSONObject newest = Api.ok(Api.get("Weibo", "getFreshList", "type", 1, "count", 1, "page", 1)).getJSONArray("data").getJSONObject(0);
        assertEquals("假期的视频", newest.getString("content"));
        String url = newest.getJSONArray("attach_info").getJSONObject(0).getString("flashvar");
        // The flashvar URL of the newest post's first attachment must serve exactly the bytes
        // uploaded.
        assertArrayEquals(Files.readAllBytes(mine.toPath()), download(url));
    }

    // Job 7: a voice message for the chat: recorded to Speex, sent as its MP3.
    @Test
    public void aVoiceMessageIsRecordedAndSentAsMp3() throws Exception {
        // The source is a 440 Hz sine sampled at 8000 per second with amplitude 8000. t persists
        // across reads, so the wave continues from one buffer to the next.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int t;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, t++) buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 8000));
                try {
                    // size / 8 milliseconds is real time at 8 kHz: 800 samples sleep 100 ms, so
                    // 1.3 s of waiting yields about 1.3 s of sound.
                    Thread.sleep(size / 8);   // as fast as a microphone at 8 kHz
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        TSChatManager.createSingleChat(2, "陈默", "", "");
        // The chat screen is started through the application asynchronously, so the test polls for
        // it and builds it from that intent.
        TestHost.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.lv_chat_messages);
        TestHost.until(() -> messages.getAdapter() != null);
        // The count is taken before recording, so the new voice row is expected at index before.
        int before = messages.getCount();
        TextView voice = (TextView) chat.findViewById(R.id.tv_chat_voice);
        // The first click starts recording and relabels the button to send voice; the second click
        // stops and sends.
        click(voice);
        assertEquals("发送语音", voice.getText().toString());
        // A real wait, because the recorder reads the source on its own thread, which sleeps in
        // step.
        Thread.sleep(1300);
        click(voice);
        File folder = new File(Environment.getExternalStorageDirectory(), "homie/voice_cache");
        // Exactly one .mp3 and no .spx remain in the cache folder, so the Speex recording is
        // removed once converted.
        File[] mp3 = folder.listFiles((dir, name) -> name.endsWith(".mp3"));
        assertEquals(1, mp3.length);
        assertEquals(0, folder.listFiles((dir, name) -> name.endsWith(".spx")).length);
        byte[] sound = Files.readAllBytes(mp3[0].toPath());
        // Over 1000 bytes, opening with MPEG audio frame sync: the first 11 bits are set, so byte
        // 0 is 0xFF and the top three bits of byte 1 are set.
        assertTrue(sound.length > 1000 && (sound[0] & 0xFF) == 0xFF && (sound[1] & 0xE0) == 0xE0);
        // 1.3 s may show as 1 or 2 seconds, so both digits are accepted. (?s) lets .* cross the
        // newlines that texts() puts between views.
        TestHost.until(() -> messages.getCount() == before + 1
                && texts(messages.getAdapter().getView(before, null, messages)).matches("(?s).*\\[语音\\] [12]\".*"));
    }

    // Job 7 again: a microphone whose reads fail is let go.
    @Test
    public void aMicrophoneThatFailsIsLetGo() throws Exception {
        final List<AudioRecord> microphones = new ArrayList<>();
        // Each AudioRecord created is recorded and given a source whose every read returns
        // ERROR_BAD_VALUE.
        ShadowAudioRecord.setSourceProvider(record -> {
            microphones.add(record);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                    return AudioRecord.ERROR_BAD_VALUE;
                }
            };
        });
        TSChatManager.createSingleChat(2, "陈默", "", "");
        TestHost.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, shadowOf(app).getNextStartedActivity()).setup().get();
        click(chat.findViewById(R.id.tv_chat_voice));
        // STATE_UNINITIALIZED is where a released AudioRecord ends, so the poll waits until the
        // failing microphone is given up.
        TestHost.until(() -> !microphones.isEmpty() && microphones.get(0).getState() == AudioRecord.STATE_UNINITIALIZED);
    }

    // The rules the jobs rest on: a post's picture from the feed's menu is compressed unless the
    // picker's 原图 is chosen.
    @Test
    public void picturesOfAPostAreCompressedUnlessOriginalAndShortVideosClip() throws Exception {
        File picture = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/room.png"));
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // The same picture goes through twice, first compressed and then with the original option
        // chosen.
        for (boolean original : new boolean[]{false, true}) {
            SelectedImages.clear();
            click(home.findViewById(R.id.flab_homie_more));
            click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_create_weibo_pic));
            ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
            MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick.intent).setup().get();
            // Two cells are the camera entry and the one picture, so item 1 is room.png.
            TestHost.until(() -> grid(picker).getAdapter().getCount() == 2);
            if (original) click(find(picker.getWindow().getDecorView(), "原图"));
            shadowOf(grid(picker)).performItemClick(1);
            shadowOf(home).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            ActivityCreateBase composer = Robolectric.buildActivity(ActivityCreateBase.class, started(home, ActivityCreateBase.class)).setup().get();
            ((EditText) composer.findViewById(R.id.et_create_content)).setText("房间 " + original);
            click(composer.getRightTitleView());
            TestHost.until(() -> newest().getString("content").equals("房间 " + original));
            byte[] sent = download(newest().getJSONArray("attach_info").getJSONObject(0).getString("attach_origin"));
            // The bytes stored as attach_origin equal the file only in the original round.
            assertEquals(original, Arrays.equals(Files.readAllBytes(picture.toPath()), sent));
        }

        // A 1500 ms video gives a strip of one frame; the half second does not add a second cell.
        videoLength = 1500;
        HomieVideoClipActivity clip = clipScreen(new Intent(app, HomieVideoClipActivity.class)
                .putExtra("uri", Uri.fromFile(video("short.mp4", 1024))));
        assertEquals(1, ((RecyclerView) clip.findViewById(R.id.ry_video_photo)).getAdapter().getItemCount());
    }

    /**
     * The first entry of page 1, one per page, of the type-1 fresh list, which is the post just
     * published.
     */
    private static JSONObject newest() throws Exception {
        return Api.ok(Api.get("Weibo", "getFreshList", "type", 1, "count", 1, "page", 1)).getJSONArray("data").getJSONObject(0);
    }

    /** The recorder screen as a user works it: record, wait, stop; the camera leaves the file it made. */
    private static Intent record(Intent intent, int seconds) throws Exception {
        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, intent).setup().get();
        // Surface callbacks are fired so the recorder's preview is up before recording starts.
        surfaceCreated((SurfaceView) recorder.findViewById(R.id.sv_recorder_preview));
        TextView button = (TextView) recorder.findViewById(R.id.tv_recorder_record);
        click(button);
        assertEquals("停止", button.getText().toString());
        // Main-looper time advances by the given seconds, so the recorder's timers run without a
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        click(button);
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        // 4096 zero bytes are written at the returned path so that later steps find a file with
        // content.
        Files.write(new File(result.getStringExtra("video_path")).toPath(), new byte[4096]);
        return result;
    }

    /**
     * The notice takes a plain path under "uri", not a Uri, along with the switch_type under test.
     */
    private HomieVideoNoticeActivity notice(File video, int type) {
        return Robolectric.buildActivity(HomieVideoNoticeActivity.class, new Intent(app, HomieVideoNoticeActivity.class)
                .putExtra("uri", video.getPath()).putExtra("switch_type", type)).setup().get();
    }

    /** The clip screen with its video prepared and its strip of frames loaded. */
    private static HomieVideoClipActivity clipScreen(Intent intent) throws Exception {
        HomieVideoClipActivity clip = Robolectric.buildActivity(HomieVideoClipActivity.class, intent).setup().get();
        surfaceCreated((SurfaceView) clip.findViewById(R.id.video_surface));
        // The prepared toast is taken as the sign that the player and the strip are ready.
        TestHost.until(() -> "准备完毕".equals(ShadowToast.getTextOfLatestToast()));
        return clip;
    }

    private static void surfaceCreated(SurfaceView view) {
        // The callbacks are iterated over a copy, so a callback that adds or removes callbacks
        // does not cause a ConcurrentModificationException.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    private static File video(String name, long bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // setLength gives the file its size without writing it. RandomAccessFile leaves the
        // extended contents undefined, so only the size is meaningful.
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.setLength(bytes);
        out.close();
        return file;
    }

    private static byte[] download(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        byte[] bytes = readAll(in);
        in.close();
        return bytes;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads in 8192-byte chunks until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String texts(View view) {
        // Each TextView contributes its text and a newline, in depth-first order; other views
        // contribute only their children's text.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static View find(View view, String text) {
        // Returns the first TextView in depth-first order whose text matches exactly, or null if
        // none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static GridView grid(Activity activity) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), GridView.class, found);
        // found.get(0) throws if the screen has no GridView.
        return (GridView) found.get(0);
    }

    private static void collect(View view, Class<?> type, List<View> found) {
        // The view itself is checked before its descendants, so an outer match comes first in the
        // list.
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    private static void surfaceDestroyed(SurfaceView view) {
        // Iterates over a copy for the same reason as surfaceCreated.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceDestroyed(view.getHolder());
        }
    }

    /** A finger on the selector at x, moved to x2 and lifted. */
    private static void drag(SelectedView view, float x, float x2) {
        // Down at 0 ms, move at 10 ms and up at 20 ms, all at y = 10. idle() then runs whatever
        // the view posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x2, 10, 0));
        idle();
    }
}
