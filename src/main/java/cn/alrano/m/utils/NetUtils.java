/*
 * Helpers for the app's HTTP layer. They build the common request parameters (channel, device id,
 * client flag, version and stored token), append them to URL strings, and turn query pairs into
 * body or string form. They also probe connectivity, classify the active network, and send the
 * umeng_token and logout requests through a BaseActivity. getPostPublicParameter also writes the
 * device id and any token into Constants, so code reading those fields depends on it having run.
 * The token is read from the "token" preference file that UserUtil.saveLoginInfo fills. The wrap
 * methods append with '&', so the URL must already carry a query string.
 */
package cn.alrano.m.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.alrano.m.MyApplication;
import cn.alrano.m.activity.BaseActivity;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.MyHttpInfo;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.ta.utdid2.device.UTDevice;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NetUtils {
	
	/**
	 * Labels returned by getNetworkTypeName; wap marks a mobile link that has a system proxy host
	 * set.
	 */
	public static final String NETWORK_TYPE_WAP = "wap";
	
	public static final String NETWORK_TYPE_2G = "2g";
	
	public static final String NETWORK_TYPE_3G = "3g";
	
	public static final String NETWORK_TYPE_WIFI = "wifi";
	
	public static final String NETWORK_TYPE_UNKNOWN = "unknown";
	
	public static final String NETWORK_TYPE_DISCONNECT = "disconnect";
	
	private NetUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}
	
	/**
	 * Builds a new two-pair list: the current time in milliseconds under dnts and the app version
	 * under v100. A fresh dnts on each call makes otherwise identical GET URLs differ.
	 */
	public static List<NameValuePair> getTimestampParameter(Context context) {
		List<NameValuePair> publicParams = new ArrayList<NameValuePair>();
		publicParams.add(new BasicNameValuePair("dnts", System.currentTimeMillis() + ""));
		publicParams.add(new BasicNameValuePair("v100", AppUtils.getVersionName(context)));
		return publicParams;
	}

	/**
	 * Builds the common parameters sent with server calls. The device id is read twice, once for
	 * the list and once for Constants.DEVICEID.
	 */
	public static List<NameValuePair> getPostPublicParameter(Context context) {
		List<NameValuePair> publicParams = new ArrayList<NameValuePair>();
		publicParams
				.add(new BasicNameValuePair("channel", MyApplication.CHANNELID));
		publicParams.add(new BasicNameValuePair("deviceid", UTDevice.getUtdid(context)));
		Constants.DEVICEID = UTDevice.getUtdid(context);
		publicParams.add(new BasicNameValuePair("client", "1"));
		publicParams.add(new BasicNameValuePair("v", AppUtils.getVersionName(context)));
		String token = (String) SpUtils.get(context, "token", "", "token");
		// The token pair is added, and Constants.TOKEN updated, only when the stored token is
		// non-empty. A logged-out user therefore sends no token key, and Constants.TOKEN keeps
		// whatever it held before.
		if(!TextUtils.isEmpty(token)){
			publicParams
			.add(new BasicNameValuePair("token", token));
			Constants.TOKEN=token;
		}
		return publicParams;
	}

	/**
	 * Copies only the query-string pairs of the input into the body of a new RequestParams; the
	 * input's own body parameters are not carried over.
	 */
	public static RequestParams makeBodyParams(RequestParams stringParams) {
		RequestParams params = new RequestParams();
		List<NameValuePair> valueList = stringParams.getQueryStringParams();
		params.addBodyParameter(valueList);
		return params;
	}
    
	/**
	 * Appends the common parameters as query text, with the token key present even when its value
	 * is empty. For example, 'base?_c=x' becomes
	 * 'base?_c=x&channel=…&deviceid=…&client=1&v=…&token='. A null or empty url is returned
	 * unchanged.
	 */
	public static String wrapUrl(Context context, String url) {
		if (!TextUtils.isEmpty(url)) {
			String token = (String) SpUtils.get(context, "token", "", "token");
			url = url + "&channel=" + MyApplication.CHANNELID + "&deviceid=" + UTDevice.getUtdid(context)
					+ "&client=1&v=" + AppUtils.getVersionName(context) + "&token=" + token;
		}
		
		return url;
	}
	
	/**
	 * Same as wrapUrl but without the token key.
	 */
	public static String wrapUrlNoToken(Context context, String url) {
		if (!TextUtils.isEmpty(url)) {
			url = url + "&channel=" + MyApplication.CHANNELID +"&deviceid=" + UTDevice.getUtdid(context) + "&client=1&v="
					+ AppUtils.getVersionName(context);
		}
		return url;
	}

	/**
	 * True only when a connectivity service exists and its active network reports both isConnected
	 * and state CONNECTED; no active network gives false.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/** 当前网络为 wifi */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// False when there is no active network; a mobile or any other non-wifi type also gives
		// false.
		if (cm.getActiveNetworkInfo() != null) {
			return cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
		} else {
			return false;
		}
	}

	/** 打开网络设置界面 */
	public static void openSetting(Activity activity) {
		// Opens the wireless and network settings through their public action. The result
		// comes back to onActivityResult with requestCode 0.
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * 获取当前网络类型，无可用网络时返回 -1
	 * 
	 * @param context
	 * @return
	 */
	public static int getNetworkType(Context context) {
		// -1 means no connectivity service or no active network; otherwise the result is the
		// ConnectivityManager type constant, such as TYPE_WIFI.
		int netType = -1;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		netType = networkInfo.getType();
		return netType;
	}
	
	public static String getNetworkTypeName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		// 检查网络连接，无网络可用时返回 disconnect
		String netType = NETWORK_TYPE_DISCONNECT;
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();  
			// A network that exists but is not connected keeps the disconnect label.
			if(ni != null && ni.isConnected()) {
				String type = ni.getTypeName();
				if ("WIFI".equalsIgnoreCase(type)) {
					netType = NETWORK_TYPE_WIFI;
				} else if ("MOBILE".equalsIgnoreCase(type)) {
					// On mobile, a non-empty system default proxy host marks a wap connection;
					// without one, the radio type decides between 3g and 2g.
					String proxyHost = Proxy.getDefaultHost();
					if (TextUtils.isEmpty(proxyHost)) {
						netType = (isFastMobileNetwork(context) ? NETWORK_TYPE_3G : NETWORK_TYPE_2G);
					} else {
						netType = NETWORK_TYPE_WAP;
					}
				} else {
					// Any other type name, such as ethernet, is reported as unknown.
					netType = NETWORK_TYPE_UNKNOWN;
				}
			}
		}
		return netType;
	}
	
	/**
	 * Sorts the radio type into fast (EVDO, the HSPA family, UMTS, EHRPD, LTE) or slow (1xRTT,
	 * CDMA, EDGE, GPRS, iDEN). Unlisted types and a missing telephony service count as slow, so
	 * they report 2g.
	 */
	private static boolean isFastMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			return false;
		}
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return false; // ~ 50-100 kbps
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return false; // ~ 14-64 kbps
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return false; // ~ 50-100 kbps
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return true; // ~ 400-1000 kbps
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return true; // ~ 600-1400 kbps
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return false; // ~ 100 kbps
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return true; // ~ 2-14 Mbps
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return true; // ~ 700-1700 kbps
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return true; // ~ 1-23 Mbps
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return true; // ~ 400-7000 kbps
			
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return true; // ~ 1-2 Mbps
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return true; // ~ 5 Mbps
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return true; // ~ 10-20 Mbps
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false; // ~25 kbps
		case TelephonyManager.NETWORK_TYPE_LTE:
			return true; // ~ 10+ Mbps
		// Unknown
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		default:
			return false;
		}
	}
	
	
	/**
	 * 将RequestParams中的参数追加到url后面，拼装成get请求地址
	 * */
	public static String getGetUrlWith(String url,RequestParams params){
		// Joins the query-string pairs as name=value with '&' between them, then appends the
		// result to url after another '&'. For example, url 's?' with (_c,user),(_a,x) gives
		// 's?&_c=user&_a=x'. Values are joined as given, and an error while reading the pairs is
		// printed while the text built so far is used.
		String s = null;
        try {
            List<NameValuePair> entity = params.getQueryStringParams();
            Integer count = 0;
            for(NameValuePair e:entity){
            	if(count==0){
            		s = e.getName() + "=" + e.getValue();
            	}else{
            		s+="&"+e.getName() + "=" + e.getValue();
            	}
            	count++;
            }
        } catch (Exception e) {
            System.err.println("transfer params to entity failed");
            e.printStackTrace();
        }
        return url+"&"+s;
	}

	/**
	 * 根据RequestParams 拼装Post请求参数
	 * */
	public static String getPostParamsStr(RequestParams params) {
		// Same joining as getGetUrlWith without a base URL; (_c,user),(p,2) gives '_c=user&p=2',
		// and no pairs gives null.
		String s = null;
		try {
			List<NameValuePair> entity = params.getQueryStringParams();
			Integer count = 0;
			for (NameValuePair e : entity) {
				if (count == 0) {
					s = e.getName() + "=" + e.getValue();
				} else {
					s += "&" + e.getName() + "=" + e.getValue();
				}
				count++;
			}
		} catch (Exception e) {
			System.err.println("transfer params to entity failed");
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * 获取url请求参数
	 * @param url
	 * @return
	 */
	public static List<NameValuePair> getUrlParams(String url) {
		// Keeps pairs only when the url has exactly one '?', and within it only items with exactly
		// one '='. For example, 'a?x=1&y&z=2=3' yields only x=1. An item like 'k=' is dropped
		// because split discards the trailing empty string.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (!StringUtils.isBlank(url)) {
			String[] path = url.split("\\?");
			if (path.length == 2) {
				String[] pars = path[1].split("&");
				for (int i = 0; i < pars.length; i++) {
					String[] p = pars[i].split("=");
					if (p.length == 2) {
						params.add(new BasicNameValuePair(p[0], p[1]));
					}
				}
			}
		}
		return params;
	}
	
	/**
	 * The action and common parameters go in the query and state goes in the body, and the request
	 * is sent with sendHttpGet. A successful reply triggers nothing here; a failure shows its
	 * message as a toast when there is one.
	 */
	public static void Umenglogin(final BaseActivity activity,String state){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "user");
		params.addQueryStringParameter("_a", "umeng_token"); 
		params.addBodyParameter("state", state);
		params.addQueryStringParameter(getPostPublicParameter(activity));
		activity.sendHttpGet(UrlConfig.SERVERURL, params, new MyHttpRequestCallBack<MyHttpInfo>() {

			@Override
			public void onSuccess(MyHttpInfo respInfo) {
				if (respInfo.getStatus()) {
					
				}
			}

			@Override
			public void onFailure(Exception error, String msg) {
				if(!TextUtils.isEmpty(msg)){
		    		ToastUtils.show(activity, msg);
		    	}
		        error.printStackTrace();
			}
		});
	}
	
	//退出登录
		public static void logout(final BaseActivity activity) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter(UrlConfig._C, "login");
			params.addQueryStringParameter(UrlConfig._A, "logout");
			params.addQueryStringParameter(getPostPublicParameter(activity));
			activity.sendHttpGet(UrlConfig.SERVERURL, params, new MyHttpRequestCallBack<MyHttpInfo>() {

				@Override
				public void onSuccess(MyHttpInfo respInfo) {
					if (respInfo.getStatus()) {
						LogUtils.e("退出成功");
					} else {
						LogUtils.e("false:" + respInfo.getMsg());
					}
				}

				@Override
				public void onFailure(Exception error, String msg) {
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.show(activity, msg);
					}
					error.printStackTrace();
					// String.valueOf logs the text 'null' rather than throwing when msg is null.
					LogUtils.e(String.valueOf(msg));
				}
			});
		}
}
