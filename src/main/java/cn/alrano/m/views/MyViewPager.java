package cn.alrano.m.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The app's ViewPager for the tabbed list screens (base_viewpage_layout) and the main screen's pages.
 * A page added while the pager measures is measured with the others after populating, as newer
 * support libraries do: support-v4 r7 measures it at once, so a fragment page holding a pager of
 * fragments (FindFragment) ran its fragment transactions inside the outer ones and failed.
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
		// Cleared in finally, so an exception during measure does not leave addView adding pages
		// without a layout request.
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
			// Adds without requesting another layout, so the ongoing measure pass takes in the
			// page.
			addViewInLayout(child, index, checkLayoutParams(params) ? params : generateLayoutParams(params));
		} else {
			super.addView(child, index, params);
		}
	}
}
