/*
 * Lists the stories of a download selection, one row per StoryInfo with number, title, listen
 * count, duration, size and a checkbox. Check states live in selector, a map from row position to
 * Boolean that is filled with false for each list index on construction and in setList. The
 * adapter registers itself on the default EventBus. A "selectAll" event sets every position whose
 * story is not yet downloaded to the sent value and redraws.
 */
package cn.alrano.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alrano.m.R;
import cn.alrano.m.model.MyMessage;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.utils.CommonUtils;

import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DownloadDetailAdapter extends BaseAdapter {

	private Context context;
	private List<StoryInfo> storyList;
	private LayoutInflater inflater;
	private HashMap<Integer, Boolean> selector;

	public DownloadDetailAdapter(Context context, List<StoryInfo> storyList) {
		this.context = context;
		this.storyList = storyList;
		inflater = LayoutInflater.from(context);
		selector = new HashMap<Integer, Boolean>();
		// The selector gets a false entry for every index of the list given here or to setList.
		// getView unboxes selector.get(position), so every position shown must have an entry.
		initSelector();
		EventBus.getDefault().register(this);
	}

	private void initSelector() {
		// Only puts keys 0 to size - 1, so keys left over from a longer earlier list stay in the
		// map.
		for (int i = 0; i < storyList.size(); i++) {
			selector.put(i, false);
		}
	}

	/**
	 * Returns the live map, so callers read and change the same check states the rows are drawn
	 * from.
	 */
	public HashMap<Integer, Boolean> getSelector() {
		return selector;
	}

	public void setSelector(HashMap<Integer, Boolean> selector) {
		this.selector = selector;
	}

	@Override
	public int getCount() {
		return storyList == null ? 0 : storyList.size();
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
		initSelector();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StoryInfo info = storyList.get(position);
		// Each call inflates a new row, so a visibility set in one branch below never leaks into
		// another row.
		View itemView = inflater.inflate(R.layout.item_list_download, null);

		TextView albumdetail_item_num = CommonUtils.initHolder(
				R.id.albumdetail_item_num, itemView);
		TextView txt_file_size = CommonUtils.initHolder(
				R.id.txt_file_size, itemView);
		TextView txt_audio_duration = CommonUtils.initHolder(
				R.id.txt_audio_duration, itemView);
		CheckBox chk_download = CommonUtils.initHolder(
				R.id.chk_download, itemView);
		TextView albumdetail_item_name = CommonUtils.initHolder(
				R.id.albumdetail_item_name, itemView);
		TextView albumdetail_item_coll_num = CommonUtils.initHolder(
				R.id.albumdetail_item_coll_num, itemView);
		ImageView img_isdownLoad = CommonUtils.initHolder(
				R.id.img_isdownLoad, itemView);

		albumdetail_item_num.setText("" + (position + 1));
		// Positions 0 to 8 get a leading zero, so position 0 shows "01" and position 9 shows "10".
		if (position >= 0 && position <= 8) {
			albumdetail_item_num.setText("0" + (position + 1));
		} else {
			albumdetail_item_num.setText(String.valueOf(position + 1));
		}
		albumdetail_item_name.setText(info.getTitle());
		albumdetail_item_coll_num.setText("" + info.getListen_count());
		// The duration is multiplied by 1000 before formatting, so 90 becomes 90000.
		txt_audio_duration.setText(CommonUtils.getTime(info.getAudio_duration() * 1000));
		LogUtils.e("ChienDuration"+info.getAudio_duration());
		LogUtils.e("ChienSize"+info.getFile_size());
		// A size of 0 leaves the size field as the layout defines it.
		if (info.getFile_size()!=0) {
			txt_file_size.setText(CommonUtils.bytes2kb(info.getFile_size()));
		}
		// Rows already downloaded show the marker image and hide the checkbox.
		if (CommonUtils.isDownload(info)) {
			img_isdownLoad.setVisibility(View.VISIBLE);
			chk_download.setVisibility(View.GONE);
		}
		//根据selector来设置checkbox的选中状况
		chk_download.setChecked(selector.get(position));
		return itemView;
	}
	@Subscriber(tag="selectAll")
	public void selectAll(MyMessage msg){
		Boolean isSelectAll = msg.argBln;
		LogUtils.e("selectAll"+isSelectAll);
		for (int i = 0; i < storyList.size(); i++) {
			// Downloaded stories keep their current check state.
			if (!CommonUtils.isDownload(storyList.get(i))) {
				selector.put(i, isSelectAll);
			}
		}
		notifyDataSetChanged();
	}
}
