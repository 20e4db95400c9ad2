package cn.alrano.m;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.Server;

/**
 * The app's start under Robolectric, its host here (not a test: README, "Start"). Starts the backend
 * replacement, launches the manifest's launcher activity twice (a first start, then a later one on the same
 * device), runs the main looper and time forward, and saves a screenshot of each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	/**
	 * Numbers the screenshots so the files sort in the order they were taken.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		// The backend replacement must be up before the first launch, which sends requests.
		Server.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// A first start: the splash shows the guide; its fourth page leads on and marks the guide as seen.
		Activity splash = launch(launch);
		run(2);
		show(splash, "guide");
		ViewPager guide = (ViewPager) splash.findViewById(R.id.splash_vp);
		// Index 3 is the fourth guide page.
		guide.setCurrentItem(3);
		run(1);
		// The pager's children are only the pages it holds, so clicking every clickable one
		// reaches the fourth page's button.
		for (int i = 0; i < guide.getChildCount(); i++) {
			if (guide.getChildAt(i).hasOnClickListeners()) {
				guide.getChildAt(i).performClick();
			}
		}
		// Consumes the activity started from the guide, so the loop below sees only what the later
		// splash starts.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A later start: the splash asks for the activity picture, then moves on to the main screen.
		splash = launch(launch);
		Intent next = null;
		// Polls up to 100 times 0.1 s, which is 10 s. If nothing starts, next stays null and
		// launch(next) throws NullPointerException.
		for (int i = 0; i < 100 && next == null; i++) {
			run(0.1);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		run(1);
		show(splash, "splash");
		Activity main = launch(next);
		run(4);
		show(main, "main");
	}

	private Activity launch(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	/** Runs the main looper and the clock forward for this many seconds, as a device would. */
	private static void run(double seconds) throws InterruptedException {
		// 20 steps of 50 ms per second. For example, run(0.1) makes 2 steps and run(2) makes 40.
		// The real sleep lets background reply threads keep pace with the looper's clock.
		for (int i = 0; i < seconds * 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out. A width or height of 0 makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must exist, or FileOutputStream throws FileNotFoundException.
		File file = new File("target", "screen-" + (++shot) + "-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder();
		texts(root, texts);
		System.out.println(activity.getClass().getSimpleName() + ": " + file.getAbsolutePath() + "\n  " + texts);
	}

	private static void texts(View view, StringBuilder out) {
		// isShown is false when this view or any ancestor is hidden, so hidden subtrees add no
		// text.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
