/*
 * Sends one file as a single multipart part over HttpURLConnection: part header, raw file bytes,
 * closing boundary, then reads the whole reply as UTF-8. Any non-200 code or exception is logged
 * and turned into null, and an opened connection is disconnected in the finally block.
 */
package cn.alrano.m.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 阻塞式文件上传（multipart/form-data，字段 file_upload），须在工作线程调用
 */
public class FileUploadUtil {

	private static final String LINE_END = "\r\n";

	/**
	 * 上传成功（HTTP 200）返回响应内容，失败返回 null
	 */
	public static String uploadFile(File file, String requestUrl) {
		// A random UUID boundary is unlikely to occur inside the file bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestUrl).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Part header: boundary line, disposition with field file_upload and the file's name,
			// content type, then the blank line before the data.
			out.write(("--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"file_upload\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// CRLF ends the data, then the closing boundary with a trailing -- marks the last
			// part.
			out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();
			// Any status but 200, including other 2xx codes, yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtils.e("FileUploadUtil", "upload failed: HTTP " + conn.getResponseCode());
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			// Reuses the upload buffer to collect the reply.
			while ((len = is.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			is.close();
			return result.toString("UTF-8");
		} catch (Exception e) {
			LogUtils.e("FileUploadUtil", "upload failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
