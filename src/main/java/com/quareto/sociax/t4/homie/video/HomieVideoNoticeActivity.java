/*
 * Shows a picked video's first frame and, depending on the switch_type extra, offers upload or
 * clipping before moving on to ActivityCreateBase. The frame is read on a worker thread and posted
 * to a Handler, which also handles the move on. The path for the next screen goes through the
 * static ActivityCreateBase.videoPath and is cleared if the user leaves without going there.
 * Clipping opens HomieVideoClipActivity for a result; on RESULT_OK the clipped file from
 * clipResultPath replaces the original and the preview is redrawn.
 */
package com.quareto.sociax.t4.homie.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.weibo.ActivityCreateBase;
import com.quareto.sociax.t4.component.SmallDialog;
import com.quareto.sociax.t4.util.ClipVideoUtils;
import com.quareto.sociax.t4.util.LogUtils;
import com.yixia.camera.d;

import java.io.File;
import java.io.IOException;

public class HomieVideoNoticeActivity extends QuaretoAbscractActivity implements View.OnClickListener {

    /**
     * The clipped file's path: the clip screen sets it before it returns RESULT_OK, and it is
     * read then.
     */
    public static String clipResultPath;

    private Uri videoUri;

    private String videoPath;
    /**
     * Request code for the clip screen, matched in onActivityResult.
     */
    public final int requestCodeClip = 1002;
    /**
     * Chooses what the edit button does: 1 compresses large files and goes on, 2 opens the clip
     * screen, 4 goes on with the file as it is; 3, the default, hides the button. Only 1 and 3
     * change the views in onCreate.
     */
    private int switchType = 3;
    private TextView editButton;
    private ImageView playButton;
    private ImageView placeholderImage;
    private SmallDialog compressDialog;
    private TextView describeText;

    private boolean navigatedAway;


    @Override
    protected void onDestroy() {
        if (!navigatedAway) { // 未进入发布页面时清空视频路径
            ActivityCreateBase.videoPath = "";
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Here the extra is a file path string, unlike the Uri the clip screen reads under the
        // same key.
        videoPath = getIntent().getStringExtra("uri");
        switchType = getIntent().getIntExtra("switch_type", 3);
        // A file Uri of that path serves the retriever, the player intent and the clip screen.
        videoUri = Uri.fromFile(new File(videoPath));
        switch (switchType) {
            case 1:
                describeText.setVisibility(View.GONE);
                editButton.setText("上传");
                break;
            case 3:
                editButton.setVisibility(View.GONE);
                describeText.setText("不能分享超过 5分钟 的视频");
                break;
        }
        extractPreviewFrame();


    }

    /**
     * 提取预览帧
     */
    private void extractPreviewFrame() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap frame = null;
                // A file that can't be read or decoded leaves the preview without a frame.
                try {
                    retriever.setDataSource(HomieVideoNoticeActivity.this, videoUri);
                    frame = retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The frame, null on failure, goes to the main-thread handler, since only that
                // thread may change views; arg1 0 marks a preview frame.
                Message message = handler.obtainMessage();
                message.arg1 = 0;
                message.obj = frame;
                handler.sendMessage(message);
            }
        }.start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 0:
                    Bitmap frame = (Bitmap) msg.obj;
                    if (placeholderImage != null) {
                        placeholderImage.setImageBitmap(frame);
                    }
                    break;
                case 1:
                    // Marked before finish so onDestroy keeps ActivityCreateBase.videoPath for the
                    // next screen.
                    navigatedAway = true;
                    Intent intent = new Intent(getApplicationContext(), ActivityCreateBase.class);
                    intent.putExtra("type", 25);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(this, R.drawable.btn_back, "");
    }

    @Override
    public View.OnClickListener getLeftListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homie_video_notice;
    }

    private void initViews() {
        editButton = (TextView) findViewById(R.id.tv_edit);
        playButton = (ImageView) findViewById(R.id.iv_video_play);
        placeholderImage = (ImageView) findViewById(R.id.iv_video_place_holder);
        describeText = (TextView) findViewById(R.id.tv_describe);
        editButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_video_play:
                // Hands the video to any app that can show video/mp4.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(videoUri, "video/mp4");
                startActivity(intent);
                break;
            case R.id.tv_edit:
                switch (switchType) {
                    case 1:
                        // The dialog is made once and reused on later taps.
                        if (compressDialog == null) {
                            compressDialog = new SmallDialog(this, "压缩中");
                            compressDialog.setCanceledOnTouchOutside(false);
                        }
                        compressDialog.show();
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // Files over 2 * 1024 * 1024 = 2,097,152 bytes are compressed first.
                                // Smaller files are used as they are.
                                if (new File(videoPath).length() > 2 * 1024 * 1024) {
                                    ActivityCreateBase.videoPath = d.a(videoPath);
                                } else {
                                    ActivityCreateBase.videoPath = videoPath;
                                }
                                // arg1 1 makes the handler open the next screen on the main thread
                                // once the path is set.
                                Message message = new Message();
                                message.obj = videoPath;
                                message.arg1 = 1;
                                handler.sendMessage(message);
                            }
                        }.start();
                        break;
                    case 2:
                        // The Uri is passed as a Parcelable, the form the clip screen reads.
                        Intent clipIntent = new Intent(this, HomieVideoClipActivity.class);
                        clipIntent.putExtra("uri", videoUri);
                        startActivityForResult(clipIntent, requestCodeClip);
                        break;
                    case 4:
                        // After a clip the file goes on as it is, with no size check.
                        Message message = new Message();
                        message.obj = videoPath;
                        message.arg1 = 1;
                        handler.sendMessage(message);
                        break;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled clip leaves the original video and type 2 in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestCodeClip:
                    // The clipped file replaces the original for playback, for the next screen and
                    // in the shared path, and type 4 makes the edit button go straight on.
                    videoUri = Uri.fromFile(new File(clipResultPath));
                    videoPath = clipResultPath;
                    ActivityCreateBase.videoPath = clipResultPath;
                    describeText.setVisibility(View.GONE);
                    editButton.setText("上传");
                    switchType = 4;
                    // The preview is redrawn from the clipped file.
                    extractPreviewFrame();
                    LogUtils.logD("clip_where : " + ClipVideoUtils.getClip_file() + " static: " + ActivityCreateBase.videoPath);
                    break;
            }
        }
    }
}
