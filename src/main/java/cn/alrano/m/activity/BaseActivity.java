/*
 * Base screen that sets up shared helpers in onCreate: HTTP clients, a bitmap cache, screen size,
 * the input method manager, status bar tint, event bus registration and a progress dialog. It also
 * drives a mini player bar. User taps post "next", "pre", "pause" and "start" events on the
 * EventBus, while the "position", "pause", "stop" and "start" subscribers keep isPlaying, the play
 * icon and the cover rotation in step. HTTP helpers send through mHttp and record each handler so
 * onDestroy can cancel them. Replies are parsed as JSON with status, data and msg into MyHttpInfo.
 * initPlayerBar must run before the player control methods, which touch player_play without a null
 * check.
 */
package cn.alrano.m.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.CircularArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.alrano.m.MyApplication;
import cn.alrano.m.R;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.utils.BaseConfig;
import cn.alrano.m.utils.GlobalUtils;
import cn.alrano.m.utils.LogUtils;
import cn.alrano.m.utils.LogicUtil;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.ShutHttpManager;
import cn.alrano.m.utils.SpUtils;
import cn.alrano.m.utils.SystemBarTintManager;
import cn.alrano.m.utils.ToastUtils;
import cn.alrano.m.utils.UrlConfig;
import cn.alrano.m.views.CircleImageView;
import cn.alrano.m.views.CommonPlayView;
import cn.alrano.m.viewutil.LoadingDialog;
import cn.alrano.m.viewutil.ShowTipLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.Serializable;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Subclasses must call super.onCreate before using any helper field, because all of them are
 * created there.
 */
public class BaseActivity extends FragmentActivity implements BaseConfig, UrlConfig {

    /**
     * Set to this in onCreate and used both as the Context and as the object registered on the
     * EventBus.
     */
    protected BaseActivity activity;
    public InputMethodManager imm;
    public SystemBarTintManager tintManager;

    public BitmapUtils bitmapUtils;

    protected DisplayMetrics screenMetrics;
    /**
     * Display size in pixels, read once in onCreate, so it is not updated after a rotation.
     */
    public int windowHeight;
    public int windowWidth;

    protected GlobalUtils globalUtils;
    protected LayoutInflater mInflater;

    /**
     * Every send helper goes through mHttp. The http client gets the same timeout and user agent
     * but keeps the library's default retry and cache settings.
     */
    protected HttpUtils mHttp;
    protected HttpUtils http;

    private boolean isExistHttps = false;
    /**
     * Each handler returned by a send helper is pushed to the front. Entries leave only when
     * stopAllHttpHandler pops them, so finished requests stay listed until then.
     */
    protected final CircularArray<HttpHandler<?>> listHttpHandler = new CircularArray<HttpHandler<?>>();

    protected HttpHandler<String> httpHandler;

    /**
     * Mirrors playback state from events and taps. play() toggles on it, and initPlayerBar uses it
     * to decide whether the bar starts visible.
     */
    protected boolean isPlaying = false;

    /**
     * 加载对话框
     */
    public LoadingDialog mLoadingDialog;

    public ShowTipLayout showTipLayout;

    /**
     * Activity状态标识
     */
    private boolean activityIsActive;

    protected TextView goBackView;
    private TextView common_right_text;

    /**
     * Null until initPlayerBar runs, which is why the event handlers check it before use.
     */
    protected View playerView;

    protected ImageView player_next;
    protected ImageView player_play;
    protected TextView player_title;
    protected CircleImageView player_roundimg;

    protected LinearLayout common_player_main;

    /**
     * The rotation currently attached to the cover image; each startAnim call replaces it.
     */
    private RotateAnimation animation;
    /**
     * Last story received on the "position" tag. gotoPlayerActivity does nothing while it is null,
     * and start() reads its id.
     */
    protected StoryInfo storyInfo;

    private StoryInfo info;

