/*
 * Collects static navigation helpers: each builds an explicit Intent for one screen, attaches that
 * screen's arguments as extras under fixed keys and starts it from the given Context. The key
 * strings here must match the ones each target activity reads, so renaming one side alone loses
 * the value. Lists travel as parcelable array lists and album data as a serializable, which relies
 * on StoryInfo and SubscribInfo being Parcelable and AlbumInfo being Serializable.
 */
package cn.alrano.m.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.alrano.m.activity.AlbumDetailActivity;
import cn.alrano.m.activity.DownloadActivity;
import cn.alrano.m.activity.HistoryActivity;
import cn.alrano.m.activity.LiveActivity;
import cn.alrano.m.activity.MainActivity;
import cn.alrano.m.activity.MultiDownloadActivity;
import cn.alrano.m.activity.PayActivity;
import cn.alrano.m.activity.PlayerActivity;
import cn.alrano.m.activity.PubWebviewActivity;
import cn.alrano.m.activity.RegistActivity;
import cn.alrano.m.activity.SubActivity;
import cn.alrano.m.model.AlbumInfo;
import cn.alrano.m.model.LiveInfo;
import cn.alrano.m.model.LiveItemInfo;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.model.SubscribInfo;

import java.util.ArrayList;

public class LogicUtil {

	// 进入播放页
	public static void gotoPlayerActivity(Context context, String storyId) {
		Intent intent = new Intent(context, PlayerActivity.class);
		intent.putExtra("storyId", storyId);
		context.startActivity(intent);
	}

	// 支付
	public static void gotoPay(Context context, AlbumInfo albumInfo, String total) {
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("albumInfo", albumInfo);
		intent.putExtra("total", total);
		context.startActivity(intent);
	}

	// 进入首页
	public static void gotoMainActivity(Context context, int index) {
		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP closes activities stacked above an existing MainActivity; NEW_TASK lets this
		// run from a non-activity Context such as a service or the application.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("index", index);
		context.startActivity(intent);
	}

	// 进入故事列表页
	public static void gotoAlbumActivity(Context context, String album_id) {
		Intent intent = new Intent(context, AlbumDetailActivity.class);
		intent.putExtra("alid", album_id);
		context.startActivity(intent);
	}

	// 进入历史页
	public static void gotoHistoryActivity(Context context) {
		Intent intent = new Intent(context, HistoryActivity.class);
		context.startActivity(intent);
	}

	// 进入webview
	public static void gotoPubWebviewActivity(Context context, String url, String title) {
		Intent intent = new Intent(context, PubWebviewActivity.class);
		intent.putExtra("url", url);
		// A null or empty title adds no extra at all, so the web page screen sees the key as
		// absent.
		if (!TextUtils.isEmpty(title)) {
			intent.putExtra("title", title);
		}
		context.startActivity(intent);
	}

	// 进入登陆页
	public static void gotoLoginActivity(Context context) {
		// Opens the same screen as gotoRegistActivity, only without the "from" extra.
		Intent intent = new Intent(context, RegistActivity.class);
		context.startActivity(intent);
	}

	// 进入播放直播页
	public static void gotoLiveActivity(Context context, String from, LiveInfo info, LiveItemInfo itemInfo,
			LiveItemInfo bannerInfo, String groupPosition) {
		Intent intent = new Intent(context, LiveActivity.class);

		intent.putExtra("from", from);
		if (info != null) {
			intent.putExtra("LiveInfo", info);
			// "groupPosition" is attached only together with a LiveInfo and is otherwise absent
			// even when passed.
			intent.putExtra("groupPosition", groupPosition);
		}
		if (itemInfo != null) {
			intent.putExtra("LiveItemInfo", itemInfo);
		}
		// Both items use the key "LiveItemInfo", so when itemInfo and bannerInfo are both given
		// the banner wins; with A and B passed, the extra holds B.
		if (bannerInfo != null) {
			intent.putExtra("LiveItemInfo", bannerInfo);
		}
		// The Intent is built before this check but never started when all three infos are null;
		// the user sees a toast instead.
		if (info == null && itemInfo == null && bannerInfo == null) {
			ToastUtils.show(context, "播放信息不完整");
			return;
		}
		context.startActivity(intent);

	}

	// 进入登录页
	public static void gotoRegistActivity(Context context, String from) {
		Intent intent = new Intent(context, RegistActivity.class);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	/**
	 * @desc 进入多命下载界面
	 */
	public static void gotoMultiDownloadActivity(Context context, ArrayList<StoryInfo> storyList, String total,
			AlbumInfo albumInfo) {
		Intent intent = new Intent(context, MultiDownloadActivity.class);
		intent.putExtra("total", total);
		// The list and album go into a Bundle merged by putExtras alongside the plain "total"
		// extra; the keys differ, so all three survive.
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("storyList", storyList);
		bundle.putSerializable("albumInfo", albumInfo);
		intent.putExtras(bundle);
		context.startActivity(intent);
		// Logs the total and the list through the xUtils logger at error level.
		com.lidroid.xutils.util.LogUtils.e("gotoMulti" + total + storyList);
	}

	/**
	 * @desc 进入新故事列表
	 */
	public static void gotoSubActivity(Context context, ArrayList<SubscribInfo> newSubs) {
		Intent intent = new Intent(context, SubActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("newSubs", newSubs);
		intent.putExtras(bundle);
		context.startActivity(intent);
		com.lidroid.xutils.util.LogUtils.e("gotoSub" + newSubs);
	}

	// 进入下载界面
	public static void gotoDownloadingView(Context context, ArrayList<StoryInfo> storyInfos, int index,
			AlbumInfo albumInfo) {
		Intent intent = new Intent(context, DownloadActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("storyInfos", storyInfos);
		bundle.putSerializable("albumInfo", albumInfo);
		// "index" is set before putExtras merges the bundle; since the bundle has no "index" key
		// it is not overwritten.
		intent.putExtra("index", index);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

}
