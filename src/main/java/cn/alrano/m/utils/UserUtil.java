/*
 * Reads and writes the user's stored state through SpUtils. Three boolean flags are stored without
 * a file name, the token in a "token" file, the profile fields in a "user" file and the device
 * token in an "Account" file. saveLoginInfo and clearLoginInfo write the same set of keys, so a
 * key added to one belongs in the other. The class also resolves the local folder for avatars and
 * media and caches its root in the static savePath, so later calls skip the preference read and
 * the storage check.
 */
package cn.alrano.m.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.alrano.m.MyApplication;
import cn.alrano.m.model.User;

import java.io.File;

/**
 * 用户信息相关
 * */
public class UserUtil {
	
	/**
	 * Empty until getSavePath resolves it; a non-empty value set here is used as is, without
	 * checking that it exists.
	 */
	public static String savePath = "";
	
	public static final String ALLOW_GPRS_DOWNLOAD = "allow_gprs_download";
	
	public static final String IS_FIRST_RUN = "is_first_run";
	
	public static final String IS_FROM_DOWNLOAD = "is_from_download";
	
	
	public static void setAllowGprsDownload(Context context, boolean allow) {
		SpUtils.put(context, ALLOW_GPRS_DOWNLOAD, allow);
	}
	
	public static boolean getAllowGprsDownload(Context context) {
		return (boolean) SpUtils.get(context, ALLOW_GPRS_DOWNLOAD, false);
	}
	
	public static void setIsFirstRun(Context context, boolean isFirstRun) {
		SpUtils.put(context, IS_FIRST_RUN, isFirstRun);
	}
	
	public static boolean getIsFirstRun(Context context) {
		// Defaults to true, so a fresh install reads as a first run until false is stored.
		return (boolean) SpUtils.get(context, IS_FIRST_RUN, true);
	}
	
	public static void setFromDownLoad(Context context, boolean isFromDownload) {
		SpUtils.put(context, IS_FROM_DOWNLOAD, isFromDownload);
	}

	public static boolean getIsFromDownLoad(Context context) {
		return (boolean) SpUtils.get(context, IS_FROM_DOWNLOAD, false);
	}
	
	/** 获取token */
	public static String getToken(Context context) {
		return (String) SpUtils.get(context, "token", "", "token");
	}
	
	/** 获取uid */
	public static String getUid(Context context) {
		return (String) SpUtils.get(context, "uid", "", "user");
	}
	
	/** 获取手机号 */
	public static String getMobile(Context context) {
		return (String) SpUtils.get(context, "mobile", "", "user");
	}
	
	/**
	 * 根据uid获取裁剪头像地址
	 * 
	 * @param uid
	 * @return
	 */
	public static String getHeadTailorImage(String uid) {
		// The cropped avatar name puts 'tailor' after the uid; uid 42 gives head_42tailor.jpg in
		// the head folder.
		return getHeadPath() + getHeadImageName(uid + "tailor");
	}
	
	/**
	 * 根据uid获取头像地址
	 * 
	 * @param uid
	 * @return
	 */
	public static String getHeadImage(String uid) {
		return getHeadPath() + getHeadImageName(uid);
	}

	/**
	 * 根据uid获取头像文件名
	 * 
	 * @param uid
	 * @return
	 */
	public static String getHeadImageName(String uid) {
		return  "head_" + uid + ".jpg";
	}
	
	/**
	 * 头像本地地址
	 */
	public static String getHeadPath() {
		// Creates the head folder on each call if it is missing; a failed mkdirs is ignored and
		// the path is still returned.
		String headPath = getSavePath() + "head/";
		File file = new File(headPath);
		if (file.exists()) {
		} else {
			file.mkdirs();
		}
		return headPath;
	}
	
