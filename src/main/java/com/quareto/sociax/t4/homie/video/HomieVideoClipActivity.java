/*
 * Lets the user pick a time range of a video and cut it out. Once the surface exists the video is
 * prepared, and onPrepared fills a horizontal strip with one thumbnail per second (placeholders
 * first, then frames decoded by background jobs), sizes the surface and starts playback in a loop.
 * The start and end seconds come from the strip's scroll position and the selection bar's drag
 * handles. A one-second tick counted on a Handler sends playback back to the start when the end
 * second is reached. Confirming hands the range to ClipVideoUtils, whose success callback stores
 * the result path in a static field of HomieVideoNoticeActivity and finishes with RESULT_OK.
 */
package com.quareto.sociax.t4.homie.video;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.homieztech.www.R;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.component.SmallDialog;
import com.quareto.sociax.t4.homie.utils.AlphaUpdater;
import com.quareto.sociax.t4.homie.utils.HomieAnimActivity;
import com.quareto.sociax.t4.homie.utils.ScaleUpdater;
import com.quareto.sociax.t4.homie.utils.TranslationYUpdater;
import com.quareto.sociax.t4.homie.utils.ViewAnimationTask;
import com.quareto.sociax.t4.homie.weight.SelectedView;
import com.quareto.sociax.t4.util.ClipVideoUtils;
import com.quareto.sociax.t4.util.LogUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own player, surface, click, drag and clip listener, so every callback below shares
 * the fields of this one instance.
 */
