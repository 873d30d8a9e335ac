/*
 * Collects a feedback message, a chosen feedback type and up to three photos, then sends them
 * through the API. The photo paths live in the static list SelectedImages.selectedPaths, which the
 * grid adapter reads directly and which finish() clears. Pressing the title's right button runs
 * FeedbackSubmitTask with the text alone. When paths exist, it first compresses them on a worker
 * thread, passes them through uiHandler to the main thread, and uploads them. It then joins the
 * returned attach ids with commas and runs the task with text and ids. The task toasts the server
 * message and closes the screen only on status 1.
 */
package com.quareto.sociax.t4.android.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.event.EventPhotosBean;
import com.quareto.sociax.t4.android.img.PhotoActivity;
import com.quareto.sociax.t4.android.img.SelectedImages;
import com.quareto.sociax.t4.android.temp.ImageCropHelper;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.component.SmallDialog;
import com.quareto.sociax.t4.homie.weight.NoScrollGridManager;
import com.quareto.sociax.t4.model.ModelBackMessage;
import com.quareto.sociax.t4.model.ModelFeedBack;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.utils.FormFile;
import com.quareto.sociax.thinksnsbase.utils.WordCount;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class ActivityFeedBack extends QuaretoAbscractActivity {
    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    LinearLayout typeLayout;
    EditText contentInput;
    TextView typeText;
    /**
     * Stays -1 until the type screen (request 178) returns a type; whatever value it holds is sent
     * with both kinds of submission.
     */
    int selectedTypeId = -1;
    private WordCount wordCounter;
    private SmallDialog uploadDialog;
    /**
     * Set to true in submitFeedback as soon as any path is selected; it decides whether photos are
     * uploaded before the text is sent.
     */
    private boolean hasImages = false;
    private ImageCropHelper cameraHelper;
    private RecyclerView photoList;
    /**
     * Caps the selector's pick count, the number of grid cells, and the point at which the add
     * button hides.
     */
    private final int maxPhotos = 3;
    private CommonAdapter<String> photoAdapter;
    private ImageView addPhotoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
    }

    private void initListeners() {
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityFeedBack.this,ActivityFeedBackType.class);
                // 178 is matched in onActivityResult to read the chosen type from the result.
                startActivityForResult(intent,178);
            }
        });
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageSelector("show_camera");
            }
        });
    }

    private void initViews() {
        typeLayout = (LinearLayout) findViewById(R.id.ll_feedback_type);
        typeText = (TextView) findViewById(R.id.tv_feedback_type);
        contentInput = (EditText) findViewById(R.id.et_feedback_content);
        addPhotoButton = (ImageView) findViewById(R.id.iv_feedback_post);
        photoList = (RecyclerView) findViewById(R.id.ry_feedback);
        // The helper is only read back in the 155 result branch, to fetch the photo path it holds.
        if(cameraHelper == null)
            cameraHelper = new ImageCropHelper(this);
        // The adapter is built over the shared static list itself, so changes made to
        // SelectedImages.selectedPaths show here after notifyDataSetChanged.
        photoAdapter = new CommonAdapter <String>(this,R.layout.item_feedback_photo, SelectedImages.selectedPaths) {
            @Override
            protected void convert(ViewHolder holder, String s, int i) {
                File imgFile = new File(s);
                Glide.with(ActivityFeedBack.this).load(imgFile).into((ImageView) holder.getView(R.id.iv_feedback_item));
            }

            @Override
            public int getItemCount() {
                // Limits the grid to maxPhotos cells; for example, 5 paths give 3 cells, while 2
                // paths give 2.
                return mDatas.size()<=maxPhotos?super.getItemCount():maxPhotos;
            }
        };
        photoAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(ActivityFeedBack.this, PhotoActivity.class);
                // The tapped path goes to the viewer under "ID"; its 169 result only rechecks the
                // list size and refreshes the grid.
                intent.putExtra("ID", SelectedImages.selectedPaths.get(position));
                startActivityForResult(intent, 169);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        photoList.setAdapter(photoAdapter);
        photoList.setLayoutManager(new NoScrollGridManager(this, 3));
        // Shown while photos are compressed and uploaded; touches outside it do not close it.
        uploadDialog = new SmallDialog(this, "正在上传");
        uploadDialog.setCanceledOnTouchOutside(false);
        initWordCounter();
    }

    private void initWordCounter() {
        // The counter watches the input with a limit of 280, attached as a TextWatcher in the next
        // line.
        wordCounter = new WordCount(contentInput,280, false);
        contentInput.addTextChangedListener(wordCounter);
    }

    @Override
    public View.OnClickListener getRightClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        };
    }

    private void submitFeedback() {
        // Any selected path switches this submission to the upload-first path.
        if (SelectedImages.selectedPaths.size() != 0) {
            hasImages = true;
        }
        if(hasImages)
            uploadPhotos();
        else {
            // The keyboard is hidden only on the text-only path; the photo path shows the upload
            // dialog instead.
            UnitSociax.hideSoftKeyboard(this,contentInput);
            new FeedbackSubmitTask().execute(contentInput.getText().toString().trim());
        }
    }

    public void uploadPhotos() {
        uploadDialog.show();
        // Compression runs off the main thread; the finished array is posted as a Message with
        // arg1 = 1 so the upload starts from the main thread.
        new Thread() {
            public void run() {
                int len = SelectedImages.selectedPaths.size();
                FormFile[] files=new FormFile[len];
                for(int i=0;i<len;i++){
                    File file = new File(SelectedImages.selectedPaths.get(i));
                    // Each entry is the compressed image data under the original file name, sent
                    // as field "pic".
                    files[i] = new FormFile(SelectedImages.compressImage(SelectedImages.selectedPaths.get(i),false),file.getName(), "pic", "application/octet-stream");
                }
                Message msg = new Message();
                msg.arg1 = 1;
                msg.obj = files;
                uiHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Created during activity construction, so it handles messages on the main thread's looper.
     */
    protected Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 = 1 is the only message kind acted on; anything else is ignored.
            if (msg.arg1 == 1) {
                FormFile[] files = (FormFile[]) msg.obj;
                uploadFiles(files);// 上传文件
            }
        }
    };

    private void uploadFiles(FormFile[] files) {
        Quareto.getInstance().getEventApi().uploadEventPhotos(files, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                String upLoadPics = (String) result;
                LogUtils.logE("upLoadPics" + upLoadPics);
                EventPhotosBean eventPhotosBean = new Gson().fromJson(upLoadPics, EventPhotosBean.class);
                String attachId = "";
                // Builds a comma list of ids, for example 12, 15 and 20 give "12,15,20". An empty
                // data list leaves "", and the text is still sent with that empty id string.
                for (int i = 0; i < eventPhotosBean.getData().size(); i++) {
                    attachId = attachId + eventPhotosBean.getData().get(i).getAttachId();
                    if (i != eventPhotosBean.getData().size() - 1)
                        attachId = attachId + ",";
                }
                // The dialog is dismissed right after the task starts, and handleResult dismisses
                // it again when the task ends.
                new FeedbackSubmitTask().execute(contentInput.getText().toString().trim(), attachId);
                uploadDialog.dismiss();
            }

            @Override
            public void onError(Object errorMsg) {
                // Error text containing "println" shows the network error string; any other error
                // shows the generic upload-failure toast.
                if (String.valueOf(errorMsg).contains("println")) {
                    Toast.makeText(ActivityFeedBack.this, getResources().getString(R.string.net_work_error2), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActivityFeedBack.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
                uploadDialog.dismiss();
            }
        });
    }

    @Override
    public String getTitleText() {
        return "意见反馈";
    }

    @Override
    protected CustomTitle createTitle() {
        // The right-hand button of this title is the one wired to getRightClickListener, which
        // submits the feedback.
        return new LeftAndRightTitle(this,R.drawable.btn_back,"发送",R.color.homie_purple_text);
    }

    @Override
    public void finish() {
        // The path list is static and outlives this screen, so it is emptied here to start the
        // next feedback screen with no photos.
        SelectedImages.clear();
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The type arrives as a Serializable ModelFeedBack under "type"; without that extra, the
        // label and id stay as they were.
        if (requestCode == 178 && data != null && data.hasExtra("type")) {
            ModelFeedBack type = (ModelFeedBack) data.getSerializableExtra("type");
            typeText.setText(type.getType_name());
            selectedTypeId = type.getType_id();
        }
        // A 178 result also reaches this switch and falls through to default.
        switch (requestCode) {
            case 155:
                // The camera result adds the path only while fewer than 9 are held, and leaves the
                // add button's visibility as it is.
                String path = cameraHelper.getPhotoPath();
                if (path != null) {
                    if(SelectedImages.selectedPaths.size()<9)
                        SelectedImages.selectedPaths.add(path);
                }
                photoAdapter.notifyDataSetChanged();
                break;
            case 156:
                if (data != null) {
                    // default_list sends the current selection back in the result, so a path the
                    // user unchecked there is dropped; then stops at 9 paths and skips paths
                    // already held.
                    List<String> paths = data.getStringArrayListExtra("select_result");
                    data.getBooleanExtra("select_original",false);
                    // Here paths from the selector replace the list in place, so the adapter's
                    // reference stays valid.
                    SelectedImages.selectedPaths.retainAll(paths);
                    for (String s : paths) {
                        if(SelectedImages.selectedPaths.size() == 9)
                            break;
                        if (!SelectedImages.selectedPaths.contains(s))
                            SelectedImages.selectedPaths.add(s);
                    }
                    // The add button hides only at exactly maxPhotos, the selector's limit.
                    if (SelectedImages.selectedPaths.size() == maxPhotos)
                        addPhotoButton.setVisibility(View.GONE);
                    else
                        addPhotoButton.setVisibility(View.VISIBLE);
                    photoAdapter.notifyDataSetChanged();
                }
                break;
            case 169:
                // After the photo viewer returns, the button state and grid are recomputed from
                // the current list size.
                if (SelectedImages.selectedPaths.size() == maxPhotos)
                    addPhotoButton.setVisibility(View.GONE);
                else
                    addPhotoButton.setVisibility(View.VISIBLE);
                photoAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private void openImageSelector(String option) {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // The current paths are passed as default_list, so the selector starts with them already
        // chosen and the limit of maxPhotos covers the whole set.
        intent.putExtra("max_select_count",maxPhotos);
        intent.putExtra("show_camera", true);
        intent.putExtra("select_count_mode", 1);
        intent.putStringArrayListExtra("default_list", SelectedImages.selectedPaths);
        startActivityForResult(intent, 156);
    }

    /**
     * doInBackground runs the blocking API call on a worker thread, and onPostExecute shows the
     * result on the main thread.
     */
    class FeedbackSubmitTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return callApi(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String callApi(String... params) {
            try {
                // One parameter sends text only, more than one sends text plus attach ids, and
                // none returns null; the chosen type goes with either.
                if(params.length == 1) {
                    String content = params[0];
                    return new Api.PhotoApi().sendFeedback(content, selectedTypeId);
                }else if(params.length>1){
                    String content = params[0];
                    String attachId = params[1];
                    return new Api.PhotoApi().sendFeedbackWithImages(content,attachId, selectedTypeId);
                }
            } catch (Exception e) {
                // Any exception yields null, which handleResult treats like a reply with no
                // message.
                return null;
            }
            return null;
        }

        protected void handleResult(String result) {
            ModelBackMessage message = new ModelBackMessage(result);
            String msg = message.getMsg();
            // An empty server message is replaced by the network error string, so a failed call
            // still shows a toast.
            ToastUtils.showToast(TextUtils.isEmpty(message.getMsg()) ? getResources().getString(R.string.net_work_error2) : msg);
            // Status 1 closes the screen, and finish() also clears the selected photo paths.
            if (message.getStatus() == 1)
                ActivityFeedBack.this.finish();
            uploadDialog.dismiss();
        }
    }
}
