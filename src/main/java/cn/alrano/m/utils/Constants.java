package cn.alrano.m.utils;

import android.text.TextUtils;

/**
 * 常量与运行时共享的值
 */
public class Constants {

	/** 活动页（today/activePag）信息，由 SplashActivity 写入；时间格式见 TimeUtils */
	public static String ACTIVE_ID;
	public static String BEGIN_TIME;
	public static String END_TIME;

	/** 由 NetUtils.getPostPublicParameter 写入 */
	public static String DEVICEID;
	/**
	 * Null until getPostPublicParameter has run.
	 */
	public static String TOKEN;

	/** RegistActivity 的 intent 参数 from 的取值 */
	public static final String FROM_BINDING_PHONE = "binding_phone"; // 绑定手机号
	public static final String FROM_SIMPLE_LOGIN = "simple_login"; // 手机号快捷登录

	/** 视频类直播课程的 lesson_type 与显示的类型名 */
	public static final String VIDEO_TYPE = "video";
	public static final String VIDEO = "视频";

	/**
	 * 当前时间是否在活动时间 BEGIN_TIME 与 END_TIME 之间（含两端）；时间缺失或无法解析时为 false
	 */
	public static boolean isShow() {
		if (TextUtils.isEmpty(BEGIN_TIME) || TextUtils.isEmpty(END_TIME)) {
			return false;
		}
		long begin = TimeUtils.getTimeInLong(BEGIN_TIME);
		long end = TimeUtils.getTimeInLong(END_TIME);
		long now = TimeUtils.getCurrentTimeInLong();
		// Parse results of 0 or less are treated as unusable, so the window counts as closed.
		return begin > 0 && end > 0 && begin <= now && now <= end;
	}
}
