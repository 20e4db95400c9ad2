/*
 * A horizontal tab strip in which each title becomes an equal-width child wrapping a
 * ColorTrackView, with a line drawn along the bottom under the current tab. setTitles builds the
 * children and stores the tap callback, and onSizeChanged derives the tab width from the tab
 * count. tabScrolled moves the line and shares the highlight colour between the two neighbouring
 * tabs during paging. Tapping a tab clears every tab's progress, fills the tapped one and reports
 * its index to the callback.
 */
package cn.alrano.m.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ColorTrackTabViewIndicator extends LinearLayout {
    private static final int COLOR_TEXT_NORMAL = 0xFF333333;//默认文字颜色
    private static final int COLOR_INDICATOR_COLOR = 0xFF43C78C;//点击标题后文字颜色
    private Paint mPaint;
    /**
     * Set only in onSizeChanged, and only once titles exist. Until then the underline has zero
     * length.
     */
    private int mTabWidth;//每个Tab的宽度
    private int mTabCount;//TabIndiccator的数量
    private int mIndicatorColor = COLOR_INDICATOR_COLOR;//指示器默认颜色
    /**
     * Horizontal pixel offset of the underline, used by dispatchDraw.
     */
    private float mTranslationX;//初始化偏移量为0
    private String[] mTitles;//标题文字

    /**
     * One entry per tab in creation order, so list indices match the positions passed to
     * tabScrolled and tabSelected.
     */
    private List<ColorTrackView> viewList = new ArrayList<ColorTrackView>();
    CorlorTrackTabBack icallBack = null;
    public ColorTrackTabViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(mIndicatorColor);
        mPaint.setStrokeWidth(2);
    }

    public void setOnClick(CorlorTrackTabBack iBack) {
        icallBack = iBack;
    }

    public ColorTrackTabViewIndicator(Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Guards the division below while no titles are set.
        if (mTabCount == 0) {
            return;
        }
        // For example, a width of 1080 with 3 tabs gives 360 per tab.
        mTabWidth = w / mTabCount;
    }

    public void setTitles(String[] titles, ColorTrackTabViewIndicator.CorlorTrackTabBack iBack) {
        mTitles = titles;
        mTabCount = titles.length;
        icallBack = iBack;
        generateTitleView();
    }
    public void setIndicatorColor(int indicatorColor) {
        mIndicatorColor = indicatorColor;
        mPaint.setColor(mIndicatorColor);
        invalidate();
    }

    /**
     * 指定靠指示器线的项目  这里是固定的  暂时不用
     */
    public void setTabSelected(int position) {

    }

    /**
     * 指定靠指示器线的项目
     */
    public void tabSelected(int position){
        // Fills the given tab completely but does not clear the others.
        viewList.get(position).setProgress(1f);
    }

    /**
     * 滚动时产生的偏移量
     * 执行动画的偏移量
     */
    public void tabScrolled(int position, float posisionOffset) {
        // getWidth() / mTabCount is integer division done first. For a width of 1080, 3 tabs,
        // position 1 and an offset of 0.25, the line moves to 360 × 1.25 = 450.
        mTranslationX = getWidth() / mTabCount * (position + posisionOffset);
        invalidate();//重新调用onDraw()刷新绘制的图形
        //字体变色
        if (posisionOffset != 0){
            ColorTrackView left = viewList.get(position);
            ColorTrackView right = viewList.get(position + 1);

            // The left tab keeps 1 − offset of its colour, filled from its right edge, and the
            // right tab gains offset, filled from its left edge. At 0.25 that is 75% and 25%.
            left.setDirection(ColorTrackView.DIRECTION_RIGHT);//left箭头
            left.setProgress(1 - posisionOffset);

            right.setDirection(ColorTrackView.DIRECTION_LEFT);//right箭头
            right.setProgress(posisionOffset);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the underline lies on top of them.
        super.dispatchDraw(canvas);//绘制点击标题
        canvas.save();
        // Moves to 2 px above the bottom edge, matching the 2 px stroke width set in the
        // constructor.
        canvas.translate(mTranslationX, getHeight() - 2);
        canvas.drawLine(0, 0, mTabWidth, 0, mPaint);
        canvas.restore();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 动态生成标题item
     */
    private void generateTitleView() {
        if (getChildCount() > 0) {
            this.removeAllViews();
        }
        int count = mTitles.length;
        // With a weight sum equal to the count and each child at weight 1 and width 0, every tab
        // gets an equal share.
        setWeightSum(count);//为Layout中的各视图分配权重
        for (int i = 0; i < count; i++) {
            final LinearLayout tabll = new LinearLayout(getContext());
            tabll.setOrientation(HORIZONTAL);
            tabll.setGravity(Gravity.CENTER);
            tabll.setTag(i);//记录每个点击的Tab编号
            tabll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets every tab. This assumes each child is a LinearLayout whose first
                    // child is a ColorTrackView, which is how generateTitleView builds them.
                    for (int i = 0; i < getChildCount(); i++) {
                        LinearLayout childll = (LinearLayout) getChildAt(i);
                        ColorTrackView childv = (ColorTrackView) childll.getChildAt(0);
                        childv.setProgress(0f);
                    }

                    LinearLayout tabll = (LinearLayout) v;
                    ColorTrackView colorTrackView = (ColorTrackView) tabll.getChildAt(0);
                    colorTrackView.setProgress(1f);

                    if (icallBack != null) {
                        // The index comes from the tag that was set when the tab was created.
                        icallBack.onClickButton((Integer) v.getTag());
                    }
                }
            });
            LinearLayout.LayoutParams tablp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            tablp.weight = 1;//权重为1

            ColorTrackView ctv = new ColorTrackView(getContext());

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ctv.setLayoutParams(lp);
            ctv.setTag(i);
            ctv.setText(mTitles[i]);
            ctv.setTextOriginColor(COLOR_TEXT_NORMAL);
            ctv.setTextChangeColor(COLOR_INDICATOR_COLOR);
            // setTextSize measures the current text again in the new size.
            ctv.setTextSize(14);
            // The first tab starts fully coloured.
            if (i == 0) {
                ctv.setProgress(1f);//默认加载页面时第一个显示指示变色
            }
            tabll.addView(ctv);
            viewList.add(ctv);
            addView(tabll, tablp);
        }
    }
    /**
     * Receives the index of the tapped tab.
     */
    public interface CorlorTrackTabBack {
        void onClickButton(Integer postion);
    }

}
