package cn.alrano.m.fragment;

import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.umeng.socialize.ShareAction;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cn.alrano.m.R;
import cn.alrano.m.WebEngine;
import cn.alrano.m.activity.RegistActivity;
import cn.alrano.m.utils.Constants;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class LessonsFragmentTest {

	private static final String[] PAGES = { "jpUrl", "gkUrl", "albumUrl" };

	/** The store views of the Lessons tab, in tab order (found by the page each loaded). */
	private static YouzanBrowser[] browsers(ViewPager pager) {
		YouzanBrowser[] b = new YouzanBrowser[3];
		for (int i = 0; i < pager.getChildCount(); i++) {
			YouzanBrowser web = (YouzanBrowser) pager.getChildAt(i);
			for (int p = 0; p < 3; p++) {
				if (shadowOf(web).getLastLoadedUrl().contains("_a=" + PAGES[p] + "&")) {
					b[p] = web;
				}
			}
		}
		return b;
	}

	@Test
	public void lessonsTabShowsTheStoreAndAnswersItsRequests() {
		backend();
		// MainActivity's own host (its Find tab) does not start under Robolectric yet, so a plain one holds the tab
		FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LessonsFragment lessons = new LessonsFragment();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lessons).commit();
		waitFor(() -> main.findViewById(R.id.vp_lesson) != null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_lesson);
		YouzanBrowser[] web = browsers(pager);
		String html = WebEngine.load(web[0]);
		assertTrue(html, html.contains("<title>精品课</title>") && html.contains("格林童话精选 ￥12") && html.contains("未登录"));
		assertTrue(WebEngine.load(web[2]).contains("<title>音频广播</title>"));

		main.findViewById(R.id.txt_open).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("http://m.storyhub.example/?_c=lesson&_a=gkUrl", shadowOf(web[1]).getLastLoadedUrl());
		assertTrue(WebEngine.load(web[1]).contains("<title>公开课</title>"));

		// every page's share request opens the share panel
		for (int p = 0; p < 3; p++) {
			assertTrue(PAGES[p], web[p].fireShareData(new GoodsShareModel("课程" + p, "好课", null, "http://m.storyhub.example/g/" + p)));
			assertEquals("课程" + p, ShareAction.lastOpened().getTitle());
			assertEquals("http://m.storyhub.example/g/" + p, ShareAction.lastOpened().getTargetUrl());
		}

		// the store asks for the user: a guest logs in first, then the store gets the user
		YouzanUser before = YouzanSDK.lastSyncedUser();
		assertTrue(web[1].fireUserInfo());
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RegistActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(Constants.FROM_SIMPLE_LOGIN, login.intent.getStringExtra("from"));
		ActivityController<RegistActivity> c = Robolectric.buildActivity(RegistActivity.class, login.intent).setup();
		RegistActivity regist = c.get();
		((EditText) regist.findViewById(R.id.regist_phone)).setText("13800000001");
		regist.findViewById(R.id.regist_getcode).performClick();
		waitFor(() -> Server.lastSmsCode("13800000001") != null);
		((EditText) regist.findViewById(R.id.regist_code)).setText(Server.lastSmsCode("13800000001"));
		regist.findViewById(R.id.regist_regist).performClick();
		waitFor(regist::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
		assertSame(before, YouzanSDK.lastSyncedUser());
		shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, shadowOf(regist).getResultIntent());
		assertNotSame(before, YouzanSDK.lastSyncedUser());
		assertEquals("1", YouzanSDK.lastSyncedUser().getUserId());

		// a logged-in user is handed over at once
		YouzanUser first = YouzanSDK.lastSyncedUser();
		assertTrue(web[2].fireUserInfo());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertNotSame(first, YouzanSDK.lastSyncedUser());

		// a link on the page, then back goes back in the page
		web[1].loadUrl("http://m.storyhub.example/?_c=lesson&_a=jpUrl");
		WebEngine.load(web[1]);
		// what MainActivity does with the back key on this tab
		assertTrue(lessons.getCangoback());
		lessons.OnKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web[1]).getGoBackInvocations());
		assertFalse(lessons.getCangoback());
	}
}
