package cn.alrano.m;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

import cn.alrano.m.activity.LoginActivity;
import com.lidroid.xutils.HttpUtils;

import org.simple.eventbus.EventBus;
import server.Server;

/** Shared steps of the tests: the backend replacement, waiting for replies, logging in. */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Starts the backend replacement (once per JVM) and gives it its seed state again. The device's
	 * external storage is mounted, so the app keeps its files in the test's own folders. Screens and services
	 * of earlier tests leave the event bus and the kept replies.
	 */
	public static void backend() {
		// Set before the app needs storage, so paths under external storage resolve to the test's
		// folders.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Server.start();
		// Runs on every call, while start takes effect only once per JVM, so each test begins from
		// the seed.
		Server.reset();
		HttpUtils.clearCache();
		// Drops subscribers left by screens and services of earlier tests.
		EventBus.getDefault().clear();
	}

	/** Runs the main looper, as a device would while replies arrive, until the condition holds (15 s at most); a condition that throws is not met yet. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs only what is due now; the looper's clock does not move.
			shadowOf(Looper.getMainLooper()).idle();
			Exception last = null;
			try {
				if (condition.call()) {
					return;
				}
			} catch (Exception e) {
				// Kept so a timeout reports the latest exception as its cause.
				last = e; // the screen is not there yet
			}
			// Checked after the condition, so the condition gets one last try at the deadline.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting", last);
			}
			try {
				// A real pause, so HTTP threads can deliver replies to the main looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs in through LoginActivity with a seeded user's phone and password. */
	public static void login(String mobile, String password) {
		final ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity a = c.get();
		((EditText) a.findViewById(R.id.login_phone)).setText(mobile);
		((EditText) a.findViewById(R.id.login_pwd)).setText(password);
		a.findViewById(R.id.login_login).performClick();
		// LoginActivity finishes only after a successful login. A refused login ends in the 15 s
		// timeout.
		waitFor(() -> c.get().isFinishing());
		// Closes the login screen once the token is saved.
		c.pause().stop().destroy();
	}

	/** The first seeded user. */
	public static void login() {
		// Must match the backend replacement's seed. This pair logs in and has the nickname 佩奇妈妈.
		login("13800000001", "123456");
	}
}
