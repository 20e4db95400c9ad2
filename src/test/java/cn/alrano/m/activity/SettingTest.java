/*
 * Checks the settings screens against the test backend. Settings shows the size of the picture
 * cache and clears it. Its mobile-data download switch keeps its state across screen instances.
 * Its rows open feedback, about and the store page. Feedback is refused when logged out or blank
 * and otherwise reaches the server. About's back press closes only itself.
 */
package cn.alrano.m.activity;

import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.login;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.alrano.m.R;
import cn.alrano.m.utils.UserUtil;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * getCreatedFromResId gives the drawable resource the switch background came from, which tells
	 * the open image from the closed one.
	 */
	private static int switchDrawable(Activity a) {
		return shadowOf(a.findViewById(R.id.iv_download_switch).getBackground()).getCreatedFromResId();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only what this click
	 * started.
	 */
	private static String opened(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsKeepTheSwitchClearTheCacheAndOpenTheirScreens() throws Exception {
		backend();
		login();
		// The screen sizes the "pictures" folder under the app cache dir, so a file is placed
		// there before the screen is built.
		File cache = new File(Robolectric.buildActivity(Activity.class).get().getApplication().getCacheDir(), "pictures");
		cache.mkdirs();
		// 3 × 1024 = 3072 bytes, which the screen shows as "3.00KB"; after clearing, an empty
		// folder shows "0K" and the file is gone.
		Files.write(new File(cache, "a.jpg").toPath(), new byte[3 * 1024]);
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("当前大小：3.00KB", text(a, R.id.tv_cache_size));
		a.findViewById(R.id.ll_cache_clear).performClick();
		assertEquals("当前大小：0K", text(a, R.id.tv_cache_size));
		assertFalse(new File(cache, "a.jpg").exists());

		// The switch starts closed; one click opens it and stores true through UserUtil.
		assertEquals(R.drawable.setting_close, switchDrawable(a));
		a.findViewById(R.id.iv_download_switch).performClick();
		assertEquals(R.drawable.setting_open, switchDrawable(a));
		assertTrue(UserUtil.getAllowGprsDownload(a));
		// A fresh instance reads the stored value back, so it starts open; a click closes it and
		// stores false.
		a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(R.drawable.setting_open, switchDrawable(a));
		a.findViewById(R.id.iv_download_switch).performClick();
		assertEquals(R.drawable.setting_close, switchDrawable(a));
		assertFalse(UserUtil.getAllowGprsDownload(a));

		assertEquals(FeedbackActivity.class.getName(), opened(a, R.id.tv_feedback));
		assertEquals(AboutActivity.class.getName(), opened(a, R.id.tv_about_boya));
		// Grading opens an ACTION_VIEW store link built on the app's package name.
		a.findViewById(R.id.tv_grade).performClick();
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=cn.alrano.m", market.getDataString());
		// Tapping update starts no screen, shows no dialog and leaves settings open.
		a.findViewById(R.id.tv_update).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(a.isFinishing());
	}

	@Test
	public void feedbackReachesTheServerAndAnEmptyOneIsRefused() {
		backend();
		// Built before login(), so submitting text gets the login toast.
		final FeedbackActivity loggedOut = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) loggedOut.findViewById(R.id.et_feedback)).setText("希望多一些英文故事");
		loggedOut.findViewById(R.id.common_right_text).performClick();
		assertEquals("请登陆！", ShadowToast.getTextOfLatestToast());

		login();
		final FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_feedback)).setText("   ");
		a.findViewById(R.id.common_right_text).performClick();
		assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_feedback)).setText("希望多一些英文故事");
		a.findViewById(R.id.common_right_text).performClick();
		// Sending is asynchronous; the screen finishes once the server has answered.
		waitFor(() -> a.isFinishing());
		assertEquals("反馈成功！", ShadowToast.getTextOfLatestToast());
		// Server.state("feedback") holds what the test server received: the text and the number
		// 13800000001, the number the test expects from login().
		String feedback = Server.state("feedback");
		assertTrue(feedback.contains("希望多一些英文故事") && feedback.contains("13800000001"));
	}

	@Test
	public void aboutShowsItsPageAndBackLeadsToTheSettings() {
		// No backend or login is set up, since About only shows fixed text.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.tv_about_boya).performClick();
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals("关于播呀", text(a, R.id.common_title));
		// The back label names the screen it came from.
		assertEquals("设置", text(a, R.id.common_back));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		// Back closes About only, and settings stays open.
		assertFalse(settings.isFinishing());
	}
}
