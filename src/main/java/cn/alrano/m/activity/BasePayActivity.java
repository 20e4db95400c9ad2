/*
 * Base for checkout screens that take payment through either Alipay or WeChat. onCreate runs the
 * subclass's init and getData first, then builds the WeChat request object and registers the app
 * id. zfbpay runs the Alipay task on a new thread and posts its result string to mHandler under
 * SDK_PAY_FLAG_ZFB. wxpay first checks that WeChat is present and recent enough, then copies the
 * server-made order fields into the request and sends it.
 */
package cn.alrano.m.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.alrano.m.model.WxPayInfo;
import cn.alrano.m.utils.ToastUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public abstract class BasePayActivity extends BaseShareActivity {
	public static final int SDK_PAY_FLAG_ZFB = 3;
	public static final int SDK_PAY_FLAG_WX = 5;
	/**
	 * Receives the Alipay result string as msg.obj with what set to SDK_PAY_FLAG_ZFB.
	 */
	public Handler mHandler = new Handler();
	final IWXAPI api = WXAPIFactory.createWXAPI(BasePayActivity.this,
			"YOUR_WECHAT_APP_ID");
	PayReq req;

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		init();
		getData();
		// req is created after init and getData, so it is still null while those two run.
		req = new PayReq();
		api.registerApp("YOUR_WECHAT_APP_ID");

	}

	// init内主要实现对title、checkbox控件的初始化，并对对应事件做事件监听并处理实现
	public abstract void init();

	// getData是对网络请求获得商品详情的实现
	public abstract void getData();

	// setData是对数据处理后页面控件的赋值设置
	public abstract void setData();

	/**
	 * 支付宝支付
	 * 
	 * @param payInfo
	 */
	public void zfbpay(final String payInfo) {
		if (TextUtils.isEmpty(payInfo)) {
			ToastUtils.show(activity, "支付失败");
		} else {
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					PayTask alipay = new PayTask(activity);
					// pay blocks until the Alipay flow returns, which is why it runs on its own
					// thread instead of the UI thread.
					String result = alipay.pay(payInfo);
					// 构造Message
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG_ZFB;
					msg.obj = result;
					// 开始发送消息
					mHandler.sendMessage(msg);
				}
			};
			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
	}

	/**
	 * 微信支付
	 * 
	 * @param payInfo
	 */
	public void wxpay(WxPayInfo payInfo) {
		if (payInfo == null) {
			ToastUtils.show(activity, "订单获取信息失败");
		} else {
			boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
			// 判断用户是否安装微信
			if (api.getWXAppSupportAPI() == 0) {
				ToastUtils.show(activity, "没有安装微信");
			} else if (!isPaySupported) {
				ToastUtils.show(activity, "本地微信版本过低，请更新后再试");
			} else {
				// Each signed field comes from the server's order data unchanged.
				req.appId = payInfo.getAppId();
				req.partnerId = payInfo.getPartnerId();
				req.prepayId = payInfo.getPrepayId();
				req.nonceStr = payInfo.getNonceStr();

				req.timeStamp = payInfo.getTimeStamp();
				req.packageValue = payInfo.getPackageValue();
				req.sign = payInfo.getSign();
				api.registerApp("YOUR_WECHAT_APP_ID");
				api.sendReq(req);
			}
		}
	}
}
