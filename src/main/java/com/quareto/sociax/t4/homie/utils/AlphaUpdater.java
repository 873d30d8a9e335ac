/*
 * Turns the animated float into alpha: -100 gives 0, -50 gives 0.5, 0 gives full opacity.
 */
package com.quareto.sociax.t4.homie.utils;

import android.view.View;

/**
 * alpha更新
 */
public class AlphaUpdater implements ViewPropertyUpdater {
    @Override
    public void applyValue(View target, Object value) {
        target.setAlpha((100f + (Float) value)/100f);
    }
}
