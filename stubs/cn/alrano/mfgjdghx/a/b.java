// Stand-in for an obfuscated outside class (cn.alrano.mfgjdghx.a.b) of unknown purpose: does nothing.
package cn.alrano.mfgjdghx.a;

import android.content.Context;

public class b {

	public static void a(Context context) {
	}
}
