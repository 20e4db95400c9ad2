/*
 * Lazily created single instance; shareInstance is synchronized so concurrent first calls build
 * only one.
 */
package cn.alrano.m.utils;

/**
 * 全局单例
 */
public class GlobalUtils {

	private static GlobalUtils instance;

	private GlobalUtils() {
	}

	public static synchronized GlobalUtils shareInstance() {
		if (instance == null) {
			instance = new GlobalUtils();
		}
		return instance;
	}
}
