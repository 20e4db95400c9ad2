/*
 * Plays one story and shows its progress, starting from the "storyId" extra in the intent. It
 * either restores state handed over with a "playerbar" flag, or plays a downloaded file at once
 * and then fetches the story details from the server, starting PlayerService with the StoryInfo.
 * Commands go out as EventBus posts ("seekto", "pause2", "setalarm", "stop"). State comes back
 * through the tagged subscribers ("position", "percent", "reset", "showDialog", "playRecord",
 * "changeImgBg"), which drive the seekbar, time labels and loading view. The isFromUser and
 * isBuffering flags stop position updates from overwriting the seekbar. needRemind and the fields
 * it sets carry a pending resume prompt until the next position event.
 */
package cn.alrano.m.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.alrano.m.MyApplication;
import cn.alrano.m.R;
import cn.alrano.m.database.MyDb;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.AlbumInfo;
import cn.alrano.m.model.FileInfo;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.service.PlayerService;
import cn.alrano.m.utils.CommonUtils;
import cn.alrano.m.utils.ConvertUtil;
import cn.alrano.m.utils.DensityUtil;
import cn.alrano.m.utils.DownLoadUtil;
import cn.alrano.m.utils.LogicUtil;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.SpUtils;
import cn.alrano.m.utils.ToastUtils;
import cn.alrano.m.views.ActionSheetDialog;
import cn.alrano.m.views.CircleImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.animation.Attention.Tada;
import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.ZoomExit.ZoomOutExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class PlayerActivity extends BaseShareActivity implements
		View.OnClickListener {

	private ImageView player_bgimg;
	private CircleImageView player_roundimg;
	private TextView player_story_name;
	private TextView player_story_intor;
	private TextView player_time_total;
	private TextView player_time_current;
	private ImageView common_menu;

	private SeekBar player_seekbar;
	private ImageView player_pre;
	private ImageView player_play;

	private ImageView player_next;
	private RelativeLayout rl_zan;
	private TextView player_timing, player_time;
	private TextView player_download;
	private ImageView player_collect;
	private ImageView player_words_img;
	private TextView player_words_txt;
	private View view_transparent;
	private View view_transparent_;

	private PopupWindow pop;
	private TextView txt_popwindow_album;
	private TextView txt_popwindow_share;
	private TextView txt_popwindow_history;
	/**
	 * Tracks whether the lyrics/description panel player_words_bg is visible; toggled only by the
	 * player_words_img button.
	 */
	private boolean isShowWords = false;
	private RelativeLayout player_words_bg, player_bot;
	private AlbumInfo hotAlbumInfo;

	private List<StoryInfo> storyList;
	/**
	 * Set once in onCreate when a downloaded file exists for the story. The server response then
	 * refreshes the screen without restarting playback, and the download button reports the story
	 * as already downloaded.
	 */
	boolean isLocalMedia = false;
	/**
	 * Mirrors the overflow menu icon: true means the popup is closed and the normal icon is shown.
	 * switchBg flips it together with the icon.
	 */
	private boolean isNormal = true;

	/**
	 * True when the intent carries "playerbar", meaning the StoryInfo and position came with the
	 * intent. It must be set before init() so init shows the saved time instead of 00:00 plus the
	 * loading view.
	 */
	private boolean isFromCircle=false;
	/**
	 * Set while the user drags the seekbar so that "position" events do not move the thumb under
	 * the finger; cleared when the drag ends.
	 */
	private boolean isFromUser=false;
    /**
     * Set between the "show" and hide payloads of "showDialog"; while true, position events leave
     * the seekbar and labels alone.
     */
    private boolean isBuffering=false;
	private TextView tv_zan_num,tv_zan_1;
	private RotateAnimation animation;
	private int id;
	private Animation anim_zan;
	/**
	 * One-shot flag: set by showPlayRecord or setPlayRecord, consumed by the next updatePosition,
	 * which shows the resume dialog and clears it.
	 */
	private boolean needRemind = false;
	/**
	 * The story currently on screen. Replaced from the intent, the local file, the server
	 * response, or any position event.
	 */
	private StoryInfo storyInfo;

	@Override protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setContentView(R.layout.player_layouts);
		EventBus.getDefault().register(this);
		// Without a "storyId" extra the screen shows a toast and stays empty.
		if (getIntent().hasExtra("storyId")) {
				//唱片圈点击播放
			if (getIntent().hasExtra("playerbar") && getIntent().getBooleanExtra("playerbar", false)) {
				// This path returns before the local-file lookup and the server request. The
				// screen uses only the StoryInfo carried in the intent, and the "isPlaying" extra
				// decides between pause() and start().
				isFromCircle=true;
				storyInfo= (StoryInfo) getIntent().getSerializableExtra("storyInfo");
				init();
				setImageBg();
				setData();
                boolean isPlaying = getIntent().getBooleanExtra("isPlaying", false);
                if (!isPlaying) {
                    pause();
                } else {
                    start(storyInfo.getId());
                }
				return;

            }

            //离线播放
			init();
			// Posts "stop" to halt whatever was playing before the downloaded copy is played.
			EventBus.getDefault().post("stop", "stop");
			// The id extra is a string, so it is trimmed and parsed to an int for the download
			// table. A non-numeric value would throw here.
			FileInfo fileInfo = MyDb.selectDownloadedStory(Integer.valueOf(getIntent().getStringExtra("storyId").trim()));
			if (fileInfo != null && !TextUtils.isEmpty(fileInfo.getFilePath()) && new File(fileInfo.getFilePath
					()).exists()) {
				isLocalMedia = true;
				storyInfo=ConvertUtil.fileInfo2StoryInfo(fileInfo);

				// A local file needs no buffering, so the secondary (buffered) bar is filled at
				// once.
				player_seekbar.setSecondaryProgress(100);
				// The "play_warn" preference defaults to true. The first resume dialog button
				// stores false, which skips the play-record check from then on.
				Boolean play_warn = (Boolean) SpUtils.get(getApplicationContext(), "play_warn", true,"token");
				if (play_warn){
					showPlayRecord(storyInfo);
				}
					playStory();
			}

			//从服务器获取音频信息
			getStoryInfo(getIntent().getStringExtra("storyId"), null, null, null, isLocalMedia);
		} else {
			ToastUtils.show(activity, "缺少storyId");
			return;
		}

	}

	/**
	 * Looks up the saved position for the story. If there is none it inserts a new record;
	 * otherwise it checks whether to offer resuming. Example: total 1,800,000 ms and current
	 * 750,000 ms give totalMin 30, currentMin 12, currentSec 30 and percent 750000 / 18000 = 41.
	 * Since 30 > 9, 12 > 4 and 30 - 12 > 5, needRemind is set and the values are kept for the
	 * dialog.
	 */
	private void showPlayRecord(StoryInfo storyInfo) {
		playRecord = MyDb.selectPlayRecord(storyInfo.getId());
		if (playRecord!=null) {
			String duration = CommonUtils.getTime(playRecord.getTotalTime());
			String time = CommonUtils.getTime(playRecord.getCurrentTime());
			// Percent on a 0–100 scale, truncated toward zero, matching the seekbar scale used for
			// "seekto".
			int percent = (int) ((float) playRecord.getCurrentTime() / ((float) playRecord.getTotalTime() / 100));
			int totalMin = playRecord.getTotalTime() / 1000 / 60;
			int currentMin = playRecord.getCurrentTime() / 1000 / 60;
			int currentSec = playRecord.getCurrentTime() / 1000 % 60;
			// A prompt is only offered for stories over 9 minutes, listened past 4 minutes, with
			// more than 5 minutes left.
			if (totalMin > 9 && currentMin > 4 && (totalMin - currentMin) > 5) {
				LogUtils.e("playRecord 需要提醒");
				needRemind = true;
				this.currentMin = currentMin;
				this.currentSec = currentSec;
				this.time = time;
				this.duration = duration;
				this.percent = percent;
			}
			LogUtils.e("playRecord 下载中播放 有播放记录" + playRecord.getId() + "total:" + totalMin + "current:" + currentMin);
		} else {
			MyDb.insertPlayRecord(storyInfo);
			LogUtils.e("playRecord 下载中播放 插入" + storyInfo.getId());
		}
	}

	/**
	 * Binds the views and listeners. It must run before setData, setImageBg or any subscriber
	 * touches a view, which is why both onCreate paths call it first.
	 */
	private void init(){
		initGoBack(null,null);
		// The title bar's right image opens and closes the overflow popup through switchBg.
		initRightImg(R.drawable.img_player_popwidow_normal,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchBg();
			}
		});
		//头部
		player_bgimg=(ImageView) findViewById(R.id.player_bgimg);
		player_roundimg=(CircleImageView) findViewById(R.id.player_roundimg);
		player_collect=(ImageView) findViewById(R.id.player_collect);
		player_words_img=(ImageView) findViewById(R.id.player_words_img);
		player_words_txt=(TextView) findViewById(R.id.player_words_txt);

		player_story_name=(TextView) findViewById(R.id.player_story_name);
		player_story_intor=(TextView) findViewById(R.id.player_story_intor);

		player_time_total=(TextView) findViewById(R.id.player_time_total);
		player_time_current=(TextView) findViewById(R.id.player_time_current);
		tv_zan_1 = (TextView) findViewById(R.id.tv_zan_1);
		tv_zan_num= (TextView) findViewById(R.id.tv_zan_num);
		view_transparent=findViewById(R.id.view_transparent);
		//播放流程
		player_seekbar=(SeekBar) findViewById(R.id.player_seekbar);
		player_pre=(ImageView) findViewById(R.id.player_pre);
		player_play=(ImageView) findViewById(R.id.player_play);
		player_next=(ImageView) findViewById(R.id.player_next);
		player_words_bg= (RelativeLayout) findViewById(R.id.player_words_bg);
		player_bot= (RelativeLayout) findViewById(R.id.player_bot);
		rl_zan = (RelativeLayout) findViewById(R.id.rl_zan);
		player_timing= (TextView) findViewById(R.id.player_timing);
		player_time= (TextView) findViewById(R.id.player_time);
		player_download= (TextView) findViewById(R.id.player_download);
		common_menu = (ImageView) this.findViewById(R.id.common_menu);

		// The play button starts with the player_stop image. The base class's start/pause update
		// it from then on through the field shared below.
		player_play.setImageResource(R.drawable.player_stop);
		
    	// Copies the three views into the superclass's fields of the same names so inherited
    	// methods such as start, pause and next can update them.
    	super.player_play=player_play;
    	super.player_next=player_next;
    	super.player_roundimg=player_roundimg;
    	
    	

		player_play.setOnClickListener(this);
		player_next.setOnClickListener(this);
		player_pre.setOnClickListener(this);
		rl_zan.setOnClickListener(this);
		player_timing.setOnClickListener(this);
		player_time.setOnClickListener(this);
		player_download.setOnClickListener(this);
		player_collect.setOnClickListener(this);
		player_words_img.setOnClickListener(this);
		//控制拖动条拖动
		player_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			/**
			 * 停止拖动
			 */
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				logger("Chien seekbar", "停止拖动,当前值:" + seekBar.getProgress() + "\n");
				// The drop position goes out on the "seekto" tag as the raw 0–100 progress.
				// Clearing isFromUser afterwards lets position events move the thumb again.
				EventBus.getDefault().post(seekBar.getProgress(), "seekto");
				isFromUser=false;
			}

			/**
			 * 开始拖动
			 */
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				logger("Chien seekbar", "开始拖动,当前值:" + seekBar.getProgress() + "\n");
			}

			/**
			 * 正在拖动
			 */
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				logger("seekbar","正在拖动 progress "+progress+" fromUser "+fromUser);
				// Only user drags update the label. Programmatic setProgress calls from
				// updatePosition pass fromUser false and are ignored.
				if (fromUser) {
					isFromUser=true;
					int duration=PlayerService.duration;
					// Converts the percentage to whole seconds using the duration in milliseconds.
					// Example: progress 50 with duration 240,000 gives 50 * 240000 / 100000 = 120
					// s, shown as 120,000 ms.
					int time = progress * duration / 100000;
					logger("Chien seekbar  dutation"+duration+",progress"+progress+",time"+time);
					player_time_current.setText(CommonUtils.getTime(time*1000));
				}

			}
		});
		
		// From the player bar the saved position is shown at once. Otherwise the labels read 00:00
		// and the loading view stays until the first position event, or until the request fails.
		if (isFromCircle) {
				LogUtils.e("Chien seekbar  percent"+storyInfo.getPercent()+",current"+storyInfo.getCurrentTime()+",time"+storyInfo.getTotalTime());
				String duration = CommonUtils.getTime(storyInfo.getTotalTime());
				String time = CommonUtils.getTime(storyInfo.getCurrentTime());
				player_seekbar.setProgress(storyInfo.getPercent());
				player_time_current.setText(time);
				player_time_total.setText(duration);
			}else{
				player_time_current.setText("00:00");
				player_time_total.setText("00:00");
				activity.showLoading();
			}
		anim_zan = AnimationUtils.loadAnimation(activity, R.anim.player_zan);
	}
    
    /**
     * Builds a new popup for the overflow menu and shows it 10 dp right of and below the menu
     * icon. Because the window is new on every call it is not showing yet, so the else branch
     * always runs.
     */
    private void showPopupWindow() {  
        View view = View.inflate(activity, R.layout.llayout_player_popwindow, null);
        txt_popwindow_album = (TextView) view.findViewById(R.id.txt_popwindow_album);
        txt_popwindow_share = (TextView) view.findViewById(R.id.txt_popwindow_share);  
        txt_popwindow_history = (TextView) view.findViewById(R.id.txt_popwindow_history);  
          
        pop = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT , false);  
        if(pop.isShowing())  
            pop.dismiss();  
        else{
        	pop.showAsDropDown(common_menu,DensityUtil.dp2px(activity, 10),DensityUtil.dp2px(activity, 10));
        	txt_popwindow_history.setOnClickListener(this);  
            txt_popwindow_album.setOnClickListener(this);  
            txt_popwindow_share.setOnClickListener(this);
        }
    }
    
    /**
     * Toggles the popup together with the menu icon and isNormal. Every popup item handler calls
     * it after dismissing, so the icon returns to normal.
     */
    private void switchBg(){
    	if(isNormal){
            showPopupWindow();  
    		common_menu.setImageResource(R.drawable.img_player_popwidow_pressed);
    		isNormal=false;
    	}else{
    		if (pop!=null && pop.isShowing()) {
    			pop.dismiss();
    		}
    		common_menu.setImageResource(R.drawable.img_player_popwidow_normal);
    		isNormal=true;
    	}
    }
    
    @Override public boolean onTouchEvent(MotionEvent event) {
    	// A touch that reaches the activity while the popup is open closes it. switchBg then finds
    	// isNormal false and restores the normal icon.
    	if(pop!=null && pop.isShowing()){  
            pop.dismiss();  
            switchBg();  
        }  
        return super.onTouchEvent(event);  
    }
   
	/**
	 * Requests the story details. A missing aid, yn or yp is sent as "0". On success the response
	 * replaces storyInfo and redraws the screen. For remote stories it then starts playback, and a
	 * non-zero album id triggers the album request.
	 */
	private void getStoryInfo(String storyId, String aid, String yn, String yp, final boolean isLocalMedia) {
	        RequestParams params = new RequestParams();
			params.addQueryStringParameter("_c", "item");
			params.addQueryStringParameter("_a", "index");
			params.addQueryStringParameter("iid", storyId);
			params.addQueryStringParameter("aid",
					TextUtils.isEmpty(aid) ? "0" : aid);
			params.addQueryStringParameter("yn",
					TextUtils.isEmpty(yn) ? "0" : yn);
			params.addQueryStringParameter("yp",
					TextUtils.isEmpty(yp) ? "0" : yp);
			params.addQueryStringParameter(NetUtils
					.getPostPublicParameter(activity));
			sendHttpGet("http://api.talesapp.example/?",
					params,
					new MyHttpRequestCallBack<MyHttpInfo>() {

						@Override
						public void onSuccess(MyHttpInfo respInfo) {
							// A false status or empty data leaves the screen as it is, but
							// dismisses the loading view.
							if (!respInfo.getStatus() || TextUtils.isEmpty(respInfo.getData())) {
								activity.dismissLoading();
							}
							if (respInfo.getStatus()) {
								if (!TextUtils.isEmpty(respInfo.getData())) {

									JSONObject job = JSON
											.parseObject(respInfo.getData());
									storyInfo = new StoryInfo();
									// The response is parsed into a fresh StoryInfo, so fields set
									// earlier from the local file are dropped.
									storyInfo.fillThis(job);
									setImageBg();
									setData();
									startAnim();
									// Local media is already playing from onCreate, so only remote
									// stories check the play record and start the service here.
									if (!isLocalMedia){
										Boolean play_warn = (Boolean) SpUtils.get(getApplicationContext(), "play_warn", true,"token");
										if (play_warn){
											showPlayRecord(storyInfo);
										}
										playStory();
									}
									if (storyInfo.getAlbum_id() != 0) {
										getAlbumInfo(""+ storyInfo.getAlbum_id());
									}

								}
							}
						}

						@Override
						public void onFailure(Exception error, String msg) {
							// A failure dismisses loading here. On success, the first
							// position event does it.
							activity.dismissLoading();
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.show(activity, msg);
							}
							error.printStackTrace();
						}
					});
	}

	/**
	 * Delegates to the base class. The override exists so the annotation registers this instance
	 * for the "pause" tag on the posting thread.
	 */
	@Override
	@Subscriber(mode = ThreadMode.POST, tag = "pause")
	public void pauseStory(String payload) {
		super.pauseStory(payload);
	}

	@Override
	@Subscriber(mode = ThreadMode.POST, tag = "start")
	public void startStory(int id) {
		super.startStory(id);
	}

	@Subscriber(mode = ThreadMode.POST, tag = "changeImgBg")
	public void changeImgBg(StoryInfo info){
		logger("PlayerActivity  上一曲下一曲时切换背景");
		ImageLoader.getInstance().displayImage(info.getIcon(), player_roundimg, MyApplication.todayItemOption);
		player_story_name.setText(info.getTitle());
		String from = null;
		if (TextUtils.isEmpty(info.getAlbum())) {
			from= info.getFrom();
		}else{
			from = info.getAlbum();
		}
		if (!TextUtils.isEmpty(from)) {
			player_story_intor.setText("@《" + from + "》");
		}
	}

	@Override @Subscriber(mode = ThreadMode.POST, tag = "stop") public void stopStory(String payload) {
		super.stopStory(payload);
	}



	private void setImageBg(){
		Random random=new Random();
		int i=Math.abs(random.nextInt(10));
		logger("random  i "+(i%10));
		ImageLoader.getInstance().displayImage("drawable://" + getBg(i), player_bgimg, MyApplication.albumDetailOption);
	}
	
	/**
	 * Fills the screen from storyInfo. The description becomes the lyrics text with "<br/>" turned
	 * into line breaks, and the lyrics button is hidden when there is no description.
	 */
	private void setData(){
		setTitle(R.string.boya_fm);
		ImageLoader.getInstance().displayImage(storyInfo.getIcon(), player_roundimg, MyApplication.todayItemOption);
		player_story_name.setText(storyInfo.getTitle());
		String from = null;
		if (TextUtils.isEmpty(storyInfo.getAlbum())) {
			from= storyInfo.getFrom();
		}else{
			from = storyInfo.getAlbum();
		}
		if (!TextUtils.isEmpty(from)) {
			player_story_intor.setText("@《" + from + "》");
		}
		if (!TextUtils.isEmpty(storyInfo.getDesc())) {
			player_words_img.setVisibility(View.VISIBLE);
			player_words_img.setImageResource(R.drawable.player_ci);
			player_words_txt.setText(storyInfo.getDesc().replace("<br/>", "\n"));
		}else{
			player_words_img.setVisibility(View.GONE);
		}
		player_collect.setImageResource(storyInfo.isIs_collection()?R.drawable. player_collected:R. drawable.player_collect);
		tv_zan_num.setText(""+storyInfo.getPraise_count());

	}

	/**
	 * Starts playback and records a "play" analytics event.
	 */
	protected void playStory() {
		startPlayerService();
		MobclickAgent.onEvent(this,"play");

	}

	private void startPlayerService() {
		Intent intent=new Intent(activity,PlayerService.class);
		// Limits the intent to the app's own package. The whole StoryInfo travels as a
		// Serializable extra.
		intent.setPackage("cn.alrano.m");
		intent.putExtra("storyInfo", (Serializable)storyInfo);
		startService(intent);
		// Marks the inherited isPlaying flag as soon as the service is asked to start. The play
		// button uses this flag to choose between pause and start.
		isPlaying=true;
	}
	
	
	/**
	 * Handles each position event. It updates the seekbar and labels unless the user is dragging
	 * or buffering is on, and adopts the event's StoryInfo. setData runs again only when the id
	 * changes. It then writes total and current time to the play record. The re-read after that is
	 * used only for logging.
	 */
	@Subscriber(tag = "position") @Override public void updatePosition(final StoryInfo info) {
		if (!isFromUser&&!isBuffering){

			activity.dismissLoading();
			player_seekbar.setProgress(info.getPercent());
			player_time_current.setText(CommonUtils.getTime(info.getCurrentTime()));
			player_time_total.setText(CommonUtils.getTime(info.getTotalTime()));
		}
		LogUtils.e("seekbar"+" percent"+info.getPercent()+",currentPoi"+info.getCurrentTime()+",duration"+info.getTotalTime());
		LogUtils.e("info id" + info.getId() + ",storyInfo.getId" + storyInfo.getId());
		if (storyInfo.getId() != info.getId()) {
			storyInfo = info;
			setData();
		} else {
			storyInfo = info;
		}
		// The resume prompt waits for the first position event so that its seek applies to the
		// story already playing.
		if (needRemind){
			MaterialDialogThreeBtns(currentMin,currentSec,time,duration,percent);
			needRemind = false;
		}
		MyDb.updatePlayRecord(storyInfo.getId(), "total_time", storyInfo.getTotalTime());
		MyDb.updatePlayRecord(storyInfo.getId(), "current_time", storyInfo.getCurrentTime());
		StoryInfo playRecord  = MyDb.selectPlayRecord(storyInfo.getId());

		LogUtils.e("playRecord 原来数据中" + storyInfo.getId() + "total:" + storyInfo.getTotalTime() + "current:" + storyInfo.getCurrentTime());
		if (playRecord != null) {
			LogUtils.e("playRecord 更新数据库中" + playRecord.getId() + "total:" + playRecord.getTotalTime() + "current:" + playRecord.getCurrentTime());
		}
	}

	@Subscriber(tag = "percent")
	public void updateBuffering(int percent) {
			LogUtils.e("second progress" + percent);
			player_seekbar.setSecondaryProgress(percent);
	}


	/**
	 * Pending resume values, written together with needRemind and read once by updatePosition for
	 * the dialog.
	 */
	private StoryInfo playRecord;
	private int currentMin;
	private int currentSec;
	private String time;
	private String duration;
	private int percent;
	@Subscriber(tag = "playRecord")
	public void setPlayRecord(StoryInfo playRecord){
		String duration = CommonUtils.getTime(playRecord.getTotalTime());
		String time = CommonUtils.getTime(playRecord.getCurrentTime());
		int percent = (int) ((float) playRecord.getCurrentTime() / ((float) playRecord.getTotalTime() / 100));
		int totalMin = playRecord.getTotalTime() / 1000 / 60;
		int currentMin = playRecord.getCurrentTime() / 1000 / 60;
		int currentSec = playRecord.getCurrentTime() / 1000 % 60;
		if (totalMin > 9 && currentMin > 4 && (totalMin - currentMin) > 5) {
			LogUtils.e("playRecord 需要提醒");
			needRemind = true;
			this.currentMin = currentMin;
			this.currentSec = currentSec;
			this.time = time;
			this.duration = duration;
			this.percent = percent;
		}
		LogUtils.e("playRecord 下载中播放 有播放记录" + playRecord.getId() + "total:" + totalMin + "current:" + currentMin);
	}

	 /**
	  * Shows the resume prompt with three buttons in the order their listeners are passed. The
	  * first turns the "play_warn" preference off. The second seeks to the saved percentage and
	  * shows the saved times. The third only closes the dialog.
	  */
	 private void MaterialDialogThreeBtns(int minutes, int currentSec, final String timeText, final String duration, final int percent) {
		final MaterialDialog dialog = new MaterialDialog(this);
		BaseAnimatorSet mBasIn = new Tada();
		BaseAnimatorSet mBasOut = new ZoomOutExit();
		dialog.isTitleShow(false).btnNum(3).content("您上次听到了"+minutes+"分"+currentSec+"秒，是否继续听呢?")
				.btnText("不再提醒", "确定", "取消").showAnim(mBasIn).dismissAnim(mBasOut).show();

		dialog.setOnBtnClickL(new OnBtnClickL() {
							  @Override
							  public void onBtnClick() {
								  SpUtils.put(activity, "play_warn", false,"token");
								  dialog.dismiss();
							  }
						  },
				new OnBtnClickL()

				{
					@Override
					public void onBtnClick() {
						player_seekbar.setProgress(percent);
						player_time_current.setText(timeText);
						player_time_total.setText(duration);
						// Posts the same 0–100 value the seekbar uses, so it reaches the player
						// exactly like a drag.
						EventBus.getDefault().post(percent, "seekto");
						dialog.dismiss();
					}
				}, new OnBtnClickL() {
					@Override
					public void onBtnClick() {
						dialog.dismiss();
					}
				});
	}

	@Subscriber(tag = "reset")
	public void resetSeekbar(String reset){
		LogUtils.e("reset seekbar");
		player_seekbar.setProgress(0);
		player_seekbar.setSecondaryProgress(0);
		player_time_current.setText("00:00");
		activity.showLoading();
	}

	@Subscriber(tag = "showDialog")
	public void showDialog(String show){
		if (show.equals("show")){
			isBuffering=true;
			activity.showLoading();
		}else{
			activity.dismissLoading();
			isBuffering=false;
		}

	}

	/**
	 * Fetches the album for the current story. It keeps the album in hotAlbumInfo and replaces
	 * storyList with a new list built from "itemdata.items". An empty id sends nothing.
	 */
	private void getAlbumInfo(String alid) {
		if (!TextUtils.isEmpty(alid)){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "album");
		params.addQueryStringParameter("_a", "index");
		params.addQueryStringParameter("alid", alid);

		params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
		sendHttpGet("http://api.talesapp.example/?", params, new MyHttpRequestCallBack<MyHttpInfo>() {

			@Override public void onSuccess(MyHttpInfo respInfo) {
				if (respInfo.getStatus()) {
					if (!TextUtils.isEmpty(respInfo.getData())) {

						JSONObject job = JSON.parseObject(respInfo.getData());
						hotAlbumInfo = JSON.parseObject(job.getString("album"),AlbumInfo.class);
						JSONObject itemdata = JSON.parseObject(job.getString("itemdata"));
						JSONArray jarr = JSON.parseArray(itemdata.getString("items"));
						storyList = new LinkedList<StoryInfo>();
						for (int i = 0; i < jarr.size(); i++) {
							StoryInfo story = new StoryInfo();
							story.fillThis(jarr.getJSONObject(i));
							storyList.add(story);
						}
					}
				}
			}

			@Override public void onFailure(Exception error, String msg) {
				if (!TextUtils.isEmpty(msg)) {
					ToastUtils.show(activity, msg);
				}
				error.printStackTrace();
			}
		});
	}
	}

	/**
	 * Sends a like for the current story; nothing is sent without a story or with id -1. On
	 * success the count is updated and a floating label plays the animation for 1000 ms before the
	 * count shows again.
	 */
	private void zan() {
		if (storyInfo==null || storyInfo.getId()==-1) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "user");
		params.addQueryStringParameter("_a", "praiseitem");
		params.addQueryStringParameter("iid",""+storyInfo.getId());

		params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
		sendHttpGet("http://api.talesapp.example/?", params, new MyHttpRequestCallBack<MyHttpInfo>() {

			@Override
			public void onSuccess(MyHttpInfo respInfo) {
				if (respInfo.getStatus()) {
					if (!TextUtils.isEmpty(respInfo.getData())) {
						JSONObject jobj=JSON.parseObject(respInfo.getData());
						int praise_count = jobj.getIntValue("praise_count");
						tv_zan_num.setText(""+praise_count);
						tv_zan_num.setVisibility(View.GONE);
						tv_zan_1.setVisibility(View.VISIBLE);
						tv_zan_1.startAnimation(anim_zan);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								tv_zan_1.setVisibility(View.GONE);
								tv_zan_num.setVisibility(View.VISIBLE);
							}
						}, 1000);

					}
				}else{
					if (!TextUtils.isEmpty(respInfo.getMsg())) {
						ToastUtils.show(activity, respInfo.getMsg());
					}

				}
			}

			@Override public void onFailure(Exception error, String msg) {
				if (!TextUtils.isEmpty(msg)) {
					ToastUtils.show(activity, msg);
				}
				error.printStackTrace();
			}
		});
	}
	
	/**
	 * Toggles the collection state on the server. A "cancel" of true in the response means the
	 * story was removed, so the flag and icon are set to the opposite of it. Without a story the
	 * request has no "iid".
	 */
	private void collectStory() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "user");
		params.addQueryStringParameter("_a", "collectionitem");
		if (storyInfo!=null) {
			params.addQueryStringParameter("iid", storyInfo.getId()+"");
		}

		
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
		sendHttpGet("http://api.talesapp.example/?", params, new MyHttpRequestCallBack<MyHttpInfo>() {

			@Override public void onSuccess(MyHttpInfo respInfo) {
				if (respInfo.getStatus()) {
					if (!TextUtils.isEmpty(respInfo.getData())) {
						JSONObject jobj=JSON.parseObject(respInfo.getData());
						boolean iscancel = jobj.getBoolean("cancel");
						ToastUtils.show(activity, iscancel?"取消收藏成功":"收藏成功");
						storyInfo.setIs_collection(!iscancel);
						player_collect.setImageResource(iscancel?R.drawable.player_collect:R.drawable.player_collected);

					}
				}else{
					if (!TextUtils.isEmpty(respInfo.getMsg())) {
						ToastUtils.show(activity, respInfo.getMsg());
					}

				}
			}

			@Override public void onFailure(Exception error, String msg) {
				if (!TextUtils.isEmpty(msg)) {
					ToastUtils.show(activity, msg);
				}
				error.printStackTrace();
			}
		});
	}

    /**
     * Maps 1–9 to the numbered backgrounds; 0 and any other value give player_bg0.
     */
    private int getBg(int i) {
    	switch (i) {
		case 1:
			return R.drawable.player_bg1;
		case 2:
			return R.drawable.player_bg2;
		case 3:
			return R.drawable.player_bg3;
		case 4:
			return R.drawable.player_bg4;
		case 5:
			return R.drawable.player_bg5;
		case 6:
			return R.drawable.player_bg6;
		case 7:
			return R.drawable.player_bg7;
		case 8:
			return R.drawable.player_bg8;
		case 9:
			return R.drawable.player_bg9;
		default:
			return R.drawable.player_bg0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.player_play:
				// Relies on the inherited isPlaying flag set by startPlayerService and the base
				// start/pause.
				if (isPlaying) {
					pause();
				} else {
					start(storyInfo.getId());
				}
				break;
			case R.id.player_next:
				// Posts "pause2" before the base class moves to the next story; the previous
				// button does the same.
				EventBus.getDefault().post("pause", "pause2");
				next();
				break;
			case R.id.txt_popwindow_album:

				if (storyInfo != null && storyInfo.getAlbum_id() != 0) {
					LogicUtil.gotoAlbumActivity(activity, "" + storyInfo.getAlbum_id());
				}
				pop.dismiss();
				switchBg();
				break;
			case R.id.txt_popwindow_share:
				if (storyInfo != null) {

					// The share link is built from the story id alone. The server call only counts
					// the share, and the share sheet opens without waiting for it.
					String shareUrl = "http://m.talesapp.example/?to=url&url=" + storyInfo.getId();
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("_c", "item");
					params.addQueryStringParameter("_a", "shareitem");
					params.addQueryStringParameter("iid", "" + storyInfo.getId());
					params.addQueryStringParameter(NetUtils.getPostPublicParameter
							(activity));
					sendHttpGet("http://api.talesapp.example/?", params,new
							MyHttpRequestCallBack<MyHttpInfo>() {
								@Override public void onSuccess(MyHttpInfo respInfo) {
									if (respInfo.getStatus()) {
										LogUtils.e("分享音频统计成功");
									}
								}

								@Override public void onFailure(Exception error, String msg) {
									if (!TextUtils.isEmpty(msg)) {
										ToastUtils.show(activity, msg);
									}
									error.printStackTrace();
								}
							});
					String description = null;
					if (TextUtils.isEmpty(storyInfo.getAlbum())) {
						description = storyInfo.getFrom();
					} else {
						description=storyInfo.getAlbum();
					}
					setShareContent(storyInfo.getIcon(),
							storyInfo.getTitle(), description, shareUrl, storyInfo.getMedia());
				}
				pop.dismiss();
				switchBg();
				break;
			case R.id.txt_popwindow_history:
				if (isLogin()) {
					LogicUtil.gotoHistoryActivity(activity);
				}
				pop.dismiss();
				switchBg();
				break;
			case R.id.player_collect:
				if (isLogin()) {
					collectStory();
				}
				break;
			case R.id.player_pre:
				EventBus.getDefault().post("pause", "pause2");
				pre();
				break;
			case R.id.rl_zan:
				zan();
				break;
			case R.id.player_download:
				// is_down 1 allows a download. With 0, a local copy is reported as already
				// downloaded, otherwise downloads are refused. Other values do nothing.
				if (1 == storyInfo.getIs_down()) {
					DownLoadUtil.downloadFile(activity, storyInfo);
				} else if (storyInfo.getIs_down() == 0) {
					if (isLocalMedia) {
						ToastUtils.show(activity, "已下载此音频");
					} else {
						LogUtils.e("" + storyInfo.getIs_down());
						ToastUtils.show(activity, "由于版权原因，此音频暂不提供下载");
					}
				}
				break;
			case R.id.player_timing:
				settime();
				break;
			case R.id.player_time:
				if (storyInfo != null && !TextUtils.isEmpty("" + storyInfo.getId())) {
					Intent commIntent = new Intent(activity, CommentActivity.class);
					// Passes storyInfo as a Parcelable under "StoryInfo", unlike the Serializable
					// "storyInfo" extra sent to the service.
					commIntent.putExtra("StoryInfo", (Parcelable) storyInfo);
					startActivity(commIntent);
				}
				break;
			case R.id.player_words_img:
				if (!isShowWords) {
					isShowWords = true;
					player_words_bg.setVisibility(View.VISIBLE);
					player_words_img.setImageResource(R.drawable.player_ci_);
				} else {
					isShowWords = false;
					player_words_bg.setVisibility(View.GONE);
					player_words_img.setImageResource(R.drawable.player_ci);
				}
				break;
		}

	}

	/**
	 * 设置定时
	 */
	private void settime() {
		// Offers four sleep-timer choices, each posting its minute count on "setalarm". The first
		// item's label pairs 0 with closing once playback ends.
		new ActionSheetDialog(activity).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("播放完后自动关闭", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override public void onClick(int which) {
								EventBus.getDefault().post(0, "setalarm");
							}
						}).addSheetItem("10分钟后关闭", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override public void onClick(int which) {
								EventBus.getDefault().post(10, "setalarm");
							}
						}).addSheetItem("20分钟后关闭", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override public void onClick(int which) {
								EventBus.getDefault().post(20, "setalarm");
							}
						}).addSheetItem("30分钟后关闭", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override public void onClick(int which) {
								EventBus.getDefault().post(30, "setalarm");
							}
						}).show();
	}
	  @Subscriber(tag = "updatedownloadposition")
	public void updatedownloadposition(StoryInfo info) {
		 Log.i("updatedownloadposition","getDownloadPosition"+info.getDownloadPosition());
		 Log.i("updatedownloadposition","getDownloadProgress"+info.getDownloadProgress());

	}
}
