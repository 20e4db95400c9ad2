/*
 * Shows a web page, taken from the intent's url extra, in a WebView. The page's own title becomes
 * the screen title, and a share button sits at the right. On WeChat public-account articles (that
 * host over http or https), a JavaScript bridge named codeboy is attached. After the page loads, a
 * script sends the page's share fields back through it, and the button shares those. On any other
 * page the button shares the inherited image, content, the received title and the page address.
 * The back key walks the WebView history before leaving.
 */
package cn.alrano.m.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.alrano.m.R;
import cn.alrano.m.utils.AppUtils;
import cn.alrano.m.utils.ToastUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class PubWebviewActivity extends BaseShareActivity {
    private String url;

    /**
     * Latest title from onReceivedTitle, stored even when empty; used when sharing pages outside
     * WeChat.
     */
    public String myTitle = null;
    private String cacheFirstLoadImageUrl = null;

    /**
     * These four fields start empty and are overwritten by callme. Sharing reads them at click
     * time, so it uses whatever the last callback left.
     */
    private String msg_title = "";
    private String msg_desc = "";
    private String msg_link = "";
    private String msg_cdn_url = "";

    private boolean isWeiXin = false;

    /**
     * isWeixinArticle compares this host case-insensitively.
     */
    private static final String WEIXIN_HOST = "mp.weixin.qq.com";
    /**
     * Must match the name used in the script run by onPageFinished.
     */
    private static final String JS_INTERFACE_NAME = "codeboy";

    @ViewInject(R.id.common_webview)
    private WebView common_webview;

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(R.layout.webview_layout1);
        ViewUtils.inject(activity);

        init();
    }

    private void init() {
        // Without the extra, url stays null and only a toast warns.
        if (getIntent().hasExtra("url")) {
            this.url = getIntent().getStringExtra("url");
        } else {
            ToastUtils.show(activity, "缺少url");
        }
        initGoBack(getResources().getString(R.string.app_name), null);

        if (getIntent().hasExtra("title")) {
            String title = getIntent().getStringExtra("title");
            setTitle(title);
        }

        // Pages are never served from cache, so each visit reloads.
        common_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        common_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                // The bridge is updated before every page starts, so it is present only while a
                // WeChat article is loading.
                updateJsInterface(view, url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);

                // The script reads the page's global msg_title, msg_desc, msg_link and
                // msg_cdn_url. It passes them as one JSON string to callme, which stores them.
                if(isWeixinArticle(url)){
                    // 微信公众号文章：通过js接口取出页面中的分享信息
                    view.loadUrl("javascript:window.codeboy.callme(JSON.stringify({\"msg_title\":msg_title.toString(),\"msg_desc\":msg_desc.toString(),\"msg_link\":msg_link.toString(),\"msg_cdn_url\":msg_cdn_url.toString()}))");

                    initRightImg(R.drawable.common_share_white, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("Chien", "msg_title:" + msg_title + " msg_desc:" + msg_desc + " msg_link:" + msg_link + " msg_cdn_url:" + msg_cdn_url);
                            // getJsonStr returns null for a missing key, so an article without a
                            // link is not shared.
                            if (msg_link != null) {
                                setShareContent(msg_cdn_url, msg_title, msg_desc, msg_link, null);
                            }
                        }
                    });
                }else{
                    initRightImg(R.drawable.common_share_white, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("Chien", "myTitle:" + myTitle + ",url:" + url);
                            // Here url is the finished page's address, not the field, so sharing
                            // follows the page the user navigated to.
                            if (url != null) {
                                setShareContent(imgUrl,myTitle,content,url,null);
                            }
                        }
                    });
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this WebView after updating the bridge for the target.
                // Returning true stops the default handling.
                updateJsInterface(view, url);
                view.loadUrl(url);
                return true;
            }
        });
        common_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                myTitle = title;
                if (title.length() != 0) {
                    setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        // The bridge is set before the first load so that it is present when that page's script
        // runs.
        updateJsInterface(common_webview, url);
        common_webview.loadUrl(url);

        WebSettings setting = common_webview.getSettings();
        String useragent = setting.getUserAgentString();
        // Appends a product tag and the app's version name to the default user agent so that pages
        // can identify this app.
        useragent = useragent + " BoyaFM/" + AppUtils.getVersionName(activity);
        setting.setUserAgentString(useragent);
        logger("useragent ", "useragent  " + setting.getUserAgentString());
        setting.setJavaScriptEnabled(true);// 注意js代码默认禁用，这里设置为启用。
        common_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    /**
     * A null url, a missing host or a scheme other than http or https gives false. The host on
     * https gives true.
     */
    private boolean isWeixinArticle(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return WEIXIN_HOST.equalsIgnoreCase(uri.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    /**
     * Attaches a fresh bridge for WeChat articles and removes it for every other address,
     * including null.
     */
    private void updateJsInterface(WebView view, String url) {
        if (isWeixinArticle(url)) {
            view.addJavascriptInterface(new CodeBoyJsInterface(), JS_INTERFACE_NAME);
        } else {
            view.removeJavascriptInterface(JS_INTERFACE_NAME);
        }
    }

    /**
     * Bridge object exposed to page script; its methods write into the enclosing activity's share
     * fields.
     */
    public class CodeBoyJsInterface implements Parcelable {
        public CodeBoyJsInterface() {
        }

        @JavascriptInterface
        public void callme(String jsonStr){
            try {
                JSONObject json = new JSONObject(jsonStr);
                msg_title = getJsonStr(json,"msg_title");
                msg_desc = getJsonStr(json, "msg_desc");
                msg_link = getJsonStr(json, "msg_link");
                msg_cdn_url = getJsonStr(json, "msg_cdn_url");
                Log.d("Chien","msg_title:"+msg_title+" msg_desc:"+msg_desc+" msg_link:"+msg_link+" msg_cdn_url:"+msg_cdn_url);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        /**
         * Returns null if the key is missing. Html.fromHtml strips tags and decodes entities, so
         * "&amp;" becomes "&".
         */
        private String getJsonStr(JSONObject json,String key){
            String result = null;
            try {
                String value = json.getString(key);
                result = Html.fromHtml(value).toString();

            }catch (Exception e){
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * The parcel form carries no data; a restored instance writes into the same enclosing
         * activity.
         */
        protected CodeBoyJsInterface(Parcel in) {
        }

        public final Creator<CodeBoyJsInterface> CREATOR = new Creator<CodeBoyJsInterface>() {
            @Override
            public CodeBoyJsInterface createFromParcel(Parcel in) {
                return new CodeBoyJsInterface(in);
            }

            @Override
            public CodeBoyJsInterface[] newArray(int size) {
                return new CodeBoyJsInterface[size];
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Goes back one page in the WebView while it has history. Only at the first page does back
        // reach the activity's normal handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && common_webview.canGoBack()) {

            common_webview.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
