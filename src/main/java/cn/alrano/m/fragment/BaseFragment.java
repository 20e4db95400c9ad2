/*
 * Base fragment for this app's screens. On creation it caches the host activity, the application,
 * the screen metrics and a configured HttpUtils client, and it offers helpers for titles, styled
 * text, view lookup and list sizing. Each sendHttp* call shows the loading dialog, records whether
 * an https URL was used and registers its HttpHandler. It also wraps the caller's callback so that
 * a JSON reply with a "status" key arrives as a MyHttpInfo. onDestroy cancels every registered
 * request and shuts the connection manager down if any https request was sent, while isActived()
 * reports true between onResume and onPause.
 */
package cn.alrano.m.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.CircularArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.alrano.m.MyApplication;
import cn.alrano.m.R;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.utils.BaseConfig;
import cn.alrano.m.utils.GlobalUtils;
import cn.alrano.m.utils.LogUtils;
import cn.alrano.m.utils.LogicUtil;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.ShutHttpManager;
import cn.alrano.m.utils.SpUtils;
import cn.alrano.m.utils.UrlConfig;
import cn.alrano.m.viewutil.LoadingDialog;
import cn.alrano.m.viewutil.ShowTipLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;

public class BaseFragment extends Fragment implements BaseConfig, UrlConfig {

    /** 接收消息，由子类按需重写  */
    public void onReceiveMessage(String action,Bundle msgbox){

    }

    /**
     * Set true in onResume and false in onPause, so isActived() tells whether the fragment is
     * currently resumed.
     */
    private boolean activityIsActive;

    /**
     * Assigned in onCreate; getView(int), isLogin and initGoBack read it, so they must not be
     * called before onCreate.
     */
    protected Activity activity;

    public MyApplication myApplication;
    protected GlobalUtils globalUtils;

    /**
     * Never assigned here; until a subclass sets it, showLoadingDialog and dismissLoadingDialog do
     * nothing.
     */
    protected LoadingDialog mLoadingDialog;

    private LayoutInflater mInflater;

    protected DisplayMetrics screenMetrics;
    /**
     * Created in onCreate by initHttpUtils and shared by all requests of this fragment;
     * stopAllHttpHandler also uses its HttpClient to reach the connection manager.
     */
    private HttpUtils mHttp = null;
    protected View mRootView;

    //显示无数据有图片
    protected ShowTipLayout showTipLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        myApplication = (MyApplication) getActivity().getApplication();
        mInflater = LayoutInflater.from(activity);
        globalUtils = GlobalUtils.shareInstance();
        screenMetrics = activity.getResources().getDisplayMetrics();
        globalUtils = GlobalUtils.shareInstance();

