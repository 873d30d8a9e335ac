package com.quareto.sociax.t4.homie.weight;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical grid that never scrolls on either axis, so it lays out all rows for an enclosing
 * scroll container.
 */
public class NoScrollGridManager extends GridLayoutManager {
    /**
     * Creates a vertical GridLayoutManager
     *
     * @param context Current context, will be used to access resources.
     * @param spanCount The number of columns in the grid
     */
    public NoScrollGridManager(Context context, int spanCount) {
        super(context,spanCount);
        // Orientation and direction are fixed here, whatever the superclass defaults are.
        setOrientation(LinearLayoutManager.VERTICAL);
        setReverseLayout(false);
    }
    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
