// Stands in for the PullToRefresh library (com.yisheng.pulltorefresh): a list that refreshes when dragged past its top or end.
package com.yisheng.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout holding the refreshable list (and a status line shown while pulling or refreshing).
 * A drag beyond the threshold away from an edge the list rests on calls the listener once; no further
 * pull is taken until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Only three modes exist here; the library's Mode also has DISABLED and MANUAL_REFRESH_ONLY,
	 * so this stub cannot turn pulling off.
	 */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this != PULL_FROM_END;
		}

		boolean allowsEnd() {
			return this != PULL_FROM_START;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final TextView mStatus;
	private final int mTouchSlop, mThreshold;
	private Mode mMode = Mode.PULL_FROM_START, mCurrentMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;
	private boolean mPulling, mRefreshing;
	private float mDownY;
	private CharSequence mLastUpdated;
	private final ILoadingLayout mProxy = new ILoadingLayout() {
		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdated = label;
			if (mRefreshing) {
				showStatus("正在刷新...");
			}
		}
	};

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The trigger distance is fixed at 40dp capped at 80 pixels (density 3 gives 120, so 80),
		// where the library uses the size of its loading layout.
		mThreshold = Math.min((int) (40 * density), 80);
		mRefreshableView = createRefreshableView(context);
		mStatus = new TextView(context);
		mStatus.setGravity(Gravity.CENTER);
		mStatus.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
		mStatus.setVisibility(GONE);
		// The wrapper collapses to nothing while the status line is gone.
		FrameLayout header = new FrameLayout(context);
		header.addView(mStatus, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addHeader(header);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** Creates the inner list; it keeps no id of its own. */
	protected abstract T createRefreshableView(Context context);

	/** Places the status header; by default above the list. */
	protected void addHeader(View header) {
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public Mode getMode() {
		return mMode;
	}

	/** The end the latest pull came from. */
	public Mode getCurrentMode() {
		return mCurrentMode;
	}

	/** This replacement draws no edge indicators, so there is nothing to switch. */
	public void setShowIndicator(boolean show) {
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
		mListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
		mListener = null;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return mProxy;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mStatus.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = false;
			return false;
		}
		if (mPulling) {
			return true;
		}
		if ((action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) && startPull(ev.getY() - mDownY)) {
			// An intercepted UP is not passed on, so the release is handled here.
			if (action == MotionEvent.ACTION_UP) {
				release(ev.getY() - mDownY);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPulling || startPull(dy)) {
				showPullHint(dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mPulling || startPull(dy)) {
				release(dy);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			if (!mRefreshing) {
				mStatus.setVisibility(GONE);
			}
			return true;
		}
		return false;
	}

	private boolean startPull(float dy) {
		if (mRefreshing || Math.abs(dy) <= mTouchSlop) {
			return false;
		}
		if (dy > 0 && mMode.allowsStart() && isAtStart()) {
			mCurrentMode = Mode.PULL_FROM_START;
		} else if (dy < 0 && mMode.allowsEnd() && isAtEnd()) {
			mCurrentMode = Mode.PULL_FROM_END;
		} else {
			return false;
		}
		mPulling = true;
		showPullHint(dy);
		return true;
	}

	private float pullDistance(float dy) {
		return mCurrentMode == Mode.PULL_FROM_START ? dy : -dy;
	}

	private void showPullHint(float dy) {
		// A pull from the end shows no hint, unlike the library, which shows a loading layout
		// below the list while pulling up.
		if (mCurrentMode == Mode.PULL_FROM_START) {
			showStatus(pullDistance(dy) >= mThreshold ? "松开刷新" : "下拉刷新");
		}
	}

	private void release(float dy) {
		mPulling = false;
		if (pullDistance(dy) < mThreshold) {
			mStatus.setVisibility(GONE);
			return;
		}
		mRefreshing = true;
		if (mCurrentMode == Mode.PULL_FROM_START) {
			showStatus("正在刷新...");
		} else {
			mStatus.setVisibility(GONE);
		}
		if (mListener != null) {
			mListener.onRefresh(this);
		} else if (mListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_START) {
				mListener2.onPullDownToRefresh(this);
			} else {
				mListener2.onPullUpToRefresh(this);
			}
		}
	}

	private void showStatus(String text) {
		// The last-updated label is appended under the fixed status text, where the library sets
		// it on its loading layouts.
		mStatus.setText(mLastUpdated == null ? text : text + "\n最后更新：" + mLastUpdated);
		mStatus.setVisibility(VISIBLE);
	}

	private boolean isAtStart() {
		AbsListView lv = (AbsListView) mRefreshableView;
		if (lv.getCount() == 0 || lv.getChildCount() == 0) {
			return true;
		}
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	private boolean isAtEnd() {
		AbsListView lv = (AbsListView) mRefreshableView;
		if (lv.getCount() == 0 || lv.getChildCount() == 0) {
			return true;
		}
		View last = lv.getChildAt(lv.getChildCount() - 1);
		return lv.getLastVisiblePosition() >= lv.getCount() - 1
				&& last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}
}