    private SeekBar player_seekbar;
    /**
     * Shown by showLoading and independent of mLoadingDialog, which the HTTP helpers use.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // A missing connection only shows a toast; setup continues either way.
        if (!NetUtils.isConnected(activity)) {
            ToastUtils.show(activity, R.string.request_error);
        }
        mInflater = LayoutInflater.from(activity);
        globalUtils = GlobalUtils.shareInstance();
        screenMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
        globalUtils = GlobalUtils.shareInstance();
        // Must precede any sendHttp call, since every send helper dereferences mHttp.
        initHttpUtils();
        initBitmapUtils();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        windowWidth = outSize.x;
        windowHeight = outSize.y;
        // Registration lets the @Subscriber methods below receive events; onDestroy unregisters
        // the same object.
        EventBus.getDefault().register(activity);
        // 4.4以上开启自定义状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            // The tint manager only exists on API 19 and above, so tintManager stays null on older
            // devices.
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            // 公共颜色
            tintManager.setTintColor(getResources().getColor(R.color.main_tab_bg));
        }
        /**
         * 推送通知
         */
        PushAgent.getInstance(activity).onAppStart();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("努力加载中...");
        progressDialog.setIndeterminate(false);
        // Cancelable, so the back key can close it without the caller calling dismissLoading.
        progressDialog.setCancelable(true);
    }

    public void showLoading() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    public void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void initBitmapUtils() {
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDiskCacheEnabled(true);
        bitmapUtils.configMemoryCacheEnabled(true);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
    }

    private View contentView;

    /**
     * Returns the root of the layout passed to setContentView, the first child of
     * android.R.id.content, or null if no layout is set yet.
     */
    public View getContentView() {
        contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        return contentView;
    }

    private void initHttpUtils() {
        // The timeout is 30 * 1000 = 30000 ms. With zero retries a failure is reported once, and
        // zero cache expiry keeps GET replies from being served from the cache.
        mHttp = new HttpUtils(30 * 1000, HTTP_USER_AGENT);
        mHttp.configRequestRetryCount(0);
        mHttp.configResponseTextCharset("UTF-8");
        mHttp.configCurrentHttpCacheExpiry(0);
        mHttp.configDefaultHttpCacheExpiry(0);
        http = new HttpUtils(30 * 1000, HTTP_USER_AGENT);
    }

    /**
     * An empty or absent token opens the login screen before returning false, so a false result
     * has already navigated away.
     */
    protected boolean isLogin() {
        String token = (String) SpUtils.get(activity, "token", "", "token");
        logger("登录判断token  " + token);
        if (TextUtils.isEmpty(token)) {
            LogicUtil.gotoLoginActivity(activity);
            return false;
        }
        return true;
    }

    /**
     * Looks up common_back once and caches it, so the layout must contain that id. A null or empty
     * txt keeps the layout's text, and a null listener falls back to onTitleItemClick, which
     * finishes the activity.
     */
    protected void initGoBack(String txt, View.OnClickListener listener) {
        if (goBackView == null) {
            goBackView = getView(R.id.common_back);
        }
        if (!TextUtils.isEmpty(txt)) {
            goBackView.setText(txt);
        }
        if (listener == null) {
            goBackView.setOnClickListener(onTitleItemClick);
        } else {
            goBackView.setOnClickListener(listener);
        }
        goBackView.setVisibility(View.VISIBLE);
    }

    /**
     * Same lazy lookup as initGoBack, but no click listener is set here.
     */
    protected void initCommonRight(String txt) {
        if (common_right_text == null) {
            common_right_text = getView(R.id.common_right_text);
        }
        if (!TextUtils.isEmpty(txt)) {
            common_right_text.setText(txt);
        }
        common_right_text.setVisibility(View.VISIBLE);
    }

    /**
     * Marks playing even when no bar exists yet, so a later initPlayerBar call shows the bar
     * straight away.
     */
    @Subscriber(tag = "position")
    public void updatePosition(StoryInfo info) {
        storyInfo = info;
        isPlaying = true;
        if (playerView != null) {
            playerView.setVisibility(View.VISIBLE);
            player_title.setText(info.getTitle());
            ImageLoader.getInstance().displayImage(info.getIcon(), player_roundimg, MyApplication.todayItemOption);
        }
    }

    /**
     * Visibility is decided once, from isPlaying at call time; after that, events show or hide the
     * bar.
     */
    protected void initPlayerBar(View playerView) {
        this.playerView = playerView;
        common_player_main = (LinearLayout) playerView.findViewById(R.id.common_player_main);
        player_next = (ImageView) playerView.findViewById(R.id.player_next);
        player_play = (ImageView) playerView.findViewById(R.id.player_play);
        player_title = (TextView) playerView.findViewById(R.id.player_title);
        player_roundimg = (CircleImageView) playerView.findViewById(R.id.player_roundimg);
        player_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        player_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        if (isPlaying) {
            playerView.setVisibility(View.VISIBLE);
        } else {
            playerView.setVisibility(View.GONE);
        }

        common_player_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPlayerActivity();
            }
        });
    }

    /**
     * The id travels as a string ("" + id), and storyInfo must be Serializable for the cast to
     * succeed. NEW_TASK is added to the start flags.
     */
    public void gotoPlayerActivity() {
        if (storyInfo != null) {
            Intent intent = new Intent(activity, PlayerActivity.class);
            intent.putExtra("storyId", storyInfo.getId() + "");
            intent.putExtra("storyInfo", (Serializable) storyInfo);
            intent.putExtra("playerbar", true);
            intent.putExtra("isPlaying", isPlaying);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Sets isPlaying and the stop icon right away, before any subscriber reacts to the "next"
     * event.
     */
    public void next() {
        LogUtils.i("boya", "playerActivity next");
        ToastUtils.show(activity, "正在加载下一首");
        player_play.setImageResource(R.drawable.player_stop);
        startAnim();
        EventBus.getDefault().post("next", "next");
        isPlaying = true;
    }

    public void pre() {
        LogUtils.i("boya", "playerActivity pre");
        ToastUtils.show(activity, "正在加载上一首");
        player_play.setImageResource(R.drawable.player_stop);
        startAnim();
        EventBus.getDefault().post("pre", "pre");
        isPlaying = true;
    }

    /**
     * Picks the action from the local flag, so the icon and the event follow what this activity
     * last believed about playback.
     */
    public void play() {
        if (isPlaying) {
            pause();
        } else {
            start();
        }
    }

    /**
     * stopAnim runs before isPlaying is cleared, because it only cancels while isPlaying is true;
     * swapping these lines would leave the cover spinning.
     */
    public void pause() {
        ToastUtils.show(activity, "暂停");
        LogUtils.i("boya", "playerActivity pause " + isPlaying);
        EventBus.getDefault().post("pause", "pause");
        player_play.setImageResource(R.drawable.player_play);
        stopAnim();
        isPlaying = false;
    }

    /**
     * Expects storyInfo to be set, since its id is read for the log line.
     */
    public void start() {
        com.lidroid.xutils.util.LogUtils.e(storyInfo.getId() + "");
        // -1 is posted as the story id under the "start" tag.
        start(-1);
    }

    /**
     * Posts the id under the "start" tag, which startStory also subscribes to. The flag, icon and
     * animation are updated here as well.
     */
    public void start(int id) {
        ToastUtils.show(activity, "开始播放");
        isPlaying = true;
        LogUtils.i("boya", "playerActivity-start " + isPlaying);
        EventBus.getDefault().post(id, "start");
        player_play.setImageResource(R.drawable.player_stop);
        startAnim();
    }

    /**
     * Delivered on the posting thread. The null check covers screens that never called
     * initPlayerBar, and stopAnim must again run before the flag is cleared.
     */
    @Subscriber(mode = ThreadMode.POST, tag = "pause")
    public void pauseStory(String payload) {
        if (player_play != null) {
            player_play.setImageResource(R.drawable.player_play);
        }
        stopAnim();
        isPlaying = false;
        logger("base  收到暂停");
    }

    /**
     * Hides the bar but leaves any cover animation as it is.
     */
    @Subscriber(mode = ThreadMode.POST, tag = "stop")
    public void stopStory(String payload) {
        isPlaying = false;
        if (playerView != null) {
            playerView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the bar and restarts the rotation; the seek bar is only updated when both info and
     * player_seekbar are non-null.
     */
    @Subscriber(mode = ThreadMode.POST, tag = "start")
    public void startStory(int id) {
        isPlaying = true;
        if (playerView != null) {
            playerView.setVisibility(View.VISIBLE);
        }
        startAnim();
        if (player_play != null) {
            player_play.setImageResource(R.drawable.player_stop);
        }
        logger("start", "base  收到播放 1111111111111");

        if (info != null && player_seekbar != null) {
            player_seekbar.setProgress(info.getPercent());
        }
    }

    /**
     * Cancels and drops any previous rotation so two never stack. The new one turns the cover
     * about its centre once every 5000 ms, repeating forever at constant speed.
     */
    protected void startAnim() {
        if (animation != null) {
            animation.cancel();
            animation.reset();
            animation = null;
        }
        animation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(5000L);
        animation.setFillAfter(true);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setStartTime(100);
        animation.setInterpolator(new LinearInterpolator());//不停顿
        animation.setRepeatMode(Animation.RESTART);
        if (player_roundimg != null) {
            player_roundimg.setAnimation(animation);
        }
        // startNow sets the start time to the current time.
        animation.startNow();
    }

    /**
     * Only cancels while isPlaying is true. The animation object is kept, and the next startAnim
     * cancels and replaces it.
     */
    protected void stopAnim() {
        if (isPlaying && animation != null) {
            animation.cancel();
            animation.reset();
        }
    }

    /**
     * Unlike initCommonRight, looks the view up on each call and does not cache it. It returns
     * null when the layout has no common_right_text, and a null listener keeps whatever listener
     * was already set.
     */
    protected TextView initRightText(String str, View.OnClickListener listener) {
        TextView rightText = (TextView) findViewById(R.id.common_right_text);
        if (rightText != null) {
            rightText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(str)) {
                rightText.setText(str);
            }
            if (listener != null) {
                rightText.setOnClickListener(listener);
            }
        }
        return rightText;
    }

    /**
     * The image only becomes visible when a listener is given; the view, possibly null, is
     * returned either way.
     */
    protected ImageView initRightImg(int resId, View.OnClickListener listener) {
        ImageView rightImg = (ImageView) findViewById(R.id.common_menu);
        if (rightImg != null && listener != null) {
            rightImg.setVisibility(View.VISIBLE);
            rightImg.setImageResource(resId);
            rightImg.setOnClickListener(listener);
        }
        return rightImg;
    }

    /**
     * Writes into the layout's common_title view instead of calling super, so the window title is
     * untouched. A null title shows as empty, and the call does nothing if the view is absent.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView titleTv = (TextView) findViewById(R.id.common_title);
        if (titleTv != null) {
            titleTv.setText(title == null ? "" : title);
            titleTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    /**
     * Styles only the first occurrence of needFormat. For content "Hello World" and needFormat
     * "World", start is 6 and the span covers 6 to 11. Empty content gives an empty spannable; an
     * empty or absent needFormat gives plain text.
     */
    protected Spannable formatSpanText(CharSequence content, CharSequence needFormat,
                                       CharacterStyle style) {
        Spannable sp = null;
        if (TextUtils.isEmpty(content)) {
            sp = new SpannableString("");
        } else if (TextUtils.isEmpty(needFormat)) {
            sp = new SpannableString(content);
        } else {
            if (content.toString().indexOf(needFormat.toString()) == -1) {
                sp = new SpannableString(content);
            } else {
                sp = new SpannableString(content);
                int start = content.toString().indexOf(needFormat.toString());
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge from taking
                // the style.
                sp.setSpan(style,
                        start,
                        start + needFormat.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sp;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(activity);
        // onKeyDown only handles the back key while this flag is true.
        activityIsActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
        activityIsActive = false;
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before the activity unregisters from the EventBus and
        // tears down.
        stopAllHttpHandler();
        EventBus.getDefault().unregister(activity);
        super.onDestroy();
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isActived() {
        return activityIsActive;
    }

    /**
     * Shows mLoadingDialog only if a subclass assigned it, then wraps myReq so the reply arrives
     * parsed as a MyHttpInfo.
     */
    public HttpHandler<?> sendHttpPost(String methodName, MyHttpRequestCallBack<MyHttpInfo> myReq) {
        showLoadingDialog();
        logger("url", "logUrl " + methodName);
        isExistHttps = isExistHttps ? isExistHttps : methodName.toLowerCase(Locale.ENGLISH).startsWith("https://");
        return addHttpHandler(mHttp.send(HttpRequest.HttpMethod.POST, methodName, getRequestCallBack(myReq)));
    }

    /**
     * Passes callBack through unwrapped, with no loading dialog and no JSON parsing, and sends
     * params unchanged.
     */
    public HttpHandler<?> sendHttpPost(String methodName, RequestParams params,
                                       RequestCallBack<?> callBack) {
        logger("logUrl " + NetUtils.getGetUrlWith(methodName, params));
        isExistHttps = isExistHttps ? isExistHttps : methodName.toLowerCase(Locale.ENGLISH).startsWith("https://");
        return addHttpHandler(mHttp.send(HttpRequest.HttpMethod.POST, methodName, params, callBack));
    }

    /**
     * The body sent is what NetUtils.makeBodyParams builds from params, while the log line shows
     * the original params.
     */
    public HttpHandler<?> sendHttpPost(String methodName, RequestParams params, MyHttpRequestCallBack<MyHttpInfo> myReq) {
        showLoadingDialog();
        logger("logUrl " + NetUtils.getGetUrlWith(methodName, params));
        RequestParams par = NetUtils.makeBodyParams(params);
        isExistHttps = isExistHttps ? isExistHttps : methodName.toLowerCase(Locale.ENGLISH).startsWith("https://");
        return addHttpHandler(mHttp.send(HttpRequest.HttpMethod.POST, methodName, par, getRequestCallBack(myReq)));
    }

    /**
     * Same as the POST helpers, but the callback-only variant sends no parameters.
     */
    public HttpHandler<?> sendHttpGet(String methodName, MyHttpRequestCallBack<MyHttpInfo> myReq) {
        showLoadingDialog();
        logger("logUrl " + methodName);
        isExistHttps = isExistHttps ? isExistHttps : methodName.toLowerCase(Locale.ENGLISH).startsWith("https://");
        return addHttpHandler(mHttp.send(HttpRequest.HttpMethod.GET, methodName, getRequestCallBack(myReq)));
    }

    public HttpHandler<?> sendHttpGet(String methodName, RequestParams params, MyHttpRequestCallBack<MyHttpInfo> myReq) {
        showLoadingDialog();
        logger("logUrl " + NetUtils.getGetUrlWith(methodName, params));
        isExistHttps = isExistHttps ? isExistHttps : methodName.toLowerCase(Locale.ENGLISH).startsWith("https://");
        return addHttpHandler(mHttp.send(HttpRequest.HttpMethod.GET, methodName, params, getRequestCallBack(myReq)));
    }

    /**
     * Both paths dismiss the loading dialog before handing the result to myReq.
     */
    private RequestCallBack<String> getRequestCallBack(final MyHttpRequestCallBack<MyHttpInfo> myReq) {
        return new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                dismissLoadingDialog();
                // Message choice: an empty msg becomes request_error, and exception code 0 forces
                // request_error as well. Code 404 with msg "Not Found" passes "Not Found"; code 0
                // passes request_error.
                String message = TextUtils.isEmpty(msg) ? getResources().getString(
                        R.string.request_error) : msg;
                logger("error code", " error code  " + error.getExceptionCode());
                message = error.getExceptionCode() == 0 ? getResources().getString(
                        R.string.request_error) : message;
                myReq.onFailure(error, message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                dismissLoadingDialog();

                // Records whether myReq has already been called, so an exception is never answered
                // with a second callback.
                boolean answered = false;
                try {
                    JSONObject job = JSON.parseObject(response.result);
                    if (job.containsKey("status")) {
                        // getBooleanValue turns a null or missing status into false; data and msg
                        // are null when absent.
                        boolean state = job.getBooleanValue("status");
                        String data = job.getString("data");
                        String msg = job.getString("msg");
                        MyHttpInfo responseInfo = new MyHttpInfo();
                        responseInfo.setStatus(state);
                        responseInfo.setData(data);
                        responseInfo.setMsg(msg);
                        answered = true;
                        myReq.onSuccess(responseInfo);
                    } else {
                        answered = true;
                        // A JSON reply without "status" reaches onFailure with a null error, so
                        // callers must not assume error is non-null.
                        myReq.onFailure(null, "请求失败");
                    }
                } catch (Exception e) {
                    // An empty or non-JSON reply reaches the caller as a failure with its parsing exception;
                    // what the caller's own callback throws is printed.
                    if (answered) e.printStackTrace(); else myReq.onFailure(e, "请求失败");
                }
            }
        };
    }

    /**
     * Public, so subclasses can register handlers created elsewhere and have them cancelled on
     * destroy.
     */
    public HttpHandler<?> addHttpHandler(HttpHandler<?> handler) {
        listHttpHandler.addFirst(handler);
        return handler;
    }

    /**
     * Pops and cancels every recorded handler, skipping nulls and ones already cancelled.
     * cancel(true) allows interrupting a running request.
     */
    public void stopAllHttpHandler() {
        if (listHttpHandler != null && listHttpHandler.size() > 0) {
            while (!listHttpHandler.isEmpty()) {
                HttpHandler<?> handler = listHttpHandler.popFirst();
                if (handler != null && !handler.isCancelled()) {
                    handler.cancel(true);
                }
            }
        }
        if (mHttp != null && mHttp.getHttpClient() != null) {
            HttpClient httpClient = mHttp.getHttpClient();
            ClientConnectionManager clientConnectionManager = httpClient.getConnectionManager();
            if (clientConnectionManager != null) {
                if (isExistHttps) {
                    // Runs only once an https URL was seen; mHttp's connection manager is shut
                    // down here.
                    new ShutHttpManager(clientConnectionManager).shutDown();
                }
            }
        }
    }

    /**
     * Cancels only the given task and leaves it in listHttpHandler; stopAllHttpHandler later skips
     * it because it reports cancelled.
     */
    protected <T> void stopNetWorkTask(HttpHandler<T> task) {
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    public void closeInput(EditText view) {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The no-argument isActive reports whether any view currently holds the input method, not
        // necessarily the given EditText.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void logger(String TAG, String msg) {
        LogUtils.i(TAG, msg);
    }

    public void logger(String msg) {
        logger("boya", msg);
    }

    /**
     * While active, back is routed through goBackView's click, so a listener passed to initGoBack
     * runs instead of a plain finish. The key is consumed either way; when inactive, false is
     * returned without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (activityIsActive) {
                if (goBackView != null) {
                    goBackView.performClick();
                } else {
                    finish();
                }
                return true;
            } else {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Expects a BaseAdapter, since the cast fails for other adapter types. Each row is measured
     * with an unspecified spec (measure(0, 0)). Three 100 px rows with a 2 px divider set a height
     * of 300 + 2 * 2 = 304 and return 300, without the dividers.
     */
    protected int setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) return 0;

        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        return totalHeight;
    }

    /**
     * 公共标题栏返回按钮点击
     */
    private View.OnClickListener onTitleItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the common_back id finishes the activity; any other view that uses this
            // listener is ignored.
            switch (v.getId()) {
                case R.id.common_back:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 弹出加载对话框
     */
    public void showLoadingDialog() {
        // Does nothing unless a subclass has assigned mLoadingDialog.
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * The result type comes from the assignment target, so a wrong type fails with
     * ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    protected <A extends View> A getView(int id) {
        return (A) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <A extends View> A getView(int id, View v) {
        return (A) v.findViewById(id);
    }

    /**
     * Forwards CommonPlayView clicks to the enclosing activity, so they share its isPlaying state,
     * icon updates and posted events.
     */
    public class MyClickCallback implements CommonPlayView.ClickCallback {

        @Override
        public void play() {
            BaseActivity.this.play();
        }

        @Override
        public void next() {
            BaseActivity.this.next();
        }

        @Override
        public void gotoPlayerActivity() {
            BaseActivity.this.gotoPlayerActivity();
        }
    }
}
