/*
 * Shuts down an HttpClient connection manager on a thread of its own, so the caller does not
 * block. shutDown may run once per instance, because a second Thread.start throws
 * IllegalThreadStateException.
 */
package cn.alrano.m.utils;

import android.support.annotation.NonNull;

import org.apache.http.conn.ClientConnectionManager;

public class ShutHttpManager extends Thread {

	private ClientConnectionManager connectionManager;

	public ShutHttpManager(@NonNull ClientConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}
	
	@Override
	public void run() {
		super.run();
		synchronized (this) {
			if (connectionManager != null) {
				connectionManager.shutdown();
			}
		}
	}
	
	public void shutDown() {
		this.start();
	}
	
	@Override
	@Deprecated
	public synchronized void start() {
		super.start();
	}
}
