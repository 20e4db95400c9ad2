package cn.alrano.m.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The app's ViewPager for the tabbed screens (main_layout, base_viewpage_layout). A page added while
 * the pager measures itself is measured afterwards with the other pages, as later support-v4
 * versions do: r7 measures it inside addView, so a page holding its own pager of fragments (Find)
 * would run the fragment manager again while that manager is still adding the page.
 */
public class MyViewPager extends ViewPager {

	private boolean measuring;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuring = true;
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} finally {
			measuring = false;
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (measuring) {
			addViewInLayout(child, index, checkLayoutParams(params) ? params : generateLayoutParams(params));
		} else {
			super.addView(child, index, params);
		}
	}
}
