/*
 * Plays one story's audio at a time in a background service, driven by EventBus tags ("start",
 * "pause", "seekto", "next", "pre", "stop", "setalarm", "clearplaynotification") and by broadcasts
 * from notification buttons. onStartCommand reads a StoryInfo from the intent, and playStory
 * prepares the shared MediaPlayer from a downloaded file when one exists on disk, or from the
 * story's media URL otherwise. Once prepared, a handler runnable posts the position to the
 * "position" tag every second while playing, and buffering progress is posted too. Next, previous
 * and natural completion fetch another story from the server through getStoryInfo, which replaces
 * storyInfo and calls playStory again. Listening progress is uploaded on pause, stop, next and
 * previous.
 */
package cn.alrano.m.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cn.alrano.m.R;
import cn.alrano.m.activity.MainActivity;
import cn.alrano.m.activity.PlayerActivity;
import cn.alrano.m.database.MyDb;
import cn.alrano.m.model.FileInfo;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.SpUtils;
import cn.alrano.m.utils.ToastUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class PlayerService extends Service {
	/**
	 * Shared statically and in milliseconds; set from getDuration when the player is prepared and
	 * again on each seek.
	 */
	public static int duration = 0;
	/**
	 * Counts progress ticks while playing and is reset to 0 by stop; here it is only logged.
	 */
	public static int time = 0;
	/**
	 * Created when the service is built, so the progress runnable runs on that thread's looper.
	 */
	private Handler mhandler = new Handler();
	private MediaPlayer mp;
	/**
	 * Read by showButtonNotify to pick the play or pause icon, so it must be updated before each
	 * notification is rebuilt.
	 */
	public boolean isPlay = false;
	/**
	 * Must be set before any event handler runs. It is replaced whenever a story request succeeds,
	 * and read by the progress runnable, the notification and the history uploads.
	 */
	private StoryInfo storyInfo;
	// 2 button receiver
	public NotificationManager mNotificationManager;
	/**
	 * Each id is also used as the button's PendingIntent request code, which keeps the play and
	 * next PendingIntents separate.
	 */
	public static final int BUTTON_PRE_ID = 1;
	public static final int BUTTON_PLAY_ID = 2;
	public static final int BUTTON_NEXT_ID = 3;

	public static final String ACTION_BUTTON = "com.boya.notifications.intent.action.ButtonClick";

	public static final String INTENT_BUTTONID_TAG = "ButtonId";
	/**
	 * 加载网络音频的 buffer
	 */
	private int bufferPercent = 0;
	private boolean isLocalMedia = false;
	private FileInfo fileInfo;
	/**
	 * Set by setAlarmManager(0) so the next completion shuts down instead of continuing; it clears
	 * itself, so it applies to one track only.
	 */
	private boolean onceStop = false;
	/**
	 * Set only by pauseStory and cleared by playStory and startStory; seekto reads it to decide
	 * whether to resume after seeking.
	 */
	private boolean isPause = false;
	private int progress;

	public ButtonBroadcastReceiver bReceiver;

	public class ButtonBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registered in initButtonReceiver admits only this action, so any other
			// action is ignored here.
			if (intent.getAction().equals(ACTION_BUTTON)) {
				int buttonId = intent.getIntExtra(INTENT_BUTTONID_TAG, 0);
				switch (buttonId) {
				case BUTTON_PRE_ID:
					EventBus.getDefault().post("pre", "pre");
					break;
				case BUTTON_PLAY_ID:
					// The flag is flipped first so the rebuilt notification shows the new state.
					// The real start or pause reaches this service through EventBus, and -1 tells
					// startStory to restart ticking for the current story.
					isPlay = !isPlay;
					if (isPlay) {
						EventBus.getDefault().post(-1, "start");
						 showButtonNotify(false);
					} else {
						EventBus.getDefault().post("pause", "pause");
						showButtonNotify(true);
					}
					break;
				case BUTTON_NEXT_ID:
					EventBus.getDefault().post("next", "next");
					break;
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("PlayerService开启");
		if (mp != null) {
			mp.reset();
			mp.release();
			mp = null;
		}
		mp = new MediaPlayer();
		EventBus.getDefault().register(this);
		initButtonReceiver();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		storyInfo = (StoryInfo) intent.getSerializableExtra("storyInfo");
		System.out.println("PlayerService 哈哈哈 " + storyInfo.toString());
		playStory();
		// If the process is killed, the system restarts the service with this same intent, so the
		// same story is played again.
		return START_REDELIVER_INTENT;
	}

	@SuppressLint("NewApi") 
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		// Stops the service when the user removes the app's task, which runs onDestroy and
		// releases the player.
		stopSelf();
	}

	/**
	 * Reuses the single player for each new story, so every call goes through reset before
	 * setDataSource, and also replaces the listeners and the progress runnable.
	 */
	private void playStory() {
		isPause = false;
		LogUtils.e("isPause" + isPause);
		mp.reset();
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// cancel notify
		if (mNotificationManager != null) {
			mNotificationManager.cancelAll();
		}
		try {
			// 查询本地播放
			FileInfo fileInfo = MyDb.selectDownloadedStory(storyInfo.getId());
			// Plays locally only when the database has a record, its path is non-empty and the
			// file exists; any other case streams from storyInfo.getMedia().
			if (fileInfo != null && !TextUtils.isEmpty(fileInfo.getFilePath())
					&& new File(fileInfo.getFilePath()).exists()) {
				isLocalMedia = true;
				System.out.println("播放本地" + fileInfo.getFilePath());
				mp.setDataSource(fileInfo.getFilePath());
				// A local file is reported as fully buffered right away, so listeners get 100
				// without waiting for buffering updates.
				bufferPercent = 100;
				mp.prepareAsync();

				StoryInfo playRecord = MyDb
						.selectPlayRecord(storyInfo.getId());
				if (playRecord != null) {
					LogUtils.e("playRecord "+("上一曲下一曲的下载中播放")+" "+"有播放记录" + playRecord.getId() + "total:"
							+ playRecord.getTotalTime() + "current:"
							+ playRecord.getCurrentTime());
				}

				EventBus.getDefault().post(bufferPercent, "percent");
			} else {
				isLocalMedia = false;
				mp.setDataSource(storyInfo.getMedia());
				mp.prepareAsync();
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// These listeners are attached after prepareAsync on every call, so each new story
		// replaces the previous callbacks.
		mp.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				duration = mp.getDuration();
				mp.start();
				isPlay = true;
				showButtonNotify(false);
				cn.alrano.m.utils.LogUtils.i("boya", "service 播放");
				// Progress ticks begin one second after playback starts.
				mhandler.postDelayed(runnable, 1000);
			}
		});
		mp.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// A pending "stop after this track" shuts down through MainActivity with the
				// "shutdown" extra instead of continuing.
				if (onceStop == true) {
					onceStop = false;
					Intent intent = new Intent(getBaseContext(),
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("shutdown", true);
					startActivity(intent);
					cn.alrano.m.utils.LogUtils.i("Lumoshutdown", "该结束了.");
				} else {
					// Auto-continue asks for the next story (yn "1", yp null, which getStoryInfo
					// turns into "0"); a story that may not be listened to posts "stop".
					if (storyInfo.isIs_allow_listen()) {
						EventBus.getDefault().post("reset", "reset");
						getStoryInfo(storyInfo.getId() + "",
								storyInfo.getAlbum_id() + "", "1", null);
					} else {
						EventBus.getDefault().post("stop", "stop");
					}
				}
			}
		});

		mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// 实时显示缓冲的百分比即百分之多少
				LogUtils.i("second" + percent + "%");

				// The percent from MediaPlayer is 0 to 100 and is also kept in bufferPercent.
				EventBus.getDefault().post(percent, "percent");
				bufferPercent = percent;
			}
		});
		mp.setOnInfoListener(new OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					EventBus.getDefault().post("show", "showDialog");
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					EventBus.getDefault().post("dismiss", "showDialog");
					break;
				}
				// Returning false marks the info event as not handled; the dialog events are
				// posted either way.
				return false;
			}
		});
		runnable = new Runnable() {
			@Override
			public void run() {
				try {
					mp.isPlaying();
				} catch (IllegalStateException e) {
					mp = null;
					mp = new MediaPlayer();
				}
				// The runnable reschedules itself only while playing, so a pause ends the ticks
				// until startStory posts it again.
				if (mp.isPlaying()) {
					mhandler.postDelayed(this, 1000);
					LogUtils.e("time" + time++);
					currentPosition = mp.getCurrentPosition();
					// For example, position 30000 ms and duration 120000 ms give 120000/100 =
					// 1200.0, and 30000/1200 = 25 percent.
					percent = (int) (currentPosition / ((float) mp
							.getDuration() / 100));
					LogUtils.e("seekbar percent" + percent + ",currentPoi"
							+ currentPosition + ",duration" + mp.getDuration());
					storyInfo.setCurrentTime(currentPosition);
					storyInfo.setTotalTime(mp.getDuration());
					storyInfo.setPercent(percent);
					EventBus.getDefault().post(storyInfo, "position");
				}
			}
		};

	}

	private Runnable runnable;
	private int currentPosition;
	private int percent = 0;

	/**
	 * The progress argument is a percentage of the duration; with a duration of 200000 ms,
	 * progress 40 seeks to 200000*40/100 = 80000 ms. Playback resumes after the seek only if the
	 * user had not paused.
	 */
	@Subscriber(mode = ThreadMode.POST, tag = "seekto")
	public void seekto(int progress) {
		isSeekTo = true;
		if (mp.isPlaying()) {
			mp.pause();
		}
		duration = mp.getDuration();
		this.progress = progress;
		seekto = (mp.getDuration() * progress / 100);
		LogUtils.e("seekbar" + seekto);
		mp.seekTo(seekto);
		LogUtils.e("isPause" + isPause);
		if(!isPause){
			mp.start();
		}

	}

	/**
	 * Does nothing unless the player is playing, so a repeated pause is ignored. The uploaded time
	 * is the position stored by the last progress tick.
	 */
	@Subscriber(mode = ThreadMode.POST, tag = "pause")
	public void pauseStory(String payload) {
		if (mp != null && mp.isPlaying()) {
			mp.pause();
			isPlay = false;
			isPause = true;
			LogUtils.e("isPause" + isPause);
			showButtonNotify(true);
			System.out.println("service pause");
			uploadListenHistory(storyInfo.getCurrentTime(), storyInfo.getId()
					+ "");
		}
	}

	private boolean isSeekTo = false;
	private int seekto;

	/**
	 * Resumes the player. Ticking restarts only when id matches the current story or is -1, and
	 * removeCallbacks comes first so two runnables never tick at once.
	 */
	@Subscriber(mode = ThreadMode.POST, tag = "start")
	public void startStory(int id) {
		isPause = false;
		if (mp != null) {
			mp.start();
			isPlay = true;
			LogUtils.e("isPause" + isPause);
			showButtonNotify(false);
			LogUtils.e("time" + storyInfo.getId() + ",id" + id);
			// -1 comes from the mini player bar and the notification: the story playing now
			if(storyInfo.getId()==id||id==-1){
				mhandler.removeCallbacks(runnable);
				mhandler.postDelayed(runnable, 1000);
			}
			System.out.println("service start");
		}
	}

	/**
	 * Posts "clearplaynotification", which this service handles in clearNotification by resetting
	 * again and stopping itself.
	 */
	@Subscriber(mode = ThreadMode.POST, tag = "stop")
	public void stop(String payload) {
		time = 0;
		if (mp != null) {
			mp.stop();
			mp.reset();
			mhandler.removeCallbacks(runnable);
			EventBus.getDefault().post("clearplaynotification",
					"clearplaynotification");
			uploadListenHistory(storyInfo.getCurrentTime(), storyInfo.getId()
					+ "");
		}
	}

	/**
	 * Requests the next story (yn "1", yp "0") relative to the current one after uploading the
	 * current position.
	 */
	@Subscriber(mode = ThreadMode.POST, tag = "next")
	public void nextStory(String payload) {
		System.out.println("service next");
		uploadListenHistory(storyInfo.getCurrentTime(), storyInfo.getId() + "");
		getStoryInfo(storyInfo.getId() + "", storyInfo.getAlbum_id() + "",
				"1", "0");
	}

	/**
	 * Requests the previous story (yn "0", yp "1") relative to the current one after uploading the
	 * current position.
	 */
	@Subscriber(mode = ThreadMode.POST, tag = "pre")
	public void preStory(String payload) {
		System.out.println("service pre");
		uploadListenHistory(storyInfo.getCurrentTime(), storyInfo.getId() + "");
		getStoryInfo(storyInfo.getId() + "", storyInfo.getAlbum_id() + "",
				"0", "1");
	}

	/**
	 * 
	 * @param storyId
	 * @param aid
	 * @param yn
	 *            下一个
	 * @param yp
	 *            上一个
	 */
	private void getStoryInfo(String storyId, String aid, String yn, String yp) {
		// Sends a GET query made of iid, aid, yn and yp plus the shared public parameters; an
		// empty aid, yn or yp is sent as "0".
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "item");
		params.addQueryStringParameter("_a", "index");
		params.addQueryStringParameter("iid", storyId);
		if (TextUtils.isEmpty(aid)) {
			aid = "0";
		}
		params.addQueryStringParameter("aid", aid);
		if (TextUtils.isEmpty(yn)) {
			yn = "0";
		}
		params.addQueryStringParameter("yn", yn);
		if (TextUtils.isEmpty(yp)) {
			yp = "0";
		}
		params.addQueryStringParameter("yp", yp);
		params.addQueryStringParameter(NetUtils
				.getPostPublicParameter(PlayerService.this));
		// Thirty-second timeout.
		com.lidroid.xutils.HttpUtils http = new HttpUtils(30 * 1000);
		http.send(HttpRequest.HttpMethod.GET, "http://api.audiotales.example/?", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						String message = msg;
						if (TextUtils.isEmpty(message)) {
							message = getResources().getString(
									R.string.request_error);
						}
						cn.alrano.m.utils.LogUtils.i("error code",
								" error code  " + error.getExceptionCode());
						// An exception code of 0 always replaces the server message with the
						// generic request error text.
						if (error.getExceptionCode() == 0) {
							message = getResources().getString(
									R.string.request_error);
						}
						ToastUtils.show(PlayerService.this, message);
						error.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							com.alibaba.fastjson.JSONObject job = com.alibaba.fastjson.JSON
									.parseObject(response.result);
							// The reply is expected as JSON with a boolean "status" and a "data"
							// object describing the story.
							boolean status = job.getBooleanValue("status");
							String data = job.getString("data");
							System.out.println("job.toString()  "
									+ job.toString());
							if (status) {
								if (!TextUtils.isEmpty(data)) {
									com.alibaba.fastjson.JSONObject jsonobj = com.alibaba.fastjson.JSON
											.parseObject(data);
									storyInfo = new StoryInfo();
									storyInfo.fillThis(jsonobj);
									cn.alrano.m.utils.LogUtils.i("boya", "service请求结果 "
											+ storyInfo.toString());
									// Only a story that may be listened to is played. With the
									// "play_warn" setting on (default true), an existing play
									// record is posted on "playRecord"; otherwise a new record is
									// inserted.
									if (storyInfo.isIs_allow_listen()) {
										Boolean play_warn = (Boolean) SpUtils.get(
												getApplicationContext(),
												"play_warn", true, "token");
										if (play_warn) {
											// 如果上一个有数据替换
											StoryInfo playRecord = MyDb
													.selectPlayRecord(storyInfo
															.getId());
											if (playRecord != null) {
												EventBus.getDefault().post(
														playRecord,
														"playRecord");
												LogUtils.e("playRecord "+("下一个或者上一个中播放")+" "+"有播放记录" + playRecord.getId() + "total:"
														+ playRecord.getTotalTime() + "current:"
														+ playRecord.getCurrentTime());
											} else {
												MyDb.insertPlayRecord(storyInfo);
												LogUtils.e("playRecord "+("下一个或者上一个中播放")+"  "+"插入" + storyInfo.getId());
											}
										}
										playStory();
									} else {
										// A story that may not be listened to pauses and then
										// stops the current playback instead of playing.
										EventBus.getDefault().post("pause","pause");
										EventBus.getDefault().post("stop",
												"stop");
									}
								}
							} else {
								// On a false status, the server's "msg" is shown only if it is
								// non-empty.
								String msg = job.getString("msg");
								if (!TextUtils.isEmpty(msg)) {
									ToastUtils.show(PlayerService.this, msg);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * The AsyncTask only builds and dispatches the request; doInBackground returns null right
	 * away, and the result comes back through the callback, where it is only logged.
	 */
	public void uploadListenHistory(final long stop_time, final String id) {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voids) {
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("_c", "item");
				params.addQueryStringParameter("_a", "listen");
				params.addQueryStringParameter("item_id", id);
				params.addQueryStringParameter("stop_time", stop_time + "");
				params.addQueryStringParameter(NetUtils
						.getPostPublicParameter(PlayerService.this));
				com.lidroid.xutils.HttpUtils http = new HttpUtils(30 * 1000);
				http.send(HttpRequest.HttpMethod.GET, "http://api.audiotales.example/?", params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error,
									String msg) {
								String message = msg;
								if (TextUtils.isEmpty(message)) {
									message = getResources().getString(
											R.string.request_error);
								}
								cn.alrano.m.utils.LogUtils.i(
										"error code",
										" error code  "
												+ error.getExceptionCode());
								if (error.getExceptionCode() == 0) {
									message = getResources().getString(
											R.string.request_error);
								}
								ToastUtils
										.show(PlayerService.this, message);
								error.printStackTrace();
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								com.alibaba.fastjson.JSONObject job = com.alibaba.fastjson.JSON
										.parseObject(response.result);
								boolean status = job
										.getBooleanValue("status");
								if (status) {
									cn.alrano.m.utils.LogUtils.i("listen", "收听成功");
								} else {
									cn.alrano.m.utils.LogUtils.i("listen", "收听失败");
								}
								System.out
										.println("job.toString()  "
												+ job.toString());
							}
						});
				return null;
			}
		};
		asyncTask.execute();
	}

	/**
	 * Called from onCreate; it also obtains the NotificationManager used by showButtonNotify,
	 * playStory, onDestroy and clearNotification.
	 */
	public void initButtonReceiver() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		bReceiver = new ButtonBroadcastReceiver();
		// 1.动态注册广播接收者
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_BUTTON);
		// 2.注册广播并制定一个接收action
		registerReceiver(bReceiver, intentFilter);

	}

	/**
	 * Rebuilds the custom notification from storyInfo and isPlay. canCancel is true after a pause,
	 * making the notification auto-cancel, and false while playing, making it non-clearable.
	 */
	public void showButtonNotify(boolean canCancel) {
		// RemoteViews: 代表远端资源以inflate的方式加载进布局中
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

		RemoteViews mRemoteViews = new RemoteViews(getPackageName(),
				R.layout.player_notification_view);
		mRemoteViews.setImageViewResource(R.id.custom_song_icon,
				R.drawable.notif_icon);

		// 在RemoteViews中找到id为icon，title和text的控件。并设置值
		mRemoteViews.setTextViewText(R.id.tv_custom_song_singer,
				storyInfo.getTitle());
		mRemoteViews
				.setTextViewText(
						R.id.tv_custom_song_name,
						TextUtils.isEmpty(storyInfo.getAlbum()) ? storyInfo
								.getFrom() : storyInfo.getAlbum());

		mRemoteViews.setViewVisibility(R.id.ll_custom_button, View.VISIBLE);

		// 根据播放状态设置播放和暂停按钮

		cn.alrano.m.utils.LogUtils.i("play", "isPlay " + isPlay);
		// While playing, the button shows the stop icon; otherwise it shows the play icon.
		if (isPlay) {
			mRemoteViews.setImageViewResource(R.id.btn_custom_play,
					R.drawable.notif_stop);
		} else {
			mRemoteViews.setImageViewResource(R.id.btn_custom_play,
					R.drawable.notif_play);
		}

		// 播放按钮的跳转——发送广播
		Intent buttonIntent = new Intent(ACTION_BUTTON);
		buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_PLAY_ID);
		// 这里加了广播，所及INTENT的必须用getBroadcast方法
		PendingIntent intent_play = PendingIntent.getBroadcast(this,
				BUTTON_PLAY_ID, buttonIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.btn_custom_play, intent_play);
		// 下一首按钮
		buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_NEXT_ID);
		PendingIntent intent_next = PendingIntent.getBroadcast(this,
				BUTTON_NEXT_ID, buttonIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.btn_custom_next, intent_next);

		// 当点击自定义通知栏时,通过PendingIntent.getActivity跳转到PlayerActivity页面
		Intent resultIntent = new Intent(this, PlayerActivity.class);
		resultIntent.putExtra("storyId", storyInfo.getId() + "");

		resultIntent.putExtra("storyInfo", (Serializable) storyInfo);
		resultIntent.putExtra("playerbar", true);
		resultIntent.putExtra("isPlaying", isPlay);

		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 关键的一步，设置启动模式
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The later setContentIntent call replaces the earlier one, so tapping the notification
		// opens PlayerActivity with the current story.
		mBuilder.setContent(mRemoteViews)
				.setContentIntent(getDefaultIntent(Notification.FLAG_ONGOING_EVENT))
				.setWhen(System.currentTimeMillis()).setTicker("正在播放")
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.boyaicon);
		Notification notify = mBuilder.build();
		if (canCancel) {
			notify.flags = Notification.FLAG_AUTO_CANCEL;
			// 开启该标志如果其定义了一个当用户点击面板或滑动关闭按钮时需要启动的
			// contentIntent，则一旦启动，该通知面板会被隐藏。
		} else {
			notify.flags = Notification.FLAG_NO_CLEAR;
		}

		// Every post uses id 200, so each call replaces the previous notification instead of
		// adding another.
		mNotificationManager.notify(200, notify);

	}

	/**
	 * Always uses request code 1 and an empty intent; the flags argument is passed through as
	 * given.
	 */
	public PendingIntent getDefaultIntent(int flags) {
		return PendingIntent.getActivity(this, 1,
				new Intent(), flags);
	}

	/**
	 * A negative minutes value is ignored. With 0, playback stops after the current track through
	 * onceStop. A positive value sets an RTC_WAKEUP alarm that opens MainActivity with "shutdown",
	 * so 15 gives 15*60*1000 = 900000 ms from now.
	 */
	@Subscriber(tag = "setalarm")
	public void setAlarmManager(int minutes) {
		if (minutes >= 0) {
			final int time = minutes * 60 * 1000;

			Intent intent = new Intent(getBaseContext(), MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("shutdown", true);
			cn.alrano.m.utils.LogUtils.i("LumopendingIntent1", "播放完后停止播放");
			PendingIntent pendingIntent = PendingIntent.getActivity(
					getBaseContext(), 0, intent, 0);
			cn.alrano.m.utils.LogUtils.i("LumopendingIntent2", "播放完后停止播放");
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// 关闭上一个定时器的pendingIntent
			alarmManager.cancel(pendingIntent);

			if (minutes == 0) {
				ToastUtils.show(getApplicationContext(), "播放完后停止播放");
				cn.alrano.m.utils.LogUtils.i("Lumoshutdown", "播放完后停止播放");
			} else {
				ToastUtils.show(getApplicationContext(), minutes + "分钟后停止播放");
				cn.alrano.m.utils.LogUtils.i("Lumoshutdown", minutes + "分钟后停止播放");
			}

			if (minutes == 0) {
				onceStop = true;
			} else {
				// 开启闹钟服务
				alarmManager.set(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() + time, pendingIntent);
				cn.alrano.m.utils.LogUtils.i("LumopendingIntent3", "播放完后停止播放");
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bReceiver != null) {
			unregisterReceiver(bReceiver);
		}
		if (mNotificationManager != null) {
			mNotificationManager.cancelAll();
		}
		mhandler.removeCallbacks(runnable);
		if (mp != null) {
			mp.reset();
			mp.release();
		}
		EventBus.getDefault().unregister(this);
	}

	@Subscriber(mode = ThreadMode.POST, tag = "clearplaynotification")
	public void clearNotification(String payload) {
		mNotificationManager.cancelAll();
		mp.reset();
		cn.alrano.m.utils.LogUtils.i("播放 notif", "取消播放notification");
		this.stopSelf();
	}

}
