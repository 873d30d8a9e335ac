/*
 * Scales the view on both axes and lifts it as it grows.
 */
package com.quareto.sociax.t4.homie.utils;

import android.view.View;

public class ScaleTranslateUpdater implements ViewPropertyUpdater {
    @Override
    public void applyValue(View target, Object value) {
        float scale = (float)value;
        target.setScaleX(scale);
        target.setScaleY(scale);
        // The offset falls as the scale rises: 0.5 gives translationY 50, 1 gives 0.
        target.setTranslationY(100f * (1f - scale));
    }
}
