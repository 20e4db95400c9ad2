/*
 * Converts between dp or sp and pixels with the display metrics of the given context.
 */
package cn.alrano.m.utils;

import android.content.Context;

/**
 * dp/px/sp 换算
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds: 3 dp at density 1.5 is 4.5, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dp2px(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}

	public static int px2sp(Context context, float pxValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// scaledDensity includes the user's font size setting.
		return (int) (pxValue / fontScale + 0.5f);
	}
}
