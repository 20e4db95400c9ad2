/*
 * Live or replay screen. It reads a title and a list of stream urls from whichever extra is
 * present, picks the first non-empty url, and plays it in a MediaPlayer created on the first
 * button press. After that the button toggles play and pause. prepared records whether onPrepared
 * has run, and releasePlayer returns everything to the unplayed state on error or destroy.
 */
package cn.alrano.m.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.alrano.m.R;
import cn.alrano.m.model.LiveInfo;
import cn.alrano.m.model.LiveItemInfo;
import cn.alrano.m.model.UrlInfo;
import cn.alrano.m.utils.ToastUtils;

import java.io.IOException;
import java.util.List;

/**
 * 直播/回放：显示课程标题，用 MediaPlayer 播放它的第一个串流地址。
 * extras（见 LogicUtil.gotoLiveActivity）：from；LiveInfo + groupPosition（今日直播）；或 LiveItemInfo（回放、推荐）
 */
public class LiveActivity extends BaseActivity implements View.OnClickListener {

	private Button live_play;
	private MediaPlayer player;
	private String streamUrl;
	private boolean prepared = false;

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setContentView(R.layout.live_layout);
		// The title depends only on the from extra; any value other than live_history gives the
		// live-course title.
		setTitle("live_history".equals(getIntent().getStringExtra("from")) ? "课程回放" : "直播课程");
		initGoBack(null, null);
		TextView live_title = (TextView) findViewById(R.id.live_title);
		live_play = (Button) findViewById(R.id.live_play);

		String title = null;
		List<UrlInfo> urls = null;
		LiveItemInfo itemInfo = getIntent().getParcelableExtra("LiveItemInfo");
		LiveInfo liveInfo = getIntent().getParcelableExtra("LiveInfo");
		// When both extras are present, LiveItemInfo takes precedence over LiveInfo.
		if (itemInfo != null) {
			title = itemInfo.getTitle();
			urls = itemInfo.getUrl();
		} else if (liveInfo != null) {
			title = liveInfo.getTitle();
			urls = liveInfo.getUrl();
		}
		live_title.setText(title == null ? "" : title);
		if (urls != null) {
			for (UrlInfo u : urls) {
				if (u != null && !TextUtils.isEmpty(u.getUrl())) {
					streamUrl = u.getUrl();
					break;
				}
			}
		}
		// With no usable url the button is disabled, so onClick never runs with a null streamUrl.
		if (streamUrl == null) {
			live_play.setEnabled(false);
			ToastUtils.show(activity, "暂无直播地址");
		}
		live_play.setOnClickListener(this);
	}

	/** 播放/暂停切换；第一次点击时才准备串流 */
	@Override
	public void onClick(View v) {
		// The player is built lazily. prepareAsync returns at once, and onPrepared later starts
		// playback and changes the label.
		if (player == null) {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					prepared = true;
					mp.start();
					live_play.setText("暂停");
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					ToastUtils.show(activity, "播放失败");
					releasePlayer();
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// a completion listener.
					return true;
				}
			});
			try {
				player.setDataSource(streamUrl);
				player.prepareAsync();
				live_play.setText("加载中");
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtils.show(activity, "播放失败");
				releasePlayer();
			}
		} else if (!prepared) {
			// 还在准备，等 onPrepared
		} else if (player.isPlaying()) {
			player.pause();
			live_play.setText("播放");
		} else {
			player.start();
			live_play.setText("暂停");
		}
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
		// Resetting prepared means the next press builds and prepares a new player from scratch.
		prepared = false;
		live_play.setText("播放");
	}

	@Override
	protected void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}
}
