/*
 * Shows one row per interaction message in a RecyclerView list, using the CommonAdapter base,
 * which hands convert the holder, the bean and its position. convert loads the sender's avatar and
 * first group badge. It takes a preview image or text from the message's source post or event, and
 * builds a name line with a grayed type label chosen by the message's numeric type. It then fills
 * the main content and a friendly time, and wires two taps: the avatar opens the sender's home
 * page, and the preview opens the source post or event detail.
 */
package com.quareto.sociax.t4.homie.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.t4.android.event.EventDetailActivity;
import com.quareto.sociax.t4.android.weibo.ActivityWeiboDetail;
import com.quareto.sociax.t4.homie.user.HomieUserHomeActivity;
import com.quareto.sociax.t4.model.InteractMessageBean;
import com.quareto.sociax.t4.model.InteractSourceBean;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.thinksnsbase.exception.TimeIsOutFriendly;
import com.quareto.sociax.thinksnsbase.utils.TimeHelper;
import com.quareto.tschat.widget.roundimageview.RoundedImageView;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.List;

/**
 * List adapter for interaction news items.
 */

public class HomieInteractionNewsAdapter extends CommonAdapter<InteractMessageBean> {
    public HomieInteractionNewsAdapter(Context context, List<InteractMessageBean> data) {
        super(context, R.layout.item_interaction_news, data);
    }


