/*
 * Draws a filled, gradient-shaded six-point radar shape, one point per task completion ratio.
 * setProportions parses each task's "done/total" progress rate into a ratio, pads the list to six
 * entries with 0 and invalidates. onDraw treats the view as a square of the measured width and
 * places the six corners of a regular hexagon of radius width/3 around its center, top first and
 * then clockwise. drawPolygon pulls each corner toward the center so that its distance becomes
 * minSize + (radius - minSize) × ratio: a ratio of 1 sits on the hexagon and 0 sits minSize from
 * the center. Nothing is drawn before setProportions.
 */
package com.quareto.sociax.t4.homie.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.homieztech.www.R;
import com.quareto.sociax.t4.homie.model.HomieTaskBean;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.unit.SociaxUIUtils;

import java.util.ArrayList;
import java.util.List;

public class HomieUserScopeView extends View {
    private Paint paint;
    private int width;
    private int heightMode;
    private int radius, offsetX, offsetY, halfRadius;
    private int centerX, centerY;
    private int colorRes = R.color.homie_purple;
    private List<Float> proportions; //用户比例
    private List<Integer> xs, ys; //点坐标
    private Context context;
    /**
     * Distance from the center for a ratio of 0, in px; it starts at 25dp and setMinSize replaces
     * it. Above radius, the inset factor turns negative and corners move outward.
     */
    private float minSize;

    public HomieUserScopeView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public HomieUserScopeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public HomieUserScopeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
        xs = new ArrayList<>();
        ys = new ArrayList<>();
        minSize = SociaxUIUtils.dip2px(context, 25);
        LogUtils.logD("dpsize  init " + minSize);
        LogUtils.logD("dpsize  init xml 2131362005");
        proportions = new ArrayList<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mode_w = MeasureSpec.getMode(widthMeasureSpec);
        int size_w = MeasureSpec.getSize(widthMeasureSpec);
        int mode_h = MeasureSpec.getMode(heightMeasureSpec);
        int size_h = MeasureSpec.getMode(heightMeasureSpec);
        // Only the width spec's size is kept; onDraw uses it for both axes, so the shape fills a
        // width-by-width square from the top-left.
        width = size_w;
        heightMode = mode_h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        radius = width / 3;
        centerX = width / 2;
        centerY = width / 2;
        offsetX = centerX - radius;

        paint.setStyle(Paint.Style.STROKE);
        // Empty until setProportions runs, and drawPolygon reads six ratios.
        if (proportions.size() == 0) return;
        offsetY = radius - (int) Math.sqrt((Math.pow(radius, 2)) - Math.pow(radius / 2, 2));
        halfRadius = radius / 2;
        // Hexagon vertices are recomputed on every draw
        xs.clear();
        ys.clear();
        addPoint(centerX, centerY - radius);
        // Corner x is centerX + radius·√3/2, since offsetX + radius equals centerX; a width of 600
        // gives radius 200 and puts this corner at (473, 200).
        addPoint(radius + (int) (Math.sqrt((Math.pow(radius, 2)) - Math.pow(radius / 2, 2))) + offsetX, centerY - halfRadius);
        addPoint(radius + (int) (Math.sqrt((Math.pow(radius, 2)) - Math.pow(radius / 2, 2))) + offsetX, centerY + halfRadius);
        addPoint(centerX, centerY + radius);
        addPoint(radius - (int) (Math.sqrt((Math.pow(radius, 2)) - Math.pow(radius / 2, 2))) + offsetX, centerY + halfRadius);
        addPoint(radius - (int) (Math.sqrt((Math.pow(radius, 2)) - Math.pow(radius / 2, 2))) + offsetX, centerY - halfRadius);
        paint.setStyle(Paint.Style.FILL);
        drawPolygon(canvas);
    }


    private void drawPolygon(Canvas canvas) {
        Path path = new Path();
        double ang1, ang2, ang3;
        ang1 = Math.toRadians(30);
        ang2 = Math.toRadians(60);
        ang3 = Math.toRadians(90);
        // Each vertex is pulled toward the center by the unfilled part of its proportion
        float verticalInset = (radius - minSize) * (1 - proportions.get(0));
        path.moveTo(xs.get(0), ys.get(0) + verticalInset);

        float sideInset = (radius - minSize) * (1 - proportions.get(1));
        // The inset runs along the corner's 30° direction, split into sin60 (about 0.866) across
        // and sin30 (0.5) down. With radius 200, minSize 50 and ratio 0.5 the inset is 75, moving
        // the corner (473, 200) to about (408.0, 237.5).
        path.lineTo((float) xs.get(1) - (float) (sideInset / Math.sin(ang3) * Math.sin(ang2)), (float) ys.get(1) + (float) (sideInset / Math.sin(ang3) * Math.sin(ang1)));

        sideInset = (radius - minSize) * (1 - proportions.get(2));
        path.lineTo((float) xs.get(2) - (float) (sideInset / Math.sin(ang3) * Math.sin(ang2)), (float) ys.get(2) - (float) (sideInset / Math.sin(ang3) * Math.sin(ang1)));

        verticalInset = (radius - minSize) * (1 - proportions.get(3));
        path.lineTo(xs.get(3), ys.get(3) - verticalInset);

        sideInset = (radius - minSize) * (1 - proportions.get(4));
        // Left-side corners mirror the right: the horizontal part is added to x instead of
        // subtracted.
        path.lineTo((float) (sideInset / Math.sin(ang3) * Math.sin(ang2)) + (float) xs.get(4), (float) ys.get(4) - (float) (sideInset / Math.sin(ang3) * Math.sin(ang1)));

        sideInset = (radius - minSize) * (1 - proportions.get(5));
        path.lineTo((float) (sideInset / Math.sin(ang3) * Math.sin(ang2)) + (float) xs.get(5), (float) ys.get(5) + (float) (sideInset / Math.sin(ang3) * Math.sin(ang1)));
        // The gradient runs from (100, 100) to (500, 500) in view pixels whatever the view's size,
        // holding the end colors beyond those points.
        LinearGradient linearGradient = new LinearGradient(100.0f, 100.0f, 500.0f, 500.0f,
                context.getResources().getColor(R.color.homie_light_purple), context.getResources().getColor(R.color.homie_deep_purple), Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        path.close();
        canvas.drawPath(path, paint);
    }

    public void setProportions(List<HomieTaskBean> tasks) {
        proportions.clear();
        // Exactly six ratios are kept: tasks past the sixth are ignored, and missing ones count as
        // 0 and are drawn at minSize from the center.
        for (int i = 0; i < 6; i++) {
            if (i < tasks.size()) {
                // A rate of "3/4" becomes 0.75. Input without "/" throws
                // ArrayIndexOutOfBoundsException, a non-number throws NumberFormatException, and a
                // total of 0 gives Infinity or NaN.
                String[] rateParts = tasks.get(i).getProgress_rate().trim().split("/");
                Float done = Float.valueOf(rateParts[0]);
                Float total = Float.valueOf(rateParts[1]);
                proportions.add(done / total);
            } else {
                proportions.add(0.0f);
            }
        }
        invalidate();
    }

    public void setMinSize(float px) {
        minSize = px;
    }

    private void addPoint(Integer x, Integer y) {
        xs.add(x);
        ys.add(y);
    }
}
