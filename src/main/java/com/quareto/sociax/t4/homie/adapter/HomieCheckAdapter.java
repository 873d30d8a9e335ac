/*
 * Binds the applicant rows of an event check list: avatar, group icon, display name, real name,
 * sex, phone, time, head count, note and audit state. A row whose aduit value is 0 shows the pass
 * and refuse controls and hides the state label; other rows show the label, with its text and
 * colour set for 1 or -1. Taps on pass or refuse go to an optional OnAuditListener with a status,
 * the applicant uid and the row position. replaceData swaps the whole list and refreshes it.
 */
package com.quareto.sociax.t4.homie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.homie.model.HomieCheckBean;
import com.quareto.tschat.utils.TimeUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.List;

public class HomieCheckAdapter extends CommonAdapter<HomieCheckBean.DataBean> {

    /**
     * May stay null; pass and refuse taps are then ignored.
     */
    private OnAuditListener listener;

    public void setListener(OnAuditListener listener) {
        this.listener = listener;
    }

    public HomieCheckAdapter(Context context, int layoutId, List<HomieCheckBean.DataBean> datas) {
        super(context, layoutId, datas);
        // Replaces the layoutId argument with the fixed check-item layout after super has run.
        mLayoutId = R.layout.item_homie_event_check;
    }

    @Override
    protected void convert(ViewHolder holder, final HomieCheckBean.DataBean data, final int position) {
        Glide.with(mContext)
                .load(data.getUser().getAvatar_small())
                .transform(new GlideCircleTransform(mContext))
                .into((ImageView) holder.getView(R.id.iv_homie_check_header));
        ImageView userGroup = (ImageView) holder.getView(R.id.iv_user_group);
        // A null or empty group list hides the group icon, so a recycled row does not keep another
        // user's icon.
        if (data.getUser().getUser_group() != null && data.getUser().getUser_group().size() != 0) {
            userGroup.setVisibility(View.VISIBLE);
            // The first group entry's icon URL is shown.
            Glide.with(mContext).load(data.getUser().getUser_group().get(0).getUser_group_icon_url()).dontAnimate().into(userGroup);
        } else {
            userGroup.setVisibility(View.GONE);
        }
        // A non-empty remark takes precedence over the user name.
        holder.setText(R.id.tv_homie_check_name, TextUtils.isEmpty(data.getUser().getRemark()) ? data.getUser().getUname() : data.getUser().getRemark());
        // A sex value of 0 shows 女 and any other value shows 男. The pass/refuse row is visible
        // only while aduit is 0.
        holder.setText(R.id.tv_homie_check_realname, data.getName())
                .setText(R.id.tv_homie_check_sex, data.getSex() == 0 ? "【女】" : "【男】")
                .setText(R.id.tv_homie_check_phone, data.getPhone())
                .getView(R.id.ll_check_state).setVisibility(data.getAduit() == 0 ? View.VISIBLE : View.GONE);
        // This label uses the opposite condition, so exactly one of the label and the button row
        // is shown.
        holder.getView(R.id.tv_homie_check_state).setVisibility(data.getAduit() != 0 ? View.VISIBLE : View.GONE);
        // A failed time format is caught so the rest of the row still binds; the time view then
        // keeps whatever text it last had.
        try {
            holder.setText(R.id.tv_homie_check_time, TimeUtils.formatTime(data.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView stateText = (TextView) holder.getView(R.id.tv_homie_check_state);
        // Only 1 and -1 set the label text and colour. Any other non-zero value leaves the label
        // as it was from an earlier binding.
        if (data.getAduit() == 1) {
            stateText.setText("已通过审核");
            stateText.setTextColor(mContext.getResources().getColor(R.color.homie_purple));
        } else if (data.getAduit() == -1) {
            stateText.setText("已拒绝");
            stateText.setTextColor(mContext.getResources().getColor(R.color.homie_text_gray));
        }
        holder.getView(R.id.tv_homie_check_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomieCheckAdapter.this.listener != null) {
                    // The position is captured at bind time and passed on unchanged.
                    listener.onAudit(1, data.getUid(), position);
                }
            }
        });
        holder.getView(R.id.tv_homie_check_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomieCheckAdapter.this.listener != null) {
                    // Refusing reports status 0, while the stored refused state shown above is -1.
                    listener.onAudit(0, data.getUid(), position);
                }
            }
        });
        holder.setText(R.id.tv_event_check_num, data.getNum() + "人");
        holder.setText(R.id.tv_event_check_note, data.getNote());
    }

    /**
     * Passing the adapter's own list would empty it before the copy, leaving no rows.
     */
    public void replaceData(List<HomieCheckBean.DataBean> data) {
        this.mDatas.clear();
        this.mDatas.addAll(data);
        notifyDataSetChanged();
    }

    public interface OnAuditListener {
        /**
         * status is 1 for pass and 0 for refuse, as sent by the two click handlers.
         */
        void onAudit(int status, int uid, int position);
    }
}
