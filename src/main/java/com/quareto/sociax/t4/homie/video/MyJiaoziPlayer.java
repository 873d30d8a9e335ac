/*
 * A JZVideoPlayerStandard with no behaviour of its own, exposing the constructors for creation
 * from code and from an XML layout.
 */
package com.quareto.sociax.t4.homie.video;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

public class MyJiaoziPlayer extends JZVideoPlayerStandard {

    public MyJiaoziPlayer(Context context) {
        super(context);
    }

    public MyJiaoziPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


}
