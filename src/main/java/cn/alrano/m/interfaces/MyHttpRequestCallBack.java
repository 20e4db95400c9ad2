package cn.alrano.m.interfaces;

/**
 * 封装的实现网络操作的回调接口
 */
public interface MyHttpRequestCallBack<MyHttpInfo> {
	/**
	 * 请求成功后的处理
	 */
	void onSuccess(MyHttpInfo result);

	/**
	 * 请求失败后的处理
	 */
	void onFailure(Exception exception, String msg);
}
