/*
 * Composes a post and hands it to VideoUploadTask. The picture list lives in the static
 * SelectedImages.selectedPaths and the video in the static videoPath, so picker results and this
 * screen share them. onCreate reads the extras, then a draft when "draft_id" is set, so a draft's
 * type and task replace the intent's. publish snapshots the state into a JSON draft, starts the
 * upload and closes the screen at once; the upload callback later deletes the sent draft or saves
 * the snapshot. Both statics are cleared on publish and in onDestroy.
 */
package com.quareto.sociax.t4.android.weibo;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.db.WeiboSqlHelper;
import com.quareto.sociax.net.RequestSigner;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.img.PhotoActivity;
import com.quareto.sociax.t4.android.img.SelectedImages;
import com.quareto.sociax.t4.android.upload.VideoUploadTask;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.model.ModelBackMessage;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Writes and publishes a post: text with up to nine pictures (SelectedImages.selectedPaths; sent as
 * they are when "is_original", else compressed), or the video at videoPath ("type" 25), or the post
 * of a task (EXTRA_TASK_ID, EXTRA_TASK_DESC). VideoUploadTask sends it while its notification shows
 * the progress; once it is in, the feeds reload (a post with what_type 1237). A post that could not
 * be sent is kept as a draft (WeiboSqlHelper), which ActivityMyDraft opens again here ("draft_id").
 */
public class ActivityCreateBase extends QuaretoAbscractActivity {
    public static final String EXTRA_TASK_ID = "task_id";
    public static final String EXTRA_TASK_DESC = "task_desc";
    /** The video to publish, set by the screens that record or pick it. */
    public static String videoPath = "";

    private EditText contentEdit;
    private ImageView addView;
    private CommonAdapter<String> photoAdapter;
    /**
     * 25 marks a video post: it hides the add button and shows the video's frame.
     */
    private int type;
    private boolean isOriginal;
    private int taskId;
    private String taskDesc;
    /**
     * 0 means a new post; otherwise this is the draft row id, which a successful send deletes and
     * a failed send overwrites.
     */
    private long draftId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getTitleText reads type, so it is set before the base class's onCreate runs.
        type = getIntent().getIntExtra("type", 0);
        super.onCreate(savedInstanceState);
        contentEdit = (EditText) findViewById(R.id.et_create_content);
        addView = (ImageView) findViewById(R.id.iv_create_add);
        isOriginal = getIntent().getBooleanExtra("is_original", false);
        taskId = getIntent().getIntExtra(EXTRA_TASK_ID, 0);
        taskDesc = getIntent().getStringExtra(EXTRA_TASK_DESC);
        draftId = getIntent().getLongExtra("draft_id", 0);
        // readDraft runs after contentEdit is found, since it fills it, and before the adapter
        // takes SelectedImages.selectedPaths, since it refills that list.
        if (draftId != 0) readDraft();