	public static String getMediaPath(String mediaUrl) {
		String hdRoot = getSavePath() + "media/";
		File file = new File(hdRoot);
		if (file.exists()) {
		} else {
			file.mkdirs();
		}
		// Keeps the text after the last platform separator, so 'a/b/song.mp3' gives
		// media/song.mp3. With no separator, lastIndexOf returns -1 and the whole string is kept.
		return hdRoot
				+ mediaUrl.substring(
						mediaUrl.lastIndexOf(java.io.File.separator) + 1,
						mediaUrl.length());
	}
	
	/**
	 * Returns the media folder itself, creating it first if it is missing.
	 */
	public static File getFile() {
		String hdRoot = getSavePath() + "media/";
		File file = new File(hdRoot);
		if (file.exists()) {
		} else {
			file.mkdirs();
		}
		return file;
	}
	
	public static String getSavePath() {
		String path = "";
		// Lookup order: the cached static value, then the stored savepath, then a fixed fallback
		// folder.
		if (!TextUtils.isEmpty(savePath)) {
			path = savePath;
		} else {
			path = new SharedPreferencesUtil(MyApplication.getInstance()).getString("savepath", "");
			// A stored savepath is used only if it still exists on disk, and it is then cached.
			if (!TextUtils.isEmpty(path) && new File(path).exists()) {
				savePath = path;
			} else {
				// Fallback is a fixed folder on mounted external storage, otherwise one under the
				// data directory. The chosen path is cached but not written back to the savepath
				// preference.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
					path = sdDir + "/boya/";
				} else {
					String romDir = Environment.getDataDirectory().getAbsolutePath();
					path = romDir + "/data/cn.alrano.m/";
				}
				File f = new File(path);
				if (!f.exists()) {
					f.mkdirs();
				}
				savePath = path;
			}
		}
		// Callers append 'head/' or 'media/' directly, so a preset or stored path needs its own
		// trailing separator.
		return path;
	}
	
	/**********************************
	 * 登录 用户数据保存
	 **********************************/
	/**
	 * 获取设备token
	 * */
	public static String getDeviceToken(Context context) {
		// Kept in the Account file, apart from the login token, and clearLoginInfo does not remove
		// it.
		return (String) SpUtils.get(context, "user_devicetoken", "", "Account");
	}
			
	public static void setDeviceToken(Context context,String deviceToken){
		SpUtils.put(context, "user_devicetoken", deviceToken, "Account");
	}
	
	/**
	 * 保存登录信息
	 * @param context
	 * @param user
	 * void
	 */
	public static void saveLoginInfo(Context context, User user) {
		/** token **/
		SpUtils.put(context, "token", user.getToken(), "token");
		
		// The token goes to its own file, which getPostPublicParameter and wrapUrl read on each
		// request; the profile fields go to the user file.
		SpUtils.put(context, "register", "1", "user");

		SpUtils.put(context, "uid", user.getUid(), "user");
		SpUtils.put(context, "nickname", user.getNickname(), "user");
		SpUtils.put(context, "mobile", user.getMobile(), "user");
		SpUtils.put(context, "headimgurl", user.getHeadimgurl(), "user");
		SpUtils.put(context, "regist_time", user.getRegist_time(), "user");
		SpUtils.put(context, "baby_born", user.getBaby_born(), "user");
		SpUtils.put(context, "baby_sex", user.getBaby_sex(), "user");
	}
	
	/**
	 * 清除登录信息
	 * @param context
	 * void
	 */
	public static void clearLoginInfo(Context context) {
		
		/** token */
		SpUtils.put(context, "token", null, "token");
		
		// Each key is cleared by writing null through SpUtils, except baby_sex, which is reset to
		// 0.
		SpUtils.put(context, "register", null, "user");

		SpUtils.put(context, "uid", null, "user");
		SpUtils.put(context, "nickname", null, "user");
		SpUtils.put(context, "mobile", null, "user");
		SpUtils.put(context, "headimgurl", null, "user");
		SpUtils.put(context, "regist_time", null, "user");
		SpUtils.put(context, "baby_born", null, "user");
		SpUtils.put(context, "baby_sex", 0, "user");
	}

}
