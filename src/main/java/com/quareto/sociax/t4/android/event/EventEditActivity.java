/*
 * Edits an existing event on the shared create screen. initData loads the event's current images
 * or video into detailBean and into the static SelectedImages.selectedPaths. compressAndUploadPics
 * passes new images to the handler, uploadFiles uploads them and mergeAttachments joins their ids
 * with the kept ones, while uploadVideo swaps all images for one uploaded video. selectedPaths is
 * read by mergeAttachments and submitEdit and emptied in finish, so it carries the selection
 * across these calls.
 */
package com.quareto.sociax.t4.android.event;

import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.img.SelectedImages;
import com.quareto.sociax.t4.model.EventBusModel;
import com.quareto.sociax.t4.model.ModelEventDetail;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.utils.FormFile;
import com.quareto.sociax.unit.Compress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Edits an existing event on the create screen. An event holds either images (mode 1002) or a
 * video (mode 1001); every upload path ends in submitEdit, which sends the edit request.
 */
public class EventEditActivity extends EventDetailCreateActivity {

    /**
     * Read from the "EID" intent extra in initData and sent as the event id in submitEdit.
     */
    private String eventId;
    /**
     * detailBean.getAttachList() 的值赋给 attachments
     */
    private List<ModelEventDetail.Attach> attachments;
    /**
     * 仍被选中的原有图片id，以逗号分隔
     */
    private String attachIds = "";

    @Override
    protected void initData() {
        // The base setup runs first; detailBean, mode and previewAdapter used below are inherited
        // fields, not declared here.
        super.initData();
        eventId = getIntent().getStringExtra("EID");
        // Images win: an event with both images and videos is edited in image mode 1002, and one
        // with neither keeps whatever mode was already set.
        if (detailBean.getAttachList() != null && detailBean.getAttachList().size() != 0) {
            mode = 1002;
            attachments = detailBean.getAttachList();
            String attachmentId = "";
            for (ModelEventDetail.Attach attach : detailBean.getAttachList()) {
                // Existing image URLs go into the shared selectedPaths so they show as selected.
                // They are not in pendingPaths, so compressAndUploadPics never uploads them again.
                SelectedImages.selectedPaths.add(attach.url);
                attachmentId += attach.attach_id + ",";
            }
            // Drops the trailing comma; e.g. ids 7 and 9 build "7,9," and become "7,9". The list
            // is non-empty here, so the string always ends in a comma.
            attachmentId = attachmentId.substring(0, attachmentId.length() - 1);
            detailBean.setAttach(attachmentId);
        } else if (detailBean.getVideoList() != null && detailBean.getVideoList().size() != 0) {
            mode = 1001;
            // Only the first video's id is kept as the event's video.
            detailBean.setVideo(detailBean.getVideoList().get(0).getVideo_id());
        }
        // Redraws the previews so the existing images just added to selectedPaths appear.
        previewAdapter.refresh();
    }

