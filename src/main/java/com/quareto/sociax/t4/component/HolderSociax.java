/*
 * Holds the views of one user row, looked up once and then kept with the row so that a reused row
 * needs no lookups.
 */
package com.quareto.sociax.t4.component;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of a user row, kept with the row so a recycled row skips the lookups.
 */
public class HolderSociax {
    public ImageView iv_user_photo;
    public TextView tv_user_name;
    public TextView tv_user_content;
    public TextView tv_user_add;
    public TextView tv_mixed_count;
    /**
     * The class has only fields; whoever builds the row fills them.
     */
    public LinearLayout ll_user_group;
}
