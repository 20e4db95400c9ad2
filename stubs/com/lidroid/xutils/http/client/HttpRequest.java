// Stands in for xUtils 2 HttpRequest: a request of any method that may carry a body.
package com.lidroid.xutils.http.client;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

import java.net.URI;

public class HttpRequest extends HttpEntityEnclosingRequestBase {

	public enum HttpMethod {
		/**
		 * Only GET and POST; xUtils also lists PUT, DELETE, HEAD and others.
		 */
		GET, POST
	}

	private final HttpMethod method;

	public HttpRequest(HttpMethod method, String uri) {
		this.method = method;
		setURI(URI.create(uri));
	}

	@Override
	public String getMethod() {
		return method.name();
	}
}
