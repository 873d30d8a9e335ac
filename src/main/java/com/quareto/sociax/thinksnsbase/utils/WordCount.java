/*
 * Attach with input.addTextChangedListener; only afterTextChanged acts, trimming the text and
 * updating the count after each edit.
 */
package com.quareto.sociax.thinksnsbase.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Keeps a text input within a number of words: text past the limit is cut off, and a count view,
 * when given, shows how many words are left. Words are counted as characters, or with
 * ByteUtils.getTextLength (a Chinese character 1, an ASCII one half) when counting by bytes.
 */
public class WordCount implements TextWatcher {
    private static final int DEFAULT_MAX_COUNT = 140;
    private final EditText input;
    private final TextView countView;
    private final int maxCount;
    private final boolean byBytes;

    public WordCount(EditText input, TextView countView) {
        this(input, countView, DEFAULT_MAX_COUNT, false);
    }

    public WordCount(EditText input, int maxCount, boolean byBytes) {
        this(input, null, maxCount, byBytes);
    }

    private WordCount(EditText input, TextView countView, int maxCount, boolean byBytes) {
        this.input = input;
        this.countView = countView;
        this.maxCount = maxCount;
        this.byBytes = byBytes;
    }

    public int getMaxCount() {
        return maxCount;
    }

    private int count(CharSequence text) {
        return byBytes ? ByteUtils.getTextLength(text.toString()) : text.length();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int end = s.length();
        // Drops one character at a time from the end until the rest fits: with maxCount 140,
        // pasting up to 145 characters leaves end at 140; by bytes with maxCount 5, eleven ASCII
        // letters count 6 and are cut to ten, which count 5.
        while (end > 0 && count(s.subSequence(0, end)) > maxCount) {
            end--;
        }
        if (end < s.length()) {
            // Deleting fires this watcher again, which then finds the text within the limit and
            // changes nothing; the cursor moves to the new end.
            s.delete(end, s.length());
            input.setSelection(end);
        }
        if (countView != null) {
            // Shows what is left, so 0 once the text is trimmed to the limit.
            countView.setText(String.valueOf(maxCount - count(s)));
        }
    }
}
