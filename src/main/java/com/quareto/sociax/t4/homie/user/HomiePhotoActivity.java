/*
 * Shows the current user's photos in a three-column grid loaded from the server, and adds to them
 * or replaces the avatar depending on the "TYPE" extra held in pageType. With type 0, tapping
 * previews a photo, and the bottom button either uploads photos picked in a multi-image selector
 * or, in edit mode, deletes the checked ones. With type 2003 a tap crops that photo for the
 * avatar, and with 2018 the first picked image is cropped for it. Uploads run on uploadExecutor
 * and report back through messageHandler, tagged by msg.arg1. photoList backs the adapter,
 * modelPhotos mirrors it for the full-screen viewer, and selectedPositions holds indices into
 * photoList.
 */
package com.quareto.sociax.t4.homie.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.constant.AppConstant;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.img.ActivityViewPager;
import com.quareto.sociax.t4.android.temp.ImageCropHelper;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.component.SmallDialog;
import com.quareto.sociax.t4.homie.event.HomiePhotoEvent;
import com.quareto.sociax.t4.homie.model.HomiePhotoBean;
import com.quareto.sociax.t4.homie.verify.HomieThreadFactory;
import com.quareto.sociax.t4.homie.verify.RejectedTaskThreadHandler;
import com.quareto.sociax.t4.model.ModelPhoto;
import com.quareto.sociax.t4.unit.UriUtils;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.exception.ApiException;
import com.quareto.tschat.chat.TSChatManager;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HomiePhotoActivity extends QuaretoAbscractActivity implements View.OnClickListener {

    /**
     * Three-column grid; each cell is sized in convert to a third of the screen width.
     */
    private RecyclerView recyclerView;
    /**
     * Shared model behind photoAdapter; it is cleared on load, prepended to after uploads and
     * shrunk after deletes, always on the main thread.
     */
    private List<HomiePhotoBean.DataBean> photoList;
    private CommonAdapter<HomiePhotoBean.DataBean> photoAdapter;
    /**
     * Indices into photoList of the checked cells. It is created in initData and must exist before
     * the first bind reads it.
     */
    private List<Integer> selectedPositions;

    private TextView postButton;
    private TextView emptyView;
    /**
     * When true, taps toggle checkboxes instead of previewing, and the bottom button deletes
     * instead of uploading.
     */
    private boolean editMode;
    /**
     * Read from the "TYPE" extra; 0 when it is absent.
     */
    private int pageType = 0;

    /**
     * Keeps the image path and network flag between starting a crop and handling its result, where
     * getImagePath is read back.
     */
    private ImageCropHelper tempImageManager;
    /**
     * Parallel preview list passed to ActivityViewPager; its order is expected to follow photoList
     * so the tapped position opens the same photo.
     */
    private List<ModelPhoto> modelPhotos = new ArrayList<>();
    private SmallDialog uploadDialog;

    /**
     * Core thread count for uploadExecutor; the maximum is twice this.
     */
    protected int cpuCount = Runtime.getRuntime().availableProcessors();
    protected Executor uploadExecutor;
    protected BlockingQueue<Runnable> taskQueue;
    /**
     * Last decoded image. The avatar upload sends it, and after a successful avatar change it is
     * returned to the caller under "HEADER".
     */
    private Bitmap   headerBitmap = null;
    private String currentPath = "";
    private RelativeLayout bottomLayout;
    private ImageView deleteIcon;

    @Override
    public String getTitleText() {
        // The 2003 type gets its own title text; every other type shares the second one.
        return  pageType == 2003 ? "轰米相册" : "相册";
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    public CustomTitle createTitle() {
       return  pageType == 2003 ? new LeftAndRightTitle(HomiePhotoActivity.this, R.drawable.btn_back, "", R.color.homie_purple) :
                new LeftAndRightTitle(HomiePhotoActivity.this, R.drawable.btn_back, "", R.color.homie_purple);
    }

    @Override
    public View.OnClickListener getRightClickListener() {
        return new View.OnClickListener()  {
            @Override
            public void onClick(View v) {

                // Edit mode exists only off the 2003 page. The rebind shows or hides every
                // checkbox; each turn starts with nothing selected.
                if( pageType != 2003) {
                    editMode = !editMode;
                    selectedPositions.clear();
                    photoAdapter.notifyDataSetChanged();
                    updateEditButton(v);
                }
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homie_photo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate, so any title override the base class calls during its own
        // onCreate already sees the right type.
        pageType = getIntent().getIntExtra("TYPE",0);
        super.onCreate(savedInstanceState);

        // Views and the adapter must exist before initData attaches the click listener and starts
        // loading.
        initViews();
        initData();
    }

    private void  initViews(){

        recyclerView = findViewById(R.id.ry_homie_photo);
        postButton = findViewById(R.id.btn_post_photo);
        deleteIcon = findViewById(R.id.iv_delete);
        emptyView = findViewById(R.id.tv_no_content);
        bottomLayout = findViewById(R.id.rl_bottom);


        emptyView.setText("暂时没有图片");

        // Type 2003 only crops an avatar from existing photos, so the upload/delete bar is hidden.
        if( pageType == 2003 )  bottomLayout.setVisibility(View.GONE);

        postButton.setOnClickListener(this);
        photoList = new ArrayList<>();

        // Screen width in pixels, captured once for cell sizing; for example, 1080 px gives 360 px
        // square cells.
        final WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        final int width = outMetrics.widthPixels;

        photoAdapter = new CommonAdapter<HomiePhotoBean.DataBean>(this, R.layout.item_homie_photo,photoList) {
            @Override
            protected void convert(ViewHolder holder, HomiePhotoBean.DataBean bean, int position) {

                ImageView image = holder.getView(R.id.iv_homie_photo);

                // three square cells per row
                RelativeLayout.LayoutParams layoutParams  = (RelativeLayout.LayoutParams)image.getLayoutParams();
                layoutParams.width = width/3;
                layoutParams.height = width/3;
                image.setLayoutParams(layoutParams);
                String url ="";
                String path = bean.getPath();
                // Server items have no local path. Their URL is built from save_path + save_name.
                // cropPhotoForAvatar does the same.
                if(TextUtils.isEmpty(bean.getPath())){
                    url =   "http://photos.example/data/upload/" + bean.getSave_path() + bean.getSave_name()  ;
                    path =  url;
                }

                Glide.with(HomiePhotoActivity.this)
                        .load(path)
                        .placeholder(R.drawable.image120x120)
                        .dontAnimate()
                        .into(image);

                CheckBox checkBox =  holder.getView(R.id.ck_homie_photo);
                // Rows are recycled, so the box is set from the selection on every bind. It is not
                // clickable, so taps reach the item click listener, which toggles it.
                checkBox.setChecked(selectedPositions.contains(position));
                checkBox.setClickable(false);
                checkBox.setFocusable(false);
                if (editMode) {
                    holder.getView(R.id.ck_homie_photo).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.ck_homie_photo).setVisibility(View.GONE);
                }



            }
        };
        recyclerView.setAdapter(photoAdapter);
        // Vertical grid with three spans, matching the width/3 cell size.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));



    }

    private void initData() {
        taskQueue = new LinkedBlockingQueue<>();
        // Because taskQueue is an unbounded LinkedBlockingQueue, extra uploads wait in the queue
        // rather than raising the pool above cpuCount threads.
        uploadExecutor = new ThreadPoolExecutor(cpuCount,
                cpuCount * 2, 1L, AppConstant.KEEP_ALIVE_UNIT,
                taskQueue, new HomieThreadFactory(), new RejectedTaskThreadHandler());

        selectedPositions = new ArrayList<>();



        tempImageManager = new ImageCropHelper(this);

        photoAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int pos) {
                // Type 0 previews or selects, and 2003 crops for the avatar; taps on any other
                // type, such as 2018, do nothing.
                switch ( pageType ){
                    case 0:
                        handleItemClick(view,holder,pos);
                        break;
                    case 2003 :
                        cropPhotoForAvatar(view,holder,pos);
                        break;

                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int pos) {
                return false;
            }
        });
        loadPhotos();

    }

    private void cropPhotoForAvatar(View view, RecyclerView.ViewHolder holder, int position){
        String url = "";
        // Resolves the same source the grid displayed: the local path when present, otherwise the
        // server URL.
        String path = photoList.get(position).getPath();
        if(TextUtils.isEmpty(photoList.get(position).getPath())){
            url = "http://photos.example/data/upload/" + photoList.get(position).getSave_path() + photoList.get(position).getSave_name();
            path =url;
        }

        tempImageManager.setImagePath( path);
        // Marks the source as remote, unlike the picker path in onActivityResult, which sets false
        // for a local file.
        tempImageManager.setNetworkImage(true);
        tempImageManager.startCrop(Uri.parse(path),0,0);
    }

    private   void handleItemClick(View view, RecyclerView.ViewHolder holder, int position){
        if(editMode){
            // The holder comes from the CommonAdapter, so the cast to its ViewHolder gives access
            // to the checkbox of the tapped row.
            CheckBox checkBox = ((ViewHolder) holder).getView(R.id.ck_homie_photo);
            checkBox.setChecked(!checkBox.isChecked());
            // Boxed so that List.remove(Object) drops this value rather than the element at index
            // position.
            Integer pos = new Integer(position);
            if (checkBox.isChecked()) {
                selectedPositions.add(pos);
            } else {
                selectedPositions.remove(pos);
            }

        }else{
            // Lollipop and later get a scale-up transition; older versions start the same viewer
            // plainly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                previewPhotoAnimated(view, position);
            } else {
                Intent intent = new Intent(view.getContext(), ActivityViewPager.class);
                intent.putExtra("index", position);
                // The viewer receives the whole preview list plus the tapped index, so modelPhotos
                // must be in photoList's order.
                intent.putParcelableArrayListExtra("photolist", (ArrayList<ModelPhoto>) modelPhotos);
                view.getContext().startActivity(intent);
            }
        }
    }


    private void previewPhotoAnimated(View view, int position) {

        Intent intent = new Intent(this, ActivityViewPager.class);
        intent.putExtra("index", position);
        intent.putParcelableArrayListExtra("photolist", (ArrayList<ModelPhoto>) modelPhotos);
        // The scale-up grows from the centre of the tapped cell, starting at zero size.
        ActivityCompat.startActivity(this, intent, ActivityOptionsCompat.
                makeScaleUpAnimation(view, view.getWidth() / 2, view.getHeight() / 2, 0, 0).toBundle());

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_post_photo:
                if (editMode) {
                    // In edit mode the same button acts as delete, as relabelled by
                    // updateEditButton.
                    deleteSelectedPhotos();
                } else {
                    Intent intent = new Intent(this, MultiImageSelectorActivity.class);
                    intent.putExtra("select_count_mode", 1);
                    // An empty default list means the selector opens with nothing preselected; the
                    // picked paths come back under "select_result" for request 156.
                    intent.putStringArrayListExtra("default_list", new ArrayList<String>());
                    startActivityForResult(intent, 156);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and crops are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // images picked
                case 156:

                    List<String> result = data.getStringArrayListExtra("select_result");
                    if (result != null && result.size() > 0) {
                        // Type 2018 crops only the first picked image; the crop result then drives
                        // the avatar upload.
                        if ( pageType == 2018) {
                            currentPath = result.get(0);

                            if (!currentPath.contains("file")) {
                                currentPath = "file://" + currentPath;
                            }

                            tempImageManager.setImagePath(currentPath);
                            tempImageManager.setNetworkImage(false);
                            tempImageManager.startCrop(UriUtils.pathToUri(this,currentPath),0,0);

                        } else {
                            // Every other type uploads each picked image as a separate task.
                            // headerBitmap is overwritten each turn, but the bitmap for that turn
                            // is passed by value into uploadPhoto.
                            for (int i = 0; i < result.size(); i++) {
                                currentPath = result.get(i);
                                if (!currentPath.contains("file")) {
                                    currentPath = "file://" + currentPath;
                                }
                                tempImageManager.setImagePath(currentPath);
                                headerBitmap = tempImageManager.decodeBitmap(currentPath);
                                uploadPhoto(currentPath, headerBitmap);
                            }
                        }
                    }
                    break;

                // image cropped
                case 157:
                    // A crop result leads to an avatar upload only on the 2003 and 2018 pages, and
                    // only when a path was set.
                    if ( (pageType == 2003 || pageType == 2018) && !TextUtils.isEmpty(tempImageManager.getImagePath()) ) {
                        // The image is decoded again from the stored path just before upload, so
                        // headerBitmap holds the cropped image sent to uploadFace.
                        headerBitmap = tempImageManager.decodeBitmap(tempImageManager.getImagePath());
                        uploadAvatar();
                    }
                    break;
            }
        }
    }





    private void uploadAvatar() {

        // One dialog is reused across uploads and is dismissed by messageHandler when the 2018
        // message arrives.
        if(uploadDialog == null){
            uploadDialog = new SmallDialog(this,"上传中...");
        }
        uploadDialog.show();


        uploadExecutor.execute(
                new Runnable() {
                    public void run() {

                        Quareto application = Quareto.getInstance();
                        Message msg = messageHandler.obtainMessage();

                        // Tags the message for the avatar branch of messageHandler.
                        msg.arg1 = 2018;
                        // Defaults to false so a failed call still yields a message.
                        // String.valueOf(false) gives "false", which new JSONObject rejects, so
                        // the handler shows the upload_false toast.
                        msg.obj = false;

                        File file = new File(tempImageManager.getImagePath().replace("file://",""));

                        try {
                            msg.obj = application.getUserApi().uploadFace(headerBitmap, file);

                        } catch (ApiException e) {
                            e.printStackTrace();
                            uploadDialog.dismiss();
                            msg.obj = false;
                        } finally {
                            // Sent in finally, so messageHandler hears back after both success and
                            // ApiException, and the dialog dismissal there is always reached.
                            messageHandler.sendMessage(msg);
                            // Only schedules deletion for when the VM exits; the file stays for
                            // the rest of the process.
                            file.deleteOnExit();
                        }
                    }
                }
        );
    }

    private void uploadPhoto(final String path, final Bitmap bitmap) {

        final File file = new File(path.replace("file://",""));

        uploadExecutor.execute( new Runnable() {
                    public void run() {

                        // Runs on a pool thread. The raw response string goes to messageHandler,
                        // which treats a string without "status" as a network failure.
                        String result = new Api.PhotoApi().uploadPhoto(bitmap,file);
                        Message msg = messageHandler.obtainMessage();
                        msg.arg1 = 1001;
                        msg.obj = result;
                        messageHandler.sendMessage(msg);
                    }
                }
        );

    }

    /**
     * Ids are list indices. Url and oriUrl are the path, or for an item without one the save_path
     * URL the grid falls back to.
     */
    private void buildModelPhotos(List<HomiePhotoBean.DataBean> beans){
        // A new list is created rather than cleared, so any list already handed to the viewer
        // keeps its old contents.
        modelPhotos=new ArrayList<>();

        for (int i = 0; i < beans.size(); i++) {
            ModelPhoto photo=new ModelPhoto();
            photo.setId(i);
            String url = TextUtils.isEmpty(beans.get(i).getPath()) ? "http://photos.example/data/upload/" + beans.get(i).getSave_path() + beans.get(i).getSave_name() : beans.get(i).getPath();
            photo.setUrl(url);
            photo.setOriUrl(url);
            modelPhotos.add(photo);
        }
    }

    /**
     * Each entry is inserted at the front, one by one, ahead of the existing preview entries; ids
     * restart at 0 for every batch.
     */
    private void prependModelPhotos(List<HomiePhotoBean.DataBean> beans){
        for (int i = 0; i < beans.size(); i++) {
            ModelPhoto photo=new ModelPhoto();
            photo.setId(i);
            String url = TextUtils.isEmpty(beans.get(i).getPath()) ? "http://photos.example/data/upload/" + beans.get(i).getSave_path() + beans.get(i).getSave_name() : beans.get(i).getPath();
            photo.setUrl(url);
            photo.setOriUrl(url);
            modelPhotos.add(0,photo);
        }
    }


    /**
     * Results replace photoList (they hold the photos whose upload was answered before them), then
     * the preview list is rebuilt from the whole of photoList.
     */
    private void loadPhotos() {
        // Fetches the current user's photos with the fixed arguments 40 and 1. The callback parses
        // the result with Gson into HomiePhotoBean.
        new Api.PhotoApi().getUserPhotos(Quareto.getCurrentUser().getUid(), 40, 1, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                String json  = result.toString();
                Gson gson = new Gson();
                HomiePhotoBean photoBean = gson.fromJson(json,HomiePhotoBean.class);
                photoList.clear();
                photoList.addAll(photoBean.getData());
                photoAdapter.notifyDataSetChanged();

                buildModelPhotos(photoList);

                TextView rightTitle = (TextView) getRightTitleView();
                // An empty result shows the placeholder text and blanks the right title so edit
                // mode is not offered.
                if (photoList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    rightTitle.setText("");
                } else {
                    // Type 2003 never gets the edit label, which matches the right-button listener
                    // ignoring taps there.
                    if( pageType != 2003)   rightTitle.setText("编辑");
                }
            }

            @Override
            public void onError(Object error) {
                // The list is left as it was; only the placeholder is shown.
                emptyView.setVisibility(View.VISIBLE);

            }
        });
    }




    // arg1 1001: photo upload result, 2018: avatar upload result
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1001) {
                String result = (String) msg.obj;
                // A response without "status" is taken to be a network failure, and nothing is
                // parsed.
                if(!result.contains("status")){
                    ToastUtils.showToast(getResources().getString(R.string.net_work_error2));
                }else {
                    Gson gson = new Gson();
                    HomiePhotoBean photoBean = gson.fromJson(result, HomiePhotoBean.class);
                    // Only status 1 adds the uploaded items; the server message is shown as a
                    // toast in every parsed case.
                    if (photoBean.getStatus() == 1) {
                        photoList.addAll(0, photoBean.getData());
                        // The selected photos move down by as many rows as were added above them.
                        for (int i = 0; i < selectedPositions.size(); i++)
                            selectedPositions.set(i, selectedPositions.get(i) + photoBean.getData().size());
                        // The whole range is rebound after the insert because every existing row
                        // moved, and its checkbox state is keyed by position.
                        photoAdapter.notifyItemInserted(0);
                        photoAdapter.notifyItemRangeChanged(0,photoList.size());

                        if (photoList.size() != 0) {
                            emptyView.setVisibility(View.GONE);
                            TextView rightTitle = (TextView) getRightTitleView();

                            if( pageType != 2003)   rightTitle.setText("编辑");

                        }
                        // Listeners receive the full updated photoList together with the "ADD"
                        // tag.
                        HomiePhotoEvent homiePhotoEvent = new HomiePhotoEvent(photoList, 0, "ADD");
                        EventBus.getDefault().post(homiePhotoEvent);

                        // Keeps the preview list in step with the rows just prepended to
                        // photoList.
                        prependModelPhotos(photoBean.getData());
                    }
                    ToastUtils.showToast(photoBean.getMsg());
                }

            } else if (msg.arg1 == 2018) {
                try {
                    JSONObject result = new JSONObject(String.valueOf(msg.obj));
                    // Status 0 means the avatar was refused; any other status reads data.big as
                    // the new face URL.
                    if (result.getInt("status") == 0) {
                        ToastUtils.showToast("更换头像失败");
                    } else {
                        JSONObject json = result.getJSONObject("data");
                        String bigUrl = json.getString("big");
                        // The new URL is stored on the in-memory user, written to the local user
                        // database, broadcast on EventBus and pushed to the chat login user, so
                        // each holder of the face sees it.
                        Quareto.getCurrentUser().setFace(bigUrl);
                        Quareto.getInstance().getUserDb().updateUserFace(Quareto.getCurrentUser());
                        Quareto.getCurrentUser().setFace(bigUrl);
                        EventBus.getDefault().post(Quareto.getCurrentUser());

                        TSChatManager.getLoginUser().setUserFace(bigUrl);
                        Intent intent = new Intent();
                        // Hands the uploaded bitmap back to the caller under "HEADER", then closes
                        // the screen.
                        intent.putExtra("HEADER",headerBitmap);
                        setResult(RESULT_OK,intent);
                        finish();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(R.string.upload_false);
                }
                // Runs after both success and failure; on a success path finish has already been
                // requested, so the dialog is closed before the activity goes away.
                uploadDialog.dismiss();
            }


        }


    };

    private void deleteSelectedPhotos() {

        List<Integer> attachIds = new ArrayList<>();
        // Attach ids are gathered from the current positions before the request, so the server is
        // asked to delete exactly what is checked now.
        for (Integer position : selectedPositions) {
            attachIds.add(photoList.get(position).getAttach_id());
        }

        new Api.PhotoApi().deletePhotos(attachIds, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Items are collected first and then removed by identity, so earlier removals do
                // not shift the indices still to be read.
                List<HomiePhotoBean.DataBean> itemsToRemove = new ArrayList<>();
                for (Integer position : selectedPositions) {
                    itemsToRemove.add(photoList.get(position));
                }
                photoList.removeAll(itemsToRemove);
                selectedPositions.clear();
                // Rebuilt from the remaining photos so preview indices match the grid again.
                buildModelPhotos(photoList);

                if (photoList.size()==0){
                    emptyView.setVisibility(View.VISIBLE);
                }

                // A full refresh is used because the removed rows may be scattered through the
                // list.
                photoAdapter.notifyDataSetChanged();

                // Listeners receive the remaining photoList together with the "DELETE" tag.
                HomiePhotoEvent homiePhotoEvent = new HomiePhotoEvent(photoList, 0, "DELETE");
                EventBus.getDefault().post(homiePhotoEvent);


            }

            @Override
            public void onError(Object error) {
                ToastUtils.showToast( error.toString());
            }
        });
    }



    /**
     * v is the right title view, cast to TextView; its label and the bottom button's colour, text
     * and delete icon switch together to show which action the button performs.
     */
    private void updateEditButton(View v) {
        if (editMode) {
            ((TextView) v).setText("取消");
            postButton.setBackgroundColor(getResources().getColor(R.color.homie_black));
            postButton.setText("");
            deleteIcon.setVisibility(View.VISIBLE);

        } else {
            ((TextView) v).setText("编辑");
            postButton.setBackgroundColor(getResources().getColor(R.color.homie_purple));
            postButton.setText("上传图片");
            deleteIcon.setVisibility(View.GONE);
        }
    }


}
