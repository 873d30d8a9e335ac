/*
 * Binds hot-topic rows: each row gets one of four background images, chosen by cycling through
 * them by position, and shows the topic name wrapped in # signs.
 */
package com.quareto.sociax.t4.homie.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.thinksnsbase.activity.widget.GlideRoundTransform;
import com.quareto.sociax.t4.homie.model.HomieHotTopicBean;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.List;

public class HomieTopicAdapter extends CommonAdapter<HomieHotTopicBean> {
    private List<HomieHotTopicBean> topics;
    private Context context;
    /**
     * Four background images, used in this order and then repeated.
     */
    private int[] backgrounds = new int[]{R.mipmap.pic_blue, R.mipmap.pic_green, R.mipmap.pic_yellow, R.mipmap.pic_red};

    public HomieTopicAdapter(Context context, List<HomieHotTopicBean> datas) {
        super(context, R.layout.item_homie_home_topic, datas);
        this.topics = datas;
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder holder, HomieHotTopicBean data, int position) {
        // The background cycles with the position: position 5 gives 5 % 4 = 1, which is pic_green.
        // The image gets rounded corners with radius 10.
        Glide.with(context)
                .load(backgrounds[position % backgrounds.length])
                .transform(new GlideRoundTransform(context, 10))
                .into((ImageView) holder.getView(R.id.iv_homie_home_popular_topic));
        holder.setText(R.id.tv_home_popular_topic, "#" + data.getTopic_name() + "#");
    }
}
