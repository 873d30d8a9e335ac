/*
 * Lets the user edit an event's detail text and attach either up to nine images or one recorded
 * video, then returns an EventDetailBean to the calling screen through setResult. Media arrives
 * through onActivityResult from the image picker, the camera and the video recorder. That step
 * updates the static SelectedImages lists or the static videoPath, and sets the `mode` field. The
 * save button dispatches on `mode`: text is returned at once, images are compressed on a worker
 * thread and passed to `handler` for upload on the main thread, and a video is uploaded with its
 * saved thumbnail. On success the server ids go into a new bean. Images and video are kept
 * mutually exclusive by the click handlers, and PreviewAdapter draws the image row from the same
 * shared path list.
 */
package com.quareto.sociax.t4.android.event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.image.ImageCacheUtils;
import com.quareto.sociax.t4.android.img.PhotoActivity;
import com.quareto.sociax.t4.android.img.SelectedImages;
import com.quareto.sociax.t4.android.temp.ImageCropHelper;
import com.quareto.sociax.t4.android.video.ActivityIjkPlayer;
import com.quareto.sociax.t4.android.video.MediaRecorderActivity;
import com.quareto.sociax.t4.component.SmallDialog;
import com.quareto.sociax.t4.model.ModelEventDetail;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.activity.widget.ListFaceView;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.utils.FormFile;
import com.quareto.sociax.unit.Compress;
import com.quareto.sociax.unit.SociaxUIUtils;
import com.quareto.tschat.widget.ActionPopupWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 活动详情界面
 */
