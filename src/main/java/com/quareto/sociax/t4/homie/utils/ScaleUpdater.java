/*
 * Scales the view uniformly on both axes with the animated float, around its pivot; 1 is natural
 * size.
 */
package com.quareto.sociax.t4.homie.utils;

import android.view.View;

/**
 * 缩放
 */
public class ScaleUpdater implements ViewPropertyUpdater {
    @Override
    public void applyValue(View target, Object value) {
        float scale = (float)value;
        target.setScaleX(scale);
        target.setScaleY(scale);
    }
}
