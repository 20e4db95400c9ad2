package cn.alrano.m;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Plays the web engine's part, which Robolectric's WebView leaves out, against the backend replacement. */
public final class WebEngine {

	private WebEngine() {
	}

	/** The page at url, as the backend replacement serves it. */
	public static String fetch(String url) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Loads the page the view was last asked for: it joins the history, its clients hear it start, its title and its end. */
	public static String load(WebView web) {
		ShadowWebView s = shadowOf(web);
		String url = s.getLastLoadedUrl();
		String html = fetch(url);
		s.pushEntryToHistory(url);
		Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
		if (s.getWebViewClient() != null) {
			s.getWebViewClient().onPageStarted(web, url, null);
		}
		if (s.getWebChromeClient() != null && title.find()) {
			s.getWebChromeClient().onReceivedTitle(web, title.group(1));
		}
		if (s.getWebViewClient() != null) {
			s.getWebViewClient().onPageFinished(web, url);
		}
		return html;
	}
}
