/*
 * Robolectric tests of the account screens against the backend replacement. They cover registering
 * with an SMS code from a screen that needs a login, logging in by password, and social sign-in
 * when nothing is authorised. They also cover binding a phone and then logging out. Each test
 * calls backend first, drives the screens by clicks and typed text, and uses waitFor wherever an
 * answer depends on a network reply. Results are checked through toasts, activity result codes,
 * the stored token and user values, and the server's state.
 */
package cn.alrano.m.activity;

import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cn.alrano.m.R;
import cn.alrano.m.utils.Constants;
import cn.alrano.m.utils.SpUtils;
import cn.alrano.m.utils.UserUtil;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Runs the activity through create, start, resume and visible with the given intent, which may
	 * be null.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Asks for an SMS code for the mobile, types it and confirms; returns once the screen has closed. */
	private static void smsCode(final RegistActivity a, String mobile) {
		final TextView getCode = (TextView) a.findViewById(R.id.regist_getcode);
		type(a, R.id.regist_phone, mobile);
		getCode.performClick();
		// The button is disabled once the code has been sent and its countdown starts, so its
		// state marks the reply's arrival.
		waitFor(() -> !getCode.isEnabled());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));
		// The backend replacement keeps the last code it sent to each number, so the test types
		// what a user would read from the SMS.
		type(a, R.id.regist_code, Server.lastSmsCode(mobile));
		a.findViewById(R.id.regist_regist).performClick();
		// The screen finishes on a successful registration or binding, which the callers check
		// next.
		waitFor(() -> a.isFinishing());
	}

	@Test
	public void registersWithSmsCodeFromAScreenBehindLoginAndLaterRequestsCarryTheToken() {
		backend();
		// Subscribing on the album screen needs a login: with no token stored, the tap opens
		// RegistActivity instead.
		final AlbumDetailActivity album = open(AlbumDetailActivity.class,
				new Intent().putExtra("alid", "1"));
		waitFor(() -> "小猪佩奇的故事".equals(((TextView) album.findViewById(R.id.category_detail_title)).getText().toString()));
		album.findViewById(R.id.txt_subscribe).performClick();
		Intent intent = shadowOf(album).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), intent.getComponent().getClassName());

		RegistActivity a = open(RegistActivity.class, intent);
		// Asking for a code with an empty phone field is refused on the spot, and no code is sent
		// for the number.
		a.findViewById(R.id.regist_getcode).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals(null, Server.lastSmsCode("13900000009"));
		smsCode(a, "13900000009");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// A non-empty stored token is what makes the next subscribe tap succeed.
		assertFalse(UserUtil.getToken(a).isEmpty());
		assertTrue(Server.state("users").contains("13900000009"));

		// The same album screen, still open, now gets through because its request carries the new
		// token.
		album.findViewById(R.id.txt_subscribe).performClick();
		waitFor(() -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logsInByPasswordRefusingEmptyFieldsAndAWrongPassword() {
		backend();
		final LoginActivity a = open(LoginActivity.class, null);
		// The checks run in order: empty phone, then empty password, then a wrong password that
		// reaches the server and keeps the screen open with no token stored.
		a.findViewById(R.id.login_login).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.login_phone, "13800000001");
		a.findViewById(R.id.login_login).performClick();
		assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.login_pwd, "654321");
		a.findViewById(R.id.login_login).performClick();
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals("", UserUtil.getToken(a));
		type(a, R.id.login_pwd, "123456");
		a.findViewById(R.id.login_login).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertFalse(UserUtil.getToken(a).isEmpty());
		// The nickname from the login reply is stored in the "user" preferences file and is read
		// here with a String default.
		assertEquals("佩奇妈妈", SpUtils.get(a, "nickname", "", "user"));
	}

	@Test
	public void socialButtonsLeaveTheUserOnTheScreenWhenNoAccountIsAuthorised() {
		backend();
		RegistActivity a = open(RegistActivity.class, null);
		// With no authorisation answer set, each platform ends in the toast "Authorize cancel" and
		// the screen stays open.
		for (int id : new int[] { R.id.img_wechat, R.id.img_qq, R.id.img_weibo }) {
			a.findViewById(id).performClick();
			// Idling the main looper lets the posted authorisation callback run before the toast
			// is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Authorize cancel", ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
		}
		assertEquals("", UserUtil.getToken(a));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		// leaving without logging in, by the title bar's arrow or the back key, reports a cancel
		a.findViewById(R.id.common_back).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		// A second screen, opened as the simple-login flow, checks the path through the back key.
		a = open(RegistActivity.class, new Intent().putExtra("from", Constants.FROM_SIMPLE_LOGIN));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void bindsAPhoneFromTheSettingsAndLogsOut() {
		backend();
		Map<String, String> wx = new HashMap<String, String>();
		wx.put("openid", "wx_openid_3");
		wx.put("nickname", "微信用户");
		wx.put("headimgurl", "");
		// The WeChat answer holds only for this sign-in and is cleared in finally, so later tests
		// see no authorised account.
		UMShareAPI.setAuthAnswer(SHARE_MEDIA.WEIXIN, wx);
		try {
			final RegistActivity wechat = open(RegistActivity.class, null);
			wechat.findViewById(R.id.img_wechat).performClick();
			waitFor(() -> wechat.isFinishing());
		} finally {
			UMShareAPI.setAuthAnswer(SHARE_MEDIA.WEIXIN, null);
		}
		// After a WeChat sign-in, register is "0" in the user file; with that value the settings
		// screen shows the phone-binding row.
		assertEquals("0", SpUtils.get(RuntimeEnvironment.getApplication(), "register", "", "user"));

		SettingActivity settings = open(SettingActivity.class, null);
		View bind = settings.findViewById(R.id.tv_binding_phone);
		assertEquals(View.VISIBLE, bind.getVisibility());
		bind.performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(Constants.FROM_BINDING_PHONE, intent.getStringExtra("from"));
		final RegistActivity a = open(RegistActivity.class, intent);
		// In the binding flow the third-party login row is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.login_third).getVisibility());
		type(a, R.id.regist_phone, "13900000003");
		// A wrong code is refused by the server before a real one is requested.
		type(a, R.id.regist_code, "0000");
		a.findViewById(R.id.regist_regist).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		smsCode(a, "13900000003");
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("13900000003", UserUtil.getMobile(a));
		assertTrue(Server.state("users").contains("13900000003"));

		settings = open(SettingActivity.class, null);
		// Once a phone is bound, the binding row is hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.tv_binding_phone).getVisibility());
		settings.findViewById(R.id.tv_logout).performClick();
		// Logging out clears the token and opens RegistActivity.
		assertEquals("", UserUtil.getToken(settings));
		assertEquals(RegistActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
