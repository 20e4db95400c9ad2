// Stands in for xUtils 2 HttpUtils: asynchronous HTTP(S) over Apache HttpClient, callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class HttpUtils {

	/**
	 * Tasks run on an unbounded cached thread pool, so concurrent requests are never queued.
	 * xUtils 2's HttpUtils instead runs them on a fixed pool of three threads.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-http");
			t.setDaemon(true);
			return t;
		}
	});

	/** GET answers kept in memory, keyed by full URL: {expiry time, text}. */
	private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<String, Object[]>();
	private static long defaultExpiry = 60 * 1000;

	private final HttpClient client;
	private final int timeout;
	private int retryCount = 3;
	private String charset = "UTF-8";
	private long currentExpiry = defaultExpiry;

	public HttpUtils() {
		this(15 * 1000, null);
	}

	public HttpUtils(int timeout) {
		this(timeout, null);
	}

	/** The client uses the JVM's proxy settings and its default SSL context (javax.net.ssl.* system properties). */
	public HttpUtils(int timeout, String userAgent) {
		this.timeout = timeout;
		PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", new Sockets(false)).register("https", new Sockets(true)).build());
		cm.setMaxTotal(10);
		cm.setDefaultMaxPerRoute(10);
		HttpClientBuilder b = HttpClients.custom().useSystemProperties().setConnectionManager(cm).disableAutomaticRetries();
		if (userAgent != null) {
			b.setUserAgent(userAgent);
		}
		client = b.build();
	}

	/**
	 * Plain and TLS sockets. TLS uses the JVM default SSLSocketFactory with its host name check. Written here because
	 * under Robolectric the android-all jar shadows httpclient's org.apache.http.conn.ssl and ConnectTimeoutException
	 * classes, which breaks SSLConnectionSocketFactory and the stock connect-timeout path.
	 */
	private static class Sockets implements LayeredConnectionSocketFactory {
		private final boolean tls;

		Sockets(boolean tls) {
			this.tls = tls;
		}

		@Override
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket sock, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			Socket s = sock != null ? sock : new Socket();
			if (localAddress != null) {
				s.bind(localAddress);
			}
			try {
				s.connect(remoteAddress, connectTimeout);
			} catch (IOException e) {
				s.close();
				if (e instanceof SocketTimeoutException || "Connection timed out".equals(e.getMessage())) {
					throw new IOException("Connect to " + host + " timed out", e);
				}
				throw e;
			}
			return tls ? createLayeredSocket(s, host.getHostName(), remoteAddress.getPort(), context) : s;
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			SSLParameters p = ssl.getSSLParameters();
			p.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(p);
			ssl.startHandshake();
			return ssl;
		}
	}

	public HttpUtils configRequestRetryCount(int count) {
		retryCount = count;
		return this;
	}

	public HttpUtils configResponseTextCharset(String charSet) {
		charset = charSet;
		return this;
	}

	/** Drops every kept GET reply; for tests, which give the backend its seed state again. */
	public static void clearCache() {
		CACHE.clear();
	}

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		currentExpiry = expiry;
		return this;
	}

	/** Applies to HttpUtils made afterwards. */
	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		defaultExpiry = expiry;
		return this;
	}

	public HttpClient getHttpClient() {
		return client;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>();
		EXECUTOR.execute(new Task<T>(handler, method, url, params, callBack, null, false, false));
		return handler;
	}

	/** autoResume continues an existing partial file with a Range request; autoRename takes the file name the answer gives. */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>();
		EXECUTOR.execute(new Task<File>(handler, HttpRequest.HttpMethod.GET, url, null, callBack, new File(target), autoResume, autoRename));
		return handler;
	}

	/** Runs one request on a worker thread and reports to the callback on the main thread unless cancelled. */
	private class Task<T> implements Runnable {
		private final HttpHandler<T> handler;
		private final HttpRequest.HttpMethod method;
		private final String url;
		private final RequestParams params;
		private final RequestCallBack<T> callBack;
		private final File target;
		private final boolean autoResume, autoRename;
		private final Handler main = new Handler(Looper.getMainLooper());

		Task(HttpHandler<T> handler, HttpRequest.HttpMethod method, String url, RequestParams params,
				RequestCallBack<T> callBack, File target, boolean autoResume, boolean autoRename) {
			this.handler = handler;
			this.method = method;
			this.url = url;
			this.params = params;
			this.callBack = callBack;
			this.target = target;
			this.autoResume = autoResume;
			this.autoRename = autoRename;
		}

		@Override
		public void run() {
			deliver(0, null, 0, 0);
			HttpException error = null;
			for (int i = 0; i <= retryCount && !handler.isCancelled(); i++) {
				try {
					execute();
					return;
				} catch (HttpException e) {
					error = e;
					break;
				} catch (IOException e) {
					// Every IOException is retried, up to retryCount extra attempts. xUtils 2's
					// retry handler instead gives up at once on some exception types, such as SSL
					// handshake failures.
					error = new HttpException(0, e.getMessage(), e);
				} catch (RuntimeException e) {
					error = new HttpException(0, e.getMessage(), e);
					break;
				}
			}
			if (error != null) {
				deliver(3, error, 0, 0);
			}
		}

		private void execute() throws IOException, HttpException {
			String full = url;
			if (params != null && !params.getQueryStringParams().isEmpty()) {
				String sep = full.indexOf('?') < 0 ? "?" : full.endsWith("?") || full.endsWith("&") ? "" : "&";
				full += sep + URLEncodedUtils.format(params.getQueryStringParams(), "UTF-8");
			}
			HttpRequest req = new HttpRequest(method, full);
			req.setConfig(RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout)
					.setConnectionRequestTimeout(timeout).build());
			if (params != null) {
				for (Header h : params.getHeaders()) {
					req.addHeader(h);
				}
				req.setEntity(params.getEntity());
			}
			boolean cacheable = target == null && method == HttpRequest.HttpMethod.GET && currentExpiry > 0;
			if (cacheable) {
				// The shared map has no size limit and keeps an expired entry until it is
				// overwritten or cleared. xUtils 2 instead keeps GET replies in a size-capped LRU
				// cache.
				Object[] hit = CACHE.get(full);
				if (hit != null && (Long) hit[0] > System.currentTimeMillis()) {
					deliver(2, hit[1], 0, 0);
					return;
				}
			}
			long start = target != null && autoResume && target.isFile() ? target.length() : 0;
			if (start > 0) {
				req.setHeader("RANGE", "bytes=" + start + "-");
			}
			handler.setRequest(req);
			HttpResponse resp = client.execute(req);
			try {
				int code = resp.getStatusLine().getStatusCode();
				if (code == 416 && start > 0) {
					// the partial file is already whole
					deliver(2, target, 0, 0);
					return;
				}
				if (code >= 300) {
					throw new HttpException(code, resp.getStatusLine().getReasonPhrase(), null);
				}
				HttpEntity entity = resp.getEntity();
				if (target == null) {
					String text = entity == null ? "" : new String(EntityUtils.toByteArray(entity), charset);
					if (cacheable) {
						CACHE.put(full, new Object[]{System.currentTimeMillis() + currentExpiry, text});
					}
					deliver(2, text, 0, 0);
				} else {
					deliver(2, save(resp, entity, code == 206 ? start : 0), 0, 0);
				}
			} finally {
				EntityUtils.consumeQuietly(resp.getEntity());
			}
		}

		/** Writes the body from offset start, reporting progress about every 300 ms and at the end. */
		private File save(HttpResponse resp, HttpEntity entity, long start) throws IOException {
			File parent = target.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			long len = entity == null ? -1 : entity.getContentLength();
			long total = len < 0 ? -1 : start + len, current = start, reported = start, last = 0;
			if (entity != null) {
				InputStream in = entity.getContent();
				OutputStream out = new FileOutputStream(target, start > 0);
				try {
					byte[] buf = new byte[8192];
					int n;
					while (!handler.isCancelled() && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						current += n;
						long now = System.currentTimeMillis();
						if (now - last >= 300) {
							last = now;
							reported = current;
							deliver(1, null, total, current);
						}
					}
				} finally {
					out.close();
				}
			}
			if (handler.isCancelled()) {
				throw new IOException("cancelled");
			}
			if (current != reported) {
				deliver(1, null, total, current);
			}
			Header cd = resp.getFirstHeader("Content-Disposition");
			Matcher m = cd == null ? null : Pattern.compile("filename=\"?([^\";]+)").matcher(cd.getValue());
			if (autoRename && m != null && m.find()) {
				File renamed = new File(parent, new File(m.group(1).trim()).getName());
				if (!renamed.exists() && target.renameTo(renamed)) {
					return renamed;
				}
			}
			return target;
		}

		/** what: 0 start, 1 loading, 2 success, 3 failure. */
		private void deliver(final int what, final Object value, final long total, final long current) {
			main.post(new Runnable() {
				@Override
				@SuppressWarnings("unchecked")
				public void run() {
					if (handler.isCancelled()) {
						return;
					}
					if (what == 0) {
						callBack.onStart();
					} else if (what == 1) {
						// Progress is reported only for downloads, always with isUploading false.
						// xUtils 2 also reports upload progress, with isUploading true.
						callBack.onLoading(total, current, false);
					} else if (what == 2) {
						callBack.onSuccess(new ResponseInfo<T>((T) value));
					} else {
						callBack.onFailure((HttpException) value, ((HttpException) value).getMessage());
					}
				}
			});
		}
	}
}
