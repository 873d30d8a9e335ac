/*
 * Reduces a TextWatcher to two callbacks, so subclasses react only to blank and non-blank text.
 */
package com.quareto.sociax.listener;

import android.text.Editable;
import android.text.TextWatcher;

/** Watches a text input and tells whether its text is blank (empty or only spaces) after each change. */
public abstract class BlankTextSwitcher implements TextWatcher {

    protected abstract void onTextBlank();

    protected abstract void onTextNotBlank();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // trim drops spaces, tabs and newlines from both ends, so text made only of them counts as
        // blank; one of the two callbacks runs on every change, even when the state did not flip.
        if (s.toString().trim().length() == 0) {
            onTextBlank();
        } else {
            onTextNotBlank();
        }
    }
}
