/*
 * Writes the animated float straight to the view's rotation, in degrees about its pivot.
 */
package com.quareto.sociax.t4.homie.utils;

import android.view.View;

/**
 * 旋转
 */
public class RotationUpdater implements ViewPropertyUpdater {
    @Override
    public void applyValue(View target, Object value) {
        target.setRotation((float) value);
    }
}
