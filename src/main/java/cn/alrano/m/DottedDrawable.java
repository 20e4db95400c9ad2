/*
 * Draws a horizontal row of dots across its bounds, coloured by how far each dot sits along the
 * width compared with value. It redraws itself whenever its level changes.
 */
package cn.alrano.m;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Drawable which appears as a series of dots. Each dot is drawn in the active
 * color when its relative position (0-100) is within value, else in the inactive color.
 */
class DottedDrawable extends Drawable {
    private Paint mPaint = new Paint();
    int color;
    int inactiveColor;
    int value;

    public DottedDrawable(int color){
        mPaint.setStrokeWidth(3);
        this.color = color;
        this.inactiveColor = color;
        value = 100;
    }

    public DottedDrawable(int color,int inactiveColor,int value){
        mPaint.setStrokeWidth(3);
        this.color = color;
        this.inactiveColor = inactiveColor;
        this.value = value;
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter cf) {}

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Centres the dots vertically, offset by the paint's stroke width.
        float y = (b.height() - mPaint.getStrokeWidth()) / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        float cr;
        // Dots start at x = 10 and are spaced 30 px apart. With a width of 310 there are dots at
        // 10, 40 and so on up to 280.
        for (int cx = 10; cx < b.width(); cx += 30) {
            // Maps x onto 0–100. For example, with width 310, x = 160 gives 150 / 300 × 100 = 50,
            // so that dot is active when value ≥ 50.
            cr = (float)(cx-10)/(b.width()-10)*100;

            	if (cr <= value) {
                    mPaint.setColor(color);
                    // Active dots have radius 6 only when the two colours differ. Otherwise every
                    // dot has radius 4.
                    if(color!=inactiveColor) canvas.drawCircle(cx, y, 3.0f*2, mPaint);
                    else canvas.drawCircle(cx, y, 2.0f*2, mPaint);
                }else {
                    mPaint.setColor(inactiveColor);
                    canvas.drawCircle(cx, y, 2.0f *2, mPaint);
                }
        }

    }
}