public class EventDetailCreateActivity extends QuaretoAbscractActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Selects the submit path: 1000 returns text alone, 1001 uploads videoPath, 1002 uploads the
     * selected images. It starts at 1000 and is changed by onActivityResult, the video menu's
     * delete item and PreviewAdapter.updateVisibility.
     */
    protected int mode = 1000;
    /**
     * Static, so a recorded path outlives this instance until finish() resets it to "". The
     * hasVideo checks treat null, "" and the literal string "null" as no video.
     */
    protected static String videoPath;
    /**
     * Written by createThumbnail. uploadVideo adds it as the cover part only when it is non-null,
     * which is not the case when the video came from an existing bean rather than a fresh
     * recording.
     */
    protected File thumbFile;
    protected EditText detailEdit;
    protected ImageView cameraButton, videoButton, faceButton;
    protected LinearLayout cameraLayout, albumLayout, videoLayout;
    protected RelativeLayout mediaLayout;
    protected ListFaceView faceView;
    protected ImageCropHelper imageCropHelper;
    protected FrameLayout videoPreviewLayout;
    protected ImageView videoPreviewImage;
    protected GridView previewGrid;
    protected HorizontalScrollView imageScroll;
    /**
     * Holds the bean passed in under "detail_bean" (null when creating a new detail). It is
     * replaced by a freshly built bean after a successful submit.
     */
    protected EventDetailBean detailBean;
    protected SmallDialog progressDialog;
    protected PreviewAdapter previewAdapter;
    protected LinearLayout bottomLayout;

    /**
     * Taken from the picker's "select_original" extra and reset to false after a camera shot.
     */
    protected boolean selectOriginal = false;

    /**
     * 底部menu
     */
    private ActionPopupWindow videoMenu, photoMenu;

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    public String getTitleText() {
        return "活动详情";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.event_detail_activity;
    }

    @Override
    protected CustomTitle createTitle() {
        // The right-hand "保存" text is the save action, and its click is handled by
        // getRightClickListener below.
        customTitle = new LeftAndRightTitle(this, R.drawable.btn_back, "保存", R.color.homie_purple_text);
        return super.createTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initViews looks up the views that bindListeners attaches to, and initData
        // needs previewGrid and detailEdit to be in place.
        initViews();
        bindListeners();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every return to this screen the keyboard is reopened and the media panel hidden. The
        // refresh picks up any change made to the shared SelectedImages.selectedPaths while
        // another screen was in front.
        SociaxUIUtils.showSoftKeyborad(this, detailEdit);
        mediaLayout.setVisibility(View.GONE);

        if (mode != 1001) {
            previewAdapter.refresh();

        }
    }

    @Override
    public void finish() {
        Log.v("testChannel", "/finish/");

        // Clears the static path so the next instance of this screen does not open with this one's
        // recording.
        videoPath = "";
        detailEdit.clearFocus();
        UnitSociax.hideSoftKeyboard(this, detailEdit);


        super.finish();
    }

    @Override
    public View.OnClickListener getRightClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text is required even when media is attached. The progress dialog is shown
                // before dispatch, and the upload callbacks dismiss it.
                if (!detailEdit.getText().toString().equals("") && detailEdit.getText().toString() != null) {
                    progressDialog.show();

                    switch (mode) {
                        case 1000: {
                            //只有文字
                            LogUtils.logE("upLoad");
                            submitText();
                            break;
                        }
                        case 1001: {
                            //只有视频
                            LogUtils.logE("upLoadVideo");
                            uploadVideo();
                            break;
                        }
                        case 1002: {
                            //只有图片
                            LogUtils.logE("upLoadPics");
                            compressAndUploadPics();
                            break;
                        }
                    }


                } else {
                    Toast.makeText(EventDetailCreateActivity.this, "请输入活动详情", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();

        UnitSociax.hideSoftKeyboard(this, detailEdit);

        mediaLayout.setVisibility(View.GONE);
        faceView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_video_pre:
                Intent intent = new Intent(this, ActivityIjkPlayer.class);
                // Plays the local recording when videoPath is set, otherwise the first video
                // already stored in the bean being edited.
                intent.putExtra("url", TextUtils.isEmpty(videoPath) ? detailBean.getVideoList().get(0).getUrl() : videoPath);
                startActivity(intent);

                break;
            case R.id.event_camera_iv:
                UnitSociax.hideSoftKeyboard(v.getContext(), detailEdit);

                // Images and video cannot be combined, so the image picker is refused while in
                // video mode.
                if (mode == 1001) {
                    Toast.makeText(this, "不能同时上传图片和视频", Toast.LENGTH_SHORT).show();
                } else {
                    openImagePicker();
                }

                break;

            case R.id.event_video_iv:

                if (mode == 1002) {
                    Toast.makeText(this, "不能同时上传图片和视频", Toast.LENGTH_SHORT).show();
                } else {
                    // A video counts as present if there is a non-empty local path or the bean
                    // still lists a server video. In that case the delete/re-record menu is
                    // offered instead of starting a new recording.
                    boolean hasVideo = (videoPath != null && !videoPath.equals("null") && !videoPath.equals(""))
                            || (detailBean != null && detailBean.getVideoList() != null && detailBean.getVideoList().size() > 0);

                    if (hasVideo) {
                        UnitSociax.hideSoftKeyboard(this, detailEdit);
                        videoMenu.show();
                    } else {
                        startVideoRecord();
                    }
                }
                break;
            case R.id.event_face_iv:
                UnitSociax.hideSoftKeyboard(v.getContext(), detailEdit);

                // The face panel appears 100 ms after the keyboard hide call. The media panel is
                // hidden at the same moment so only one panel shows.
                cameraButton.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        mediaLayout.setVisibility(View.GONE);
                        faceView.setVisibility(View.VISIBLE);

                    }
                }, 100);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean hasVideo;
        switch (v.getId()) {
            case R.id.fl_video_pre:
                hasVideo = (videoPath != null && !videoPath.equals("null") && !videoPath.equals(""))
                        || (detailBean != null && detailBean.getVideoList() != null && detailBean.getVideoList().size() > 0);

                if (hasVideo) {
                    UnitSociax.hideSoftKeyboard(v.getContext(), detailEdit);
                    videoMenu.show();
                }

                break;
        }
        // Returning false leaves the long press unconsumed, so the view's click handler, which
        // opens the player, can still run on release.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Camera result: the photo path is read from imageCropHelper and added only while
                // fewer than nine images are held. It goes to both selectedPaths and pendingPaths.
                case 155: //相机拍照
                    String path = imageCropHelper.getPhotoPath();

                    if (path != null && SelectedImages.selectedPaths.size() < 9) {
                        SelectedImages.selectedPaths.add(path);
                        SelectedImages.pendingPaths.add(path);
                        imageScroll.setVisibility(View.VISIBLE);
                    }


                    // The mode switches to images even if the photo was not added because the
                    // limit of nine was reached.
                    mode = 1002;
                    selectOriginal = false;
                    break;
                case 156: //选择图片
                    // The picker was given the current selection as its default list, so the
                    // returned list repeats those paths and the contains check skips them. New
                    // paths are added in order until nine are held. For example, with 7 held and 4
                    // new paths returned, only the first 2 are added.
                    List<String> selectPaths = data.getStringArrayListExtra("select_result");
                    boolean selectOri = data.getBooleanExtra("select_original", false);
                    imageScroll.setVisibility(View.VISIBLE);

                    for (String p : selectPaths) {
                        if (SelectedImages.selectedPaths.size() == 9) {
                            break;
                        }
                        if (!SelectedImages.selectedPaths.contains(p)) {
                            SelectedImages.selectedPaths.add(p);
                            SelectedImages.pendingPaths.add(p);
                            previewAdapter.refresh();
                        }
                    }

                    selectOriginal = selectOri;
                    mode = 1002;
                    break;
                // The recorder returns its file under "video_path". Video mode is entered, and
                // updatePreview builds and saves the thumbnail.
                case 1241: //视频录制完成后回调
                    videoPath = data.getStringExtra("video_path");
                    LogUtils.logE("视频路径" + videoPath);
                    mode = 1001;
                    updatePreview();
                    break;
            }
        }
    }

    private void initViews() {
        detailEdit = (EditText) findViewById(R.id.event_detail_et);
        cameraButton = (ImageView) findViewById(R.id.event_camera_iv);
        videoButton = (ImageView) findViewById(R.id.event_video_iv);
        faceButton = (ImageView) findViewById(R.id.event_face_iv);
        cameraLayout = (LinearLayout) findViewById(R.id.event_camera_ll);
        albumLayout = (LinearLayout) findViewById(R.id.event_album_ll);
        videoLayout = (LinearLayout) findViewById(R.id.event_video_ll);
        mediaLayout = (RelativeLayout) findViewById(R.id.event_media_rl);
        videoPreviewLayout = (FrameLayout) findViewById(R.id.fl_video_pre);
        faceView = (ListFaceView) findViewById(R.id.face_view);
        videoPreviewImage = (ImageView) findViewById(R.id.iv_video_pre);
        previewGrid = (GridView) findViewById(R.id.gv_preview);
        imageScroll = (HorizontalScrollView) findViewById(R.id.imageHoriScroll);

        // Hands the text field to the face panel so the panel is tied to this editor.
        faceView.initSmileView(detailEdit);

        UnitSociax.hideSoftKeyboard(this, detailEdit);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
    }

    private void bindListeners() {
        detailEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mediaLayout.setVisibility(View.GONE);
                    faceView.setVisibility(View.GONE);
                }
                return false;
            }
        });

        cameraButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        videoPreviewLayout.setOnClickListener(this);
        videoPreviewLayout.setOnLongClickListener(this);

    }

    protected void initData() {
        // Created only once, so a second initData call keeps the existing helper.
        if (imageCropHelper == null) {
            imageCropHelper = new ImageCropHelper(this);
        }

        progressDialog = new SmallDialog(this, "正在上传");
        setupPreviewGrid();
        // Null when the caller passes no existing detail, in which case the screen starts empty in
        // text mode.
        detailBean = (EventDetailBean) getIntent().getSerializableExtra("detail_bean");
        new UnitSociax(this);

        if (detailBean != null) {
            // Restores the existing text with its emoji and places the cursor at the end. This
            // step relies on getContent being non-null whenever a bean is passed in.
            UnitSociax.showEmoji(detailBean.getContent(), detailEdit);
            detailEdit.setSelection(detailBean.getContent().length());

            //显示视频预览图
            showVideoPreview();
        }



        // The menus must exist before any grid cell or video preview can be tapped, because those
        // handlers call show() on them.
        initMenus();
        previewAdapter.refresh();
    }

    private void updatePreview() {
        if (!TextUtils.isEmpty(videoPath)) {
            // Builds a 260×260 thumbnail, which also sets thumbFile for uploadVideo. An empty path
            // hides the preview instead.
            videoPreviewImage.setImageBitmap(createThumbnail(videoPath, 260, 260, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND));
            videoPreviewLayout.setVisibility(View.VISIBLE);
        } else {
            videoPreviewLayout.setVisibility(View.GONE);
        }
    }

    private Bitmap createThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        // OPTIONS_RECYCLE_INPUT recycles the full-size frame once it is scaled, so only the
        // 260×260 bitmap is kept and returned.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        // The millisecond timestamp is used as the file name, so each recording's thumbnail gets
        // its own file in the cache folder.
        thumbFile = ImageCacheUtils.saveBitmap(this, bitmap, new Date().getTime() + "", "demoapp/demoapp_image_cache");
        return bitmap;
    }

    /**
     * 启动视频录取界面
     */
    private void startVideoRecord() {
        Intent intent = new Intent(this, MediaRecorderActivity.class);
        // The result returns to onActivityResult under request code 1241, which reads the
        // "video_path" extra.
        intent.putExtra("type", "EventDetail");
        startActivityForResult(intent, 1241);
    }

    /**
     * 打开图片选择
     */
    private void openImagePicker() {
        // The picker shows the camera, allows at most nine images and is preloaded with the
        // current selection. Its result returns as request 156.
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);

        // whether show camera
        intent.putExtra("show_camera", true);

        // max select image amount
        intent.putExtra("max_select_count", 9);

        // select mode
        intent.putExtra("select_count_mode", 1);

        // default select images (support array list)
        intent.putStringArrayListExtra("default_list", SelectedImages.selectedPaths);

        startActivityForResult(intent, 156);
    }

    private void setupPreviewGrid() {
        previewAdapter = new PreviewAdapter(this, previewGrid);

        previewGrid.setAdapter(previewAdapter);
        if (mode == 1002) {
            previewAdapter.refresh();
        }
        previewGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SociaxUIUtils.hideSoftKeyboard(EventDetailCreateActivity.this, detailEdit);
                // The cell at index selectedPaths.size() is the trailing add cell drawn by
                // getView, and tapping it opens photoMenu. Any other cell opens PhotoActivity with
                // its index under "ID".
                if (position == SelectedImages.selectedPaths.size()) {

                    SociaxUIUtils.hideSoftKeyboard(getApplicationContext(), detailEdit);
                    photoMenu.show();
                } else {

                    Intent intent = new Intent(EventDetailCreateActivity.this, PhotoActivity.class);
                    intent.putExtra("ID", position);
                    // onActivityResult has no case for 169. After returning, onResume's refresh
                    // redraws the grid from selectedPaths.
                    startActivityForResult(intent, 169);
                }
            }
        });
    }

    private void showVideoPreview() {
        // Only the first server video is shown. Its cover image is loaded by Glide, with the error
        // drawable used both as the placeholder and as the failure image.
        if (detailBean.getVideoList() != null && detailBean.getVideoList().size() > 0) {
            ModelEventDetail.ModelVideo video = detailBean.getVideoList().get(0);
            Glide.with(this).load(video.getImgurl())
                    .error(R.drawable.default_error)
                    .placeholder(R.drawable.default_error)
                    .into(videoPreviewImage);
            videoPreviewLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initMenus() {
        // The null checks build each menu once, so repeated initData calls reuse the same popups.
        if (videoMenu == null) {
            videoMenu = ActionPopupWindow.builder()
                    .setActivity(this)
                    .setDimAlpha(0.8f)
                    .setItem1Text("删除")
                    .setItem1Listener(new ActionPopupWindow.Item1Listener() {
                        @Override
                        public void onItemClick() {
                            // Delete clears both the local path and the bean's video fields, so
                            // the hasVideo checks turn false. The mode returns to text and
                            // updatePreview hides the preview.
                            videoPath = "";
                            UnitSociax.hideSoftKeyboard(EventDetailCreateActivity.this, detailEdit);
                            mode = 1000;
                            if (detailBean != null) {
                                detailBean.setVideo(null);
                                detailBean.setVideoList(null);
                            }
                            updatePreview();
                            videoMenu.dismiss();
                        }
                    })
                    .setItem2Text("重拍")
                    .setItem2Listener(new ActionPopupWindow.Item2Listener() {
                        @Override
                        public void onItemClick() {
                            // Re-recording starts the recorder again, and its 1241 result
                            // overwrites videoPath and the thumbnail.
                            startVideoRecord();
                            videoMenu.dismiss();
                        }
                    })
                    .setBottomText(getString(R.string.cancel))
                    .setBottomListener(new ActionPopupWindow.BottomListener() {
                        @Override
                        public void onItemClick() {
                            videoMenu.dismiss();
                        }
                    }).build();
        }

        if (photoMenu == null) {
            photoMenu = ActionPopupWindow.builder()
                    .setActivity(this)
                    .setDimAlpha(0.8f)
                    .setItem1Text("本地图片")
                    .setItem1Listener(new ActionPopupWindow.Item1Listener() {
                        @Override
                        public void onItemClick() {
                            openImagePicker();
                            photoMenu.dismiss();
                        }
                    })
                    .setItem2Text("相机拍照")
                    .setItem2Listener(new ActionPopupWindow.Item2Listener() {
                        @Override
                        public void onItemClick() {
                            // Photo capture goes through imageCropHelper, and the 155 case later
                            // reads the path back with getPhotoPath.
                            imageCropHelper.takePhoto();
                            photoMenu.dismiss();
                        }
                    })
                    .setBottomText(getString(R.string.cancel))
                    .setBottomListener(new ActionPopupWindow.BottomListener() {
                        @Override
                        public void onItemClick() {
                            photoMenu.dismiss();
                        }
                    }).build();
        }
    }

    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                uploadFiles((FormFile[]) msg.obj);
            }

        }
    };

    public void compressAndUploadPics() {
        new Thread() {
            @Override
            public void run() {
                // The count is read once on the worker thread, and the loop indexes the shared
                // list up to it.
                int size = SelectedImages.selectedPaths.size();
                FormFile[] formFiles = new FormFile[size];
                // The dialog belongs to the main thread, so its text is changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setTitle("正在压缩");
                    }
                });
                for (int i = 0; i < size; i++) {
                    File file = new File(SelectedImages.selectedPaths.get(i));
                    // Each image is compressed and sent as a "pic" part that keeps the original
                    // file name.
                    formFiles[i] = new FormFile(SelectedImages.compressImage(SelectedImages.selectedPaths.get(i), false), file.getName(), "pic", "application/octet-stream");

                }
                Message msg = new Message();
                msg.arg1 = 1;
                msg.obj = formFiles;
                // Passes the finished array back to the main thread, where uploadFiles starts the
                // request.
                handler.sendMessage(msg);
            }
        }.start();
    }

    public void uploadFiles(FormFile[] formFiles) {
        Quareto.getInstance().getEventApi().uploadEventPhotos(formFiles, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                progressDialog.dismiss();
                String json = (String) result;
                LogUtils.logE("upLoadPics" + json);
                EventPhotosBean eventPhotosBean = new Gson().fromJson(json, EventPhotosBean.class);

                String photoIds = "";
                // Joins the returned attach ids in order with commas: ids 11, 12 and 13 give
                // "11,12,13", and an empty data list gives "".
                for (int i = 0; i < eventPhotosBean.getData().size(); i++) {
                    photoIds += eventPhotosBean.getData().get(i).getAttachId();
                    if (i != eventPhotosBean.getData().size() - 1) {
                        photoIds += ",";
                    }
                }
                // The new bean carries the text, the photo id list and an empty video id. It is
                // returned under "detail_bean" and the screen closes.
                detailBean = new EventDetailBean(detailEdit.getText().toString(), photoIds, "");
                LogUtils.logE("upLoadPics" + detailBean.toString());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("detail_bean", detailBean);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(Object result) {
                progressDialog.dismiss();
                LogUtils.logE("upLoadPics" + result);
                // On failure the dialog is dismissed and the screen stays open, so the user can
                // press save again.
                Toast.makeText(EventDetailCreateActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void submitText() {
        // Text-only submit makes no network call. The bean has empty photo and video ids and is
        // returned at once.
        detailBean = new EventDetailBean(detailEdit.getText().toString(), "", "");
        LogUtils.logE("upLoad" + detailBean.toString());
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("detail_bean", detailBean);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();


    }

    public void uploadVideo() {
        File file = new File(videoPath);
        FormFile formFileVideoPic = null;
        // The thumbnail part is named "avatar.png" and is built only when a thumbnail was
        // generated on this screen.
        if (thumbFile != null) {
            formFileVideoPic = new FormFile(Compress.compressPic(thumbFile), "avatar.png", "pic", "application/octet-stream");
        }
        FormFile formFile = null;
        // If the video file cannot be opened, the exception is only printed and formFile stays
        // null.
        try {
            formFile = new FormFile(new FileInputStream(file), file.getName(), "video", "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Quareto.getInstance().getEventApi().uploadEventVideo(new FormFile[]{formFileVideoPic, formFile}, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                progressDialog.dismiss();
                String json = (String) result;
                LogUtils.logE("upLoadVideo" + json);
                EventVideoBean eventVideoBean = new GsonBuilder().create().fromJson(json, EventVideoBean.class);
                LogUtils.logE("upLoadVideo bean : " + eventVideoBean.toString());
                // The numeric video id is turned into a string by appending it to "", so 42
                // becomes "42". The photo id field stays empty.
                detailBean = new EventDetailBean(detailEdit.getText().toString(), "", eventVideoBean.getVideoId() + "");
                LogUtils.logE("upLoadVideo" + detailBean.toString());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("detail_bean", detailBean);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();

            }

            @Override
            public void onError(Object result) {
                progressDialog.dismiss();
                LogUtils.logE("upLoadVideo" + result);
                Toast.makeText(EventDetailCreateActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 图片预览网格
     */
    @SuppressLint("HandlerLeak")
    public class PreviewAdapter extends BaseAdapter {
        /**
         * Draws one cell per selected path plus a trailing add cell. The adapter also resizes the
         * grid to one row of exactly that many columns, so the row scrolls sideways inside
         * imageScroll.
         */
        private LayoutInflater inflater;
        private Context context;
        private int selectedPos = -1;
        private int cellSize = 0;
        private int spacing;
        private GridView grid;
        private int rowHeight;

        public PreviewAdapter(Context c, GridView gridView) {
            inflater = LayoutInflater.from(c);
            context = c;
            grid = gridView;

            // Cells are 68dp square with 3dp gaps, and the row is 70dp tall. All three are
            // converted to pixels once.
            cellSize = UnitSociax.dip2px(context, 68);
            spacing = UnitSociax.dip2px(context, 3);
            rowHeight = UnitSociax.dip2px(context, 70);
        }

        @Override
        public int getCount() {
            int length = 0;
            // With no images the count is 1 (the add cell only), with nine it is 9 (no add cell),
            // and otherwise it is n+1. For example, 3 images give 4 cells and a width of 4×68dp +
            // 3×3dp = 281dp. The grid is resized every time the count is read.
            if (SelectedImages.selectedPaths.size() == 0) {
                length = 1;
            } else if (SelectedImages.selectedPaths.size() == 9) {
                length = SelectedImages.selectedPaths.size();
            } else {
                length = SelectedImages.selectedPaths.size() + 1;
            }
            int gridWidth = cellSize * length + (length - 1) * spacing;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, rowHeight);
            grid.setLayoutParams(params);
            grid.setNumColumns(length);
            return length;
        }

        @Override
        public Object getItem(int position) {
            // No item objects are returned; getView reads selectedPaths directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each cell is set to the fixed square size, including recycled views.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellSize, cellSize);
            holder.image.setLayoutParams(params);
            // The index equal to the list size is the add cell. When nine images are held the
            // count is also 9, so that index never occurs and no add cell is shown.
            if (position == SelectedImages.selectedPaths.size()) {
                holder.image.setImageResource(R.drawable.icon_addpic_unfocused);
            } else {

                Glide.with(context)
                        .load(SelectedImages.selectedPaths.get(position))
                        .into(holder.image);
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * A refresh only updates visibility. The data notification happens inside
         * updateVisibility.
         */
        public void refresh() {
            updateVisibility();
        }

        public void updateVisibility() {
            if (SelectedImages.selectedPaths.size() == 0) {
                imageScroll.setVisibility(View.GONE);
                // When the list is emptied, video mode is kept and any other mode falls back to
                // text.
                mode = mode == 1001 ? 1001 : 1000;
            } else {
                imageScroll.setVisibility(View.VISIBLE);
                // notifyDataSetChanged makes the grid call getCount again, which resizes it to the
                // new number of cells.
                previewAdapter.notifyDataSetChanged();
            }

        }
    }
}
