/*
 * Plays one video in a VideoView. The optional preview picture is loaded first, the prepared
 * listener hides it once the player is ready, and playback is requested right after the path is
 * set. onDestroy stops playback before the screen is torn down.
 */
package com.quareto.sociax.t4.android.video;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;

/**
 * Plays the video at "url" (a server address or a file on the device) with its play controls. The
 * picture at "preview_url", when given, is shown until the video is ready.
 */
public class ActivityIjkPlayer extends QuaretoAbscractActivity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = (VideoView) findViewById(R.id.vv_player);
        final ImageView previewImage = (ImageView) findViewById(R.id.iv_player_preview);
        String previewUrl = getIntent().getStringExtra("preview_url");
        // Without "preview_url" the preview view keeps what the layout gives it, and the prepared
        // listener still hides it.
        if (previewUrl != null) {
            Glide.with(this).load(previewUrl).into(previewImage);
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                previewImage.setVisibility(View.GONE);
            }
        });
        // start() comes before preparation finishes; VideoView holds the request and begins
        // playing once prepared.
        videoView.setVideoPath(getIntent().getStringExtra("url"));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // Playback stops before the base class runs its own teardown.
        videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ijk_player;
    }

    @Override
    public String getTitleText() {
        return "";
    }
}
