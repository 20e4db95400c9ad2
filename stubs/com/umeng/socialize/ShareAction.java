// Stand-in for the Umeng social SDK's share panel (ShareAction): open() shows nothing and shares nothing; it only keeps the last opened panel for tests.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	private static ShareAction lastOpened;
	private String title, url;

	/** TEST-ONLY: the panel last opened, or null. */
	public static ShareAction lastOpened() {
		return lastOpened;
	}

	public ShareAction(Activity activity) {
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * Text, the withMedia image and the display list are dropped here; Umeng shares and lists
	 * them.
	 */
	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		this.url = url;
		return this;
	}

	/** No platform is reachable: nothing opens and no share is reported. */
	public void open() {
		lastOpened = this;
	}

	/** TEST-ONLY: what the panel offers to share. */
	public String getTitle() {
		return title;
	}

	public String getTargetUrl() {
		return url;
	}
}
