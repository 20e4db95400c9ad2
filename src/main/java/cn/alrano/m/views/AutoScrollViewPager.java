package cn.alrano.m.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Banner ViewPager that turns to the next page by itself every interval ms once
 * startAutoScroll has been called; after the last page of a finite adapter it returns to the first.
 */
public class AutoScrollViewPager extends ViewPager {
	/**
	 * Main looper, so the page turns run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long interval = 3000L;
	private boolean autoScroll;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			// With 0 or 1 page nothing turns, but the task still reschedules itself, so pages
			// added later start turning.
			if (count > 1) {
				int next = getCurrentItem() + 1;
				// Past the last page it goes back to 0 with a smooth scroll.
				setCurrentItem(next >= count ? 0 : next, true);
			}
			// Reschedules on every run. A new interval takes effect from the next post.
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Time between two page turns, in ms. */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/** Starts (or restarts) turning the pages; the first turn comes one interval from now. */
	public void startAutoScroll() {
		autoScroll = true;
		// Removed first, so repeated calls leave a single pending task.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A banner out of the window stops turning; it resumes when attached again.
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
