package cn.alrano.m.activity;

import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Base of the screens that share: opens the Umeng share panel with the given content.
 */
public abstract class BaseShareActivity extends BaseActivity {
	/** Platforms offered by the share panel. */
	private static final SHARE_MEDIA[] DISPLAY_LIST = new SHARE_MEDIA[] {
			SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
			SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };

	/** Share text and image of the screen; subclasses read them, null when unset. */
	protected String content;
	protected String imgUrl;

	/**
	 * Opens the share panel. image: picture url, title and text: the message, url: the page
	 * opened from the share, media: the audio url (may be null).
	 */
	public void setShareContent(String image, String title, String text, String url, String media) {
		share(DISPLAY_LIST, image, title, text, url, media);
	}

	/**
	 * Shares straight to WeChat moments; same arguments as setShareContent.
	 */
	public void shareToCircle(String image, String title, String text, String url, String media) {
		// The display list holds one platform, WeChat moments.
		share(new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN_CIRCLE }, image, title, text, url, media);
	}

	private void share(SHARE_MEDIA[] platforms, String image, String title, String text,
			String url, String media) {
		// Title, text and target url are passed through unchanged.
		ShareAction action = new ShareAction(activity).setDisplayList(platforms)
				.withTitle(title).withText(text).withTargetUrl(url);
		// A null or empty image url attaches no picture instead of building a UMImage with no
		// source.
		if (!TextUtils.isEmpty(image)) {
			action.withMedia(new UMImage(activity, image));
		}
		// The panel opens once per call; nothing is shared until the user picks a platform.
		action.open();
	}
}
