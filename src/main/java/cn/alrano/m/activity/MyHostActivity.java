/*
 * Records microphone audio into timestamped .wav files, lists the saved recordings newest first,
 * and lets the user play, rename, delete and upload them. The record button flips isrecording:
 * starting hands the shared AudioRecord, surface and new file name to ClsOscilloscope, and
 * stopping opens a save dialog that either adds the file to the list and offers the upload form,
 * or deletes it. List rows reach this screen through EventBus tags "play", "delete", "rename" and
 * "upload", each carrying a MyMessage whose obj is the File and whose argInt1 is the row position.
 * Handlers share the file and position fields, so each dialog acts on whatever the latest event
 * stored. mList backs the adapter and mTempList is re-copied from it after each change.
 */
package cn.alrano.m.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.alrano.m.R;
import cn.alrano.m.adapter.MyHostAudioAdapter;
import cn.alrano.m.model.MyMessage;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.model.User;
import cn.alrano.m.recorder.ClsOscilloscope;
import cn.alrano.m.recorder.MusicEnergy;
import cn.alrano.m.recorder.RecorderUtils;
import cn.alrano.m.recorder.WavFileNameFilter;
import cn.alrano.m.utils.FileUploadUtil;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 我的录音
 * 
 */
public class MyHostActivity extends BaseShareActivity implements OnClickListener {

	/**
	 * Dialogs for the delete, rename, save-after-recording and upload flows; each flow builds a
	 * fresh Dialog when it opens and dismisses it from its own buttons.
	 */
	private Dialog deletefileDialog;
	private Dialog renamefileDialog;
	private Dialog savefileDialog;
	private Dialog filenameDialog;
	private Dialog uploadDialog;

	/**
	 * Shared across handlers: every EventBus handler and the record/save path overwrite it, and
	 * dialog clicks read it later, so it points at the most recent event's file.
	 */
	private File file;
	private File newfile;
	/**
	 * Name of the current recording, set to "yyyyMMdd_HHmmss.wav" when recording starts; a
	 * successful or failed rename overwrites it with the typed name plus ".wav".
	 */
	private String file_name;
	private String newfilename;

	/**
	 * Created lazily in play and reused; is_playing decides whether the next "play" event starts
	 * or stops playback.
	 */
	private MediaPlayer mPlayer;
	private boolean is_playing = false;
	private MyHostAudioAdapter adapter;
	private ListView myListView;
	private ImageView record;
	private TextView recording_save;
	private SeekBar sb_seekbar;
	private SurfaceView recordSurface;

	private Chronometer chronometer;

	/**
	 * onStop stops and releases this only when it is non-null and isStopRecord is false;
	 * isStopRecord is set false on record start and true on stop.
	 */
	private MediaRecorder mMediaRecorder;
	private boolean isStopRecord;
	MusicEnergy energy;
	private ClsOscilloscope clsOscilloscope;

	/**
	 * Minimum buffer size for 8000 Hz stereo 16-bit capture, used to build audioRecord and passed
	 * again to the oscilloscope on each start.
	 */
	int recBufSize;
	AudioRecord audioRecord;
	Paint mPaint;
	boolean isrecording = false;

	/**
	 * Backs the list adapter; new entries go in at index 0 so the newest recording appears first.
	 */
	ArrayList<StoryInfo> mList = new ArrayList<StoryInfo>();
	/**
	 * Snapshot of mList re-copied after each add, delete or rename; updateData compares file names
	 * against it before adding disk files.
	 */
	ArrayList<StoryInfo> mTempList = new ArrayList<StoryInfo>();

