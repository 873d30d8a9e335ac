/*
 * Records an MP4 through MediaRecorder, sharing one Camera between the live preview and the
 * recorder. The surface callbacks open the camera and start its preview when the surface exists,
 * and release both recorder and camera when it goes, so taps before then do nothing. Each tap
 * toggles on whether a recorder exists: startRecording unlocks the camera and hands it to a new
 * recorder, and stopRecording stops it and returns the file. releaseRecorder always relocks the
 * camera for the preview, and the recorder field doubles as the is-recording flag.
 */
package com.quareto.sociax.t4.android.video;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;

import java.io.File;
import java.io.IOException;

/**
 * Records a video with the camera and the microphone while showing the camera's picture. The first
 * tap on the button starts the recording, the next ends it: the file is returned as "video_path"
 * with RESULT_OK, and its length in milliseconds as "duration".
 */
public class MediaRecorderActivity extends QuaretoAbscractActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private SurfaceView previewView;
    private TextView recordButton;
    /**
     * Null until the surface exists and after it is destroyed; onClick ignores taps while it is
     * null.
     */
    private Camera camera;
    /**
     * Non-null only while a recording runs.
     */
    private MediaRecorder recorder;
    private File videoFile;
    /**
     * Taken from elapsedRealtime, so the duration is unaffected by wall-clock changes.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        previewView = (SurfaceView) findViewById(R.id.sv_recorder_preview);
        recordButton = (TextView) findViewById(R.id.tv_recorder_record);
        previewView.getHolder().addCallback(this);
        recordButton.setOnClickListener(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // Rotates the preview by 90 degrees, matching the 90-degree orientation hint written
            // into the file.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            ToastUtils.showToast("请开启相机权限");
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recorder goes first, because releaseRecorder relocks the camera and the camera must
        // still be open for that.
        releaseRecorder();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (camera == null) {
            return;
        }
        if (recorder == null) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void startRecording() {
        File folder = new File(Environment.getExternalStorageDirectory(), "homie/video_cache");
        folder.mkdirs();
        // The file is named by the start time in milliseconds, so each recording gets a new file.
        videoFile = new File(folder, "video_" + System.currentTimeMillis() + ".mp4");
        // MediaRecorder can only use the camera once it is unlocked; releaseRecorder locks it
        // again.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        // MediaRecorder needs its sources set before the output format, and the size, rate,
        // bitrate and encoders after it.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoSize(640, 480);
        recorder.setVideoFrameRate(30);
        // 2 * 1024 * 1024 = 2,097,152 bits per second.
        recorder.setVideoEncodingBitRate(2 * 1024 * 1024);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOrientationHint(90);
        recorder.setOutputFile(videoFile.getAbsolutePath());
        // Keeps the camera picture on the same surface while recording.
        recorder.setPreviewDisplay(previewView.getHolder().getSurface());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
            ToastUtils.showToast("请开启录音权限");
            return;
        }
        // The start time is taken only after start() succeeds.
        startTime = SystemClock.elapsedRealtime();
        recordButton.setText("停止");
    }

    /** A recording stopped before it holds any picture gives no file: the user may record again. */
    private void stopRecording() {
        // Measured before stop(), so the time that stop() itself takes is not counted.
        long duration = SystemClock.elapsedRealtime() - startTime;
        try {
            // The recorder is released on both paths; only the failure path deletes the partial
            // file and puts the button text back.
            recorder.stop();
        } catch (RuntimeException e) {
            releaseRecorder();
            videoFile.delete();
            recordButton.setText("录制");
            ToastUtils.showToast("录制时间太短");
            return;
        }
        releaseRecorder();
        Intent data = new Intent();
        data.putExtra("video_path", videoFile.getAbsolutePath());
        data.putExtra("duration", duration);
        setResult(RESULT_OK, data);
        finish();
    }

    private void releaseRecorder() {
        // Does nothing when no recorder exists, so surfaceDestroyed can call it at any time.
        if (recorder != null) {
            recorder.release();
            recorder = null;
            // Returns the camera to this process's preview after the recorder held it.
            camera.lock();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_recorder;
    }

    @Override
    public String getTitleText() {
        return "";
    }
}
