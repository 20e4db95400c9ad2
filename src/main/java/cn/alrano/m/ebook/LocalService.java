/*
 * Bound service that downloads epub files into the app's files directory on a background thread.
 * It reads each book's title, author and layout from the package document and saves finished books
 * as JSON. Each download is first added to the shared MyApplication.bis list as unfinished.
 * Progress and completion are broadcast within the app's own package, and every change to bis is
 * posted to the main looper. deleteBookByBookCode removes a book's file and rewrites the saved
 * list; callers then reload bis.
 */
package cn.alrano.m.ebook;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Xml;

import cn.alrano.m.MyApplication;

import com.alibaba.fastjson.JSON;
import com.skytree.epub.BookInformation;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 电子书的下载与管理。书下载到应用的 files 目录，下载完成的书记录在 files/BOOKS_FILE（BookInformation 的 JSON 数组），
 * MyApplication.reloadBookInformations() 从那里读回 bis。进度用 PROGRESS_ACTION 广播报告。
 * 对 MyApplication.bis 的改动都在主线程进行。
 */
public class LocalService extends Service {

	public static final String BOOKS_FILE = "books.json";
	/**
	 * Receivers match on this action, and sendProgress limits delivery to this package.
	 */
	public static final String PROGRESS_ACTION = "com.skytree.android.intent.action.PROGRESS";

