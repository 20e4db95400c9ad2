// Stand-in for the Youzan store SDK's store view (YouzanBrowser): a real WebView that loads the store pages; the store's bridge events are fired by tests.
package com.youzan.sdk.web.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.event.ShareDataEvent;
import com.youzan.sdk.web.event.UserInfoEvent;

/**
 * No store script talks to the app here. TEST-ONLY: {@link #fireUserInfo()} and
 * {@link #fireShareData(GoodsShareModel)} deliver a store page's event to the subscribed handler.
 */
public class YouzanBrowser extends WebView {

	private UserInfoEvent userInfoEvent;
	private ShareDataEvent shareDataEvent;

	public YouzanBrowser(Context context) {
		super(context);
	}

	public YouzanBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void subscribe(UserInfoEvent event) {
		userInfoEvent = event;
	}

	public void subscribe(ShareDataEvent event) {
		shareDataEvent = event;
	}

	/** TEST-ONLY: a store page asks for the user; false when nothing is subscribed. */
	public boolean fireUserInfo() {
		if (userInfoEvent == null) {
			return false;
		}
		// The bridge environment is always null in this stub, unlike the SDK, which hands the
		// handler one.
		userInfoEvent.call(null);
		return true;
	}

	/** TEST-ONLY: a store page asks to share {@code data}; false when nothing is subscribed. */
	public boolean fireShareData(GoodsShareModel data) {
		if (shareDataEvent == null) {
			return false;
		}
		shareDataEvent.call(null, data);
		return true;
	}

	/** The view never opens a file chooser, so no result is ever its own. */
	public boolean isReceiveFileForWebView(int requestCode, Intent data) {
		return false;
	}

	/** Goes back one store page; false when there is none. */
	public boolean pageGoBack() {
		if (!canGoBack()) {
			return false;
		}
		goBack();
		return true;
	}
}