        // Must run in onCreate, before any sendHttp* call, because those dereference mHttp.
        initHttpUtils();

    }

    /**
     * Builds the client with a 30000 ms timeout, the configured user agent, no retries and UTF-8
     * decoding of text replies; the current cache expiry is set twice, so the later call leaves it
     * at 30000 ms while the default expiry stays 0.
     */
    private void initHttpUtils() {
        mHttp = new HttpUtils(30000, HTTP_USER_AGENT);
        mHttp.configRequestRetryCount(0); // 请求失败重试次数
        mHttp.configCurrentHttpCacheExpiry(0L);
        mHttp.configDefaultHttpCacheExpiry(0L);
        mHttp.configResponseTextCharset("UTF-8");
        mHttp.configCurrentHttpCacheExpiry(30000L);
    }

    protected void logger(String info) {
        logger("boya", info);
    }

    protected void logger(String TAG, String info) {
        LogUtils.e(TAG, info);
    }

    /**
     * Reads the stored token. An empty or absent token opens the login screen as a side effect and
     * returns false, so callers only need to stop when this returns false.
     */
    protected boolean isLogin() {
        String token = (String) SpUtils.get(activity, "token", "", "token");
        logger("登录判断token  " + !TextUtils.isEmpty(token));
        if (TextUtils.isEmpty(token)) {
            LogicUtil.gotoLoginActivity(activity);
            return false;
        }
        return true;
    }

    /**
     * 返回
     *
     * @param info
     * @param onClickListener
     */
    protected void initGoBack(String info, View.OnClickListener onClickListener) {
        // The back view is looked up once in the activity's layout and then cached, so the
        // activity must contain R.id.common_back; a null listener falls back to onTitleItemClick,
        // which pops the back stack.
        if (goBackView == null) {
            goBackView = getView(R.id.common_back);
        }
        if (!TextUtils.isEmpty(info)) {
            goBackView.setText(info);
        }
        if (onClickListener == null) {
            goBackView.setOnClickListener(onTitleItemClick);
        } else {
            goBackView.setOnClickListener(onClickListener);
        }
        goBackView.setVisibility(View.VISIBLE);
    }

    private TextView goBackView;

    /**
     * Searches for the title inside the given view rather than the activity; if that view has no
     * R.id.common_title nothing happens, and null text is shown as empty.
     */
    public void setTitle(View view, CharSequence data) {
        TextView titleTv = (TextView) view.findViewById(R.id.common_title);
        if (titleTv != null) {
            titleTv.setText(data == null ? "" : data);
            titleTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 标题返回事件
     */
    private View.OnClickListener onTitleItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a click on the common back view pops the back stack; any other id is ignored.
            switch (v.getId()) {
                case R.id.common_back:
                    getFragmentManager().popBackStack();
                    break;
            }
        }
    };

    /**
     * Styles only the first occurrence of textTemp in text. For example, text "Total 25" with
     * textTemp "25" gives start 6, and the span covers 6 to 8. Empty text gives an empty string,
     * and an empty or unmatched textTemp returns the text unstyled.
     */
    protected Spannable formatSpanText(CharSequence text, CharSequence textTemp, CharacterStyle cstyle) {
        Spannable sp = null;
        if (TextUtils.isEmpty(text)) {
            sp = new SpannableString("");
        } else {
            if (TextUtils.isEmpty(textTemp)) {
                sp = new SpannableString(text);
            } else {
                int start = text.toString().indexOf(textTemp.toString());
                if (start == -1) {
                    sp = new SpannableString(text);
                } else {
                    sp = new SpannableString(text);
                    sp.setSpan(cstyle, start, start + textTemp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return sp;
    }

    /**
     * 方法描述 使用POST方法获取服务器数据
     *
     * @param url
     * @param callBack
     * @return 返回HttpHandler用于取消HTTP请求(cancel())
     */
    public HttpHandler<?> sendHttpPost(String url, MyHttpRequestCallBack<MyHttpInfo> callBack) {
        showLoadingDialog();

        logger("url", "logUrl " + url);

        // The flag is sticky: once any https URL has been sent it stays true for the fragment's
        // life, and that makes stopAllHttpHandler shut the connection manager down.
        isExistHttps = isExistHttps || url.toLowerCase(Locale.ENGLISH).startsWith("https://");
        return addHttpHandler(mHttp.send(
                HttpRequest.HttpMethod.POST, url, getRequestCallBack(callBack))
        );
    }

    /**
     * Logs the URL with the parameters appended as a query string, but sends them as a POST body
     * rebuilt by NetUtils.makeBodyParams.
     */
    public HttpHandler<?> sendHttpPost(String url, RequestParams params, MyHttpRequestCallBack<MyHttpInfo> callBack) {
        showLoadingDialog();

        logger("url", "logUrl " + NetUtils.getGetUrlWith(url, params));

        RequestParams par = NetUtils.makeBodyParams(params);
        isExistHttps = isExistHttps || url.toLowerCase(Locale.ENGLISH).startsWith("https://");
        return addHttpHandler(mHttp.send(
                HttpRequest.HttpMethod.POST, url, par, getRequestCallBack(callBack))
        );
    }

    public HttpHandler<?> sendHttpGet(String url, MyHttpRequestCallBack<MyHttpInfo> callBack) {
        showLoadingDialog();

        logger("url", "logUrl " + url);
        isExistHttps = isExistHttps || url.toLowerCase(Locale.ENGLISH).startsWith("https://");
        return addHttpHandler(mHttp.send(
                HttpRequest.HttpMethod.GET, url, getRequestCallBack(callBack))
        );
    }

    public HttpHandler<?> sendHttpGet(String url, RequestParams params, MyHttpRequestCallBack<MyHttpInfo> callBack) {
        showLoadingDialog();
        logger("url", "logUrl " + NetUtils.getGetUrlWith(url, params));

        isExistHttps = isExistHttps || url.toLowerCase(Locale.ENGLISH).startsWith("https://");
        return addHttpHandler(mHttp.send(
                HttpRequest.HttpMethod.GET, url, params, getRequestCallBack(callBack))
        );
    }

    /**
     * Both outcomes first dismiss the loading dialog and then hand exactly one result to the
     * caller's callback.
     */
    private RequestCallBack<String> getRequestCallBack(final MyHttpRequestCallBack<MyHttpInfo> myReq) {
        return new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                dismissLoadingDialog();

                // The resource lookup is guarded by isAdded() because a detached fragment cannot
                // read its resources; when detached, msg is passed through as it is, even if
                // empty.
                String message = TextUtils.isEmpty(msg) && isAdded() ? getResources().getString(R.string.request_error) : msg;

                logger("error code", " error code  " + error.getExceptionCode());

                // An exception code of 0 replaces whatever text came with the error by the generic
                // request error, again only while the fragment is attached.
                if (error.getExceptionCode() == 0) {
                    if (isAdded()) {
                        message = getResources().getString(R.string.request_error);
                    }
                }
                myReq.onFailure(error, message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissLoadingDialog();
                boolean answered = false;
                try {

                    JSONObject job = JSON.parseObject(responseInfo.result);
                    // A reply such as {"status":true,"data":{...},"msg":"ok"} becomes a MyHttpInfo
                    // with status true, data kept as a raw JSON string, and msg "ok". A JSON
                    // object without "status" is reported as a failure with a null exception.
                    if (job.containsKey("status")) {
                        boolean status = job.getBooleanValue("status");
                        String data = job.getString("data");
                        String msg = job.getString("msg");
                        MyHttpInfo info = new MyHttpInfo();
                        info.setStatus(status);
                        info.setData(data);
                        info.setMsg(msg);
                        answered = true;
                        myReq.onSuccess(info);
                    } else {
                        answered = true;
                        myReq.onFailure(null, "请求失败");
                    }


                } catch (Exception e) {
                    // An empty or non-JSON body reaches the caller as a failure with its parsing exception;
                    // what the caller's own callback throws is printed.
                    if (answered) e.printStackTrace(); else myReq.onFailure(e, "请求失败");
                }
            }
        };
    }

    /**
     * Searches the whole activity, not this fragment's own view. The result is cast to whatever
     * type the caller assigns it to, so a wrong type fails with ClassCastException at the call
     * site.
     */
    protected <A extends View> A getView(int id) {
        return (A) activity.findViewById(id);

    }

    /**
     * Same unchecked cast as above, but the search is limited to the given view.
     */
    protected <A extends View> A getView(int id, View view) {
        return (A) view.findViewById(id);
    }

    private boolean isExistHttps = false;// 是否存在Https请求
    /**
     * Holds every handler returned by the sendHttp* methods; entries stay, finished requests
     * included, until stopAllHttpHandler drains it.
     */
    protected final CircularArray<HttpHandler<?>> listHttpHandler = new CircularArray<>();

    /**
     * Description 添加HttpHandler
     */
    public HttpHandler<?> addHttpHandler(HttpHandler<?> httpHandler) {

        // The newest handler goes to the front, and stopAllHttpHandler drains from the front, so
        // requests are cancelled newest first.
        listHttpHandler.addFirst(httpHandler);

        return httpHandler;
    }

    /**
     * Description 停止所有HttpHandler
     */
    public void stopAllHttpHandler() {

        if (listHttpHandler != null && listHttpHandler.size() > 0) {
            // Pops every entry, so the array is empty afterwards and a second call cancels
            // nothing; handlers that were already cancelled are only removed.
            while (!listHttpHandler.isEmpty()) {
                HttpHandler<?> httpHandler = listHttpHandler.popFirst();
                if (httpHandler != null && !httpHandler.isCancelled()) {
                    httpHandler.cancel(true);
                }
            }
        }

        if (mHttp == null) {
            return;
        }

        HttpClient httpClient = mHttp.getHttpClient();
        if (httpClient == null) {
            return;
        }

        ClientConnectionManager manager = httpClient.getConnectionManager();
        // The connection manager is handed to ShutHttpManager only if some https request was sent;
        // otherwise cancelling the handlers is all that happens.
        if (manager != null && isExistHttps) {
            new ShutHttpManager(manager).shutDown();
        }
    }

    /**
     * Sets the list height to the sum of all row heights plus the dividers between them. For
     * example, three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px, and an empty
     * adapter gives 0. The adapter must be a BaseAdapter, or the cast throws.
     */
    protected void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }

        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {

            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
            // regardless of the list's width.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));

        listView.setLayoutParams(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Requests started by this fragment are cancelled before the superclass tears the fragment
        // down.
        stopAllHttpHandler();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every subclass reports the same page name to the analytics agent, paired with onPageEnd
        // in onPause.
        MobclickAgent.onPageStart("MainScreen");
        activityIsActive = true;


    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
        activityIsActive = false;
    }

    public boolean isActived() {
        return activityIsActive;
    }

    /**
     * show() is called even when the dialog is already showing.
     */
    public void showLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
