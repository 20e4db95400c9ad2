/*
 * Drives the lessons tab of MainActivity. It finds the main pager page whose lesson pager holds
 * YouzanBrowser pages, then maps each browser to a slot of web by the _a parameter of its last
 * loaded URL. The later steps reuse tab and web to check page content and tab switching. They also
 * cover the share requests, the login round trip through RegistActivity when the store asks for
 * the user, and the back key.
 */
package cn.alrano.m.fragment;

import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.umeng.socialize.ShareAction;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.alrano.m.R;
import cn.alrano.m.WebEngine;
import cn.alrano.m.activity.MainActivity;
import cn.alrano.m.activity.RegistActivity;
import cn.alrano.m.utils.Constants;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class LessonsFragmentTest {

	@Test
	public void lessonsTabShowsTheStoreAndAnswersItsRequests() {
		backend();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_lessons_tv).performClick();
		// the tab's page of the main pager: the one showing the store (the Find tab uses the same ids)
		ViewGroup mainPages = (ViewGroup) main.findViewById(R.id.main_container_vp);
		// A one-element array lets the lambda passed to waitFor store the page it finds.
		View[] tab = new View[1];
		waitFor(() -> {
			for (int i = 0; i < mainPages.getChildCount(); i++) {
				ViewGroup p = (ViewGroup) mainPages.getChildAt(i).findViewById(R.id.vp_lesson);
				// A page whose vp_lesson holds no browser leaves tab[0] as it was. The scan keeps
				// the last matching page.
				tab[0] = p != null && p.getChildAt(0) instanceof YouzanBrowser ? mainPages.getChildAt(i) : tab[0];
			}
			return tab[0] != null;
		});
		ViewPager pager = (ViewPager) tab[0].findViewById(R.id.vp_lesson);
		String[] pages = { "jpUrl", "gkUrl", "albumUrl" };
		YouzanBrowser[] web = new YouzanBrowser[3];
		for (int i = 0; i < pager.getChildCount(); i++) {
			String url = shadowOf((YouzanBrowser) pager.getChildAt(i)).getLastLoadedUrl();
			// Takes the word after "_a=" that is followed by "&". For example,
			// "...?_c=lesson&_a=gkUrl&x=1" gives "gkUrl", index 1, so the browser lands in web[1].
			// If no "&" follows the value, the URL is returned unchanged, indexOf gives -1, and
			// the array store throws.
			web[Arrays.asList(pages).indexOf(url.replaceAll(".*_a=(\\w+)&.*", "$1"))] = (YouzanBrowser) pager.getChildAt(i);
		}
		String html = WebEngine.load(web[0]);
		assertTrue(html, html.contains("<title>精品课</title>") && html.contains("格林童话精选 ￥12") && html.contains("未登录"));

		// The tab's open title switches the pager to item 1, the gkUrl page.
		tab[0].findViewById(R.id.txt_open).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(WebEngine.load(web[1]).contains("<title>公开课</title>"));

		// every page's share request opens the share panel
		for (int p = 0; p < 3; p++) {
			// Each fireShareData must be accepted, and the panel it opens must carry that page's
			// own title, "课程0" to "课程2".
			assertTrue(pages[p], web[p].fireShareData(new GoodsShareModel("课程" + p, "好课", null, "http://m.storyhub.example/g")));
			assertEquals("课程" + p, ShareAction.lastOpened().getTitle());
		}

		// the store asks for the user: a guest logs in first, then the store gets the user
		assertTrue(web[1].fireUserInfo());
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Constants.FROM_SIMPLE_LOGIN, login.intent.getStringExtra("from"));
		// RegistActivity is built from the captured intent so it sees the same "from" extra.
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, login.intent).setup().get();
		((EditText) regist.findViewById(R.id.regist_phone)).setText("13800000001");
		regist.findViewById(R.id.regist_getcode).performClick();
		waitFor(() -> Server.lastSmsCode("13800000001") != null);
		((EditText) regist.findViewById(R.id.regist_code)).setText(Server.lastSmsCode("13800000001"));
		regist.findViewById(R.id.regist_regist).performClick();
		waitFor(regist::isFinishing);
		// The check uses identity: the synced user must be a new object with id "1", not merely an
		// equal one.
		Object before = YouzanSDK.lastSyncedUser();
		// Hands RegistActivity's result back to main under the original request, as the framework
		// would.
		shadowOf(main).receiveResult(login.intent, shadowOf(regist).getResultCode(), shadowOf(regist).getResultIntent());
		assertTrue(before != YouzanSDK.lastSyncedUser() && "1".equals(YouzanSDK.lastSyncedUser().getUserId()));
		// now logged in, the user is handed over at once
		before = YouzanSDK.lastSyncedUser();
		assertTrue(web[2].fireUserInfo());
		// Null here means no login screen was started this time.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertTrue(before != YouzanSDK.lastSyncedUser());
		// a tab's title loads its page again as the logged-in user
		tab[0].findViewById(R.id.txt_open).performClick();
		assertTrue(WebEngine.load(web[1]).contains("欢迎，佩奇妈妈"));

		// a link, then back goes back in the page; on the store's first page it is the main screen's again
		web[1].loadUrl("http://m.storyhub.example/?_c=lesson&_a=jpUrl");
		WebEngine.load(web[1]);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first back press goes back inside the page exactly once. The second, on the store's
		// first page, shows the main screen's exit toast.
		assertEquals(1, shadowOf(web[1]).getGoBackInvocations());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
	}
}
