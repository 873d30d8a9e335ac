package com.quareto.tschat.listener;

/**
 * The two buttons of a two-choice popup.
 */
public interface OnPopupWindowClickListener {
    void firstButtonClick();

    void secondButtonClick();
}
