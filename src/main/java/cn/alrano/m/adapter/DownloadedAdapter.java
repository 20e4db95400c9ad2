/*
 * Lists finished downloads, each row showing a number, file name and listen count with either a
 * delete icon or, in edit mode, a checkbox. The adapter registers on the default EventBus. A
 * "clickEdit" event turns edit mode on, and "deleteProgram" turns it off and swaps in the list
 * sent with the message. Deleting one row removes the story from the list, redraws, posts the
 * shortened list as "deleteItem" and then deletes the file through DownLoadUtil.
 */
package cn.alrano.m.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alrano.m.R;
import cn.alrano.m.activity.DownloadActivity;
import cn.alrano.m.model.MyMessage;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.utils.DownLoadUtil;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * @功能 下载完成的Adapter
 */
public class DownloadedAdapter extends BaseAdapter {

	private DownloadActivity context;

	private List<StoryInfo> list;

	private LayoutInflater inflater;
	
	private boolean isClickEdit=false;

	private class ViewHolder {
		private TextView tv_num;
		private TextView tv_title;
		private TextView albumdetail_item_coll_num;
		private CheckBox chk_download;
		private ImageView img_delete;
	}

	public DownloadedAdapter(Activity context, ArrayList<StoryInfo> list) {
		// The cast throws ClassCastException unless the activity given is a DownloadActivity.
		this.context = (DownloadActivity) context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		LogUtils.e("Chien" + list);
		// selector is initialised in its declaration, which runs before this constructor body, so
		// the map already exists here.
		initSelector();
		EventBus.getDefault().register(this);
	}
	
	/*ListView的checkBox选中数据存储到集合*/
	private HashMap<Integer, Boolean> selector = new HashMap<Integer, Boolean>();

	private void initSelector() {
		for (int i = 0; i < list.size(); i++) {
			selector.put(i, false);
		}
	}

	public HashMap<Integer, Boolean> getSelector() {
		return selector;
	}

	public void setSelector(HashMap<Integer, Boolean> selector) {
		this.selector = selector;
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled through the ViewHolder tag, so each visibility branch below must set
		// every view it touches.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_downloaded_item,
					null);
			holder = new ViewHolder();
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.img_delete = (ImageView) convertView.findViewById(R.id.img_delete);
			holder.albumdetail_item_coll_num = (TextView) convertView.findViewById(R.id.albumdetail_item_coll_num);
			holder.chk_download = (CheckBox) convertView.findViewById(R.id.chk_download);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final StoryInfo info = list.get(position);
		// Positions 0 to 8 get a leading zero: position 0 shows "01" and position 9 shows "10".
		if (position >= 0 && position <= 8) {
			holder.tv_num.setText("0" + (position + 1));
		} else {
			holder.tv_num.setText(String.valueOf(position + 1));
		}
		holder.tv_title.setText(info.getFileName());
		holder.albumdetail_item_coll_num.setText(""+info.getListen_count());
		if (isClickEdit) {
			holder.chk_download.setVisibility(View.VISIBLE);
			holder.img_delete.setVisibility(View.GONE);
			//根据selector来设置checkbox的选中状况
			holder.chk_download.setChecked(selector.get(position));
		}else{
			holder.chk_download.setVisibility(View.GONE);
			holder.img_delete.setVisibility(View.VISIBLE);
		}
		holder.img_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes by equality with the bound StoryInfo rather than by position, so the
				// right story goes even after rows have shifted.
				list.remove(info);
				notifyDataSetChanged();
				MyMessage msg=new MyMessage();
				// The cast needs list to be an ArrayList, as it is when set by the constructor.
				msg.argList=(ArrayList)list;
				EventBus.getDefault().post(msg,"deleteItem");
				DownLoadUtil.deleteFile(info);
			}
		});
		return convertView;
	}

	@Subscriber(tag = "clickEdit")
	public void clickEdit(String message) {
		// Only the flag changes here, and rows pick it up the next time they are bound.
		isClickEdit=true;
	}
	@Subscriber(tag = "deleteProgram")
	public void delete(MyMessage msg) {
		isClickEdit=false;
		LogUtils.e("delete");
		list = msg.argList;
		LogUtils.e("Chien" + list.size());
		notifyDataSetChanged();
	}

}
