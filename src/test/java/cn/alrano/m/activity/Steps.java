package cn.alrano.m.activity;

import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import com.yisheng.pulltorefresh.PullToRefreshBase;

/** Steps the tests of these screens share. */
final class Steps {

	private Steps() {
	}

	/** Scrolls the list to its end (or start) and drags on past that edge: a pull for more (or a reload). */
	static void pull(PullToRefreshBase<?> view, boolean up) {
		AbsListView list = (AbsListView) view.getRefreshableView();
		// A pull only acts at the list's edge: select the last item for a pull up, the first for a
		// pull down.
		list.setSelection(up ? list.getCount() - 1 : 0);
		// Lets the selection lay out before any touch, so the list really sits at that edge.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The drag runs 150 px from the centre: negative is up (load more), positive is down
		// (reload).
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f, dy = up ? -150 : 150;
		// DOWN, MOVE and UP share the down time t and are 50 ms apart, so together they form one
		// gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The TextView with this text under root, or null. */
	static TextView find(View root, String text) {
		// Compares the whole text. The search is depth-first, so the first match in child order
		// wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void toast(String text) {
		// Waits for this toast, then resets, so a later call cannot match a stale toast.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** The next screen started (by any part of the app), which must be this one. */
	static Intent started(Class<?> screen) {
		// The application's queue records starts from any activity. Each call takes one entry off
		// it.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The device is on Wi-Fi (downloads need it unless mobile data is allowed). */
	static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network as the active one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}
}
