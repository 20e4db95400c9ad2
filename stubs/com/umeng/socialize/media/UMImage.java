// Stand-in for the Umeng social SDK's share image (UMImage): an image given by url; nothing is loaded.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String url) {
	}
}
