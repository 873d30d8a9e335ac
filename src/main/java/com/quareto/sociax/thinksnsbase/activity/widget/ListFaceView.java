/*
 * A seven-column grid of emoji keys followed by one delete key, wired to an EditText by
 * initSmileView; a tapped face replaces the input's selection or goes in at its cursor, and the
 * delete key sends the input a delete keypress. initSmileView must run before any tap, as the
 * click listener works on the input it stores.
 */
package com.quareto.sociax.thinksnsbase.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The emoji panel under a comment input: a tapped face goes into the input at its cursor, the
 * last key deletes the character before the cursor.
 */
public class ListFaceView extends GridView {
    /**
     * Twenty-seven faces plus the delete key fill four rows of seven.
     */
    private static final String[] FACES = {
            "\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE03", "\uD83D\uDE04", "\uD83D\uDE05", "\uD83D\uDE06",
            "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B", "\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83D\uDE0F", "\uD83D\uDE12",
            "\uD83D\uDE14", "\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE31", "\uD83D\uDE21",
            "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83D\uDCAA", "\u2764", "\uD83C\uDF39"};
    private static final String DELETE = "\u232B";

    private EditText input;

    public ListFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(7);
    }

    public void initSmileView(EditText input) {
        this.input = input;
        List<String> keys = new ArrayList<String>(Arrays.asList(FACES));
        keys.add(DELETE);
        // Each key is the stock one-line list item, re-centred and drawn at 24 sp so a face fills
        // its cell.
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, keys) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(24);
                return view;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = (String) parent.getItemAtPosition(position);
                if (DELETE.equals(key)) {
                    // A key-down delete lets the EditText itself remove the character before the
                    // cursor, or the selected text.
                    ListFaceView.this.input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                } else {
                    // getSelectionStart and getSelectionEnd give -1 when the input has no cursor;
                    // clamping to 0 then puts the face at the start.
                    int start = Math.max(ListFaceView.this.input.getSelectionStart(), 0);
                    int end = Math.max(ListFaceView.this.input.getSelectionEnd(), 0);
                    // min and max order a selection made backwards, so the face replaces all of
                    // it; with a bare cursor start equals end and the face is just inserted.
                    ListFaceView.this.input.getText().replace(Math.min(start, end), Math.max(start, end), key);
                }
            }
        });
    }
}
