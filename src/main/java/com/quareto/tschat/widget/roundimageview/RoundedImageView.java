/*
 * Keeps an oval path sized to the view. onSizeChanged rebuilds it from the new width and height,
 * and onDraw clips the canvas to it before ImageView draws the image, so the background drawn
 * earlier is not clipped.
 */
package com.quareto.tschat.widget.roundimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its image inside an oval (a circle when square), for avatars.
 */
public class RoundedImageView extends ImageView {
    private final Path clip = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clip.reset();
        // The oval fills the bounds: 80 by 80 gives a circle, 100 by 60 an ellipse.
        clip.addOval(0, 0, w, h, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
