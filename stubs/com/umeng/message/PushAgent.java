// Stand-in for the Umeng push SDK (PushAgent): accepts the calls; no push channel is opened.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static final PushAgent INSTANCE = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	public void onAppStart() {
	}
}
