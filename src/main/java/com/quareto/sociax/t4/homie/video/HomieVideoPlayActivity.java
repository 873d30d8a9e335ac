/*
 * Plays the video whose path is in ActivityCreateBase.videoPath on a SurfaceView and loops it.
 * onCreate registers the activity as the surface holder's callback. surfaceCreated then builds a
 * MediaPlayer bound to that path and surface and prepares it asynchronously; the prepared listener
 * starts playback and shows a toast. When playback completes, the player seeks to 0 and starts
 * again. surfaceDestroyed releases the player, so each new surface gets its own.
 */
package com.quareto.sociax.t4.homie.video;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.homieztech.www.R;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.weibo.ActivityCreateBase;
import com.quareto.sociax.t4.util.ClipVideoUtils;
import com.quareto.sociax.t4.util.LogUtils;

import java.io.IOException;

public class HomieVideoPlayActivity extends QuaretoAbscractActivity implements SurfaceHolder.Callback {
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homie_video_play;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class's onCreateNoTitle is called in place of super.onCreate, which is why
        // MissingSuperCall is suppressed.
        super.onCreateNoTitle(savedInstanceState);
        surfaceView = (SurfaceView) findViewById(com.homieztech.www.R.id.video_surface);
        // The player needs a surface to draw on, so it is built in surfaceCreated, not here.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer = new MediaPlayer();
        try {
            LogUtils.logD("clip_where : " + ClipVideoUtils.getClip_file() + " static" + ActivityCreateBase.videoPath);
            // An IOException from here skips setDisplay and prepareAsync, so the surface stays
            // blank and nothing plays.
            mediaPlayer.setDataSource(ActivityCreateBase.videoPath);
            mediaPlayer.setDisplay(surfaceView.getHolder());
            // prepareAsync returns at once; start waits for onPrepared on the listener set next.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                    Toast.makeText(HomieVideoPlayActivity.this, "准备完毕", Toast.LENGTH_LONG).show();
                }
            });
            // Loop playback
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // Seeking back to 0 before start restarts the video from the beginning each
                    // time.
                    player.seekTo(0);
                    player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * The player goes with its surface (the screen is left or closed); the next surface makes a
     * new one.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mediaPlayer.release();
    }
}
