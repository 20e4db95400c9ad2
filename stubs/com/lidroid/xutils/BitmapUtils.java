// Stands in for xUtils 2 BitmapUtils: the app only creates and configures one, it never loads with it.
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {

	private final Context context;
	private boolean diskCacheEnabled = true;
	private boolean memoryCacheEnabled = true;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
		return this;
	}
}
