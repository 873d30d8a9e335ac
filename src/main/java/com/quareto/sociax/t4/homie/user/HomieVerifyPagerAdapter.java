/*
 * Lays a list of tasks out over pager pages, three per page, each page inflated from item_verify
 * with three slots. A slot that has a task shows its icon and name and forwards a click to the
 * registered listener; a slot past the end of the list is hidden. The page count is tasks.size() /
 * 3 + 1.
 */
package com.quareto.sociax.t4.homie.user;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.t4.homie.model.HomieTaskBean;

import java.util.List;

public class HomieVerifyPagerAdapter extends PagerAdapter {
    private Context context;
    private List<HomieTaskBean> tasks;
    private LayoutInflater inflater;
    /**
     * These view fields are overwritten by each instantiateItem call, so they point at the most
     * recently built page only.
     */
    private ImageView verifyImageOne;
    private ImageView verifyImageTwo;
    private ImageView verifyImageThree;
    private TextView verifyTextOne;
    private TextView verifyTextTwo;
    private TextView verifyTextThree;
    private RelativeLayout verifyLayoutOne;
    private RelativeLayout verifyLayoutTwo;
    private RelativeLayout verifyLayoutThree;

    public interface OnTaskClickListener {
        void onTaskClick(HomieTaskBean task);
    }

    /**
     * May be null; slot clicks are then ignored.
     */
    private OnTaskClickListener clickListener;

    public void setOnTaskClickListener(OnTaskClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public HomieVerifyPagerAdapter(Context context, List<HomieTaskBean> tasks) {
        this.context = context;
        this.tasks = tasks;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // 7 tasks give 3 pages, but 6 tasks also give 3 pages and 0 tasks give 1, with every slot
        // on the last page hidden.
        return tasks.size() / 3 + 1;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key object returned by instantiateItem is the page view itself, so identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent; the view is attached to the container just before it is
        // returned.
        View view = inflater.inflate(R.layout.item_verify, null);
        verifyImageOne = (ImageView) view.findViewById(R.id.iv_verify_image_one);
        verifyImageTwo = (ImageView) view.findViewById(R.id.iv_verify_image_two);
        verifyImageThree = (ImageView) view.findViewById(R.id.iv_verify_image_three);
        verifyTextOne = (TextView) view.findViewById(R.id.tv_verify_text_one);
        verifyTextTwo = (TextView) view.findViewById(R.id.tv_verify_text_two);
        verifyTextThree = (TextView) view.findViewById(R.id.tv_verify_text_three);
        verifyLayoutOne = (RelativeLayout) view.findViewById(R.id.rl_verify_image_one);
        verifyLayoutTwo = (RelativeLayout) view.findViewById(R.id.rl_verify_image_two);
        verifyLayoutThree = (RelativeLayout) view.findViewById(R.id.rl_verify_image_three);
        ImageView[] verifyImage = {verifyImageOne, verifyImageTwo, verifyImageThree};
        TextView[] verifyText = {verifyTextOne, verifyTextTwo, verifyTextThree};
        RelativeLayout[] verifyLayout = new RelativeLayout[]{verifyLayoutOne, verifyLayoutTwo, verifyLayoutThree};

        // Each page shows up to three tasks
        for (int i = position * 3; i < position * 3 + 3; i++) {
            // Task i goes into slot i % 3, so page 1 puts tasks 3, 4 and 5 into slots 0, 1 and 2.
            // A slot without a task is made INVISIBLE, which keeps its space in the layout.
            if (i < tasks.size()) {
                verifyLayout[i % 3].setVisibility(View.VISIBLE);
                // A final copy of the loop index is captured so each slot's listener reports its
                // own task.
                final int taskIndex = i;
                verifyLayout[i % 3].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onTaskClick(tasks.get(taskIndex));
                        }
                    }
                });
                Glide.with(context).load(tasks.get(i).getIcon()).into(verifyImage[i % 3]);
                verifyText[i % 3].setText(tasks.get(i).getName());
            } else
                verifyLayout[i % 3].setVisibility(View.INVISIBLE);
        }

        // The view added here is the one destroyItem later removes.
        container.addView(view);
        return view;
    }
}
