package com.quareto.sociax.t4.homie.weight;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes the RecyclerView from its items. Every adapter item is measured on each pass, so the cost
 * grows with the item count. The final height is fixedSize when one is given.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scratch output for measureItem: index 0 is width, index 1 is height. It is reused on every
     * call and read straight after each one.
     */
    private int[] measuredSizes = new int[2];
    private int fixedSize;

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this(context, orientation, reverseLayout, 0);
    }

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout,int fixedSize) {
        super(context, orientation, reverseLayout);
        this.fixedSize = fixedSize;
    }

    /** The size comes from onMeasure below, which needs the adapter's count in the state before it runs. */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        for (int i = 0; i < getItemCount(); i++) {
            //水平滚动
            if(getOrientation() == HORIZONTAL){
                measureItem(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), heightSpec, measuredSizes);
                // Horizontal: the width is the sum of item widths including margins, e.g. three
                // 100px items with 10px side margins give 360.
                width += measuredSizes[0];
                if (i == 0) height = measuredSizes[1];
            }else{
                measureItem(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSizes);
                height += measuredSizes[1];
                if (i == 0) width = measuredSizes[0];
            }
        }

        // Only an EXACTLY spec overrides the summed width. With no items and no EXACTLY spec, the
        // width stays 0.
        switch (widthMode){
            case android.view.View.MeasureSpec.EXACTLY:
                width = widthSize;
        }

        // All three modes fall through to fixedSize, so the parent's height constraint is never
        // used. Without a fixedSize the height measured from the items stays.
        switch (heightMode){
            case android.view.View.MeasureSpec.AT_MOST:
            case android.view.View.MeasureSpec.UNSPECIFIED:
            case android.view.View.MeasureSpec.EXACTLY:
                if (fixedSize > 0) height = fixedSize;
        }
        setMeasuredDimension(width, height);

    }

    /**
     * 测量 ITEM
     *
     * @param recycler 回收器
     * @param position 当前索引
     * @param widthSpec 宽
     * @param heightSpec 高
     * @param measuredSizes 测量结果
     */
    private void measureItem(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredSizes) {
        View view = recycler.getViewForPosition(position);
        recycler.bindViewToPosition(view, position);
        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
            view.measure(childWidthSpec, childHeightSpec);
            // Margins are added here so the summed size in onMeasure includes item spacing.
            measuredSizes[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredSizes[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
            // The view goes back to the recycler so that layout can reuse it.
            recycler.recycleView(view);
        }
    }
}
