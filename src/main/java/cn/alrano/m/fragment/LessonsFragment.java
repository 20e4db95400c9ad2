/*
 * Shows three lesson web pages (boutique, open and audio) in YouzanBrowser views, paged by a
 * ViewPager and switched by three title tabs. The location field tracks the page in front and is
 * the one index used for back navigation, activity results and login requests. Each browser gets a
 * share handler and a login handler. The login handler starts RegistActivity with request code
 * 40100, and onActivityResult then either syncs the stored user into the current browser or steps
 * back. The view and browsers are built once, and the fragment registers on EventBus there and
 * unregisters in onDestroy.
 */
package cn.alrano.m.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alrano.m.R;
import cn.alrano.m.activity.RegistActivity;
import cn.alrano.m.utils.AppUtils;
import cn.alrano.m.utils.Constants;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.SpUtils;

import com.lidroid.xutils.util.LogUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.ShareDataEvent;
import com.youzan.sdk.web.event.UserInfoEvent;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 课程
 */
public class LessonsFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private ViewPager vp_lesson;

    private LinearLayout llayout_find_title;

    private TextView txt_boutique;
    private TextView txt_open;
    private TextView txt_audio;
    private static int fragmentIndex = 0;
    /**
     * Page indexes; they match the order in which initView, initView1 and initView2 append to
     * views.
     */
    private static final int P_BTQ = 0;
    private static final int P_OPN = 1;
    private static final int P_AUD = 2;
    private List<View> mListViews = new ArrayList<View>();
    private int black = R.color.black;
    private int blue = R.color.main_line;

    private YouzanBrowser common_webview;
    private YouzanBrowser common_webview1;
    private YouzanBrowser common_webview2;
    /**
     * Starts as the unwrapped boutique address, is replaced by its wrapped form in initView and is
     * reset to the raw address on each tab click.
     */
    private String url = "http://m.storyhub.example/?_c=lesson&_a=jpUrl";
    private String url1 ;
    private String url2;
    /**
     * Share targets offered in the share panel opened by setupWebView.
     */
    private final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
    /**
     * Holds the three browsers in page order; the pager adapter and every use of location index
     * into it.
     */
    private List<YouzanBrowser> views = new ArrayList<>();
    /**
     * Index of the page in front, kept in step by onPageSelected and onClick; 0 matches the
     * boutique tab selected in init.
     */
    private int location = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init must run before initViewPager because it looks up vp_lesson and the tabs, and the
        // three initView calls must run in this order so list positions match P_BTQ, P_OPN and
        // P_AUD.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_class, null);
            init();
            initView();
            initView1();
            initView2();
            initViewPager();
            EventBus.getDefault().register(this);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    /**
     * Receives posts tagged "refresh" on the posting thread and only logs the string.
     */
    @Subscriber(mode = ThreadMode.POST, tag = "refresh")
    public void refresh(String str){
        LogUtils.e("收到点击"+str);
    }

    /**
     * Builds the boutique browser and loads its URL, wrapped with the token when one is stored and
     * without it otherwise. The token defaults to an empty string when missing, which selects the
     * no-token form. The user agent gets a suffix carrying the app version name.
     */
    private void initView() {
        View v = LayoutInflater.from(activity).inflate(R.layout.webview_layout,null,false);
        common_webview = getView(R.id.common_webview,v);
        common_webview.subscribe(new UserLoginEvent());
        setupWebView(common_webview);
        String token = (String) SpUtils.get(activity, "token", "", "token");
        if (!TextUtils.isEmpty(token)) {
            url = NetUtils.wrapUrl(activity, url);
        } else {
            url = NetUtils.wrapUrlNoToken(activity, url);
        }
        common_webview.loadUrl(url);
        WebSettings s = common_webview.getSettings();
        String ua = s.getUserAgentString();
        ua += " BoyaFM/" + AppUtils.getVersionName(activity);
        s.setUserAgentString(ua);
        views.add(common_webview);
    }

    /**
     * Same steps as initView, for the open-lesson page; url1 keeps the wrapped address.
     */
    private void initView1() {
        View v1 = LayoutInflater.from(activity).inflate(R.layout.webview_layout,null,false);
        common_webview1 = getView(R.id.common_webview, v1);
        common_webview1.subscribe(new UserLoginEvent());
        setupWebView(common_webview1);
        String token = (String) SpUtils.get(activity, "token", "", "token");
        url1 = "http://m.storyhub.example/?_c=lesson&_a=gkUrl";
        if (!TextUtils.isEmpty(token)) {
            url1 = NetUtils.wrapUrl(activity, url1);
        } else {
            url1 = NetUtils.wrapUrlNoToken(activity, url1);
        }
        common_webview1.loadUrl(url1);
        WebSettings s = common_webview1.getSettings();
        String ua = s.getUserAgentString();
        ua += " BoyaFM/" + AppUtils.getVersionName(activity);
        s.setUserAgentString(ua);
        views.add(common_webview1);
    }

    /**
     * Same steps as initView, for the audio page; url2 keeps the wrapped address.
     */
    private void initView2() {
        View v2 = LayoutInflater.from(activity).inflate(R.layout.webview_layout,null,false);
        common_webview2 = getView(R.id.common_webview, v2);
        common_webview2.subscribe(new UserLoginEvent());
        setupWebView(common_webview2);
        String token = (String) SpUtils.get(activity, "token", "", "token");
        url2 = "http://m.storyhub.example/?_c=lesson&_a=albumUrl";
        if (!TextUtils.isEmpty(token)) {
            url2 = NetUtils.wrapUrl(activity, url2);
        } else {
            url2 = NetUtils.wrapUrlNoToken(activity, url2);
        }
        common_webview2.loadUrl(url2);
        WebSettings s = common_webview2.getSettings();
        String ua = s.getUserAgentString();
        ua += " BoyaFM/" + AppUtils.getVersionName(activity);
        s.setUserAgentString(ua);
        views.add(common_webview2);
    }

    private void initViewPager() {
        // With three pages, a limit of 2 keeps every page instantiated, so no browser is torn down
        // by the pager while swiping.
        vp_lesson.setOffscreenPageLimit(2);
        vp_lesson.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == P_BTQ) {
                    location = 0;
                    txt_boutique.setSelected(true);
                    txt_open.setSelected(false);
                    txt_audio.setSelected(false);
                } else if (position == P_OPN) {
                    location = 1;
                    txt_boutique.setSelected(false);
                    txt_open.setSelected(true);
                    txt_audio.setSelected(false);
                } else {
                    location = 2;
                    txt_boutique.setSelected(false);
                    txt_open.setSelected(false);
                    txt_audio.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vp_lesson.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (container != null) {
                    container.removeView(views.get(position));// 删除页卡
                }
                container.addView(views.get(position));// 添加页卡

                return views.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container,
                                    int position, Object object) {
                container.removeView(views.get(position));// 删除页卡
            }
        });
    }

    /**
     * When a page sends share data, a share panel opens with the given image, title, description
     * and link, limited to displaylist.
     */
    private void setupWebView(YouzanBrowser web) {
        web.subscribe(new ShareDataEvent() {
            @Override
            public void call(IBridgeEnv iBridgeEnv, GoodsShareModel goodsShareModel) {
                UMImage image = new UMImage(activity, goodsShareModel.getImgUrl());
                new ShareAction(activity)
                        .setDisplayList(displaylist)
                        .withTitle(goodsShareModel.getTitle())
                        .withText(goodsShareModel.getDesc())
                        .withMedia(image)
                        .withTargetUrl(goodsShareModel.getLink())
                        .open();
            }
        });
    }

    /**
     * Reads uid, nickname and mobile from the "user" preferences (empty string when absent) and
     * passes them with a fixed gender and user name to the SDK's register sync for the given
     * browser.
     */
    private void syncYzUser(YouzanBrowser view) {
        final String uid = (String) SpUtils.get(activity, "uid", "", "user");
        final String nickname = (String) SpUtils.get(activity, "nickname", "", "user");
        final String mobile = (String) SpUtils.get(activity, "mobile", "", "user");
        YouzanUser user = new YouzanUser();

        user.setUserId(uid);
        user.setGender(1);
        user.setNickName(nickname);
        user.setTelephone(mobile);
        user.setUserName("小明");

        //同步有赞会员
        YouzanSDK.syncRegisterUser(view, user);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (views.get(location).isReceiveFileForWebView(requestCode, data)) {
            return;
        }

        if (requestCode == 40100) {
            if (resultCode == Activity.RESULT_OK) {
                syncYzUser(views.get(location));
            } else {
                if (!views.get(location).pageGoBack()) {
                    activity.onBackPressed();
                }
            }
        }
    }

    /**
     * Only the back key is handled, and only by stepping back inside the current browser; a caller
     * that needs to know whether anything happened can ask getCangoback first.
     */
    public void OnKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.e(location + ":" + views.get(location).canGoBack());
            if (views.get(location).canGoBack()) {
                views.get(location).goBack();
            }
        }
    }

    /**
     * Reports whether the browser in front has history, logging the index and answer.
     */
    public boolean getCangoback() {

        LogUtils.e(location + ":" + views.get(location).canGoBack());
        return views.get(location).canGoBack();
    }

    private void init() {
        llayout_find_title = getView(R.id.llayout_lesson_title);
        //标题
        txt_boutique = getView(R.id.txt_boutique, view);
        txt_open = getView(R.id.txt_open, view);
        txt_audio = getView(R.id.txt_audio, view);
        vp_lesson = getView(R.id.vp_lesson, view);

        // Boutique starts highlighted to match location 0 and the pager's first page.
        txt_boutique.setSelected(true);//刚开始显示精品课
        txt_boutique.setOnClickListener(this);
        txt_open.setOnClickListener(this);
        txt_audio.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String token = (String) SpUtils.get(activity, "token", "", "token");
        switch (v.getId()) {
            case R.id.txt_boutique://精品课程
                LogUtils.e("点击" + txt_boutique);
                vp_lesson.setCurrentItem(P_BTQ);
                location = 0;
                url = "http://m.storyhub.example/?_c=lesson&_a=jpUrl";
                try {
                    // A failure to clear history is only printed so the reload below still
                    // happens.
                    views.get(location).clearHistory();
                }catch (Exception e){
                    e.printStackTrace();
                }
                views.get(location).loadUrl(TextUtils.isEmpty(token) ? NetUtils.wrapUrlNoToken(activity, url) : NetUtils.wrapUrl(activity, url));
                break;
            case R.id.txt_open://公开课程
                LogUtils.e("点击" + txt_open);
                vp_lesson.setCurrentItem(P_OPN);
                location = 1;
                try {
                    views.get(location).clearHistory();
                }catch (Exception e){
                    e.printStackTrace();
                }
                url = "http://m.storyhub.example/?_c=lesson&_a=gkUrl";
                views.get(location).loadUrl(TextUtils.isEmpty(token) ? NetUtils.wrapUrlNoToken(activity, url) : NetUtils.wrapUrl(activity, url));
                break;
            case R.id.txt_audio://音频广播
                LogUtils.e("点击" + txt_audio);
                vp_lesson.setCurrentItem(P_AUD);
                location = 2;
                url = "http://m.storyhub.example/?_c=lesson&_a=albumUrl";
                try {
                    views.get(location).clearHistory();
                }catch (Exception e){
                    e.printStackTrace();
                }
                views.get(location).loadUrl(TextUtils.isEmpty(token) ? NetUtils.wrapUrlNoToken(activity, url) : NetUtils.wrapUrl(activity, url));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration made when the view is first built.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles the page's request for user info. With no token it starts a simple login; with a
     * token but register equal to "0" it starts phone binding; otherwise it syncs the user. Both
     * screens use 40100 so onActivityResult handles their results. The sync targets the browser at
     * location, not necessarily the one that raised the event.
     */
    private class UserLoginEvent extends UserInfoEvent {
        @Override
        public void call(IBridgeEnv iBridgeEnv) {
            String token = (String) SpUtils.get(activity, "token", "", "token");
            String register = (String) SpUtils.get(activity, "register", "", "user");
            if (TextUtils.isEmpty(token)) {
                Intent intent = new Intent(activity, RegistActivity.class);
                intent.putExtra("from", Constants.FROM_SIMPLE_LOGIN);
                startActivityForResult(intent, 40100);
            } else if ("0".equals(register)) {
                Intent intent = new Intent(activity, RegistActivity.class);
                intent.putExtra("from", Constants.FROM_BINDING_PHONE);

                startActivityForResult(intent, 40100);
            } else {
                syncYzUser(views.get(location));
            }
        }
    }
}