	private final IBinder binder = new LocalBinder();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returned from onBind, so a caller in the same process can call the service's methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public LocalService getService() {
			return LocalService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * 下载 url 处的 epub。下载中的书先以 isDownloaded=false 放进 bis（进度广播按 bookCode 找它的 url），
	 * 完成后读出书名、作者、是否固定版式，存盘并报告 PERCENT 1.0；失败则去掉这条记录。title/author 为空时取 epub 里的。
	 */
	public void startDownload(final String url, String coverUrl, String title, String author) {
		final MyApplication app = (MyApplication) getApplication();
		// A new code is one above the highest code in bis; with books 1 and 3 present, the next is
		// 4. A url already in the list, finished or not, starts nothing.
		int code = 0;
		for (BookInformation b : app.bis) {
			if (url.equals(b.url)) return; // 已下载或正在下载
			code = Math.max(code, b.bookCode);
		}
		final BookInformation bi = new BookInformation();
		bi.bookCode = code + 1;
		bi.url = url;
		bi.fileName = bi.bookCode + ".epub";
		bi.title = title;
		bi.creator = author;
		app.bis.add(bi);
		// The file name comes from the code; for example, code 4 writes 4.epub.
		final File file = new File(getFilesDir(), bi.fileName);
		new Thread() {
			@Override
			public void run() {
				try {
					final int total = download(url, file, bi.bookCode);
					final BookInformation meta = readMetadata(file);
					// Completion is applied on the main thread, like every other change to bis.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (TextUtils.isEmpty(bi.title)) bi.title = meta.title;
							if (TextUtils.isEmpty(bi.creator)) bi.creator = meta.creator;
							bi.isFixedLayout = meta.isFixedLayout;
							bi.isDownloaded = true;
							// If the entry is no longer in bis it is added back before saving, so
							// the written file includes the finished book.
							if (!app.bis.contains(bi)) app.bis.add(bi);
							saveBooks(app.bis);
							// Completion always reports 1.0, with the total equal to the bytes
							// written, a value the loop in download never sends.
							sendProgress(bi.bookCode, total, total, 1.0);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					// On failure both the partial file and the entry are dropped, so the same url
					// can be downloaded again.
					file.delete();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							app.bis.remove(bi);
						}
					});
				}
			}
		}.start();
	}

	/** 删除书的文件和存盘的记录；bis 里的这条留给调用方随后 reloadBookInformations() 去掉 */
	public void deleteBookByBookCode(int bookCode) {
		MyApplication app = (MyApplication) getApplication();
		List<BookInformation> rest = new ArrayList<BookInformation>();
		for (BookInformation b : app.bis) {
			if (b.bookCode == bookCode) {
				// Every entry with this code has its file deleted. The others are saved (saveBooks
				// then drops any unfinished ones), and bis itself is left unchanged.
				new File(getFilesDir(), b.fileName).delete();
			} else {
				rest.add(b);
			}
		}
		saveBooks(rest);
	}

	/** 只存已下载完成的书 */
	private void saveBooks(List<BookInformation> books) {
		List<BookInformation> done = new ArrayList<BookInformation>();
		for (BookInformation b : books) {
			// Unfinished entries are left out, so the saved file never lists a book whose epub is
			// still being written.
			if (b.isDownloaded) done.add(b);
		}
		OutputStream out = null;
		try {
			// FileOutputStream truncates the file, so it is rewritten in full each time.
			out = new FileOutputStream(new File(getFilesDir(), BOOKS_FILE));
			out.write(JSON.toJSONString(done).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/** 下载到 file，返回字节数；下载中每过一个百分点报告一次进度（1.0 留给完成时） */
	private int download(String url, File file, int bookCode) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		OutputStream out = null;
		try {
			// Any response code of 300 or above, redirects included, fails the download.
			if (conn.getResponseCode() >= 300) throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int done = 0, lastPercent = -1, n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				// When the length is unknown (-1), no intermediate progress is sent. Otherwise a
				// report goes out each time the whole percent changes and the last byte has not
				// yet arrived; for example, total 200000 gives 4 after 8192 bytes and 8 after
				// 16384. The long product avoids int overflow once done exceeds about 21 million
				// bytes.
				if (total > 0 && done < total && done * 100L / total != lastPercent) {
					lastPercent = (int) (done * 100L / total);
					// The values are copied into final locals because the runnable runs later on
					// the main thread while the loop keeps changing done.
					final int d = done, t = total, code = bookCode;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							sendProgress(code, d, t, (double) d / t);
						}
					});
				}
			}
			return done;
		} finally {
			close(in);
			close(out);
			conn.disconnect();
		}
	}

	private void sendProgress(int bookCode, int downloaded, int total, double percent) {
		Intent intent = new Intent(PROGRESS_ACTION);
		intent.setPackage(getPackageName());
		intent.putExtra("BOOKCODE", bookCode);
		intent.putExtra("BYTES_DOWNLOADED", downloaded);
		intent.putExtra("BYTES_TOTAL", total);
		intent.putExtra("PERCENT", percent);
		sendBroadcast(intent);
	}

	/** 从 epub 的 .opf 里读 dc:title、dc:creator 和 rendition:layout（pre-paginated 即固定版式） */
	private static BookInformation readMetadata(File file) throws IOException {
		BookInformation meta = new BookInformation();
		ZipFile zip = new ZipFile(file);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!entry.getName().endsWith(".opf")) continue;
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(zip.getInputStream(entry), null);
				// Only the first .opf entry is parsed. Within it, the first title and the first
				// creator win and later ones are ignored.
				for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
					if (ev != XmlPullParser.START_TAG) continue;
					String name = parser.getName();
					if (name.endsWith("title") && meta.title == null) {
						meta.title = parser.nextText().trim();
					} else if (name.endsWith("creator") && meta.creator == null) {
						meta.creator = parser.nextText().trim();
					} else if (name.equals("meta") && "rendition:layout".equals(parser.getAttributeValue(null, "property"))) {
						// isFixedLayout is true only when the rendition:layout meta reads
						// pre-paginated; without that meta it stays false.
						meta.isFixedLayout = "pre-paginated".equals(parser.nextText().trim());
					}
				}
				break;
			}
		} catch (Exception e) {
			// Every failure, parse errors included, becomes an IOException, which startDownload
			// handles as a failed download.
			throw new IOException("not an epub: " + file, e);
		} finally {
			zip.close();
		}
		return meta;
	}

	private static void close(java.io.Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
