/*
 * Wraps the app's standard server calls. Each entry adds the common parameters from
 * NetUtils.getPostPublicParameter to the caller's params and sends them to UrlConfig.SERVERURL
 * through the activity or fragment. Only the reply's data string is handed to a
 * RequestSuccessCallback. Server-side failures become toasts, using the server message when
 * present and the request_failed string otherwise. The get variants also treat empty data as
 * failure, while the submit variants pass empty data through.
 */
package cn.alrano.m.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.alrano.m.R;
import cn.alrano.m.activity.BaseActivity;
import cn.alrano.m.fragment.BaseFragment;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.MyHttpInfo;

import com.lidroid.xutils.http.RequestParams;

/**
 * 网络请求帮助类
 * 
 */
public class RequesNetUtil {

	/**
	 * Get 请求
	 */
	public static void getDataWithGet(final BaseActivity context,
			RequestParams params, final RequestSuccessCallback callback) {
		// This changes the caller's params, so reusing the same RequestParams for a second call
		// adds the common pairs again.
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(context));
		context.sendHttpGet(UrlConfig.SERVERURL, params,
				getMyHttpRequestCallBack(context, callback));
	}

	/**
	 * Get 请求
	 */
	public static void getDataWithGet(final BaseFragment baseFragment,
			RequestParams params, final RequestSuccessCallback callback) {
		// The fragment must be attached, since its activity supplies the context for the common
		// parameters and the toasts.
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(baseFragment.getActivity()));
		baseFragment.sendHttpGet(UrlConfig.SERVERURL, params,
				getMyHttpRequestCallBack(baseFragment.getActivity(), callback));
	}

	/**
	 * 通用的 MyHttpRequestCallBack
	 * 
	 * @param context
	 * @param callback
	 *            请求成功的回调
	 * @return
	 */
	public static MyHttpRequestCallBack<MyHttpInfo> getMyHttpRequestCallBack(
			final Context context, final RequestSuccessCallback callback) {
		// Status true with non-empty data reaches the callback, and a null callback drops the data
		// without notice. onFailure toasts msg as given, with no emptiness check, unlike
		// SameRequestUtil.
		return new MyHttpRequestCallBack<MyHttpInfo>() {
			@Override
			public void onSuccess(MyHttpInfo respInfo) {
				if (respInfo.getStatus()) {
					if (TextUtils.isEmpty(respInfo.getData())) {
						ToastUtils.show(context, context.getResources()
								.getString(R.string.request_failed));
					} else {
						if (callback != null) {
							callback.onSuccess(respInfo.getData());
						}
					}
				} else {
					if (TextUtils.isEmpty(respInfo.getMsg())) {
						ToastUtils.show(context, context.getResources()
								.getString(R.string.request_failed));
					} else {
						ToastUtils.show(context, respInfo.getMsg());
					}
				}
			}

			@Override
			public void onFailure(Exception error, String msg) {
				ToastUtils.show(context, msg);
				error.printStackTrace();
			}
		};
	}

	/**
	 * 提交数据（Get 请求）
	 */
	public static void submitDataWithGet(final BaseActivity context,
			RequestParams params, final RequestSuccessCallback callback) {
		// Unlike getDataWithGet, status true calls back even when data is empty.
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(context));
		context.sendHttpGet(UrlConfig.SERVERURL, params,
				new MyHttpRequestCallBack<MyHttpInfo>() {

					@Override
					public void onSuccess(MyHttpInfo respInfo) {
						if (respInfo.getStatus()) {
							if (callback != null) {
								callback.onSuccess(respInfo.getData());
							}
						} else {
							if (TextUtils.isEmpty(respInfo.getMsg())) {
								ToastUtils.show(
										context,
										context.getResources().getString(
												R.string.request_failed));
							} else {
								ToastUtils.show(context, respInfo.getMsg());
							}
						}
					}

					@Override
					public void onFailure(Exception error, String msg) {
						ToastUtils.show(context, msg);
						error.printStackTrace();
					}
				});
	}

	/**
	 * 提交数据（Post 请求）
	 */
	public static void submitDataWithPost(final BaseActivity context,
			RequestParams params, final RequestSuccessCallback callback) {
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(context));
		// Same reply handling as submitDataWithGet but sent through sendHttpPost; the common
		// parameters still go in as query-string pairs.
		context.sendHttpPost(UrlConfig.SERVERURL, params,
				new MyHttpRequestCallBack<MyHttpInfo>() {

					@Override
					public void onSuccess(MyHttpInfo respInfo) {
						if (respInfo.getStatus()) {
							if (callback != null) {
								callback.onSuccess(respInfo.getData());
							}
						} else {
							if (TextUtils.isEmpty(respInfo.getMsg())) {
								ToastUtils.show(
										context,
										context.getResources().getString(
												R.string.request_failed));
							} else {
								ToastUtils.show(context, respInfo.getMsg());
							}
						}
					}

					@Override
					public void onFailure(Exception error, String msg) {
						ToastUtils.show(context, msg);
						error.printStackTrace();
					}
				});
	}

	/**
	 * 请求成功回调函数
	 */
	public interface RequestSuccessCallback {
		/**
		 * Receives the raw data string of a successful reply; parsing is left to the implementer.
		 */
		public void onSuccess(String result);
	}
}
