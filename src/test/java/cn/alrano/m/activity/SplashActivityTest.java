/*
 * Checks the launcher screen's two paths after its 800 ms delay. On the first start it shows a
 * four-page guide, and tapping the last page opens the main screen, finishes the splash and stores
 * isFirstLoad as 1. Once isFirstLoad is 1, the guide stays hidden. The splash then shows the
 * running activity's picture from the backend, sets Constants.ACTIVE_ID and moves on to the main
 * screen.
 */
package cn.alrano.m.activity;

import static cn.alrano.m.MainScreen.opened;
import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.alrano.m.R;
import cn.alrano.m.utils.Constants;
import cn.alrano.m.utils.SpUtils;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the launcher activity and lets its 800 ms pass. */
	private static SplashActivity launch() {
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// idleFor runs the main-looper tasks that fall due within 800 ms, the splash's delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		return a;
	}

	@Test
	public void firstStartShowsTheGuideAndItsFourthPageOpensTheMainScreen() {
		SplashActivity a = launch();
		ViewPager guide = (ViewPager) a.findViewById(R.id.splash_vp);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(4, guide.getAdapter().getCount());

		guide.getChildAt(0).findViewById(R.id.splash_vp_iv).performClick();
		// Only the last guide page acts on a tap; the first starts nothing.
		assertNull("the first page leads nowhere", shadowOf(app).getNextStartedActivity());
		guide.setCurrentItem(3);
		// Idling lets the pager lay out the page it was moved to.
		shadowOf(Looper.getMainLooper()).idle();
		View last = null;
		// Pages sit side by side, each one pager width wide, so page 3 is the child whose left
		// edge is 3 × width, e.g. 1440 for a width of 480.
		for (int i = 0; i < guide.getChildCount(); i++) {
			if (guide.getChildAt(i).getLeft() == 3 * guide.getWidth()) {
				last = guide.getChildAt(i).findViewById(R.id.splash_vp_iv);
			}
		}
		last.performClick();
		opened(MainActivity.class);
		assertTrue(a.isFinishing());
		assertEquals(1, SpUtils.get(app, "isFirstLoad", 0));
	}

	@Test
	public void laterStartShowsTheRunningActivityPictureThenTheMainScreen() {
		backend();
		// Storing 1 marks the guide as already seen, so the pager is GONE.
		SpUtils.put(app, "isFirstLoad", 1);
		final SplashActivity a = launch();
		assertEquals(View.GONE, a.findViewById(R.id.splash_vp).getVisibility());
		// The picture arrives from the backend asynchronously, so the test waits until the image
		// view has a drawable.
		waitFor(() -> ((ImageView) a.findViewById(R.id.splash_iv)).getDrawable() != null);
		assertEquals("1", Constants.ACTIVE_ID);
		opened(MainActivity.class);
		waitFor(a::isFinishing); // the splash's timer thread finishes it just after starting the main screen
	}
}
