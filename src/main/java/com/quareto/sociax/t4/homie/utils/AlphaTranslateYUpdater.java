/*
 * Maps one animated float to both fade and downward shift: -100 gives alpha 0 and translationY
 * 100, 0 gives alpha 1 at rest.
 */
package com.quareto.sociax.t4.homie.utils;

import android.view.View;

/**
 * alpha和translateY同时更新
 */
public class AlphaTranslateYUpdater implements ViewPropertyUpdater {
    @Override
    public void applyValue(View target, Object value) {
        target.setAlpha((100f + (Float) value)/100f);
        target.setTranslationY(Math.abs((float)value));
    }
}
