/*
 * Runs file downloads in the background, started either by an intent carrying a FileInfo or by
 * EventBus events. putDownloadTask starts one xUtils HTTP download per URL and keeps its handler
 * in downloadTree. Each download's callback updates DownloadListManager, the database row,
 * subscribers of "updatedownloadposition" and a progress notification keyed by file id. The pause
 * and cancel subscribers stop a handler and drop its entry. onCreate must run first because it
 * gets the notification manager and registers for events, and onDestroy cancels every download
 * before unregistering.
 */
package cn.alrano.m.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.alrano.m.R;
import cn.alrano.m.activity.DownloadActivity;
import cn.alrano.m.database.MyDb;
import cn.alrano.m.model.FileInfo;
import cn.alrano.m.model.MyMessage;
import cn.alrano.m.utils.DbConfig;
import cn.alrano.m.utils.DownloadListManager;
import cn.alrano.m.utils.LogUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Iterator;
import java.util.TreeMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 下载服务
 */
public class DownloadService extends Service implements DbConfig {
	/**
	 * Maps a file URL to its running request; an entry exists only while that URL is downloading,
	 * which putDownloadTask uses to skip duplicates.
	 */
	private TreeMap<String, HttpHandler<?>> downloadTree = new TreeMap<String, HttpHandler<?>>();
	
	public boolean isPause = false;

	public static final int DOWNLOADFLAG = 10001;

