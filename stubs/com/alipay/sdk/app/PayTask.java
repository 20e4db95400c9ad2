// Stand-in for the Alipay SDK (PayTask): no payment is ever made; pay() answers "user cancelled" (status 6001), neither success (9000) nor pending (8000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	static final String NOT_PAID = "resultStatus={6001};memo={payment not completed};result={}";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return NOT_PAID;
	}
}
