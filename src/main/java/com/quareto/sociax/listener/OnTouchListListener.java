package com.quareto.sociax.listener;

import android.view.View;

/** Listens to touches on a screen's list. */
public interface OnTouchListListener extends View.OnTouchListener {
}
