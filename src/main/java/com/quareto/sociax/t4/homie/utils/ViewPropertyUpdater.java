/*
 * Callback contract that takes each animated value and writes it onto a property of the target
 * view.
 */
package com.quareto.sociax.t4.homie.utils;

import android.view.View;

/**
 * 属性渐变后赋值到对应的view
 */
public interface ViewPropertyUpdater {

    public void applyValue(View target, Object value);

}
