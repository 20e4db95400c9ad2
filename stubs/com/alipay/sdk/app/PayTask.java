// Stand-in for the Alipay SDK (PayTask): no payment is ever made; pay() answers "user cancelled" (status 6001), neither success (9000) nor pending (8000).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * TEST-ONLY: {@link #setTestResult(String)} sets the raw result string that pay() returns instead.
 */
public class PayTask {

	static final String NOT_PAID = "resultStatus={6001};memo={payment not completed};result={}";

	private static volatile String testResult;

	/** TEST-ONLY: raw "resultStatus={..};memo={..};result={..}" string for pay() to return; null restores the unpaid answer. */
	public static void setTestResult(String result) {
		testResult = result;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		String result = testResult;
		return result != null ? result : NOT_PAID;
	}
}
