/*
 * A text view that draws its text twice. It draws the full text in the origin colour, then the
 * same text in the change colour clipped to the fraction mProgress of the width, from the left or
 * right edge as mDirection selects. Its size is forced to the measured text width and the font
 * height. The setters for text and size measure again and request layout, while the colour and
 * progress setters only redraw. Initial values come from the colortractview styleable attributes.
 */
package cn.alrano.m.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.alrano.m.R;

public class ColorTrackView extends View {
    /**
     * DIRECTION_LEFT fills the change colour from the left edge and DIRECTION_RIGHT fills it from
     * the right edge.
     */
    static final int DIRECTION_LEFT = 0;
    static final int DIRECTION_RIGHT = 1;
    private static final int DEFAULT_TEXTSIZE = 12;//字体大小
    private static final int DEFAULT_ORIGHT_COLOR = 0XFF000000;//黑色
    private static final int DEFAULT_CHANGE_COLOR = 0XFFFF0000;//红色
    private Paint mPaint = new Paint();//画笔等
    private int mWidth; //Text_width
    private int mHeight; //Text_height

    private String mText;//绘制的文字
    private int mTextSize;//字体大小
    private int mOriginColor;//未变色时颜色
    private int mChangeColor;//变色后的颜色
    private float mProgress;//改变的进度
    private int mDirection;//变色方向

    public enum Direction {
        Left, Right
    }

    /**
     * Runs the three-argument constructor with no attributes first, then replaces the paint with
     * an anti-aliased one at the 12 sp default and measures the text again.
     */
    public ColorTrackView(Context context) {
        this(context, null);
        mPaint = new Paint();
        mPaint.setTextSize(sp2px(DEFAULT_TEXTSIZE));// 默认大小
        mPaint.setAntiAlias(true); // 抗锯齿
        //测量text_width和text_height
        mWidth = (int) mPaint.measureText(mText);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // Ascent is negative, so with an ascent of −30 and a descent of 8 the height is 38.
        mHeight = (int) (fontMetrics.descent - fontMetrics.ascent);
    }

    public ColorTrackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorTrackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDatas(context,attrs);

        // Falls back to a default title so measureText always has a string to measure.
        if (mText == null) {
            mText = "标题";
        }

        mPaint.setTextSize(mTextSize);//绘制标题字体大小
        mWidth = (int) mPaint.measureText(mText);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        mHeight = (int) (fontMetrics.descent - fontMetrics.ascent);

    }

    //采集用户配置属性
    private void initDatas(Context context,AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.colortractview);
        mText = ta.getString(R.styleable.colortractview_text);
        //默认12sp px
        mTextSize = ta.getDimensionPixelOffset(R.styleable.colortractview_textsize, sp2px(DEFAULT_TEXTSIZE));
        mDirection = ta.getInt(R.styleable.colortractview_direction, DIRECTION_LEFT);//默认IndicatorView从左到右变色
        mOriginColor = ta.getColor(R.styleable.colortractview_originTextColor, DEFAULT_ORIGHT_COLOR);
        mChangeColor = ta.getColor(R.styleable.colortractview_changedTextColor, DEFAULT_CHANGE_COLOR);
        // A progress of 0 shows no change colour at all.
        mProgress = ta.getFloat(R.styleable.colortractview_progress, 0);
        ta.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always sizes to the text.
        super.onMeasure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a progress of 0.25 with a width of 200 gives 50.
        int startX = (int) (mProgress * mWidth);//获取起始位置左\右
        mPaint.setColor(mOriginColor);
        // A baseline of mHeight − descent places the bottom of the descent at the view's bottom
        // edge.
        canvas.drawText(mText, 0, mHeight - mPaint.descent(), mPaint);
        mPaint.setColor(mChangeColor);
        // Saving and restoring keeps the clip from affecting later drawing on this canvas.
        canvas.save();
        if (mDirection == DIRECTION_LEFT) {
            // From the left with a startX of 50, only pixels 0 to 50 get the change colour. From
            // the right, pixels 150 to 200 would.
            canvas.clipRect(0, 0, startX, mHeight);
        } else if (mDirection == DIRECTION_RIGHT) {
            canvas.clipRect(mWidth - startX, 0, mWidth, mHeight);
        }
        canvas.drawText(mText, 0, mHeight - mPaint.descent(), mPaint);
        canvas.restore();
    }
    /**
     * dp转px
     */
    private int dp2px(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());

    }

    /**
     * sp转为px
     */
    private int sp2px(int value) {
        // Converts with the display's scaled density and truncates to an int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());

    }
    public int getDirection() {
        return mDirection;
    }

    public void setDirection(int mDirection) {
        this.mDirection = mDirection;
    }

    /**
     * 对外提供方法
     */
    public void setProgress(float mProgress) {
        this.mProgress = mProgress;
        invalidate();
    }

    public void setText(String mText) {
        this.mText = mText;
        // Only the width is measured again here; the height stays the same for the same text size.
        mWidth = (int) mPaint.measureText(mText);
        requestLayout();
        invalidate();
    }

    public void setTextOriginColor(int mOriginColor) {
        this.mOriginColor = mOriginColor;
        invalidate();
    }

    public void setTextChangeColor(int mChangedColor) {
        this.mChangeColor = mChangedColor;
        invalidate();
    }

    public void setTextSize(int mTextSize) {
        // The argument is in sp and is stored as pixels.
        this.mTextSize = sp2px(mTextSize);
        mPaint.setTextSize(this.mTextSize);
        mWidth = (int) mPaint.measureText(mText);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        mHeight = (int) (fontMetrics.descent - fontMetrics.ascent);
        requestLayout();
        invalidate();
    }

}
