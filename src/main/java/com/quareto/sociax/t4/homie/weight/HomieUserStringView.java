/*
 * Draws the names of up to six tasks as labels around a hexagon of radius width/4 centred at
 * (width/2, width/2), with a lock icon in place of each empty name. setTaskList fills exactly six
 * name slots, padding with "" and invalidating. onDraw puts slot 0 above the top corner, slots 1
 * and 2 right of the upper- and lower-right corners, slot 3 below the bottom corner, and slots 4
 * and 5 left of the lower- and upper-left corners. This is the same corner order
 * HomieUserScopeView uses. Text widths are estimated from character count and text size rather
 * than measured. Nothing is drawn before setTaskList.
 */
package com.quareto.sociax.t4.homie.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.homieztech.www.R;
import com.quareto.sociax.t4.homie.model.HomieTaskBean;
import com.quareto.sociax.t4.unit.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class HomieUserStringView extends View {
    private Paint paint;
    private int width;
    private int heightMode;
    private int radius, offsetX, offsetY, halfRadius;
    private int centerX, centerY;
    private int colorRes = R.color.homie_text_white_light;

    private List<String> taskNames;
    private String defaultText = "测试测试";
    private Context context;


    public HomieUserStringView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public HomieUserStringView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public HomieUserStringView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getContext().getResources().getColor(colorRes));
        paint.setStrokeWidth(10);
        taskNames = new ArrayList<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mode_w = MeasureSpec.getMode(widthMeasureSpec);
        int size_w = MeasureSpec.getSize(widthMeasureSpec);
        int mode_h = MeasureSpec.getMode(heightMeasureSpec);
        int size_h = MeasureSpec.getMode(heightMeasureSpec);
        width = size_w;
        heightMode = mode_h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        radius = width / 4;
        centerX = width / 2;
        centerY = width / 2;
        offsetX = centerX - radius;

        paint.setStyle(Paint.Style.FILL);
        offsetY = radius - (int) Math.sqrt((Math.pow(radius, 2)) - Math.pow(radius / 2, 2));
        halfRadius = radius / 2;
        // The text is 12dp, and labels are offset from the corners in multiples of this size.
        paint.setTextSize(UiUtils.dip2px(12));
        float text_size = paint.getTextSize();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ico_lock_center);
        // Empty until setTaskList runs, and the code below reads all six slots.
        if (taskNames.size() == 0) return;
        // Empty task slots show a lock icon instead of a name
        if(!TextUtils.isEmpty(taskNames.get(0))){
            // Each character is taken as half the text size wide to center the name, and the
            // baseline sits 1.5 text sizes above the top corner. With width 800 and a 36 px text
            // size, a 4-character name starts at x 328 with its baseline at y 146.
            canvas.drawText(taskNames.get(0), (centerX - taskNames.get(0).length() * text_size / 2), centerY - radius - text_size - text_size/2, paint);
        }else{
            // The icon is centered on centerX with its top two text sizes above the top corner.
            canvas.drawBitmap(bitmap,centerX - bitmap.getWidth()/2, centerY - radius- 2*text_size,paint);
        }

        if(!TextUtils.isEmpty(taskNames.get(1))){
            // Right-side labels start one text size right of the corner, with the baseline at the
            // corner's height.
            canvas.drawText(taskNames.get(1),(radius + (int) (Math.sqrt((Math.pow(radius, 2)) - Math.pow(radius / 2, 2))) + offsetX +text_size),
                    centerY - halfRadius, paint);
        }else{
            canvas.drawBitmap(bitmap,(radius + (int) (Math.sqrt((Math.pow(radius, 2)) - Math.pow(radius / 2, 2))) + offsetX +text_size), (centerY - halfRadius -text_size -bitmap.getHeight()/2), paint);
        }

        if(!TextUtils.isEmpty(taskNames.get(5))){

            // Left-side labels take a full text size per character plus one gap, so with a 36 px
            // text size a 4-character name starts 180 px left of the corner.
            canvas.drawText(taskNames.get(5), radius - (int) (Math.sqrt((Math.pow(radius, 2)) - Math.pow(radius / 2, 2)) ) + offsetX -
                            (taskNames.get(5).length() + 1)*text_size,
                    centerY - halfRadius, paint);
        }else {
            // The icon's right edge ends one text size left of the corner, and its top sits a text
            // size plus half its height above the corner.
            canvas.drawBitmap(bitmap,(radius - (int) (Math.sqrt((Math.pow(radius, 2)) - Math.pow(radius / 2, 2)) ) + offsetX -text_size -bitmap.getWidth()), (centerY - halfRadius -text_size -bitmap.getHeight()/2), paint);

        }

        if(!TextUtils.isEmpty(taskNames.get(2))){
            // The lower labels have their baseline half a text size below their corners.
            canvas.drawText(taskNames.get(2), (radius + (int) (Math.sqrt((Math.pow(radius, 2)) - Math.pow(radius / 2, 2))) + offsetX + text_size),
                    centerY + halfRadius + text_size / 2, paint);
        }else{
            canvas.drawBitmap(bitmap,(radius + (int) (Math.sqrt((Math.pow(radius, 2)) - Math.pow(radius / 2, 2))) + offsetX + text_size),
                    centerY + halfRadius + text_size / 2, paint);
        }
        if(!TextUtils.isEmpty(taskNames.get(4))){
        canvas.drawText(taskNames.get(4),radius - (int) (Math.sqrt((Math.pow(radius, 2)) - Math.pow(radius / 2, 2)) ) + offsetX -
                        (taskNames.get(4).length() + 1) * text_size,
                centerY + halfRadius + text_size / 2, paint);
        }else{
            canvas.drawBitmap(bitmap,radius - (int) (Math.sqrt((Math.pow(radius, 2)) - Math.pow(radius / 2, 2)) ) + offsetX - text_size -bitmap.getWidth(),
                    centerY + halfRadius + text_size / 2,paint);
        }
        if(!TextUtils.isEmpty(taskNames.get(3))) {
            canvas.drawText(taskNames.get(3), centerX - taskNames.get(3).length() * text_size / 2, centerY + radius + 2 * text_size + text_size / 2, paint);
        }else{
            canvas.drawBitmap(bitmap,centerX - bitmap.getWidth()/2, centerY + radius + 2 * text_size -bitmap.getWidth(),paint);
        }

    }

    public void setTaskList(List<HomieTaskBean> taskList) {
        taskNames.clear();
        // Names past the sixth task are ignored; missing tasks become "" and show the lock icon.
        for (int i = 0; i < 6; i++) {
            if (i < taskList.size()) {
                // TextUtils.isEmpty treats a null name as empty, so that slot also shows the lock
                // icon.
                taskNames.add(taskList.get(i).getName());
            } else {
                taskNames.add("");
            }
        }
    invalidate();
    }


}
