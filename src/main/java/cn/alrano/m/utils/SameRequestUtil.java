/*
 * Sends the collectionitem action for an item id from either an activity or a fragment, with the
 * common NetUtils parameters added. A shared callback forwards the data string only when status is
 * true and data is non-empty; other outcomes become toasts. That callback differs from
 * RequesNetUtil's only in onFailure, which prints the stack trace first and skips the toast when
 * msg is empty.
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
 * 通用网络请求帮助类(如：收藏)
 * 
 */
public class SameRequestUtil {

	/** 收藏 */
	public static void collect(final BaseActivity activity, String iid,
			RequestSuccessCallback callback) {
		// The activity path adds no dnts time stamp, unlike the fragment overload.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "user");
		params.addQueryStringParameter("_a", "collectionitem");
		params.addQueryStringParameter("iid", iid);
		/* 以下为通用参数 */
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
		activity.sendHttpGet(UrlConfig.SERVERURL, params,
				getMyHttpRequestCallBack(activity, callback));

	}

	/** 收藏 */
	public static void collect(final BaseFragment baseFragment, String iid,
			RequestSuccessCallback callback) {
		// The fragment must be attached, since getActivity supplies the context for the
		// parameters, the request and the toasts.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "user");
		params.addQueryStringParameter("_a", "collectionitem");
		params.addQueryStringParameter("iid", iid);
		/* 以下为通用参数 */
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(baseFragment.getActivity()));
		// a fragment's GET replies are cached for 30 s: the time stamp keeps a second tap from replaying the first
		params.addQueryStringParameter(NetUtils.getTimestampParameter(baseFragment.getActivity()));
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
				error.printStackTrace();
				if (!TextUtils.isEmpty(msg)) {
					ToastUtils.show(context, msg);
				}
			}
		};
	}

	/**
	 * 请求成功回调函数
	 */
	public interface RequestSuccessCallback {
		/**
		 * This type is distinct from RequesNetUtil.RequestSuccessCallback despite the same shape,
		 * so an implementation of one cannot be passed where the other is expected.
		 */
		public void onSuccess(String result);
	}

}
