// Stands in for xUtils 2 RequestParams: query-string, form/multipart body parameters and headers of a request.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestParams {

	/**
	 * The charset is always UTF-8 here, while the xUtils class also has a constructor taking
	 * another charset for form and multipart text.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
	/** Body parts in order: {name, String or File}. */
	private final List<Object[]> bodyParams = new ArrayList<Object[]>();
	private final List<Header> headers = new ArrayList<Header>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new BasicNameValuePair(name, value));
	}

	public void addQueryStringParameter(List<NameValuePair> nameValuePairs) {
		if (nameValuePairs != null) {
			queryParams.addAll(nameValuePairs);
		}
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[]{name, value});
	}

	/** A file part makes the whole body multipart/form-data. */
	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[]{name, file});
	}

	public void addBodyParameter(List<NameValuePair> nameValuePairs) {
		if (nameValuePairs != null) {
			for (NameValuePair p : nameValuePairs) {
				addBodyParameter(p.getName(), p.getValue());
			}
		}
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	public List<NameValuePair> getQueryStringParams() {
		return queryParams;
	}

	public List<Header> getHeaders() {
		return headers;
	}

	/** null without body parameters; a UTF-8 form, or multipart when a file was added. */
	public HttpEntity getEntity() {
		if (bodyParams.isEmpty()) {
			return null;
		}
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (Object[] p : bodyParams) {
			if (p[1] instanceof File) {
				return new MultipartEntity(bodyParams);
			}
			form.add(new BasicNameValuePair((String) p[0], (String) p[1]));
		}
		return new UrlEncodedFormEntity(form, UTF8);
	}

	private static class MultipartEntity extends AbstractHttpEntity {
		/** byte[] or File, written in order. */
		private final List<Object> chunks = new ArrayList<Object>();

		MultipartEntity(List<Object[]> parts) {
			String boundary = "----xUtilsBoundary" + UUID.randomUUID().toString().replace("-", "");
			setContentType("multipart/form-data; boundary=" + boundary);
			for (Object[] p : parts) {
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
				if (p[1] instanceof File) {
					File f = (File) p[1];
					chunks.add((head + "; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF8));
					chunks.add(f);
					chunks.add("\r\n".getBytes(UTF8));
				} else {
					chunks.add((head + "\r\n\r\n" + (p[1] == null ? "" : p[1]) + "\r\n").getBytes(UTF8));
				}
			}
			chunks.add(("--" + boundary + "--\r\n").getBytes(UTF8));
		}

		@Override
		public boolean isRepeatable() {
			return true;
		}

		@Override
		public long getContentLength() {
			long n = 0;
			for (Object c : chunks) {
				n += c instanceof File ? ((File) c).length() : ((byte[]) c).length;
			}
			return n;
		}

		@Override
		public InputStream getContent() {
			throw new UnsupportedOperationException("multipart body is written with writeTo");
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			byte[] buf = new byte[8192];
			for (Object c : chunks) {
				if (c instanceof byte[]) {
					out.write((byte[]) c);
					continue;
				}
				InputStream in = new FileInputStream((File) c);
				try {
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			}
			out.flush();
		}

		@Override
		public boolean isStreaming() {
			return false;
		}
	}
}
