/*
 * Receives taps from a three-row popup, with one method for each row.
 */
package com.quareto.tschat.listener;

/**
 * The rows of a choice popup: the camera row and two buttons.
 */
public interface OnPopupWindowClickListener {
    void cameraButtonClick();

    void firstButtonClick();

    void secondButtonClick();
}
