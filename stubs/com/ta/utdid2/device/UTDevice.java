// Stand-in for the UTDID device-id SDK (com.ta.utdid2.device.UTDevice): one random id per installation, made once and kept in the app's SharedPreferences.
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UTDevice {

	private static final String PREFS = "utdid";
	private static final String KEY = "utdid";

	public static synchronized String getUtdid(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString(KEY, id).commit();
		}
		return id;
	}
}
