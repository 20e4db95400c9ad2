// Stand-in for the WeChat SDK (WXAPIFactory): reports a pay-capable WeChat and takes pay requests, but no payment is ever completed and no result ever comes back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	/** Lowest support level the app accepts for payments. */
	static final int PAY_SUPPORTED_SDK_INT = 0x22000001;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				// Fixed here; the SDK answers 0 when WeChat is not installed.
				return PAY_SUPPORTED_SDK_INT;
			}

			/** The request is accepted; the payment never completes, so no callback follows. */
			@Override
			public boolean sendReq(PayReq req) {
				return true;
			}
		};
	}
}