    /**
     * Runs for each bound row, recycled rows included, which is why the branches below set
     * visibility, text and image explicitly rather than relying on layout defaults; getUser() must
     * be non-null, since it is read without a check.
     */
    @Override
    protected void convert(ViewHolder holder, final InteractMessageBean interactMessageBean, final int position) {
        RoundedImageView mIvUserPortrait = holder.getView(R.id.iv_user_portrait);
        ImageView mIvUserGroup = holder.getView(R.id.iv_user_group);
        TextView mTvUserName = holder.getView(R.id.tv_user_name);
        TextView mTvNewsType = holder.getView(R.id.tv_news_type);
        ImageView mIvPreview = holder.getView(R.id.iv_preview);
        TextView mTvContent = holder.getView(R.id.tv_content);
        TextView mTvTime = holder.getView(R.id.tv_time);
        TextView mTvPreviewContent = holder.getView(R.id.tv_source_content);
        final FrameLayout mRlImage = holder.getView(R.id.rl_image);
        // If the face URL fails to load, default_user is shown in its place.
        Glide.with(mContext).load(interactMessageBean.getUser().getFace())
                .error(R.drawable.default_user).into(mIvUserPortrait);
        // An empty string means "nothing to show"; every later branch tests these values with
        // TextUtils.isEmpty, which treats null and "" alike.
        String previewImage = "";
        String previewContent = "";
        String mainContentString = "";
        final InteractSourceBean sourceBean = interactMessageBean.getSourceBean();
        if (sourceBean != null)
        {
            // A post source wins over an event source; a post contributes only its first photo,
            // and a null or empty photo list leaves the image empty, so its text is used as the
            // preview instead.
            if (sourceBean.getWeibo() != null) {
                previewImage = sourceBean.getWeibo().getPhotoList() != null && sourceBean.getWeibo().getPhotoList().size() > 0 ? sourceBean.getWeibo().getPhotoList().get(0) : "";
                previewContent = sourceBean.getWeibo().getContent();
            } else if (sourceBean.getEventDetail() != null) {
                previewImage = sourceBean.getEventDetail().getImage_url();
                previewContent = sourceBean.getEventDetail().getContent();
            }

        }
        // The first user_group entry is loaded as the badge image; with no groups the badge is
        // GONE, so it takes no space in the row.
        if (interactMessageBean.getUser().getUser_group() == null || interactMessageBean.getUser().getUser_group().size() == 0) {
            mIvUserGroup.setVisibility(View.GONE);
        } else {
            mIvUserGroup.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(interactMessageBean.getUser().getUser_group().get(0)).into(mIvUserGroup);
        }
        mIvUserPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is looked up again by position in the adapter's current data instead of
                // using the captured bean, so the tap reads whatever sits at that index when it
                // happens; name and id travel under the "uname" and "uid" keys.
                Intent intent = new Intent(mContext, HomieUserHomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uname",HomieInteractionNewsAdapter.this.getDatas().get(position).getUser().getUserName());
                bundle.putInt("uid", HomieInteractionNewsAdapter.this.getDatas().get(position).getUid());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        // Types 1, 2 and 4 take the source's own text as main content, while 3, 5 and unknown
        // types leave it empty, so the content view turns invisible further down; type 1 picks its
        // wording by whether app equals "feed".
        switch (interactMessageBean.getType()) {
            case 1:
                String label = interactMessageBean.getApp().equals("feed") ? mContext.getString(R.string.news_comment_weibo) : mContext.getString(R.string.news_comment_event);
                mTvNewsType.setText(label);
                if (sourceBean != null)
                    mainContentString = sourceBean.getContent();


                break;
            case 2:
                mTvNewsType.setText(mContext.getString(R.string.news_reply));
                if (sourceBean != null)
                    mainContentString = sourceBean.getContent();

                break;
            case 3:
                mTvNewsType.setText(mContext.getString(R.string.news_dig));
                //赞没有内容

                break;
            case 4:
                mTvNewsType.setText(mContext.getString(R.string.news_mention));
                if (sourceBean != null)
                    mainContentString = sourceBean.getContent();

                break;
            case 5:
                mTvNewsType.setText(mContext.getString(R.string.news_follow));

                break;
            default:
                // An unknown type yields an empty label, so the name line ends with the three
                // spaces only.
                mTvNewsType.setText("");
                break;
        }
        // The label view is hidden on every row; its text is only read back below and folded into
        // the name line.
        mTvNewsType.setVisibility(View.GONE);
        String name;
        // A non-empty remark replaces the user name.
        if (TextUtils.isEmpty(interactMessageBean.getUser().getRemark())) {
            name = interactMessageBean.getUser().getUserName();
        } else {
            name = interactMessageBean.getUser().getRemark();
        }
        String newsType=mTvNewsType.getText().toString();
        // With a name of length 3 and label "L", totalName has length 3 + 3 + 1 = 7, and the gray
        // span covers indices 3 to 7: the spaces and the label. The name keeps the view's own
        // color.
        String totalName = name + "   "+newsType ;
        SpannableString nameSpan = new SpannableString(totalName);
        ForegroundColorSpan graySpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.homie_text_gray));
        nameSpan.setSpan(graySpan, name.length(), totalName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTvUserName.setText(nameSpan);
        // Preview priority: an image first, then text over a black fill, else the whole preview
        // frame is hidden.
        if (!TextUtils.isEmpty(previewImage)) {
            mRlImage.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(previewImage).into(mIvPreview);
            mTvPreviewContent.setText("");
        } else if (!TextUtils.isEmpty(previewContent)) {
            mRlImage.setVisibility(View.VISIBLE);
            // Loading a color resource replaces any picture left from a recycled row with a plain
            // black background behind the text.
            Glide.with(mContext).load(R.color.homie_black).into(mIvPreview);
            mTvPreviewContent.setVisibility(View.VISIBLE);
            UnitSociax.simplifyShowContentLinkViewAndLinkMovement(previewContent, mTvPreviewContent);
        } else {
            mTvPreviewContent.setVisibility(View.GONE);
            mRlImage.setVisibility(View.GONE);
            Glide.with(mContext).load(R.color.homie_black).into(mIvPreview);
            mTvPreviewContent.setText("");
        }
        if (TextUtils.isEmpty(mainContentString)) {
            // INVISIBLE rather than GONE keeps the content line's space, so rows without content
            // keep the same layout height.
            mTvContent.setVisibility(View.INVISIBLE);
        } else {
            mTvContent.setVisibility(View.VISIBLE);
            UnitSociax.showContentLinkViewAndLinkMovement(mainContentString, mTvContent);
        }
        // friendlyTime signals a time it cannot format by throwing TimeIsOutFriendly; the row then
        // shows no time.
        try {
            mTvTime.setText(TimeHelper.friendlyTime(interactMessageBean.getCtime()));
        } catch (TimeIsOutFriendly timeIsOutFriendly) {
            timeIsOutFriendly.printStackTrace();
            mTvTime.setText("");
        }
        // With app equal to "feed", the post detail opens with its weibo_id; any other app opens
        // the event detail with eid parsed to int. The matching part of sourceBean must be
        // present, and eid must be a decimal integer string, or parseInt throws
        // NumberFormatException.
        mRlImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interactMessageBean.getApp().equals("feed")) {
                    Intent intent;
                    intent = new Intent(mContext, ActivityWeiboDetail.class);
                    intent.putExtra("weibo_id", sourceBean.getWeibo().getWeiboId());
                    mContext.startActivity(intent);
                }
                else {
                    Intent intent;
                    intent = new Intent(mContext, EventDetailActivity.class);
                    intent.putExtra("eid", Integer.parseInt(sourceBean.getEventDetail().getEid()));
                    mContext.startActivity(intent);
                }
            }
        });
    }
}
