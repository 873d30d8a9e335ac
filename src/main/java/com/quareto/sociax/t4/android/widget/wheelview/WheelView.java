/*
 * Vertical picker that lays out rows from a WheelTextAdapter around currentItem and scrolls its
 * content to follow a finger. A drag builds up scrollOffset in pixels. Each full row of offset
 * moves the current item, rebuilds the rows and notifies the change listeners. On release the
 * remainder rounds to the nearest row and the content snaps back. Rows that leave the layout are
 * kept in recycled and handed back to the adapter as convertView.
 */
package com.quareto.sociax.t4.android.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: shows visibleItems rows of its adapter with the current item in the
 * middle, which its adapter draws as the selected row. Dragging moves the current item row by row and
 * settles on the nearest row on release.
 */
public class WheelView extends LinearLayout {
    private WheelTextAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem;
    private int itemHeight;
    /**
     * Pixels dragged but not yet turned into a row change; positive means the finger moved down.
     */
    private int scrollOffset;
    private float lastY;
    private boolean scrolling;
    /**
     * Adapter rows taken off the layout, ready to reuse; cleared when the adapter changes because
     * the old rows came from another layout.
     */
    private List<View> recycled = new ArrayList<View>();
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        recycled.clear();
        removeAllViews();
        rebuild();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // With no adapter or no items the call is ignored, so the current item can't be set before
        // setViewAdapter.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Clamps into range. Example: index 10 with 4 items becomes 3, and -2 becomes 0.
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuild();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onWheelChanged(this, old, currentItem);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Lays out one row more than shown above and below the visible ones, so that a drag reveals them.
     */
    private void rebuild() {
        for (int i = 0; i < getChildCount(); i++) {
            // Only adapter rows are recycled; the blank padding rows carry a tag and are dropped.
            if (getChildAt(i).getTag() == null) recycled.add(getChildAt(i));
        }
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        viewAdapter.setSelectedIndex(currentItem);
        int count = viewAdapter.getItemsCount();
        // The row height is measured only while itemHeight is 0, from the first adapter that has
        // rows; every row is then given that fixed height.
        if (itemHeight == 0 && count > 0) {
            // The rows' height, from a first row (kept for reuse).
            View first = viewAdapter.getView(0, null, this);
            first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = first.getMeasuredHeight();
            recycled.add(first);
        }
        // Draws visibleItems + 2 rows when visibleItems is odd (5 gives 7): one hidden row beyond
        // each edge. Indexes outside 0..count-1 become blank views, so item 0 can still sit in the
        // middle.
        int half = visibleItems / 2;
        for (int i = currentItem - half - 1; i <= currentItem + half + 1; i++) {
            View item;
            if (i >= 0 && i < count) {
                item = viewAdapter.getView(i, recycled.isEmpty() ? null : recycled.remove(0), this);
            } else {
                item = new View(getContext());
                item.setTag(i);
            }
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        }
        // Scrolling by one row height hides the extra top row; subtracting scrollOffset shifts the
        // content so the rows follow a part-finished drag.
        scrollTo(0, itemHeight - scrollOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with unlimited height so that the extra rows fit. The wheel's own
        // height is then set to visibleItems rows plus padding, within what the parent allows; for
        // example, 40px rows with 5 visible give 200px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(), resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null || itemHeight == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking the gesture away mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                scrollOffset += (int) (event.getY() - lastY);
                lastY = event.getY();
                // Integer division truncates toward zero, so only whole rows move here. Example
                // with 40px rows: a 50px drag down moves up one item and leaves 10px.
                moveBy(scrollOffset / itemHeight);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The leftover is rounded. Example: 10px of 40 rounds to 0 and stays, while 25px
                // rounds to 1 and moves one more item.
                moveBy(Math.round((float) scrollOffset / itemHeight));
                scrollOffset = 0;
                scrollTo(0, itemHeight);
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
        }
        // Returns true for every action so that the following move and up events keep coming here.
        return true;
    }

    /** Moves the current item up by rows (a drag downwards shows the earlier items), keeping the rest of the drag. */
    private void moveBy(int rows) {
        int count = viewAdapter.getItemsCount();
        // The clamp stops the wheel at the ends. Dragging past item 0 keeps target at 0, so
        // scrollOffset keeps growing and the blank rows above come into view until release.
        int target = Math.max(0, Math.min(currentItem - rows, count - 1));
        // Takes off only the rows actually moved, so the pixels past them stay in scrollOffset.
        scrollOffset -= (currentItem - target) * itemHeight;
        if (target != currentItem) {
            setCurrentItem(target);
        } else {
            scrollTo(0, itemHeight - scrollOffset);
        }
    }
}
