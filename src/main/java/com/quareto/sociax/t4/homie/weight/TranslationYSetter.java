/*
 * Applies an animated value to a view's vertical translation; the value must be a Float for the
 * cast to succeed.
 */
package com.quareto.sociax.t4.homie.weight;

import android.view.View;

import com.quareto.sociax.t4.homie.utils.ViewPropertyUpdater;

public class TranslationYSetter implements ViewPropertyUpdater {
    @Override
    public void applyValue(View view, Object value) {
        view.setTranslationY((float)value);
    }
}
