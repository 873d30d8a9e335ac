/*
 * Shifts the view vertically by the animated Float, in pixels from its layout position.
 */
package com.quareto.sociax.t4.homie.utils;

import android.view.View;

/**
 * Y移动
 */
public class TranslationYUpdater implements ViewPropertyUpdater {
    @Override
    public void applyValue(View target, Object value) {
        target.setTranslationY((Float) value);
    }
}
