// Stand-in for the Baidu location SDK (LocationClient): a device with no fix of its own; start() reports only a location a test gave it.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * TEST-ONLY: {@link #setTestLocation(double, double)} gives the device a fix; without one, start()
 * reports nothing.
 */
public class LocationClient {

	private static volatile BDLocation testLocation;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	/** TEST-ONLY: the fix later start() calls deliver. */
	public static void setTestLocation(double latitude, double longitude) {
		testLocation = new BDLocation(latitude, longitude);
	}

	/** TEST-ONLY: removes the fix again. */
	public static void clearTestLocation() {
		testLocation = null;
	}

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	/** Nothing polls here, so there is nothing to stop. */
	public void stop() {
	}

	/** Delivers the fix, if any, to the listeners on the main thread. */
	public void start() {
		// Reports the test fix once per start(); the Baidu SDK keeps reporting at a scan span of
		// 1000 ms or more until stop().
		final BDLocation location = testLocation;
		if (location == null) {
			return;
		}
		final List<BDLocationListener> targets = new ArrayList<BDLocationListener>(listeners);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : targets) {
					l.onReceiveLocation(location);
				}
			}
		});
	}
}
