/*
 * Previews one picture from the shared SelectedImages store, with a delete action in the title
 * bar. onCreate resolves the path once and shows the picture in the common container. The right
 * title button removes that path from both the picked and the pending lists, so the caller finds
 * the store already changed when it gets RESULT_OK.
 */
package com.quareto.sociax.t4.android.img;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;

/**
 * One of the picked pictures (SelectedImages.selectedPaths), "ID" being its index or its path;
 * 删除 takes it out of the picked ones and returns RESULT_OK.
 */
public class PhotoActivity extends QuaretoAbscractActivity {
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object id = getIntent().getExtras().get("ID");
        // An Integer extra is an index into selectedPaths and anything else is cast to String;
        // e.g. ID 2 shows the third picked picture.
        path = id instanceof Integer ? SelectedImages.selectedPaths.get((Integer) id) : (String) id;
        ImageView image = new ImageView(this);
        Glide.with(this).load(path).into(image);
        ((android.view.ViewGroup) findViewById(R.id.ll_content)).addView(image);
    }

    @Override
    public View.OnClickListener getRightClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove(Object) takes out the first equal path and does nothing when there is
                // none, as for the URL of a picture already on a post, which is not one of the
                // pending uploads.
                SelectedImages.selectedPaths.remove(path);
                SelectedImages.pendingPaths.remove(path);
                setResult(RESULT_OK);
                finish();
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container_common;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(this, R.mipmap.icon_back, "删除");
    }
}