public class HomieVideoClipActivity extends HomieAnimActivity
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        SurfaceHolder.Callback, View.OnClickListener, SelectedView.DragListener, ClipVideoUtils.ClipCallBack {

    private TextView clipButton;
    private SurfaceView surfaceView;
    private RecyclerView photoRecycler;
    private SelectedView selectView;
    private RelativeLayout bottomLayout;
    private RelativeLayout completeLayout;
    private TextView cancelCompleteText;
    private ImageView editImage;
    private TextView confirmText;
    private TextView cancelText;


    private Uri videoUri;
    private MediaPlayer mediaPlayer;
    private int screenWidth;
    private int screenHeight;
    /**
     * Pixel x positions of the selection's left and right edges on screen; they start at 0 and the
     * full screen width and are replaced when a drag ends.
     */
    private float selectLeft, selectRight;
    private CommonAdapter<Bitmap> photoAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * One entry per second of video, backing the adapter; each index first holds a placeholder
     * bitmap and is later swapped for the frame of that second.
     */
    private List<Bitmap> bitmaps;
    /**
     * Frame extraction jobs, kept so they can be unsubscribed when playback stops or the activity
     * is destroyed.
     */
    private List<Subscription> subscriptions;
    /**
     * Width in pixels of one thumbnail, and so of one second on the strip: a fifteenth of the
     * screen width, so a full-width selection spans 15 seconds.
     */
    private int frameWidth;
    /**
     * The chosen range in seconds; the initial 0 to 15 matches a selection covering the whole
     * screen at the start of the strip.
     */
    private double startTime = 0;
    private double endTime = 15;
    private Subscription timerSubscription;
    /**
     * Set once the data source is given, so a later surfaceCreated only reattaches the display;
     * MediaPlayer does not accept setDataSource a second time once it has left the idle state.
     */
    private boolean sourceSet;

    private SmallDialog progressDialog;

    private ViewAnimationTask photoListOut;
    private ViewAnimationTask photoListIn;
    private ViewAnimationTask selectViewOut;
    private ViewAnimationTask selectViewIn;
    private ViewAnimationTask scaleIn;
    private ViewAnimationTask scaleOut;
    private ViewAnimationTask slideOut;
    private ViewAnimationTask slideIn;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base setup goes through onCreateNoTitle instead of super.onCreate, hence the lint
        // suppression.
        super.onCreateNoTitle(savedInstanceState);
        // Screen size in pixels drives the sizes of the strip, the selection bar and the surface
        // set up below.
        WindowManager manager = this.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        selectLeft = 0;
        selectRight = screenWidth;
        // Read as a Parcelable Uri, and read before initPlayer, because surfaceCreated uses it.
        videoUri = getIntent().getParcelableExtra("uri");
        progressDialog = new SmallDialog(this, "裁剪中...");
        progressDialog.setCanceledOnTouchOutside(false);
        // Views must be found first, since the player callbacks and the animations attach to
        // surfaceView, photoRecycler and selectView.
        initViews();
        initPlayer();
        initAnimators();

    }

    private void initPlayer() {
        // With the callback registered, surfaceCreated, not this method, sets the source and
        // starts preparing.
        surfaceView.getHolder().addCallback(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
    }

    private void initAnimators() {

        // Runs the strip through AlphaUpdater over 200 ms from 0 to -100, then sets it GONE so it
        // no longer takes space.
        photoListOut = new ViewAnimationTask(200L,
                photoRecycler,
                false,
                0,
                new AlphaUpdater(),
                new FloatEvaluator(),
                0,
                -100.0F) {
            @Override
            public void end() {
                super.end();
                photoRecycler.setVisibility(View.GONE);
            }
        };

        // The reverse run; the strip is made visible as it starts so the change can be seen.
        photoListIn = new ViewAnimationTask(200L,
                photoRecycler,
                false,
                0,
                new AlphaUpdater(),
                new FloatEvaluator(),
                -100.0F,
                0) {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                photoRecycler.setVisibility(View.VISIBLE);
            }
        };

        selectViewOut = new ViewAnimationTask(200, selectView, false, 0, new AlphaUpdater(), new FloatEvaluator(), 0, -100.0F) {
            @Override
            public void end() {
                super.end();
                selectView.setVisibility(View.GONE);
            }
        };

        selectViewIn = new ViewAnimationTask(200, selectView, false, 0, new AlphaUpdater(), new FloatEvaluator(), -100.0F, 0) {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                selectView.setVisibility(View.VISIBLE);
            }
        };

        // Moves the surface up by a tenth of the screen height (192 pixels on a 1920-pixel screen)
        // in 300 ms; slideIn brings it back to 0.
        slideOut = new ViewAnimationTask(300, surfaceView, false, 0,
                new TranslationYUpdater(), new FloatEvaluator(), 0, -screenHeight * 0.1);

        slideIn = new ViewAnimationTask(300, surfaceView, false, 0,
                new TranslationYUpdater(), new FloatEvaluator(), -screenHeight * 0.1, 0);

        // Scales the surface from 1.0 to 0.8 for editing; scaleIn takes it back to 1.0.
        scaleOut = new ViewAnimationTask(300, surfaceView, false, 0, new ScaleUpdater(),
                new FloatEvaluator(), 1.0F, 0.8f);

        scaleIn = new ViewAnimationTask(300, surfaceView, false, 0,
                new ScaleUpdater(), new FloatEvaluator(), 0.8f, 1.0F);

        addAnimator(scaleOut);
        addAnimator(scaleIn);
        addAnimator(slideIn);
        addAnimator(slideOut);
        addAnimator(selectViewOut);
        addAnimator(selectViewIn);
        addAnimator(photoListOut);
        addAnimator(photoListIn);
    }

    private void initViews() {
        clipButton = (TextView) findViewById(R.id.btn_clip);
        surfaceView = (SurfaceView) findViewById(R.id.video_surface);
        photoRecycler = (RecyclerView) findViewById(R.id.ry_video_photo);
        selectView = (SelectedView) findViewById(R.id.select_view);
        bottomLayout = (RelativeLayout) findViewById(R.id.ll_bottom);
        completeLayout = (RelativeLayout) findViewById(R.id.rl_video_complete);
        cancelCompleteText = (TextView) findViewById(R.id.tv_cancel_complete);
        editImage = (ImageView) findViewById(R.id.iv_edit);
        confirmText = (TextView) findViewById(R.id.btn_clip_confirm);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        // The bar is full width and one thumbnail high. On a 1080-pixel screen that is 72 pixels,
        // and the value passed to setminSize is 216, three thumbnails, so at least three seconds
        // are chosen.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectView.getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth / 15;
        selectView.setLayoutParams(params);
        selectView.setminSize(screenWidth / 15 * 3);

        selectView.setDragListener(this);
        photoRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Playback pauses while the finger drags the strip, and the range is worked out
                // once when scrolling settles; the settling state itself does nothing.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        updateTimeRange();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        mediaPlayer.pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        bitmaps = new ArrayList<>();
        subscriptions = new ArrayList<>();
        // Must match the bar height and the math in updateTimeRange, which treats one thumbnail as
        // one second.
        frameWidth = screenWidth / 15;
        photoAdapter = new CommonAdapter<Bitmap>(this, R.layout.item_photo, bitmaps) {
            @Override
            protected void convert(ViewHolder holder, Bitmap bitmap, int position) {
                // Each cell is made square at frameWidth here, so the strip's layout agrees with
                // the pixel-to-second math.
                ImageView imageView = holder.getView(R.id.iv_bimp);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                params.width = frameWidth;
                params.height = frameWidth;
                imageView.setLayoutParams(params);
                imageView.setImageBitmap(bitmap);
            }
        };
        photoRecycler.setAdapter(photoAdapter);
        // Horizontal, so the scroll offset maps directly to time.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        photoRecycler.setLayoutManager(layoutManager);
        bindClickListeners();
    }

    private void bindClickListeners() {
        clipButton.setOnClickListener(this);
        cancelCompleteText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        editImage.setOnClickListener(this);
    }

    /**
     * The data source is set here because setDisplay needs a live surface holder. Preparing
     * continues in onPrepared. A surface made again (the screen comes back) only goes to the
     * player that already has the video.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (sourceSet) {
            mediaPlayer.setDisplay(surfaceView.getHolder());
            return;
        }
        sourceSet = true;
        try {
            mediaPlayer.setDataSource(this, videoUri);
            mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs a frame with its second, which is also its index in bitmaps, since results from
     * several jobs can arrive in any order.
     */
    private class VideoFrame {
        private Bitmap bitmap;
        private Integer index;

        public VideoFrame(Bitmap bitmap, Integer index) {
            this.bitmap = bitmap;
            this.index = index;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Integer getIndex() {
            return index;
        }
    }

    /**
     * 加载帧信息
     */

    private void loadFrames(int length) {
        // Every slot gets the same placeholder so the strip has its full length, and the scroll
        // math works, before any frame is decoded.
        Bitmap defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.default_user);
        for (int i = 0; i < length; i++) {
            bitmaps.add(defaultImage);
        }
        photoAdapter.notifyDataSetChanged();
        // At most six extraction jobs run, each covering a block of consecutive seconds. For
        // length 12: count 6, jump 2, giving blocks 0-1, 2-3, up to 10-11; the last block runs
        // to the last second (for length 20, 15-19).
        int count = length / 2 > 6 ? 6 : Math.max(1, length / 2);
        int jump = length / count;
        for (int i = 0; i < count; i++) {
            int start = jump * i;
            int end = i == count - 1 ? length - 1 : jump * (i + 1) - 1;
            extractFrames(start, end);
        }
    }

    @Override
    public void onDragStart() {
        mediaPlayer.pause();
    }

    @Override
    public void onDragMove() {

    }

    @Override
    public void onDragFinished(float right, float left) {
        // The listener passes right before left; both are pixel positions on the screen.
        selectRight = right;
        selectLeft = left;
        updateTimeRange();
    }

    private void updateTimeRange() {
        // Pixels scrolled past plus the selection's left edge, divided by the width of one second.
        // With frameWidth 72, first visible item 4 whose left is -30, and selectLeft 144: (288 +
        // 30 + 144) / 72 = 6.42 s. Math.max keeps an empty list's -1 position from counting.
        startTime = (Math.max(0, layoutManager.findFirstVisibleItemPosition()) * frameWidth
                - getFirstItemLeft() + selectLeft) / frameWidth;
        // The selection's width in seconds is added on: a 432-pixel selection is 6 s, so endTime
        // is about 12.42.
        endTime = (selectRight - selectLeft) / frameWidth + startTime;
        // The seek also sets the second counter, and onSeekComplete resumes playback.
        seekTo(startTime);
        Log.d("getTime", "startTime " + startTime + " endTime " + endTime);
    }

    /**
     * 利用其实项来计算左侧多个出来的偏移量
     */
    private float getFirstItemLeft() {
        // The first visible item is usually partly scrolled off, so its negative left edge adds
        // back the hidden pixels. Before the frames come there is no item, and nothing is hidden.
        View firstItem = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
        if (firstItem == null) return 0;
        Log.d("leftDistance", frameWidth + " " + firstItem.getLeft());
        return firstItem.getLeft();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Toast.makeText(this, "准备完毕", Toast.LENGTH_LONG).show();
        // Whole seconds of duration, rounded down, set the number of thumbnails; a 12.7 s video
        // gives 12.
        loadFrames(mediaPlayer.getDuration() / 1000);
        float videoWidth = mediaPlayer.getVideoWidth();
        float videoHeight = mediaPlayer.getVideoHeight();
        // Height over width keeps the video's proportions at full screen width: 1280x720 on a
        // 1080-pixel screen gives a height of 607.
        float aspectRatio = videoHeight / videoWidth;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = screenWidth;
        params.height = (int) (aspectRatio * screenWidth);
        surfaceView.setLayoutParams(params);
        // The surface shrinks and moves up into edit mode as playback begins.
        scaleOut.start();
        slideOut.start();
        // The counter starts at 0 to match playback from the start.
        sendReset(0);
        mediaPlayer.start();
        // The first tick comes one second after playback starts, then one every second.
        startProgressTimer();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves editing: the surface grows back and drops down while the bar and strip
            // animate away, and the confirm bar replaces the bottom bar.
            case R.id.btn_clip:
                bottomLayout.setVisibility(View.GONE);
                completeLayout.setVisibility(View.VISIBLE);
                scaleIn.start();
                slideIn.start();
                selectViewOut.start();
                photoListOut.start();
                break;
            case R.id.tv_cancel:
                finish();
                break;
            // Returns to editing, the reverse of btn_clip.
            case R.id.iv_edit:
                completeLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                scaleOut.start();
                slideOut.start();
                selectViewIn.start();
                photoListIn.start();
                break;
            case R.id.tv_cancel_complete:
                finish();
                break;
            case R.id.btn_clip_confirm:
                // KitKat or later is required; on older systems only a toast appears and nothing
                // starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    clipVideo(videoUri, startTime, endTime);
                    progressDialog.show();
                    // Clicks stay off until clipFailed turns them on, so a second tap cannot start
                    // another clip while one runs.
                    confirmText.setClickable(false);
                } else {
                    ToastUtils.showToast("当前系统版本不支持视频裁剪");
                }
        }
    }

    @Override
    public void clipSuccess() {
        // Stored before finishing, because the notice screen reads it in onActivityResult when
        // RESULT_OK arrives.
        HomieVideoNoticeActivity.clipResultPath = ClipVideoUtils.getClip_file();
        progressDialog.dismiss();
        // Stops the player and cancels every job so no frame or tick is delivered after the result
        // is set.
        stopPlayback();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void clipFailed() {
        // Clicks come back on so the user can try again.
        ToastUtils.showToast("裁剪失败");
        confirmText.setClickable(true);
        progressDialog.dismiss();
    }

    private void extractFrames(int start, int end) {
        // Each job has its own retriever, released when its sequence completes or fails.
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, videoUri);
        // range 的第二个参数是个数
        Subscription subscription = Observable.range(start, end - start + 1)
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<Integer, VideoFrame>() {
                    // Runs on a new thread. The second is turned into microseconds as
                    // getFrameAtTime expects (3 becomes 3,000,000), and OPTION_CLOSEST takes the
                    // frame nearest that time rather than the nearest key frame.
                    @Override
                    public VideoFrame call(Integer time) {
                        Bitmap bitmap = retriever.getFrameAtTime(time * 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                        Log.d("time", time * 1000 * 1000 + " ");
                        return new VideoFrame(bitmap, time);
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VideoFrame>() {
                    @Override
                    public void onCompleted() {
                        try {
                            retriever.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            retriever.release();
                        } catch (IOException releaseError) {
                            releaseError.printStackTrace();
                        }
                        LogUtils.logD("裁剪失败" + e.toString());
                    }

                    @Override
                    public void onNext(VideoFrame videoFrame) {
                        addFrame(videoFrame);
                    }

                    public void addFrame(VideoFrame videoFrame) {
                        // set, not add, because loadFrames already filled each index with a
                        // placeholder; only that one cell is redrawn.
                        bitmaps.set(videoFrame.getIndex(), videoFrame.getBitmap());
                        photoAdapter.notifyItemChanged(videoFrame.getIndex());
                    }
                });
        // Kept so stopPlayback and onDestroy can cancel the job.
        subscriptions.add(subscription);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    private void clipVideo(final Uri videoUri, double start, double end) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Context context = getApplication().getApplicationContext();
            // The content Uri is turned into a file path and the output goes under the SD path;
            // ClipVideoUtils reports back through clipSuccess or clipFailed on this activity.
            String inputPath = ClipVideoUtils.getPath(context, videoUri);
            String outPutPath = ClipVideoUtils.getSDPath() + "demo_video/demo_video_cache";
            ClipVideoUtils.clip(context, inputPath, start, end, outPutPath, this);
        } else {
            ToastUtils.showToast("当前系统版本不支持视频裁剪");
        }
    }

    /**
     * A seek is followed by playback, which resumes the video after a pause caused by dragging,
     * or after the video ended (the ticks then start again).
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        mediaPlayer.start();
        // Only a timer that exists and was stopped, as onCompletion does, is started again; a
        // running timer is left alone so ticks do not double.
        if (timerSubscription != null && timerSubscription.isUnsubscribed()) {
            startProgressTimer();
        }
    }

    private void startProgressTimer() {
        int initialDelay = 1;
        int period = 1;
        // The field is replaced only when it is still null (from onPrepared) or already stopped
        // (from onSeekComplete).
        timerSubscription = Observable.interval(initialDelay, period, TimeUnit.SECONDS)
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long time) {
                        // Ticks arrive on a background thread, so they go to the main-thread
                        // handler instead of touching the counter here.
                        sendTick(time);
                    }
                });
    }

    public void sendTick(Object time) {
        // arg1 carries the message kind; 333 means one more second has played.
        Message message = handler.obtainMessage();
        message.arg1 = 333;
        message.obj = time;
        handler.sendMessage(message);
    }

    public void seekTo(double time) {
        // Seconds to milliseconds, cut to an int: 6.5 s seeks to 6500 ms.
        mediaPlayer.seekTo((int) (time * 1000));
        Message message = handler.obtainMessage();
        message.arg1 = 334;
        message.obj = time;
        handler.sendMessage(message);
    }

    public void sendReset(Object time) {
        Message message = handler.obtainMessage();
        message.arg1 = 336;
        message.obj = time;
        handler.sendMessage(message);
    }

    public void sendCompletion(Object time) {
        Message message = handler.obtainMessage();
        message.arg1 = 337;
        message.obj = time;
        handler.sendMessage(message);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        sendCompletion(null);
        // Ticks stop once playback ends, so the counter no longer advances. Playback that ran
        // (a range reaching the video's end) goes back to the range's start, and that seek starts
        // the ticks again; a completion after an error does not.
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
            seekTo(startTime);
        }
    }

    private int secondCounter = 0;

    /**
     * Created during construction on the main thread, so its messages run there; it alone changes
     * secondCounter, and ticks, seeks and resets reach it in order.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 333:
                    // When the counter reaches endTime cut to an int, playback goes back to the
                    // start. With startTime 6.42 and endTime 12.42, the seek sets the counter to
                    // 6, and six ticks later it reaches 12 and seeks back.
                    secondCounter++;
                    if (secondCounter == new Double(endTime).intValue()) {
                        seekTo(startTime);
                    }
                    break;
                case 334:
                    double time = (Double) msg.obj;
                    // The seek target cut to whole seconds, so counting carries on from the new
                    // position.
                    secondCounter = new Double(time).intValue();
                    break;
                case 336:
                    secondCounter = 0;
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homie_video_clip;
    }

    @Override
    public void onDestroy() {
        // Stops playback and cancels the frame jobs and the timer before the base teardown, so
        // their results are no longer delivered.
        mediaPlayer.stop();
        if (subscriptions != null && subscriptions.size() != 0) {
            for (Subscription subscription : subscriptions) {
                if (!subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
        }
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void stopPlayback() {
        // The same cleanup as onDestroy, used when the activity finishes after a clip.
        mediaPlayer.stop();
        if (subscriptions != null && subscriptions.size() != 0) {
            for (Subscription subscription : subscriptions) {
                if (!subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
        }
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
    }
}
