// Stand-in for the old Umeng social SDK's helpers (SocializeUtils): no platform account is authorised.
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SNSPair;

import java.util.Map;

public class SocializeUtils {

	/** No platform holds an authorised account, so there is no pair to post to and no status to add. */
	public static SNSPair[] getOauthedPlatforms(Context context, Map<SHARE_MEDIA, Integer> status, SHARE_MEDIA[] platforms) {
		return new SNSPair[0];
	}
}