    /**
     * Only newly picked images (those in pendingPaths) are compressed and uploaded. Kept server
     * images are referenced by id in mergeAttachments.
     */
    @Override
    public void compressAndUploadPics() {
        // 压缩图片并上传
        new Thread() {
            @Override
            public void run() {
                // Filled synchronously by the subscribe below, since Observable.from with no
                // scheduler emits on the calling thread; the array is built only after it
                // finishes.
                final ArrayList<FormFile> files = new ArrayList<>();
                // The dialog belongs to the main thread, so its text is changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setTitle("正在压缩");
                    }
                });
                // The result can be empty when no pending path is selected; uploadFiles then takes
                // its no-upload branch.
                Observable.from(SelectedImages.selectedPaths)
                        .filter(new Func1<String, Boolean>() {
                            @Override
                            public Boolean call(String path) {
                                return SelectedImages.pendingPaths.contains(path);
                            }
                        })
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String path) {
                                File imageFile = new File(path);
                                // Each image is compressed and sent under form field "pic"; the
                                // File is used only for its name.
                                files.add(new FormFile(SelectedImages.compressImage(path, false), imageFile.getName(), "pic", "application/octet-stream"));
                            }
                        });
                Message message = new Message();
                // arg1 1 tags the message, and obj carries the possibly empty array; the inherited
                // handler receives it.
                message.arg1 = 1;
                message.obj = files.toArray(new FormFile[files.size()]);
                handler.sendMessage(message);
            }
        }.start();
    }

    @Override
    public void uploadFiles(FormFile[] files) {
        // No new images: the kept set is rebuilt only when some originals were deselected, e.g. 3
        // original attachments with 2 paths still selected gives 2 < 3.
        if (files.length == 0) {
            if (SelectedImages.selectedPaths.size() < detailBean.getAttachList().size()) {
                mergeAttachments("", null);
            }
            // Everything deselected: attach is cleared so the edit sends no image ids.
            if (SelectedImages.selectedPaths.size() == 0) {
                detailBean.setAttach("");
            }
            submitText();
        } else {
            Quareto.getInstance().getEventApi().uploadEventPhotos(files, new ApiCallbacks.ResultCallback() {
                @Override
                public void onSuccess(Object pojo) {
                    progressDialog.dismiss();
                    String result = (String) pojo;
                    LogUtils.logE("upLoadPics" + result);
                    EventPhotosBean bean = new Gson().fromJson(result, EventPhotosBean.class);
                    // 上传成功，获取到后台返回的图片id
                    String attachment = "";
                    // Joins the returned ids with commas, e.g. ids 12 and 13 give "12,13" with no
                    // trailing comma.
                    for (int i = 0; i < bean.getData().size(); i++) {
                        attachment += bean.getData().get(i).getAttachId();
                        if (i != bean.getData().size() - 1) {
                            attachment += ",";
                        }
                    }
                    // The new ids are appended after the kept ones before the edit is sent.
                    mergeAttachments(attachment, bean);
                    submitEdit();
                }

                @Override
                public void onError(Object err) {
                    progressDialog.dismiss();
                    LogUtils.logE("upLoadPics" + err);
                    Toast.makeText(EventEditActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Rebuilds detailBean's attach string and attach list from kept originals plus any new
     * uploads, and clears both video fields.
     */
    private void mergeAttachments(String attachment, EventPhotosBean bean) {
        attachIds = "";
        // submitEdit and a video upload leave no list; the kept images are then none.
        if (detailBean.getAttachList() == null) detailBean.setAttachList(new ArrayList<ModelEventDetail.Attach>());
        // Kept originals are those whose URL is still in selectedPaths; each id gets a trailing
        // comma so new ids can follow directly.
        Observable.from(detailBean.getAttachList())
                .filter(new Func1<ModelEventDetail.Attach, Boolean>() {
                    @Override
                    public Boolean call(ModelEventDetail.Attach attach) {
                        return SelectedImages.selectedPaths.contains(attach.url);
                    }
                })
                .subscribe(new Action1<ModelEventDetail.Attach>() {
                    @Override
                    public void call(ModelEventDetail.Attach attach) {
                        attachIds = attachIds + attach.attach_id + ",";
                    }
                });
        // Example: kept ids 5 and 8 plus new "12,13" give "5,8,12,13"; with no new ids the string
        // is "5,8," and split drops the trailing empty item.
        attachment = attachIds + attachment;
        List<String> selectedIds = Arrays.asList(attachment.split(","));
        List<ModelEventDetail.Attach> selectedAttachs = new ArrayList<>();
        // Narrows the original list to kept entries; ids are compared as strings against the split
        // result.
        for (ModelEventDetail.Attach attach : detailBean.getAttachList()) {
            if (selectedIds.contains("" + attach.attach_id)) {
                selectedAttachs.add(attach);
            }
        }
        detailBean.setAttachList(selectedAttachs);
        // New uploads become Attach entries whose URL joins host, app path, "/data/upload/", save
        // path and save name.
        if (bean != null && bean.getData() != null && bean.getData().size() > 0) {
            for (EventPhotosBean.PhotoItem image : bean.getData()) {
                if (selectedIds.contains("" + image.getAttachId())) {
                    ModelEventDetail.Attach attach = new ModelEventDetail.Attach();
                    attach.setAttach_id(Long.parseLong("" + image.getAttachId()));
                    attach.setUrl(ApiCallbacks.host + ApiCallbacks.appPath + "/data/upload/" + image.getSavePath() + image.getSaveName());
                    attach.setWidth(image.getWidth());
                    attach.setHeight(image.getHeight());
                    detailBean.getAttachList().add(attach);
                }
            }
        }
        detailBean.setAttach(attachment);
        detailBean.setVideo(null);
        detailBean.setVideoList(null);
    }

    @Override
    public void uploadVideo() {
        FormFile file = null;
        FormFile thumb = null;
        // No newly chosen video: the current detailBean values are submitted as they are.
        if (TextUtils.isEmpty(videoPath))
            submitText();
        else {
            File sendFile = new File(videoPath);
            // The thumbnail is optional; without thumbFile a null entry stays first in the array
            // passed below.
            if (null != thumbFile)
                thumb = new FormFile(Compress.compressPic(thumbFile), "avatar.png", "pic", "application/octet-stream");
            try {
                file = new FormFile(new FileInputStream(sendFile), sendFile.getName(), "video", "application/octet-stream");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Thumbnail goes first in the array, then the video.
            Quareto.getInstance().getEventApi().uploadEventVideo(new FormFile[]{thumb, file}, new ApiCallbacks.ResultCallback() {
                @Override
                public void onSuccess(Object pojo) {
                    progressDialog.dismiss();
                    String result = (String) pojo;
                    LogUtils.logE("upLoadVideo" + result);
                    EventVideoBean bean = new GsonBuilder().create().fromJson(result, EventVideoBean.class);
                    LogUtils.logE("upLoadVideo bean : "+bean.toString());

                    // A video replaces all images: attach fields are cleared and detailBean gets a
                    // one-item video list from the response, so the EventBus post in submitEdit
                    // carries the new video.
                    detailBean.setAttach(null);
                    detailBean.setAttachList(null);
                    detailBean.setVideo(bean.getVideoId() + "");
                    ModelEventDetail.ModelVideo video = new ModelEventDetail.ModelVideo();
                    video.setVideo_id(bean.getVideoId());
                    video.setUrl(bean.getVideoPath());
                    video.setImgurl(bean.getImagePath());
                    video.setImage_width(Integer.parseInt(bean.getImageWidth()));
                    video.setImage_height(Integer.parseInt(bean.getImageHeight()));
                    List<ModelEventDetail.ModelVideo> videos = new ArrayList<>();
                    videos.add(video);
                    detailBean.setVideoList(videos);
                    LogUtils.logE("upLoadVideo" + detailBean.toString());
                    submitEdit();
                }

                @Override
                public void onError(Object err) {
                    progressDialog.dismiss();
                    LogUtils.logE("upLoadVideo" + err);
                    Toast.makeText(EventEditActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void submitEdit() {
        // An empty selection sends an empty attach string and drops the attach list.
        if (SelectedImages.selectedPaths.size() == 0) {
            detailBean.setAttach("");
            detailBean.setAttachList(null);
        }
        // The text box is read at send time, after any upload has finished.
        detailBean.setContent(detailEdit.getText().toString());
        new Api.EditEventApi().editEvent(eventId + "",
                detailBean.getContent(), detailBean.getAttach(), detailBean.getVideo(),
                new ApiCallbacks.ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        JSONObject json = (JSONObject) data;
                        if (json.has("status")) {
                            try {
                                int status = json.getInt("status");
                                String msg = json.getString("msg");
                                // Status 1 posts the updated detailBean on EventBus with code 2
                                // and closes the screen; any other status shows the server's msg.
                                if (status == 1) {
                                    com.quareto.sociax.t4.android.video.ToastUtils.showToast("修改成功");
                                    EventBus.getDefault().post(new EventBusModel<>(2, detailBean));
                                    EventEditActivity.this.finish();
                                } else {
                                    com.quareto.sociax.t4.android.video.ToastUtils.showToast(msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Object err) {
                        progressDialog.dismiss();
                        com.quareto.sociax.t4.android.video.ToastUtils.showToast("修改失败");
                    }
                });
    }

    @Override
    public void finish() {
        // selectedPaths is static and outlives this activity, so it is emptied on close to keep
        // this event's images out of later screens.
        SelectedImages.selectedPaths.clear();
        super.finish();
    }

    /**
     * Editing needs no extra step before the request, so this goes straight to submitEdit.
     */
    @Override
    public void submitText() {
        LogUtils.logE("upLoad" + detailBean.toString());
        submitEdit();
    }
}
