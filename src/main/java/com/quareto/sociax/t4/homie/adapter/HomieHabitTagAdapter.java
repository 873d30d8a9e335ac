/*
 * Binds habit tags to text views and marks every tag as selected.
 */
package com.quareto.sociax.t4.homie.adapter;

import android.content.Context;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.t4.homie.model.HomieHabitTagsBean;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.List;

public class HomieHabitTagAdapter extends CommonAdapter<HomieHabitTagsBean.ChildBean> {
    public HomieHabitTagAdapter(Context context, int layoutId, List<HomieHabitTagsBean.ChildBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, HomieHabitTagsBean.ChildBean data, int position) {
        TextView item = (TextView) holder.getView(R.id.tv_item_habit);
        item.setText(data.getTitle());
        // Each tag is forced into the selected state, so the selected styling of the layout
        // applies to all of them.
        item.setSelected(true);
    }
}