	public NotificationManager manager;
	NotificationCompat.Builder builder;
	// 百分比进度
	int progress = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.i("下载service", " onCreate "); 
		// Kept for the whole service life; updateLoading, the failure callback, clearNotification
		// and onDestroy all post or cancel through it.
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		EventBus.getDefault().register(this);
	}

	private void initNotify(){
		Intent intent = new Intent(getApplicationContext(), DownloadActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// One request code is shared, so each call replaces the previous pending intent; every
		// download notification opens DownloadActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, DOWNLOADFLAG, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Rebuilt on each download's onStart and shared by all downloads, so updateLoading sets
		// title, text and progress again on every call.
		builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.notif_icon)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setOngoing(true)
				.setContentIntent(pendingIntent)
				.setColor(getResources().getColor(R.color.transparent))
				.setAutoCancel(true);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.i("下载service", " onStartCommand ");
		if(intent.hasExtra("fileInfo")){
			FileInfo info  = intent.getParcelableExtra("fileInfo");
			putDownloadTask(info);
		}
		// If the process is killed, the last intent is delivered again and the same file is
		// queued; the URL check in putDownloadTask stops a second request for one URL.
		return START_REDELIVER_INTENT;
	}
	
	/**
	 * Synchronized so that the duplicate check and the later put on downloadTree are not
	 * interleaved by two callers queuing the same URL.
	 */
	public synchronized void putDownloadTask(FileInfo info){
		boolean isDownload = false;
		for(String url : downloadTree.keySet()){
			if(info.getFileUrl().equals(url)){
				LogUtils.i("下载","被抓到了..." + info.getFileName());
				isDownload = true;
				break;
			}
		}
		if(isDownload){
			LogUtils.i("下载","已经在下载了...." + info.getFileName());
		}else{
			LogUtils.i("下载","收到下载信息... " + info.getFileName());
			HttpUtils http = new HttpUtils();
			//设置重连次数
			http.configRequestRetryCount(2);
			// The two true flags are autoResume and autoRename, so a file that already exists in
			// part is continued from its current length.
			HttpHandler<?> handler = http.download(info.getFileUrl(), info.getFilePath(), true, true, new RequestCallBack<File>(){
				public long total = 0;
				
				@Override
				public void onStart() {
					// The library calls onStart before onLoading, which matters because
					// updateLoading needs the builder created here.
					MobclickAgent.onEvent(DownloadService.this, "download");
					LogUtils.i("下载","正在连接... " + info.getFileName());
					DownloadListManager.getInstance().addToDownloadingList(info);
					initNotify();
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					LogUtils.i("下载","下载成功 " + info.getFileName());
					DownloadListManager.getInstance().removeFromDownloadingList(info);
					DownloadListManager.getInstance().addToDownloadedList(info);
					DownloadListManager.getInstance().completeDownload(info.getFileId(),info.getDownloadProgress(),info.getDownloadPosition());
					// Status 3 marks success and 4 marks failure; checkDownload queues a file
					// again when its status is 0 or 4.
					MyDb.updateStoryInfo(info.getFileId(),"download_statues", 3);
					FileInfo row = MyDb.selectStory(info.getFileId());
					// Posts the row read back from the database, so subscribers see the stored
					// state.
					EventBus.getDefault().post(row, "updatedownloadposition");
					// Removing the entry lets the same URL be queued again later.
					downloadTree.remove(info.getFileUrl());
					// Passing true gives the finished notification the auto-cancel flag in place
					// of the ongoing one.
					updateLoading(info.getFileName(),100,info.getFileId(),true);
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.i("下载","下载失败 " + info.getFileName() + "  arg1" + msg + "\n   arg0" + error);
					DownloadListManager.getInstance().removeFromDownloadingList(info);
					MyDb.updateStoryInfo(info.getFileId(),"download_statues",4);
					FileInfo row = MyDb.selectStory(info.getFileId());
					EventBus.getDefault().post(row, "updatedownloadposition");
					downloadTree.remove(info.getFileUrl());
					// 失败后撤下这条常驻的进度通知
					manager.cancel(info.getFileId());
				}
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					this.total = total;
					// The multiplication is done in long before the division; for example,
					// 2,560,000 of 10,240,000 gives 256,000,000 / 10,240,000 = 25.
					int progress = (int) (100 * current / total);
					LogUtils.i("下载","下载中 " + info.getFileName() + " curSize  " + current + "  total " + total + "  progress " + progress + "%   isUploading " + isUploading);
					info.setDownloadProgress(progress);
					info.setDownloadPosition(current);
					updateLoading(info.getFileName(),progress,info.getFileId(),false);
					DownloadListManager.getInstance().updateDownloadProgress(info.getFileId(),progress,current,total);
					EventBus.getDefault().post(info,"updatedownloadposition");
					// Position and total are stored as int.
					MyDb.updateStoryProgress(info.getFileId(), (int)current, progress, (int)total);
				}
			});
			downloadTree.put(info.getFileUrl(), handler);
		}
	}

	/**
	 * Each file gets its own notification because the id is the file id, and a later call with
	 * that id replaces it.
	 */
	private void updateLoading(String fileName,int progress,int storyId, boolean canCancel) {
		builder.setContentTitle(fileName);
		builder.setContentText(progress + "%");
		builder.setTicker("开始下载");
		builder.setProgress(100, progress, false);
		Notification notify = builder.build();
		if(canCancel){
			// This is a plain assignment, so it replaces every flag the builder set.
			notify.flags = Notification.FLAG_AUTO_CANCEL;
		}else{
			notify.flags =  Notification.FLAG_ONGOING_EVENT;
		}
		manager.notify(storyId, notify);
	}

	@Subscriber(tag = "clearnotification")
	public void clearNotification(String message){
		// Running downloads are not stopped; their next onLoading posts the notification again.
		manager.cancelAll();
	}
	
	@Subscriber(tag = "cancel")
	public void cancelDownload(String url){
		// An empty URL or a URL that is not downloading does nothing.
		if(!TextUtils.isEmpty(url)&&downloadTree.containsKey(url)){
			downloadTree.get(url).cancel();
			downloadTree.remove(url);
		}
	} 

	@Subscriber(tag = "cancelAll")
	public void cancelAll(){
		// Removing through the iterator keeps the traversal valid while the map shrinks.
		for (Iterator<String> iterator = downloadTree.keySet().iterator(); iterator.hasNext();) {
			String url = iterator.next();
			if (url != null) {
				downloadTree.get(url).cancel();
				iterator.remove();
			}
		}
	}

	@Subscriber(tag = "pause")
	public void pause(MyMessage msg) {
		// An empty URL is only logged.
		if (TextUtils.isEmpty(msg.argStr)) {
			com.lidroid.xutils.util.LogUtils.e("Robin" + "pause");
		} else if (downloadTree.containsKey(msg.argStr)) {
			// The entry is removed, so resuming means a fresh putDownloadTask that continues from
			// the partial file.
			downloadTree.get(msg.argStr).pause();
			downloadTree.get(msg.argStr).cancel();
			downloadTree.remove(msg.argStr);
			com.lidroid.xutils.util.LogUtils.e("Robin" + "pause");
		}
	}

	@Subscriber(tag = "pauseAll")
	public void pauseAll(MyMessage msg) {
		com.lidroid.xutils.util.LogUtils.e("Robin" + "pauseAll");
		for (Iterator<String> iterator = downloadTree.keySet().iterator(); iterator.hasNext();) {
			String url = iterator.next();
			downloadTree.get(url).cancel();
			iterator.remove();
			com.lidroid.xutils.util.LogUtils.e("Robin" + "pauseAll" + url);
		}
	}
	@Subscriber(tag = "checkdownload")
	public void checkDownload(FileInfo info){
		boolean isdownloading = false;
		FileInfo fileInfo = MyDb.selectStory(info.getFileId());
		// A file is queued when it was never downloaded, when it failed, or when its file is gone
		// from the path; otherwise nothing starts.
		if(fileInfo.downloadStatues == 0 || fileInfo.downloadStatues == 4 || !new File(fileInfo.getFilePath()).exists()){
			putDownloadTask(info);
		}
		LogUtils.i("下载"," 检查是否在下载  " + isdownloading);
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (manager != null) {
			// Clears the progress notifications of all files.
			manager.cancelAll();
		}
		// 停止仍在进行的下载，免得它们的回调再作用于已销毁的服务
		cancelAll();
		// Unregistering comes last, so no event can reach the service after it is destroyed.
		EventBus.getDefault().unregister(this);
	}
	
}
