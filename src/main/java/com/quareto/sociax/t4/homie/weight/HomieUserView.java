/*
 * Draws the frame of the task radar: a 1 px outline circle of radius width/3 around (width/2,
 * width/2), and six filled dots of radius 10 px at the hexagon corners on that circle. The
 * geometry matches HomieUserScopeView's, so at equal widths the dots fall where that view places
 * corners for a ratio of 1.
 */
package com.quareto.sociax.t4.homie.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.homieztech.www.R;

public class HomieUserView extends View {
    private Paint paint;
    private int width;
    private int heightMode;
    private int radius, offsetX, offsetY, halfRadius;
    private int centerX, centerY;
    private int colorRes = R.color.homie_purple;
    private Canvas canvas;



    public HomieUserView(Context context) {
        super(context);
        initPaint();
    }

    public HomieUserView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public HomieUserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getContext().getResources().getColor(colorRes));
        paint.setStrokeWidth(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mode_w = MeasureSpec.getMode(widthMeasureSpec);
        int size_w = MeasureSpec.getSize(widthMeasureSpec);
        int mode_h = MeasureSpec.getMode(heightMeasureSpec);
        int size_h = MeasureSpec.getMode(heightMeasureSpec);
        // Only the width spec's size is kept; both axes use it, so the drawing fits a
        // width-by-width square from the top-left.
        width = size_w;
        heightMode = mode_h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        paint.setStyle(Paint.Style.STROKE);
        radius = width / 3;
        centerX = width / 2;
        centerY = width / 2;
        offsetX = centerX - radius;
        // The outline uses the STROKE style set just above and the 1 px width from initPaint.
        canvas.drawCircle(centerX, centerY, radius, paint);
        // Six dots on the circle at hexagon vertices
        paint.setStyle(Paint.Style.FILL);
        // The top and bottom dots lie straight above and below the center, at distance radius.
        canvas.drawCircle(centerX, centerY - radius, 10, paint);
        canvas.drawCircle(centerX, centerY + radius, 10, paint);
        offsetY = radius - (int) Math.sqrt((Math.pow(radius, 2)) - Math.pow(radius / 2, 2));
        halfRadius = radius / 2;
        // Side dots sit at centerX ± radius·√3/2 and centerY ± radius/2, since radius + offsetX
        // equals centerX. A width of 600 gives radius 200 and dots at x 473 and 127, y 200 and
        // 400.
        canvas.drawCircle((radius + (int) (Math.sqrt((Math.pow(radius, 2)) - Math.pow(radius / 2, 2))) + offsetX), centerY - halfRadius, 10, paint);
        canvas.drawCircle((radius + (int) (Math.sqrt((Math.pow(radius, 2)) - Math.pow(radius / 2, 2))) + offsetX), centerY + halfRadius, 10, paint);
        canvas.drawCircle((radius - (int) (Math.sqrt((Math.pow(radius, 2)) - Math.pow(radius / 2, 2))) + offsetX), centerY - halfRadius, 10, paint);
        canvas.drawCircle((radius - (int) (Math.sqrt((Math.pow(radius, 2)) - Math.pow(radius / 2, 2))) + offsetX), centerY + halfRadius, 10, paint);
    }


}
