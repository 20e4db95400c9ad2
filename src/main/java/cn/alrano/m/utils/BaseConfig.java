package cn.alrano.m.utils;

import cn.alrano.m.BuildConfig;

/**
 * 公共配置常量（BaseActivity、BaseFragment、BaseExpanableView 实现）
 */
public interface BaseConfig {

	/** HttpUtils 使用的 User-Agent */
	String HTTP_USER_AGENT = "BoyaFM/" + BuildConfig.VERSION_NAME + " (Android)";
}
