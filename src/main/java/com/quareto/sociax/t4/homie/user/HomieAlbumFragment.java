/*
 * Shows one user's photos in a four-column grid of square cells sized from the screen width, and
 * opens a full-screen viewer when a cell is tapped. initViews builds the adapter over photoBeans.
 * The loadData hook and refreshPhotos both call loadPhotos, which fetches photos for the "uid"
 * argument. A successful response replaces photoBeans in place, refreshes the grid and rebuilds
 * photos, the ModelPhoto list handed to the viewer. photos stays null until the first successful
 * response, and the item click handler depends on it.
 */
package com.quareto.sociax.t4.homie.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.fragment.FragmentSociax;
import com.quareto.sociax.t4.android.img.ActivityViewPager;
import com.quareto.sociax.t4.homie.model.HomiePhotoBean;
import com.quareto.sociax.t4.model.ModelPhoto;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册
 */
public class HomieAlbumFragment extends FragmentSociax {

    private RecyclerView albumRecycler;

    /**
     * Backing list of the adapter. It is refilled in place, never reassigned.
     */
    private List<HomiePhotoBean.DataBean> photoBeans;
    private CommonAdapter photoAdapter;
    private ProgressBar progressBar;
    private TextView emptyText;

    /**
     * Viewer copy of the photos, in the same order as photoBeans, so an adapter position is also
     * an index here.
     */
    private List<ModelPhoto> photos;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homie_album;
    }

    /**
     * The bundle should carry an int "uid". Bundle.getInt returns 0 when that key is missing.
     */
    public static HomieAlbumFragment newInstance(Bundle bundle) {
        HomieAlbumFragment fragment = new HomieAlbumFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Instances come from newInstance, which sets the arguments that loadPhotos reads "uid" from;
     * the framework uses this constructor to restore them.
     */
    @SuppressLint("ValidFragment")
    public HomieAlbumFragment() {
    }

    @Override
    public void initViews() {
        photoBeans = new ArrayList<>();
        progressBar = (ProgressBar) findView(R.id.progress);
        albumRecycler = (RecyclerView) findView(R.id.ry_album);
        emptyText = (TextView) findView(R.id.tv_no_content);

        // Reads the display width in pixels once, and the cell binder captures it as the final
        // width.
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;

        photoAdapter = new CommonAdapter<HomiePhotoBean.DataBean>(getActivity(), R.layout.item_homie_photo, photoBeans) {
            @Override
            protected void convert(ViewHolder holder, HomiePhotoBean.DataBean dataBean, int i) {
                ImageView photoImage = holder.getView(R.id.iv_homie_photo);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) photoImage.getLayoutParams();
                // A quarter of the screen width gives four square cells per row, matching the grid
                // span of 4. For example, 1080 px gives 270 px cells, and integer division means
                // 1081 px also gives 270.
                layoutParams.width = width / 4;
                layoutParams.height = width / 4;
                photoImage.setLayoutParams(layoutParams);
                // The placeholder shows until Glide finishes loading the path.
                Glide.with(getActivity()).load(dataBean.getPath()).placeholder(R.drawable.image120x120).into(photoImage);
            }
        };

        photoAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                Intent intents = new Intent(view.getContext(), ActivityViewPager.class);
                // The tapped position is passed as the start index. It matches photos because both
                // lists come from the same response in the same order.
                intents.putExtra("index", position);
                // convertPhotos always builds an ArrayList, so this cast holds once a load has
                // succeeded.
                intents.putParcelableArrayListExtra("photolist", (ArrayList<ModelPhoto>)photos);
                view.getContext().startActivity(intents);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        albumRecycler.setAdapter(photoAdapter);
        // Four columns, to match the width / 4 cell size above.
        albumRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4, OrientationHelper.VERTICAL, false));
    }

    @Override
    public void bindListeners() {
    }

    @Override
    public void readArguments() {
    }

    @Override
    public void initData() {
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Photos load on first visibility, not in initViews.
        loadPhotos();
    }

    private void loadPhotos() {
        // Comes from the arguments set by newInstance.
        int uid = getArguments().getInt("uid");
        new Api.PhotoApi().getUserPhotos(
                uid, 100, 1, new ApiCallbacks.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // Only the success path hides the progress bar; onError is empty.
                        progressBar.setVisibility(View.GONE);
                        HomiePhotoBean photoBean = new Gson().fromJson(o.toString(), HomiePhotoBean.class);
                        // The new response replaces photoBeans, and photos is rebuilt from it.
                        photoBeans.clear();
                        photoBeans.addAll(photoBean.getData());
                        photoAdapter.notifyDataSetChanged();
                        // Rebuilt after the adapter refresh from the same data, so the viewer list
                        // and the grid agree.
                        convertPhotos(photoBean.getData());
                        // The empty label is only ever made visible here. A later load with photos
                        // does not hide it.
                        if (photoBean.getData().size() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Object o) {
                    }
                });
    }

    /**
     * Builds a new list each time. Each ModelPhoto gets its list index as id (0 to n-1) and the
     * same path as both url and original url.
     */
    private void convertPhotos(List<HomiePhotoBean.DataBean> photoData) {
        this.photos = new ArrayList<>();
        for (int i = 0; i < photoData.size(); i++) {
            ModelPhoto modelPhoto = new ModelPhoto();
            modelPhoto.setId(i);
            modelPhoto.setUrl(photoData.get(i).getPath());
            modelPhoto.setOriUrl(photoData.get(i).getPath());
            this.photos.add(modelPhoto);
        }
    }

    /**
     * Public entry for re-fetching. It goes through the same replace-and-refresh path as the first
     * load.
     */
    public void refreshPhotos() {
        loadPhotos();
    }
}
