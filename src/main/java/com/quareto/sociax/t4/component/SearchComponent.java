/*
 * Builds a horizontal search row in code: an EditText that takes the free width and a clear icon
 * after it. A TextWatcher on the box drives the icon's visibility. The icon's click empties the
 * box, which runs the watcher again and so hides the icon. Callers read the query with getText and
 * hear keys through the overridden setOnKeyListener.
 */
package com.quareto.sociax.t4.component;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A one-line search box with a button that clears it; the button shows only while there is text.
 * Keys typed in the box go to the listener set with setOnKeyListener.
 */
public class SearchComponent extends LinearLayout {
    private EditText input;

    public SearchComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setBackgroundColor(Color.TRANSPARENT);
        // Width 0 with weight 1 lets the box fill whatever the icon leaves, so a long query never
        // pushes the icon off the row.
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        final ImageView clear = new ImageView(context);
        clear.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Starts hidden because the box starts empty; only afterTextChanged shows it.
        clear.setVisibility(GONE);
        addView(clear, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No need to hide the icon here: clearing fires afterTextChanged with length 0,
                // which sets it GONE.
                input.setText("");
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clear.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
    }

    public String getText() {
        return input.getText().toString();
    }

    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        // The listener goes on the box and not on this layout, so the layout itself gets none.
        input.setOnKeyListener(listener);
    }
}
