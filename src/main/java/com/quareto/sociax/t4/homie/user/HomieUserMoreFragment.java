/*
 * Shows a menu of entries that each open another screen, plus a four-column grid of the current
 * user's photos. initViews registers with EventBus and wires every entry to onClick, and initData
 * creates the photo list and the adapter that reads it. loadPhotos refills that list from the
 * photo API and then tells dataCallback, whether the request succeeded or failed. A
 * HomiePhotoEvent also replaces the list's contents. The EventBus registration made in initViews
 * is released in onDestroy.
 */
package com.quareto.sociax.t4.homie.user;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoActivity;
import com.quareto.sociax.t4.android.draft.ActivityMyDraft;
import com.quareto.sociax.t4.android.event.EventCategoryActivity;
import com.quareto.sociax.t4.android.fragment.FragmentSociax;
import com.quareto.sociax.t4.android.setting.ActivityFeedBack;
import com.quareto.sociax.t4.android.setting.ActivitySetting;
import com.quareto.sociax.t4.android.task.ActivityTaskCenter;
import com.quareto.sociax.t4.android.weibo.ActivityCollectedWeibo;
import com.quareto.sociax.t4.homie.event.HomiePhotoEvent;
import com.quareto.sociax.t4.homie.model.HomiePhotoBean;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.utils.ActivityStack;
import com.quareto.sociax.thinksnsbase.utils.Anim;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomieUserMoreFragment extends FragmentSociax implements View.OnClickListener {

    /**
     * Told when a photo load finishes or fails; may be null, so loadPhotos checks it before each
     * call.
     */
    private HomieUserDataFragment.DataReadyListener dataCallback;

    private LinearLayout draftLayout;
    private LinearLayout collectionLayout;
    private LinearLayout taskLayout;
    private LinearLayout settingLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout eventLayout;
    private Button exitButton;
    private LinearLayout photoLayout;
    private RecyclerView photoRecycler;
    private CommonAdapter photoAdapter;
    private List<HomiePhotoBean.DataBean> photos;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homie_more;
    }

    @Override
    public void initViews() {
        // Registration lets refreshPhoto receive HomiePhotoEvent posts; it must be paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        collectionLayout = (LinearLayout) findView(R.id.rl_mycollection);
        eventLayout = (LinearLayout) findView(R.id.rl_my_event);
        draftLayout = (LinearLayout) findView(R.id.rl_mydraft);
        taskLayout = (LinearLayout) findView(R.id.rl_my_task);
        settingLayout = (LinearLayout) findView(R.id.rl_setting);
        feedbackLayout = (LinearLayout) findView(R.id.rl_feedback);
        photoLayout = (LinearLayout) findView(R.id.ll_my_photo);
        photoRecycler = (RecyclerView) findView(R.id.ry_center_photo);
        exitButton = (Button) findView(R.id.btn_exit);


        exitButton.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        draftLayout.setOnClickListener(this);
        taskLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        eventLayout.setOnClickListener(this);

    }

    @Override
    public void readArguments() {

    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void initData() {
        // The adapter keeps this same list, so loadPhotos and refreshPhoto change it in place and
        // notify rather than assign a new list. Until this line runs, photos is null, which
        // setDataCallback checks.
        photos=new ArrayList<>();
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Declared final so the anonymous adapter can read it inside convert.
        final int screenWidth=metrics.widthPixels;
        photoAdapter = new CommonAdapter<HomiePhotoBean.DataBean>(getActivity(),R.layout.item_homie_photo,photos) {
            @Override
            protected void convert(ViewHolder holder, HomiePhotoBean.DataBean photo, int i) {
                ImageView photoView=holder.getView(R.id.iv_homie_photo);
                RelativeLayout.LayoutParams photoLayoutParams=(RelativeLayout.LayoutParams)photoView.getLayoutParams();
                // Each cell is a square a quarter of the screen wide, matching the four grid
                // columns; a 1080 px wide screen gives 270 x 270 cells, with integer division
                // dropping any remainder.
                photoLayoutParams.width=screenWidth/4;
                photoLayoutParams.height=screenWidth/4;
                photoView.setLayoutParams(photoLayoutParams);
                Glide.with(getActivity()).load(photo.getPath())
                        .placeholder(R.drawable.image120x120)
                        .into(photoView);
            }

            // Show at most four photos
            @Override
            public int getItemCount()
            {
                // mDatas is the list passed to the adapter, so 3 photos show 3 cells and 6 photos
                // show only 4.
                return mDatas.size()<=4?super.getItemCount():4;
            }
        };
        photoAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // The position is not used, so every cell opens the same photo screen.
                startActivity(new Intent(getActivity(), HomiePhotoActivity.class));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        photoRecycler.setAdapter(photoAdapter);
        // Four columns match the quarter-width cell size set in convert.
        photoRecycler.setLayoutManager(new GridLayoutManager(getActivity(),4,LinearLayoutManager.VERTICAL,false));
        photoRecycler.setNestedScrollingEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Each case matches an id given this listener in initViews; any other id does nothing.
        switch (v.getId()) {
            case R.id.rl_mycollection:
                ActivityStack.startActivity(getActivity(), ActivityCollectedWeibo.class);
                break;
            case R.id.rl_setting:
                startActivity(new Intent(getActivity(), ActivitySetting.class));
                break;
            case R.id.rl_feedback:
                Intent feedback = new Intent(getActivity(), ActivityFeedBack.class);
                // Only the feedback entry passes an extra and calls Anim.in after starting its
                // screen.
                feedback.putExtra("type","suggest");
                startActivity(feedback);
                Anim.in(getActivity());
                break;
            case R.id.rl_mydraft:
                startActivity(new Intent(getActivity(), ActivityMyDraft.class));
                break;
            case R.id.rl_my_task:
                startActivity(new Intent(getActivity(), ActivityTaskCenter.class));
                break;
            case R.id.rl_my_event:
                startActivity(new Intent(getActivity(), EventCategoryActivity.class));
                break;
            case R.id.ll_my_photo:
                startActivity(new Intent(getActivity(), HomiePhotoActivity.class));
                break;
            case R.id.btn_exit:
                // The launch screen logs out and opens login; the screens behind are closed.
                Intent exit = new Intent(getActivity(), QuaretoActivity.class);
                exit.putExtra("login_out", true);
                exit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(exit);
                break;
            default:
                break;
        }
    }

    private void loadPhotos()
    {
        // Queries photos of the current user's uid, passing 4 and 1 as they stand; the reply
        // arrives on one of the two callbacks below.
        new Api.PhotoApi().getUserPhotos(Quareto.getCurrentUser().getUid(), 4, 1, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                // The response's string form is parsed with Gson, and the list is cleared before
                // adding so old photos do not remain.
                HomiePhotoBean homiePhotoBean=new Gson().fromJson(response.toString(),HomiePhotoBean.class);
                photos.clear();
                photos.addAll(homiePhotoBean.getData());
                photoAdapter.notifyDataSetChanged();
                if (dataCallback != null)
                    dataCallback.onDataReady();
            }

            @Override
            public void onError(Object errorResponse) {
                // The listener is still told on error, so a caller waiting on it is not left
                // waiting; the list keeps its old contents.
                if (dataCallback != null)
                    dataCallback.onDataReady();
            }
        });
    }

    /**
     * If initData has not yet run (photos is null), the listener is told at once and no request is
     * made, so the argument must not be null in that case; otherwise loadPhotos runs and calls the
     * listener when the request completes.
     */
    public void setDataCallback(HomieUserDataFragment.DataReadyListener dataCallback) {
        this.dataCallback = dataCallback;
        if(photos==null) {
            dataCallback.onDataReady();
        }
        else {
            loadPhotos();
        }
    }

    @Override
    protected void loadData() {
        // Relies on initData having created photos and photoAdapter, since loadPhotos uses both in
        // its callbacks.
        super.loadData();
        loadPhotos();
    }

    @Override
    public void onDestroy() {
        // Ends event delivery before the fragment is torn down, balancing the register call in
        // initViews.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Replaces the shown photos with the event's list; the adapter still displays at most four of
     * them.
     */
    @Subscribe
    public void refreshPhoto(HomiePhotoEvent event)
    {
        LogUtils.logD("Receive Refresh Photo");
        photos.clear();
        photos.addAll(event.getPhotos());
        photoAdapter.notifyDataSetChanged();
    }
}
