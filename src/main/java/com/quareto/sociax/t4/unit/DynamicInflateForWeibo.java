/*
 * Lets a list row reuse its repost block. The first call inflates the stub and keeps the inflated
 * view in the stub's tag. Later calls for the same row find the view there and only refill the
 * text and the picture.
 */
package com.quareto.sociax.t4.unit;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.t4.model.ModelWeibo;

/**
 * Fills a feed row's repost block, a ViewStub inflated on first use: "@name：text" of the
 * reposted post with its first picture (or its video's cover), or a note that the post is gone.
 */
public class DynamicInflateForWeibo {

    /** Shows the post that weibo reposts in the row's stub. */
    public static void addTransportWeibo(ViewStub stub, ModelWeibo weibo) {
        // A ViewStub can be inflated only once, so the tag is what tells a fresh stub from one
        // already inflated.
        View block = (View) stub.getTag();
        if (block == null) {
            stub.setLayoutResource(R.layout.layout_transport_weibo);
            block = stub.inflate();
            stub.setTag(block);
        }
        // After inflation ViewStub passes visibility on to the inflated block, so this shows it
        // again if the row had hidden it.
        stub.setVisibility(View.VISIBLE);
        TextView contentView = (TextView) block.findViewById(R.id.tv_transport_content);
        ImageView imageView = (ImageView) block.findViewById(R.id.iv_transport_image);
        ModelWeibo source = weibo.getSourceWeibo();
        // A source with id 0 is shown as deleted too, and the picture is hidden so an old one from
        // a reused row doesn't linger.
        if (source == null || source.getWeiboId() == 0) {
            contentView.setText("原动态已被删除");
            imageView.setVisibility(View.GONE);
            return;
        }
        // A remark set for the user replaces the username.
        String name = TextUtils.isEmpty(source.getRemark()) ? source.getUsername() : source.getRemark();
        UnitSociax.showContentLinkViewAndLinkMovement("@" + name + "：" + source.getContent(), contentView);
        String imageUrl = null;
        // Attached pictures win over the video cover; with neither, the image view is hidden.
        if (source.getAttachImage() != null && !source.getAttachImage().isEmpty()) {
            imageUrl = source.getAttachImage().get(0).getSmall();
        } else if (source.hasVideo()) {
            imageUrl = source.getAttachVideo().getVideoImgUrl();
        }
        if (imageUrl == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(imageView.getContext()).load(imageUrl).centerCrop().into(imageView);
        }
    }
}
