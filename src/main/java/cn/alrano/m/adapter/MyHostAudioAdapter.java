/*
 * Shows recorded audio files as list rows. Each row offers playback, rename, expand, delete and
 * upload. Every getView call inflates a new row and binds it to the StoryInfo file at that
 * position. Tapping a row starts or stops one MediaPlayer shared by all rows, under a single
 * is_playing flag. Long press, delete and upload post a MyMessage carrying the position and file
 * on EventBus, tagged "rename", "delete" and "upload". release() should be called when the page is
 * destroyed.
 */
package cn.alrano.m.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alrano.m.R;
import cn.alrano.m.activity.MyHostActivity;
import cn.alrano.m.model.MyMessage;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.recorder.RecorderUtils;
import cn.alrano.m.utils.CommonUtils;
import cn.alrano.m.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class MyHostAudioAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<StoryInfo> list;

	/**
	 * These fields hold only the views of the most recently bound row; each getView call
	 * overwrites them.
	 */
	private TextView record_item_num, record_item_delete, record_item_upload,
			record_item_name;

	private TextView createtime;

	private List<String> storyList;

	private boolean is_selected = true;

	private boolean is_playing = false;

	private boolean is_delate = false;

	private boolean is_upload = false;

	/**
	 * Created on the first play and reused by every row through reset().
	 */
	private MediaPlayer mPlayer;

	public MyHostAudioAdapter(MyHostActivity context, ArrayList<StoryInfo> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<String> list) {
		this.storyList = list;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final File file = list.get(position).getFile();
		// A new row is inflated on every call and convertView is ignored, so rows are never
		// recycled and any per-row view state is rebuilt.
		convertView = inflater.inflate(R.layout.record_item, null);
		record_item_num = CommonUtils.initHolder(R.id.record_item_num,
				convertView);
		record_item_name = CommonUtils.initHolder(R.id.record_item_name,
				convertView);
		record_item_upload = CommonUtils.initHolder(R.id.record_item_upload,
				convertView);
		record_item_delete = CommonUtils.initHolder(R.id.record_item_delete,
				convertView);
		createtime = CommonUtils.initHolder(R.id.createtime, convertView);
		LinearLayout record_expand = CommonUtils.initHolder(
				R.id.record_expand, convertView);
		final ImageView record_item_down = CommonUtils.initHolder(
				R.id.record_item_down, convertView);
		final LinearLayout record_item_hideview = CommonUtils.initHolder(
				R.id.record_item_hideview, convertView);

		if (file != null) {
			// Numbering starts at 1 with no padding: position 0 shows "1" and position 11 shows
			// "12".
			record_item_num.setText("" + (position + 1));
			record_item_name.setText(file.getName());
			createtime.setText(RecorderUtils.millis2CalendarString(file.lastModified(),
					"yyyy年MM月dd日 HH:mm:ss"));
		}
		// Every bind starts collapsed, so any notifyDataSetChanged, including the one in the row
		// click, folds expanded rows back up.
		record_item_hideview.setVisibility(View.GONE);
		record_item_down.setImageResource(R.drawable.arrow_down);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyMessage msg = new MyMessage();
				msg.what = R.id.record_item_name;
				msg.argInt1 = position;
				msg.obj = file;
				notifyDataSetChanged();
				// The flag is shared by all rows. While any file is playing, tapping a different
				// row stops playback instead of starting that row's file.
				if (!is_playing) {
					String path = file.getAbsolutePath();
					play(path);
					is_playing = true;
					ToastUtils.show(context, "再次点击停止播放");
				} else {
					// mPlayer is non-null here because play() assigns it before anything that can
					// throw.
					mPlayer.stop();
					is_playing = false;
					ToastUtils.show(context, "已停止播放");
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				MyMessage msg = new MyMessage();
				msg.what = R.id.record_item_name;
				msg.argInt1 = position;
				msg.obj = file;
				EventBus.getDefault().post(msg, "rename");
				Log.e("0000000000", "0kaish");

				// Returning true consumes the long press, so the row's click handler does not also
				// run.
				return true;
			}
		});

		record_expand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (record_item_hideview.getVisibility() != View.VISIBLE) {
					record_item_hideview.setVisibility(View.VISIBLE);
					record_item_down.setImageResource(R.drawable.arrow_up);
					is_selected = false;
				} else {
					record_item_hideview.setVisibility(View.GONE);
					record_item_down.setImageResource(R.drawable.arrow_down);
					is_selected = true;
				}

			}
		});
		record_item_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyMessage msg = new MyMessage();
				msg.what = R.id.record_item_delete;
				msg.argInt1 = position;
				msg.obj = file;
				EventBus.getDefault().post(msg, "delete");
			}
		});
		if (!is_upload) {
			record_item_upload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyMessage msg = new MyMessage();
					msg.what = R.id.record_item_upload;
					msg.argInt1 = position;
					msg.obj = file;
					// Disabling the button at once keeps repeated taps from posting more than one
					// upload for this row until it is rebuilt.
					v.setEnabled(false);
					EventBus.getDefault().post(msg, "upload");
				}
			});

		} else {
			record_item_upload.setText("已上传");
			record_item_upload.setClickable(false);
		}
		return convertView;
	}

	/**
	 * setList must be called first, because storyList starts out null. storyList is separate from
	 * the list behind getCount, so adding here does not change the number of rows.
	 */
	public void add(String url) {
		storyList.add(url);
		notifyDataSetChanged();
	}

	public boolean remove(String url) {
		notifyDataSetChanged();
		return is_delate;

	}

	/**
	 * 播放本地音频文件
	 * */
	private void play(String filePath) {
		try {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			}
			// reset() returns the reused player to its idle state so a new data source can be set.
			// prepare() loads the file synchronously before start().
			mPlayer.reset();
			mPlayer.setDataSource(filePath);
			mPlayer.prepare();
			mPlayer.start(); // 加载完毕，开始播放
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 释放播放器，页面销毁时调用
	 * */
	public void release() {
		// The reference is not cleared, so the player must not be used after this call.
		if (mPlayer != null) {
			mPlayer.release();
		}
	}

}