        // The adapter holds the shared list itself, so changes made elsewhere only need a redraw,
        // which showPhotos does.
        photoAdapter = new CommonAdapter<String>(this, R.layout.item_create_photo, SelectedImages.selectedPaths) {
            @Override
            protected void convert(ViewHolder holder, String path, int position) {
                Glide.with(ActivityCreateBase.this).load(path).centerCrop().into((ImageView) holder.getView(R.id.iv_create_photo));
            }
        };
        photoAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(ActivityCreateBase.this, PhotoActivity.class);
                intent.putExtra("ID", position);
                // Any RESULT_OK from this request also just redraws the grid in onActivityResult.
                startActivityForResult(intent, 169);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        RecyclerView photos = (RecyclerView) findViewById(R.id.rv_create_photos);
        photos.setLayoutManager(new GridLayoutManager(this, 3));
        photos.setAdapter(photoAdapter);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityCreateBase.this, MultiImageSelectorActivity.class);
                // Asks only for the free slots: with 4 pictures already chosen, up to 5 more.
                intent.putExtra("max_select_count", 9 - SelectedImages.selectedPaths.size());
                intent.putExtra("show_camera", true);
                intent.putExtra("select_count_mode", 1);
                startActivityForResult(intent, 156);
            }
        });
        if (!TextUtils.isEmpty(taskDesc)) {
            TextView taskView = (TextView) findViewById(R.id.tv_create_task);
            taskView.setText(taskDesc);
            taskView.setVisibility(View.VISIBLE);
        }
        if (type == 25) {
            ImageView videoView = (ImageView) findViewById(R.id.iv_create_video);
            videoView.setVisibility(View.VISIBLE);
            // videoFrame may give null, which leaves the view empty.
            videoView.setImageBitmap(videoFrame());
        }
        showPhotos();
    }

    private void showPhotos() {
        photoAdapter.notifyDataSetChanged();
        // The add button shows only for non-video posts with fewer than nine pictures; at 9 it
        // hides.
        addView.setVisibility(type != 25 && SelectedImages.selectedPaths.size() < 9 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the grid unchanged.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 156) {
            for (String path : data.getStringArrayListExtra("select_result")) {
                // Duplicates are skipped, and the cap of nine holds even if the picker returns
                // more.
                if (!SelectedImages.selectedPaths.contains(path) && SelectedImages.selectedPaths.size() < 9)
                    SelectedImages.selectedPaths.add(path);
            }
        }
        showPhotos();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared statics so the next compose starts empty; publish has already cleared
        // them when it ran.
        SelectedImages.clear();
        videoPath = "";
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_weibo;
    }

    @Override
    public String getTitleText() {
        return type == 25 ? "发布视频" : "发布动态";
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(this, R.mipmap.icon_back, "发布");
    }

    @Override
    public View.OnClickListener getRightClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        };
    }

    /** The video's first frame, or null when it has none. */
    private Bitmap videoFrame() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(0L);
            retriever.release();
            return frame;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private void publish() {
        final String content = contentEdit.getText().toString().trim();
        // A video post with no path counts as having no video.
        final boolean video = type == 25 && !TextUtils.isEmpty(videoPath);
        // A post needs at least text, a picture or a video.
        if (content.isEmpty() && SelectedImages.selectedPaths.isEmpty() && !video) {
            ToastUtils.showToast("内容不能为空");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        if (taskId != 0) params.put("task_id", String.valueOf(taskId));
        // Snapshotted before the statics are cleared below, so a failed send can still save the
        // full post.
        final JSONObject draft = draft(content);
        // Copied to a final local, because the callback runs after finish() and must know which
        // draft it came from.
        final long sentDraft = draftId;
        VideoUploadTask task = new VideoUploadTask(getApplicationContext(),
                new RequestSigner().sign(Api.createUriBuilder("Weibo", "upload")), params);
        // Compression is on unless the post is marked original. The list is copied because
        // SelectedImages is cleared right after execute.
        task.setImages(!isOriginal, new ArrayList<>(SelectedImages.selectedPaths));
        task.setCallback(new VideoUploadTask.UploadCallback() {
            @Override
            public void onResult(String result) {
                ModelBackMessage message = new ModelBackMessage(result);
                if (message.isSuccess()) {
                    // A sent draft is removed from weibo_draft by its id.
                    if (sentDraft != 0) WeiboSqlHelper.getInstance(Quareto.getContext()).getWritableDatabase()
                            .delete("weibo_draft", "id=?", new String[]{String.valueOf(sentDraft)});
                    ToastUtils.showToast(message.getMsg());
                    ModelWeibo reload = new ModelWeibo();
                    // 1237 makes the feed lists reload and pick up the new post.
                    reload.setWhat_type(1237);
                    EventBus.getDefault().post(reload);
                } else {
                    // Overwrites the draft the post came from, or inserts a new one.
                    saveDraft(draft, sentDraft);
                    // The server's message, when there is one, gets the draft notice appended;
                    // otherwise a generic text is used.
                    ToastUtils.showToast(message.getMsg() != null ? message.getMsg() + "，已存入草稿箱" : "发布失败，已存入草稿箱");
                }
            }
        });
        List<File> files = new ArrayList<>();
        if (video) {
            files.add(new File(videoPath));
            // The cover is the video's first frame as a JPEG, sent after the video; a video with
            // no frame is sent alone.
            File cover = cover(videoFrame());
            if (cover != null) files.add(cover);
        }
        // Pictures travel through setImages; only the video and its cover go to execute, so a
        // picture post executes with an empty array.
        task.execute(files.toArray(new File[0]));
        SelectedImages.clear();
        videoPath = "";
        finish();
    }

    /** The video's cover as a JPEG in the cache folder. */
    private File cover(Bitmap frame) {
        // No frame, no cover.
        if (frame == null) return null;
        File file = new File(Quareto.getCachePath(), "cover_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Written as JPEG at quality 80.
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return file;
        } catch (IOException e) {
            // A write failure sends the video without a cover.
            return null;
        }
    }

    private JSONObject draft(String content) {
        try {
            // The draft keeps what is needed to rebuild this screen: type, original flag, photo
            // paths, the video path for video posts only, and the task fields, with a null
            // description stored as empty.
            return new JSONObject().put("content", content).put("type", type).put("is_original", isOriginal)
                    .put("photos", new JSONArray(SelectedImages.selectedPaths)).put("video", type == 25 ? videoPath : "")
                    .put(EXTRA_TASK_ID, taskId).put(EXTRA_TASK_DESC, taskDesc == null ? "" : taskDesc);
        } catch (JSONException e) {
            // Not expected with these constant keys and values; turned into an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Static and using the application context, because it runs from the upload callback after
     * this screen has finished.
     */
    private static void saveDraft(JSONObject draft, long id) {
        ContentValues values = new ContentValues();
        values.put("data", draft.toString());
        // An id of 0 means the post was never a draft, so a new row is inserted.
        if (id != 0) {
            WeiboSqlHelper.getInstance(Quareto.getContext()).getWritableDatabase()
                    .update("weibo_draft", values, "id=?", new String[]{String.valueOf(id)});
        } else {
            WeiboSqlHelper.getInstance(Quareto.getContext()).getWritableDatabase().insert("weibo_draft", null, values);
        }
    }

    private void readDraft() {
        Cursor cursor = WeiboSqlHelper.getInstance(this).getReadableDatabase()
                .query("weibo_draft", new String[]{"data"}, "id=?", new String[]{String.valueOf(draftId)}, null, null, null);
        try {
            // A draft id with no row leaves the intent's values in place.
            if (!cursor.moveToFirst()) return;
            JSONObject draft = new JSONObject(cursor.getString(0));
            contentEdit.setText(draft.optString("content"));
            // The draft's type and task replace the intent's; missing keys give 0, false or an
            // empty string.
            type = draft.optInt("type");
            isOriginal = draft.optBoolean("is_original");
            taskId = draft.optInt(EXTRA_TASK_ID);
            taskDesc = draft.optString(EXTRA_TASK_DESC);
            // The shared list is emptied first so leftover pictures don't mix with the draft's.
            SelectedImages.clear();
            JSONArray photos = draft.optJSONArray("photos");
            for (int i = 0; photos != null && i < photos.length(); i++) SelectedImages.selectedPaths.add(photos.getString(i));
            // A non-video draft restores an empty video path.
            videoPath = draft.optString("video");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
    }
}
