// Stands in for xUtils 2 HttpHandler: the handle of a running request, used to cancel or pause it.
package com.lidroid.xutils.http;

import org.apache.http.client.methods.AbstractExecutionAwareRequest;

public class HttpHandler<T> {

	private volatile boolean cancelled;
	private volatile AbstractExecutionAwareRequest request;

	/** Called by HttpUtils with the request being sent, so that cancel can abort it. */
	public void setRequest(AbstractExecutionAwareRequest request) {
		this.request = request;
		if (cancelled) {
			request.abort();
		}
	}

	/** Stops the request; no callback is called afterwards. */
	public boolean cancel(boolean mayInterruptIfRunning) {
		if (cancelled) {
			return false;
		}
		cancelled = true;
		AbstractExecutionAwareRequest r = request;
		if (r != null) {
			r.abort();
		}
		return true;
	}

	public void cancel() {
		cancel(true);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** Stops a download, keeping the partial file for a later resume. */
	public void pause() {
		cancel(true);
	}
}
