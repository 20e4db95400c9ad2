/*
 * Feeds a list of stories into the rows of an album list. getView builds each row from a
 * StoryInfo. It turns taps on the row's arrow, collect, share and download controls into MyMessage
 * events, posted on the default EventBus under the tags "expandlist", "collect", "share" and
 * "download". The adapter changes no story state itself; whatever subscribes to those tags acts on
 * them. setList swaps the data without a refresh, so the caller has to notify the list before
 * getView sees the new stories.
 */
package cn.alrano.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alrano.m.R;
import cn.alrano.m.model.MyMessage;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.utils.CommonUtils;

import java.util.List;

import org.simple.eventbus.EventBus;

public class AlbumDetailAdapter extends BaseAdapter {
	private Context context;
	private List<StoryInfo> storyList;
	private LayoutInflater inflater;

	public AlbumDetailAdapter(Context context, List<StoryInfo> storyList) {
		this.context = context;
		this.storyList = storyList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows until setList supplies one.
		return storyList != null ? storyList.size() : 0;
	}

	@Override
	public StoryInfo getItem(int position) {
		return storyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<StoryInfo> storyList) {
		this.storyList = storyList;
	}

	/**
	 * A fresh row is inflated on every call instead of reusing the recycled view, so each row
	 * starts from the layout's defaults and holds nothing from another position.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final StoryInfo info = storyList.get(position);
		view = inflater.inflate(R.layout.albumdetail_item, null);
		TextView albumdetail_item_num = CommonUtils.initHolder(
				R.id.albumdetail_item_num, view);
		TextView albumdetail_item_name = CommonUtils.initHolder(
				R.id.albumdetail_item_name, view);
		TextView albumdetail_item_coll_num = CommonUtils
				.initHolder(R.id.albumdetail_item_coll_num, view);
		TextView albumdetail_item_collect = CommonUtils.initHolder(
				R.id.albumdetail_item_collect, view);
		TextView albumdetail_item_share = CommonUtils.initHolder(
				R.id.albumdetail_item_share, view);
		TextView albumdetail_item_download = CommonUtils.initHolder(
				R.id.albumdetail_item_download, view);
		TextView albumdetail_item_delete = CommonUtils.initHolder(
				R.id.albumdetail_item_delete, view);
		ImageView albumdetail_item_down = CommonUtils.initHolder(
				R.id.albumdetail_item_down, view);
		final ImageView img_isdownLoad = CommonUtils.initHolder(
				R.id.img_isdownLoad, view);
		LinearLayout albumdetail_item_hideview = CommonUtils
				.initHolder(R.id.albumdetail_item_hideview, view);
		// Row numbers are one-based and padded to two digits: position 4 shows "05" and position 9
		// shows "10".
		if (position >= 0 && position <= 8) {
			albumdetail_item_num.setText("0" + (position + 1));
		} else {
			albumdetail_item_num.setText(String.valueOf(position + 1));
		}

		albumdetail_item_name.setText(info.getTitle());
		albumdetail_item_coll_num.setText(info.getListen_count() + "");

		// Only the downloaded case is set; since the row is newly inflated, a story that isn't
		// downloaded keeps the indicator's layout default.
		if (CommonUtils.isDownload(info)) {
			img_isdownLoad.setVisibility(View.VISIBLE);
		}

		if (info.isIs_collection()) {
			albumdetail_item_collect.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.common_collected, 0, 0);
		} else {
			albumdetail_item_collect.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.common_collect, 0, 0);
		}
		// Stories that can't be listened to get a lock icon and a closed panel, and their arrow
		// gets no click listener, so they can't be expanded from here.
		if (info.isIs_allow_listen()) {
			// isExpand is only read here: it decides whether the action panel under the row is
			// open and which arrow is drawn.
			if (info.isExpand) {
				albumdetail_item_hideview.setVisibility(View.VISIBLE);
				albumdetail_item_down.setImageResource(R.drawable.arrow_up);
			} else {
				albumdetail_item_hideview.setVisibility(View.GONE);
				albumdetail_item_down.setImageResource(R.drawable.arrow_down);
			}
			albumdetail_item_down.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// what carries the tapped view's id and argInt1 the row position, so a
					// subscriber can tell both the action and the row.
					MyMessage msg = new MyMessage();
					msg.what = R.id.albumdetail_item_down;
					msg.argInt1 = position;
					EventBus.getDefault().post(msg, "expandlist");
				}
			});
		} else {
			albumdetail_item_hideview.setVisibility(View.GONE);
			albumdetail_item_down.setImageResource(R.drawable.album_lock);
		}

		albumdetail_item_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyMessage msg = new MyMessage();
				msg.what = R.id.albumdetail_item_collect;
				msg.argInt1 = position;
				// The story itself travels in obj along with the position, so the subscriber can
				// act on it without looking it up in the list.
				msg.obj = info;
				EventBus.getDefault().post(msg, "collect");
			}
		});

		albumdetail_item_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyMessage msg = new MyMessage();
				msg.what = R.id.albumdetail_item_share;
				msg.argInt1 = position;
				msg.obj = info;
				EventBus.getDefault().post(msg, "share");
			}
		});
		
		albumdetail_item_download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyMessage msg = new MyMessage();
				msg.what = R.id.albumdetail_item_download;
				msg.argInt1 = position;
				msg.obj = info;
				EventBus.getDefault().post(msg, "download");
			}
		});
		
		return view;
	}
}
