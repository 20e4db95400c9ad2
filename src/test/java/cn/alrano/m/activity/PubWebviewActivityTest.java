/*
 * Checks the shared web page screen as the app's callers open it. The screen starts with the title
 * it was given, then takes the loaded page's own title, and its share menu sends that title with
 * the page URL. A link is loaded inside the same web view. The first back press goes back a page
 * and the second closes the screen.
 */
package cn.alrano.m.activity;

import static cn.alrano.m.TestSupport.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.alrano.m.R;
import cn.alrano.m.WebEngine;
import cn.alrano.m.utils.LogicUtil;

@RunWith(RobolectricTestRunner.class)
public class PubWebviewActivityTest {

	private static final String PAGE = "http://m.storyhub.example/web/1.html";

	/** Opens the page the way the app's callers do. */
	private static PubWebviewActivity open(String url, String title) {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		LogicUtil.gotoPubWebviewActivity(caller, url, title);
		return Robolectric.buildActivity(PubWebviewActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.common_title)).getText().toString();
	}

	@Test
	public void aPageLoadsShowsItsTitleOverTheGivenOneSharesAndGoesBack() {
		backend();
		PubWebviewActivity a = open(PAGE, "小贴士");
		// Before any page has loaded, the bar shows the title passed to LogicUtil.
		assertEquals("小贴士", title(a));
		WebView web = (WebView) a.findViewById(R.id.common_webview);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		// WebEngine.load drives the pending load and returns the page content; only after it does
		// the bar switch to the page's own title.
		assertTrue(WebEngine.load(web).contains("每天十分钟，陪孩子读一本书"));
		assertEquals("亲子阅读小贴士", title(a));

		a.findViewById(R.id.common_menu).performClick();
		// The share uses the page's title, not the one given at open, and the URL the screen was
		// opened with.
		assertEquals("亲子阅读小贴士", ShareAction.lastOpened().getTitle());
		assertEquals(PAGE, ShareAction.lastOpened().getTargetUrl());
		// a page without a title leaves the title bar as it was
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "");
		assertEquals("亲子阅读小贴士", title(a));

		// a link stays in the page; back returns to the first page, then leaves
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.storyhub.example/album/3.html"));
		WebEngine.load(web);
		assertEquals("格林童话精选", title(a));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}
}
