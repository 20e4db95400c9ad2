/*
 * Reader settings object, plus a static storage directory shared by the whole process, which
 * SkyUtility reads to place fonts.
 */
package cn.alrano.m.ebook;

/**
 * 电子书阅读设置（MyApplication.setting），打开阅读器时作为 extras 传过去
 */
public class SkySetting {

	/**
	 * Static, so one value serves every instance; null until setStorageDirectory is called.
	 */
	private static String storageDirectory;

	public int theme = 0; // 主题序号
	public boolean doublePaged = false; // 横屏时双页显示
	public int transitionType = 0; // 翻页效果
	public boolean globalPagination = false; // 全书统一页码

	/** 尚未设置时为 null */
	public static String getStorageDirectory() {
		return storageDirectory;
	}

	/** 电子书的存放目录；应用名在这里用不到 */
	public static void setStorageDirectory(String directory, String appName) {
		storageDirectory = directory;
	}
}
