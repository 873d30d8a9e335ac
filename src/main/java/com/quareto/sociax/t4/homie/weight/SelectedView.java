/*
 * Draws a two-handle range selector across the view's width and lets the user drag either handle
 * by touch. Both positions start at -1 as a "not yet placed" mark, which the first measure
 * replaces with the full width. After that, onTouchEvent moves leftPosition or rightPosition,
 * keeps them inside the view and at least minSize apart, and redraws. A DragListener, if set,
 * hears when a handle is grabbed, each accepted step, and the final positions when the finger
 * lifts or the gesture is cancelled.
 */
package com.quareto.sociax.t4.homie.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.homieztech.www.R;

public class SelectedView extends View {

    /**
     * -1 means the handle has not been placed. onMeasure sets left to 0 and right to the measured
     * width only while they still hold -1, so a later re-measure keeps the user's selection.
     */
    private float leftPosition = -1, rightPosition = -1;
    private float measuredWidth , measuredHeight;
    /**
     * Width of the touch zone around each handle. A touch grabs a handle when it lies within half
     * of this value (50 px) on either side of it.
     */
    private float thumbWidth = 100;
    /**
     * Only used as the paint stroke width while the handle bitmaps are drawn.
     */
    private float bitmapStrokeWidth = 20;
    /**
     * 触摸点 当前坐标 最后点坐标
     */
    private float touchX ,touchY, lastTouchX, minSize = 0;
    //是否是拖动左 滑块
    private boolean leftDragging;

    /**
     * Set on the first move and cleared on up or cancel. While it is true, onDraw adds a gold
     * border around the whole view.
     */
    private boolean highlighted = false;

    public float getminSize() {
        return minSize;
    }

    /**
     * Smallest allowed distance between the handles, checked only when a drag step is applied.
     * Setting it does not move handles that are already closer than this.
     */
    public void setminSize(float minSize) {
        this.minSize = minSize;
        postInvalidate();
    }

   private DragListener dragListener;

    public SelectedView(Context context) {
        super(context);
    }

    public SelectedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SelectedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public DragListener getDragListener() {
        return dragListener;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getMode(heightMeasureSpec);
        // The spec's size becomes the right edge used for drawing, for the default right handle
        // and for clamping right-handle drags.
        measuredWidth = widthSize;
        measuredHeight = heightSize;
        if (leftPosition == -1){
            leftPosition = 0;
        }
        if (rightPosition == -1){
            rightPosition = measuredWidth;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Height is read from the finished measure here, so every rectangle spans the full drawn
        // height.
        measuredHeight = getMeasuredHeight();
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.homie_purple));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(10);


        //绘制左右滑块
        canvas.drawRect(leftPosition,0,rightPosition,measuredHeight,paint);
        paint.setStrokeWidth(bitmapStrokeWidth);
        // The right image is offset by the left image's width so that it ends at rightPosition,
        // which relies on both images having the same width.
        Bitmap bitmapleft =BitmapFactory.decodeResource(getResources(),R.mipmap.pic_video_select_left);
        Bitmap bitmapright =BitmapFactory.decodeResource(getResources(),R.mipmap.pic_video_select_right);
        int  bitWidth = bitmapleft.getWidth();
        canvas.drawBitmap(bitmapleft,leftPosition,0,paint);
        canvas.drawBitmap(bitmapright,rightPosition - bitWidth,0,paint);


        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(getResources().getColor(R.color.pure_black));
        // Half-transparent black (alpha 125 of 255) shades the unselected areas on both sides.
        // Each shaded area stops 10 px short of its handle.
        paint.setAlpha(125);
        canvas.drawRect(0,0,leftPosition - 10,measuredHeight,paint);
        canvas.drawRect(rightPosition+10,0,measuredWidth,measuredHeight,paint);

        if (highlighted){
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getResources().getColor(R.color.homie_gold));
            paint.setStrokeWidth(5);
            canvas.drawRect(0,0,measuredWidth,measuredHeight, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                lastTouchX = event.getX();
                // The left zone is tested first, so when the handles are closer than thumbWidth, a
                // touch inside both zones grabs the left handle. Example: with left 0 and right
                // 600, a touch at 30 lies in (-50, 50) and starts a left drag.
                if (touchX < (leftPosition + thumbWidth/2 ) && touchX > (leftPosition - thumbWidth/2 )){
                    leftDragging = true;
                    if (dragListener !=null){
                        dragListener.onDragStart();
                    }
                    return true;
                }else if (touchX > (rightPosition - thumbWidth/2 ) && touchX < (rightPosition + thumbWidth/2 )){
                    leftDragging = false;
                    if (dragListener !=null){
                        dragListener.onDragStart();
                    }
                    return true;
                }else {
                    // Declining the down means the view receives no further events of this
                    // gesture. As a result, move and up handling only ever follow a touch on a
                    // handle.
                    return false;
                }

            case MotionEvent.ACTION_MOVE:
                highlighted = true;
                float currentX = event.getX();
                // A step is applied only while the previous touch x is still inside the dragged
                // handle's zone. lastTouchX is updated even when minSize rejects the step, so a
                // finger pushed past the limit can leave the zone and end the drag until a new
                // down.
                if (lastTouchX < (leftPosition + thumbWidth/2 ) && lastTouchX > (leftPosition - thumbWidth/2 ) && leftDragging){
                    // The handle stops at the view's left edge.
                    float selectLeft = Math.max(0, leftPosition + currentX - lastTouchX);
                    // Example: with right 400, minSize 250 and left 100, moving the finger from
                    // 110 to 160 gives selectLeft 150 and a gap of 250, which is accepted. A
                    // further move to 170 gives a gap of 240 and is refused.
                    if (rightPosition - selectLeft >= minSize){
                        leftPosition = selectLeft;
                        if (dragListener !=null){
                            dragListener.onDragMove();

                        }
                        postInvalidate();
                    }
                    lastTouchX = currentX;

                }else if (lastTouchX > (rightPosition - thumbWidth/2 ) && lastTouchX < (rightPosition + thumbWidth/2 ) && (! leftDragging)){

                    // The handle stops at the view's right edge.
                    float selectRight = Math.min(measuredWidth, rightPosition - lastTouchX + currentX);
                    Log.d("test distance", "temporarilySelect: "+selectRight
                    +" selectRight:"+rightPosition
                    +" min_size:"+minSize
                    +" temporarilySelect - selectLeft: "+(selectRight-leftPosition));
                    // Same minSize rule as for the left handle, measured from the current left
                    // position.
                    if (selectRight - leftPosition >= minSize) {
                        rightPosition = selectRight;
                        if (dragListener !=null){
                            dragListener.onDragMove();
                        }
                        postInvalidate();
                    }
                    lastTouchX = currentX;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up and cancel are handled alike: the highlight clears and the listener gets the
                // final positions, right first, then left.
                highlighted = false;
                postInvalidate();
                if (dragListener !=null){
                    dragListener.onDragFinished(rightPosition,leftPosition);
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Called from onTouchEvent: onDragStart once per accepted down, onDragMove after each applied
     * step, and onDragFinished once at up or cancel.
     */
    public interface DragListener{
        void onDragStart();
        void onDragMove();
        void onDragFinished(float selectRight,float selectLeft);
    }
}
