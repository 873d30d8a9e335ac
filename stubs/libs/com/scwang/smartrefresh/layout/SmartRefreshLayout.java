/* Stand-in for the SmartRefreshLayout library's SmartRefreshLayout, written for this project. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one content view (the child given in the layout). Pulling the content down while it is at
 * its top shows a header; released past the header's height, the layout stays open and tells the
 * OnRefreshListener, until finishRefresh closes it. Pulling up at the content's end does the same
 * with a footer, the OnLoadmoreListener and finishLoadmore. Either pull can be switched off.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private final TextView header;
    private final TextView footer;
    /** Height of the header and the footer, and how far a pull must go to start either. */
    private final int indicatorHeight;
    private final int touchSlop;

    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;

    private int state = IDLE;
    /** How far the content is moved: down when positive (refresh), up when negative (load more). */
    private float offset;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean pullingDown;

    /**
     * Only the constructor that layout inflation calls exists here. The library also offers one
     * taking a Context alone, so building this view by hand does not compile against this stub.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = newIndicator(context);
        footer = newIndicator(context);
        addView(header);
        addView(footer);
    }

    private TextView newIndicator(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(14);
        view.setTextColor(Color.GRAY);
        return view;
    }

    /** The wrapped view: the first child that is not the header or the footer. */
    private View content() {
        // Children after the first one are never measured or placed here. The library reads a
        // layout with more children as header, content and footer.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = content();
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width += content.getMeasuredWidth();
            height += content.getMeasuredHeight();
        }
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int indicatorWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int indicatorHeightSpec = MeasureSpec.makeMeasureSpec(indicatorHeight, MeasureSpec.EXACTLY);
        header.measure(indicatorWidthSpec, indicatorHeightSpec);
        footer.measure(indicatorWidthSpec, indicatorHeightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = top;
        View content = content();
        if (content != null) {
            bottom = top + content.getMeasuredHeight();
            content.layout(left, top, left + content.getMeasuredWidth(), bottom);
        }
        // The header sits just above the content and the footer just below it, out of sight
        // until a pull moves them in.
        header.layout(0, top - indicatorHeight, r - l, top);
        footer.layout(0, bottom, r - l, bottom + indicatorHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state != IDLE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state != IDLE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The content did not take the touch, so this layout follows the gesture itself.
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulled(ev.getY());
                } else {
                    float next = offset + (ev.getY() - lastY) / 2;
                    lastY = ev.getY();
                    // A pull stays on the side it started on.
                    moveTo(pullingDown ? Math.max(0, next) : Math.min(0, next));
                    showPullText();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    /** A move past the touch slop starts a pull if the content can't scroll further that way. */
    private void startDragIfPulled(float y) {
        View content = content();
        float dy = y - downY;
        if (content == null || Math.abs(dy) <= touchSlop) {
            return;
        }
        if (dy > 0 && enableRefresh && !content.canScrollVertically(-1)
                || dy < 0 && enableLoadmore && !content.canScrollVertically(1)) {
            dragging = true;
            pullingDown = dy > 0;
            lastY = y;
        }
    }

    private void showPullText() {
        if (offset > 0) {
            header.setText(offset >= indicatorHeight ? "释放立即刷新" : "下拉刷新");
        } else if (offset < 0) {
            footer.setText(-offset >= indicatorHeight ? "释放立即加载" : "上拉加载更多");
        }
    }

    private void release() {
        if (offset >= indicatorHeight) {
            startRefresh();
        } else if (-offset >= indicatorHeight) {
            startLoadmore();
        } else {
            moveTo(0);
        }
    }

    private void startRefresh() {
        state = REFRESHING;
        header.setText("正在刷新...");
        moveTo(indicatorHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        state = LOADING;
        footer.setText("正在加载...");
        moveTo(-indicatorHeight);
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        }
    }

    /**
     * Content and indicators jump straight to the offset here, so opening and closing happen in
     * one step. The library animates them.
     */
    private void moveTo(float y) {
        offset = y;
        View content = content();
        if (content != null) {
            content.setTranslationY(y);
        }
        header.setTranslationY(y);
        footer.setTranslationY(y);
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    /**
     * Opens the header and tells the refresh listener, as a pull would, once the views are set up
     * (it runs from the message queue). False when refresh is off or the layout is busy.
     */
    @Override
    public boolean autoRefresh() {
        if (state != IDLE || !enableRefresh) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (state == IDLE) {
                    startRefresh();
                }
            }
        });
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        if (state == REFRESHING) {
            state = IDLE;
            moveTo(0);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        if (state == LOADING) {
            state = IDLE;
            moveTo(0);
        }
        return this;
    }
}
