// Stand-in for the old Umeng social SDK's resource lookup (ResContainer): finds the app's resource by type and name.
package com.umeng.socialize.common;

import android.content.Context;

public class ResContainer {

	/** The app's resource id, or 0 when there is none by that name. */
	public static int getResourceId(Context context, ResContainer$ResType type, String name) {
		return context.getResources().getIdentifier(name, type.resType, context.getPackageName());
	}
}
