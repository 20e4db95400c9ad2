package cn.alrano.m;

import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.alrano.m.activity.MainActivity;
import cn.alrano.m.utils.LogicUtil;

/** Shared steps of the main screen's tests: starting it as the splash does, finding views, drags, opened screens. */
public final class MainScreen {

	private MainScreen() {
	}

	/** Starts MainActivity with the intent the splash builds and waits for Find's first rows. */
	public static ActivityController<MainActivity> start() {
		Application app = RuntimeEnvironment.getApplication();
		// Under Robolectric this only records the started intent. It is taken below to build the
		// activity.
		LogicUtil.gotoMainActivity(app, 0);
		final ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		waitFor(() -> !lists(c.get()).isEmpty() && lists(c.get()).get(0).getCount() > 1);
		return c;
	}

	/** The views of a type under root, in drawing order. */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		collect(root, type, out);
		return out;
	}

	private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
		// Parent before its children, children in index order.
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	/** Find's lists that are on the screen now (推荐, 最新, 排行 pages the pager holds). */
	public static List<ExpandableListView> lists(Activity a) {
		return views(a.getWindow().getDecorView(), ExpandableListView.class);
	}

	/** A finger drag across the middle of v by (dx, dy) pixels. */
	public static void drag(View v, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// Coordinates are relative to v, because the events go straight to v's dispatchTouchEvent.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			// Four moves 40 ms apart, each a quarter of the way. For example, dx = -400 gives x
			// offsets of -100, -200, -300 and -400. The up event follows at 200 ms at the full
			// offset.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** Runs the main looper with its clock moved ms forward. */
	public static void idle(long ms) {
		// Advances the clock, so posted delays up to ms run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The screen the app opened last, which must be of the given class (waits for it, as an open may follow a reply). */
	public static Intent opened(Class<? extends Activity> screen) {
		final Application app = RuntimeEnvironment.getApplication();
		// Peeks while waiting, so the intent stays queued for getNextStartedActivity.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Started activities come out in order, so an earlier screen still queued fails this
		// check.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
