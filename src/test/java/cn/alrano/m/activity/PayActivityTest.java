/*
 * Tests PayActivity with the test backend, checking the screen and the orders recorded in
 * Server.state. The first test reaches payment the way a user does, from album 3's detail screen,
 * and checks the album summary. It then tries Alipay, which ends in a failure toast, and WeChat,
 * which yields a prepay id. Both orders stay unpaid, and album 3 still leads to payment. The
 * second test, without a login, expects RegistActivity and no order, and expects an empty order
 * string to be refused.
 */
package cn.alrano.m.activity;

import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.login;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import cn.alrano.m.R;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	/** Opens album 3 (a paid one) and taps its subscribe button, which leads a locked album to payment. */
	private static Intent buyFromLockedAlbum() {
		// The album id travels as the string extra "alid", not as an int.
		AlbumDetailActivity album = Robolectric.buildActivity(AlbumDetailActivity.class, new Intent().putExtra("alid", "3")).setup().get();
		// Waits until the collect label reads 购买, so the subscribe tap acts on the loaded, locked
		// album.
		waitFor(() -> "购买".equals(((TextView) album.findViewById(R.id.category_detail_collect)).getText().toString()));
		album.findViewById(R.id.txt_subscribe).performClick();
		// Returns only the intent; callers either build PayActivity from it or read which screen
		// it names.
		return shadowOf(album).getNextStartedActivity();
	}

	private static String text(PayActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void payingByAlipayOrWechatLeavesTheAlbumLocked() {
		backend();
		login();
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, buyFromLockedAlbum()).setup().get();
		assertEquals(Arrays.asList("格林童话精选", "精选格林童话，会员专享", "￥12", "共2集"),
				Arrays.asList(text(pay, R.id.pay_title), text(pay, R.id.pay_intro), text(pay, R.id.pay_price), text(pay, R.id.pay_num)));

		pay.findViewById(R.id.pay_paybtn_zfb).performClick();
		// This toast appears synchronously on the tap; the failure toast comes only after the
		// order round trip.
		assertEquals("正在准备支付宝支付...", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

		pay.findViewById(R.id.pay_paybtn_wx).performClick();
		// req is filled in asynchronously, so the test waits for a non-null prepayId before
		// reading the orders.
		waitFor(() -> pay.req.prepayId != null);
		List<JSONObject> orders = JSON.parseArray(Server.state("orders"), JSONObject.class);
		// Order 0 comes from the Alipay attempt and order 1 from WeChat; the prepay id is "wx"
		// followed by the second order's id.
		assertEquals("wx" + orders.get(1).getString("order_id"), pay.req.prepayId);
		for (JSONObject o : orders) {
			// Each recorded order, from either channel, must still be "unpaid" and must point at
			// album 3.
			assertEquals(Arrays.asList("unpaid", 3), Arrays.asList(o.get("status"), o.get("album_id")));
		}
		// The payment ids 3 and 5 tell the Alipay order apart from the WeChat one.
		assertEquals(Arrays.asList(3, 5), Arrays.asList(orders.get(0).get("paymentid"), orders.get(1).get("paymentid")));
		// nothing came back from WeChat: the album is still offered for sale
		assertEquals(PayActivity.class.getName(), buyFromLockedAlbum().getComponent().getClassName());
	}

	@Test
	public void payAsksForLoginFirstAndRefusesAnEmptyOrder() {
		backend();
		// The intent carries a blank AlbumInfo with total "2", and no login() precedes it, so the
		// tap must be stopped before any order is made.
		Intent intent = new Intent().putExtra("albumInfo", new cn.alrano.m.model.AlbumInfo()).putExtra("total", "2");
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		pay.findViewById(R.id.pay_paybtn_zfb).performClick();
		assertEquals(RegistActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		// An empty JSON array shows the login redirect happened before any order reached the
		// server.
		assertEquals("[]", Server.state("orders"));

		// Clears earlier toasts so the assertion below can only see what zfbpay produced.
		ShadowToast.reset();
		pay.zfbpay("");
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// The RegistActivity intent was already consumed, so null shows that zfbpay("") started no
		// screen.
		assertNull(shadowOf(pay).getNextStartedActivity());
	}
}
