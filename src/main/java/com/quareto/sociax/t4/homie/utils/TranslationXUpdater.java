/*
 * Shifts the view horizontally by the animated Float, in pixels from its layout position.
 */
package com.quareto.sociax.t4.homie.utils;

import android.view.View;

/**
 * x移动
 */
public class TranslationXUpdater implements ViewPropertyUpdater {
    @Override
    public void applyValue(View target, Object value) {
        target.setTranslationX((Float) value);
    }
}