	@SuppressLint("ResourceAsColor")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhost_layout);
		setTitle("我当主播");
		initGoBack(getResources().getString(R.string.boya_fm), null);
		record = (ImageView) findViewById(R.id.record);
		recording_save = (TextView) findViewById(R.id.recording_save);
		myListView = (ListView) findViewById(R.id.ListView);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		energy = (MusicEnergy) findViewById(R.id.music_energy);

		recordSurface = (SurfaceView) findViewById(R.id.record_surface);
		sb_seekbar = (SeekBar) findViewById(R.id.sb_seekbar);

		// Drawing on top with a translucent pixel format keeps the waveform visible over the
		// layout while the rest of the surface stays see-through.
		recordSurface.setZOrderOnTop(true);
		recordSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// The save label only becomes usable once a recording has started.
		recording_save.setEnabled(false);
		chronometer.setFormat("%s");

		// The recording directory has to exist before updateData lists it and before a new
		// recording file is created there.
		RecorderUtils.createDirectory();

		// One AudioRecord is built here and reused for every recording; onDestroy releases it.
		recBufSize = AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);

		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
				AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
				recBufSize); // 实例化AudioRecorder

		mPaint = new Paint();
		mPaint.setColor(getResources().getColor(R.color.theme_color)); // 设置画笔颜色
		mPaint.setStrokeWidth(3); // 设置画笔宽度
		clsOscilloscope = new ClsOscilloscope();
		// Runs after myListView is found, because it installs the adapter; onResume later installs
		// a new adapter over the same mList.
		updateData();

		sb_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				logger("seekbar", "停止拖动,当前值:" + seekBar.getProgress() + "\n");

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				logger("seekbar", "开始拖动,当前值:" + seekBar.getProgress() + "\n");

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				logger("seekbar", "正在拖动 progress " + progress + " fromUser "
						+ fromUser);
				// Only drags by the user are posted as a "seekto" event carrying the progress
				// value, so progress set from code is not sent back out.
				if (fromUser)
					EventBus.getDefault().post(progress, "seekto");

			}
		});
		record.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.record:
					// isrecording is true while recording.
					if (isrecording) {
						// Stop path: halt the oscilloscope and timer, restore the record icon,
						// then ask whether to keep the file just recorded.
						clsOscilloscope.Stop();
						chronometer.stop();
						recording_save.setEnabled(false);
						record.setEnabled(true);
						isStopRecord = true;
						isrecording = false;
						record.setImageResource(R.drawable.record);
						savefileDialog = new Dialog(activity, R.style.alertdialog);
						View view = LayoutInflater.from(activity).inflate(R.layout.saverecordfile, null);
						TextView tv_confim = (TextView) view.findViewById(R.id.tv_confim);
						TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
						tv_confim.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Keeping the file prepends it as a not-yet-uploaded entry and
								// refreshes the snapshot; the upload form then opens at once.
								file = new File(RecorderUtils.recordDir(), file_name);
								StoryInfo storyInfo = new StoryInfo();
								storyInfo.setFile(file);
								storyInfo.setUpload(false);
								mList.add(0, storyInfo);
								mTempList.clear();
								mTempList.addAll(mList);
								adapter.notifyDataSetChanged();
								uploadDialog = new Dialog(activity,R.style.alertdialog);
								View view = LayoutInflater.from(activity).inflate(R.layout.recordfile_upload_msg, null);
								final EditText et_title = (EditText)view.findViewById(R.id.et_title);
								final EditText et_detailInfo = (EditText)view.findViewById(R.id.et_detailInfo);
								TextView tv_cancel2 = (TextView)view.findViewById(R.id.tv_cancel2);
								TextView tv_confim2 = (TextView)view.findViewById(R.id.tv_confim2);
								tv_confim2.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										file = new File(RecorderUtils.recordDir(), file_name);
										String title = et_title.getText().toString().trim();
										String detailInfo = et_detailInfo.getText().toString().trim();
										// Title and details are both required; an empty one shows
										// a toast and leaves the dialog open.
										if (TextUtils.isEmpty(title)) {
											ToastUtils.show(activity, "请填写音频名称");
										}else if(TextUtils.isEmpty(detailInfo)){
											ToastUtils.show(activity, "请填写音频详情");
										}else{
											addInfo(title, detailInfo, file, is_upload);
											// The entry is marked uploaded as soon as the request
											// is sent, before the server replies.
											storyInfo.setUpload(true);
											ToastUtils.show(activity, "开始上传");
											uploadDialog.dismiss();
											adapter.notifyDataSetChanged();
										}
									}
								});
								tv_cancel2.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										adapter.notifyDataSetChanged();
										uploadDialog.dismiss();
									}
								});
								// Dialog width is 9/11 of windowWidth with integer division, e.g.
								// 1080 px gives 9720 / 11 = 883 px.
								uploadDialog.setContentView(view, new LinearLayout.LayoutParams(windowWidth * 9 / 11, LayoutParams.WRAP_CONTENT));
								uploadDialog.setCanceledOnTouchOutside(false);
								uploadDialog.show();
								// The save dialog closes only after the upload dialog is shown, so
								// one of the two is on screen throughout.
								savefileDialog.dismiss();
								adapter.notifyDataSetChanged();
							}
						});
						tv_cancel.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Discarding deletes the file from disk; no list entry needs
								// removing because entries are only added on save.
								file = new File(RecorderUtils.recordDir(), file_name);
								Log.e("notsave", file.toString());
								file.delete();
								adapter.notifyDataSetChanged();
								savefileDialog.dismiss();
							}
						});
						savefileDialog.setContentView(view, new LinearLayout.LayoutParams(windowWidth * 9 / 11, LayoutParams.WRAP_CONTENT));
						savefileDialog.setCanceledOnTouchOutside(false);
						savefileDialog.show();
						adapter.notifyDataSetChanged();
					} else {
						// Names resolve to the second, so the timestamp identifies each recording.
						SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
						file_name = format.format(new Date(System
								.currentTimeMillis()))
								+ ".wav";
						file = new File(RecorderUtils.recordDir(), file_name);

						record.setImageResource(R.drawable.pause);
						// The waveform baseline is half the surface height, read at start time
						// after layout, e.g. a 400 px surface gives 200.
						clsOscilloscope.baseLine = recordSurface.getHeight() / 2;
						clsOscilloscope.Start(audioRecord, recBufSize, recordSurface,
								mPaint, file_name);
						recording_save.setEnabled(true);
						record.setEnabled(true);
						isStopRecord = false;
						// Resetting the base to now makes the timer count from zero for each
						// recording.
						chronometer.setBase(SystemClock.elapsedRealtime());
						chronometer.start();
						ToastUtils.show(activity, "再次点击保存");
						isrecording = true;
					}
					break;

				default:
					break;
				}

			}
		});

	}

	protected void onStop() {
		if (mMediaRecorder != null && !isStopRecord) {
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		// The oscilloscope is stopped before the shared AudioRecord is released, so capture ends
		// before the recorder goes away.
		clsOscilloscope.Stop();
		audioRecord.release();
		if (mPlayer != null) {
			mPlayer.release();
		}
		adapter.release();
		super.onDestroy();
	}

	@Subscriber(tag = "play")
	public void playfile(MyMessage msg) {
		file = (File) msg.obj;
		if (!is_playing) {
			play(file.getAbsolutePath());
			is_playing = true;
			ToastUtils.show(activity, "再次点击停止播放");
		} else {
			mPlayer.stop();
			is_playing = false;
			ToastUtils.show(activity, "已停止播放");
		}

	}

	// 上传故事
	private Thread newThread;
	/**
	 * Set true after an upload from the list path and handed to addInfo on later uploads.
	 */
	private boolean is_upload;
	private String detailInfo;
	@Subscriber(tag="upload")
	public void uploadStory(MyMessage msg){
		this.file = (File) msg.obj;
		position = msg.argInt1;
		uploadDialog = new Dialog(activity,R.style.alertdialog);
		View view = LayoutInflater.from(activity).inflate(R.layout.recordfile_upload_msg, null);
		final EditText et_title = (EditText)view.findViewById(R.id.et_title);
		final EditText et_detailInfo = (EditText)view.findViewById(R.id.et_detailInfo);
		TextView tv_cancel2 = (TextView)view.findViewById(R.id.tv_cancel2);
		TextView tv_confim2 = (TextView)view.findViewById(R.id.tv_confim2);
		tv_confim2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mList.get(position).isUpload()) {
					String title = et_title.getText().toString().trim();
					String detailInfo = et_detailInfo.getText().toString().trim();
					if (TextUtils.isEmpty(title)) {
						ToastUtils.show(activity, "请填写音频名称");
					}else if(TextUtils.isEmpty(detailInfo)){
						ToastUtils.show(activity, "请填写音频详情");
					}else{
						addInfo(title, detailInfo, file, is_upload);
						ToastUtils.show(activity, "开始上传");
						uploadDialog.dismiss();
						is_upload = true;
						// The row is flagged uploaded right after sending, so a second confirm on
						// it hits the "already uploaded" branch.
						mList.get(position).setUpload(true);
					}
				}else{
					ToastUtils.show(activity, "已上传");
				}
			}
		});
		tv_cancel2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uploadDialog.dismiss();
				
			}
		});
		uploadDialog.setContentView(view, new LinearLayout.LayoutParams(windowWidth * 9 / 11, LayoutParams.WRAP_CONTENT));
		uploadDialog.setCanceledOnTouchOutside(false);
		uploadDialog.show();
		
	}

	/**
	 * Builds query parameters (_c=user, _a=uploaditem, title, details and the public parameters)
	 * and body parameters, starts a background thread that sends the file through FileUploadUtil,
	 * then POSTs the parameters and reports the reply with toasts.
	 */
	private void addInfo(final String title,final String detialInfo, File file_upload,boolean is_upload) {

		RequestParams params = new RequestParams();

		params.addQueryStringParameter("_c", "user");
		params.addQueryStringParameter("_a", "uploaditem");
		params.addQueryStringParameter("title", title);
		params.addQueryStringParameter("detailInfo", detialInfo);
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));

		// The file and text fields go into the body only when non-null.
		if (file_upload != null) {
			params.addBodyParameter("file_upload", file_upload);
		}
		if (title != null)
			params.addBodyParameter("title", title);

		if (detialInfo != null)
			params.addBodyParameter("detailInfo", detialInfo);
		newThread = new Thread(new Runnable() {

			@Override
			public void run() {
				/* 指定Server端的Action接收路径 */
				String uploadUrl = "http://cdn.kidsradio.example/upload/records";
				FileUploadUtil.uploadFile(file, uploadUrl);
			}
		});
		newThread.start();

		// Timeout of 60 * 1000 = 60000 ms.
		HttpUtils http = new HttpUtils(60 * 1000);

		http.send(HttpMethod.POST, "http://api.kidsradio.example/?", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				logger("msg " + msg);
				logger("error code", " error code " + error.getExceptionCode());
				// Exception code 0 is replaced with the generic request_error string; an empty
				// message falls back to the default failure text.
				if (error.getExceptionCode() == 0)
					msg = getResources().getString(R.string.request_error);
				ToastUtils.show(activity, TextUtils.isEmpty(msg) ? "上传失败,请重试"
						: msg);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Only a JSON object whose "status" is true counts as success; any other body is
				// reported as a failed upload.
				JSONObject job = null;
				try {
					job = JSON.parseObject(responseInfo.result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// getBooleanValue yields false when "status" is absent, so a reply without it is
				// treated as failure.
				boolean state = job != null && job.getBooleanValue("status");
				logger("title" + title);
				logger("detailInfo" + detialInfo);
				logger("state" + state);
				if (state) {
					ToastUtils.show(activity, "上传成功");
					if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(detailInfo)) {

						User user = JSON.parseObject(title, User.class);
						EventBus.getDefault().postSticky(user, "user");
						activity.finish();
					} else if(!TextUtils.isEmpty(title)){
					}
				} else {
					
					logger("arg0.result " + responseInfo.result);
					// The server's "msg" is shown only when the title is non-empty and the body
					// parsed as JSON; otherwise the generic failure text appears.
					ToastUtils.show(activity, TextUtils.isEmpty(title) || job == null ? "上传失败,请重试" : job.getString("msg"));
				}

			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh adapter over mList is installed on each resume, and the energy view is started.
		adapter = new MyHostAudioAdapter(this, mList);
		myListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		energy.start();
	}

	/**
	 * When an SD card is present, lists the .wav files in the recording directory, adds them to
	 * mList, re-copies the snapshot, then installs an adapter whether or not a card was found.
	 */
	private void updateData() {

		if (RecorderUtils.sdCardExists()) {
			file = RecorderUtils.recordDir();

			WavFileNameFilter filenameFilter = new WavFileNameFilter(
					".wav");

			File[] files = file.listFiles(filenameFilter);

			for (File f : files) {
				if (f.isFile()) {
					StoryInfo storyInfo = new StoryInfo();
					storyInfo.setFile(f);
					storyInfo.setUpload(false);
					// With an empty snapshot, as on the first load, every file is prepended, so
					// the list ends up in reverse listFiles order.
					if (mTempList.size() == 0) {
						mList.add(0, storyInfo);
					} else {
						for (int i = 0; i < mTempList.size(); i++) {
							if (!mTempList.get(i).getFile().getName()
									.equals(f.getName())) {
								mList.add(0, storyInfo);
							}
						}
					}
				}
			}
			mTempList.clear();
			mTempList.addAll(mList);
		}
		adapter = new MyHostAudioAdapter(this, mList);
		myListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private int position;

	@Subscriber(tag = "delete")
	public void deleteitem(MyMessage msg) {
		file = (File) msg.obj;
		position = msg.argInt1;
		deletefileDialog = new Dialog(activity, R.style.alertdialog);
		View view = LayoutInflater.from(activity).inflate(
				R.layout.delete_recordfile, null);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tv_confim = (TextView) view.findViewById(R.id.tv_confim);
		tv_confim.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("delete", file.toString());
				file.delete();
				deletefileDialog.dismiss();
				adapter = new MyHostAudioAdapter(MyHostActivity.this, mList);
				myListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				mList.remove(position);
				adapter.notifyDataSetChanged();
				mTempList.clear();
				mTempList.addAll(mList);
				ToastUtils.show(activity, "删除成功");
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deletefileDialog.dismiss();
			}
		});
		deletefileDialog.setContentView(view, new LinearLayout.LayoutParams(
				windowWidth * 9 / 11, LayoutParams.WRAP_CONTENT));
		deletefileDialog.setCanceledOnTouchOutside(false);
		deletefileDialog.show();
	}

	@Subscriber(tag = "rename")
	public void rename(MyMessage msg) {
		file = (File) msg.obj;
		position = msg.argInt1;
		renamefileDialog = new Dialog(activity, R.style.alertdialog);
		View view = LayoutInflater.from(activity).inflate(
				R.layout.recordfile_rename, null);
		final EditText newname = (EditText) view.findViewById(R.id.et_rename);
		TextView tv_cancel2 = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tv_confim2 = (TextView) view.findViewById(R.id.tv_confim);
		Log.e("11111", "qewr");
		tv_confim2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				file_name = newname.getText().toString().trim() + ".wav";
				newfile = new File(RecorderUtils.recordDir(), file_name);
				// Fails with a toast when the target already exists or renameTo returns false; the
				// row and the dialog are then left as they were.
				if (newfile.exists() || !file.renameTo(newfile)) {
					ToastUtils.show(activity, "更名失败");
					return;
				}
				// On success the row keeps its upload flag and only its File is swapped to the
				// renamed one.
				StoryInfo storyInfo = mList.get(position);
				storyInfo.setFile(newfile);
				renamefileDialog.dismiss();
				adapter = new MyHostAudioAdapter(MyHostActivity.this, mList);
				myListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				mTempList.clear();
				mTempList.addAll(mList);
				ToastUtils.show(activity, "更名成功");
			}
		});
		tv_cancel2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				renamefileDialog.dismiss();
			}
		});
		renamefileDialog.setContentView(view, new LinearLayout.LayoutParams(
				windowWidth * 9 / 11, LayoutParams.WRAP_CONTENT));
		renamefileDialog.setCanceledOnTouchOutside(false);
		renamefileDialog.show();
	}

	/**
	 * One MediaPlayer is reused: reset clears the previous source so setDataSource can be called
	 * again, and prepare runs synchronously on the calling thread.
	 */
	private void play(String path) {
		try {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			}
			mPlayer.reset();
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	Runnable runnable;
}
