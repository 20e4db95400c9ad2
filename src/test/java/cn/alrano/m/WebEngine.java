package cn.alrano.m;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Plays the web engine's part, which Robolectric's WebView leaves out, against the backend replacement. */
public final class WebEngine {

	private WebEngine() {
	}

	/** Loads the page the view was last asked for: it joins the history, its clients hear it start, its title and its end. */
	public static String load(WebView web) {
		ShadowWebView s = shadowOf(web);
		String url = s.getLastLoadedUrl(), html;
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
			html = in.useDelimiter("\\A").next();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		s.pushEntryToHistory(url);
		Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
		WebViewClient client = s.getWebViewClient() != null ? s.getWebViewClient() : new WebViewClient();
		client.onPageStarted(web, url, null);
		if (s.getWebChromeClient() != null && title.find()) {
			s.getWebChromeClient().onReceivedTitle(web, title.group(1));
		}
		client.onPageFinished(web, url);
		return html;
	}
}
