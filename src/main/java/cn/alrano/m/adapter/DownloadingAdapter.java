/*
 * Lists downloads in progress, each row with a title, progress bar, downloaded-size text and
 * either a status image or, in pause-all mode, a checkbox. The adapter registers on the default
 * EventBus and changes its list and mode only through events. "updateProgress" replaces one entry,
 * "deleteOneView" removes one, "deleteDownloadView" swaps the whole list and leaves pause-all
 * mode, and "pauseAll" enters that mode with all checks cleared. The adapter is itself the click
 * listener for every row's status image.
 */
package cn.alrano.m.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.alrano.m.R;
import cn.alrano.m.model.MyMessage;
import cn.alrano.m.model.StoryInfo;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * @功能 正在下载的Adapter
 */
public class DownloadingAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity context;

	private ArrayList<StoryInfo> list;

	private LayoutInflater inflater;
	
	/**
	 * When true, rows show checkboxes drawn from selector instead of the status image.
	 */
	private boolean isPauseAll=false;

	private class ViewHolder {
		private TextView tv_title;
		private ProgressBar progressBar;
		private TextView tvDownloadPerSize;
		private CheckBox chk_download;
		private ImageView img_downloading;
	}

	public DownloadingAdapter(Activity context, ArrayList<StoryInfo> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		LogUtils.e("Chien list.size"+list.size());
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows come back through the ViewHolder tag, so each bind sets the visibility of
		// both views and all text again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_downloading_item,
					null);
			holder = new ViewHolder();
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			holder.tv_title = (TextView) convertView.findViewById(R.id.albumdetail_item_name);
			holder.tvDownloadPerSize=(TextView) convertView.findViewById(R.id.tvDownloadPerSize);
			holder.img_downloading = (ImageView) convertView.findViewById(R.id.img_downloading);
			holder.chk_download = (CheckBox) convertView.findViewById(R.id.chk_download);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StoryInfo storyInfo=list.get(position);
		holder.tv_title.setText(storyInfo.getTitle());
		holder.progressBar.setProgress(storyInfo.getProgress());
		holder.tvDownloadPerSize.setText(storyInfo.getDownloadPerSize());
		if (isPauseAll) {
			holder.chk_download.setVisibility(View.VISIBLE);
			holder.img_downloading.setVisibility(View.GONE);
			//根据selector来设置checkbox的选中状况
			holder.chk_download.setChecked(selector.get(position));
		}else{
			holder.chk_download.setVisibility(View.GONE);
			holder.img_downloading.setVisibility(View.VISIBLE);
		}
		// The same listener object, this adapter, is attached to every row, so onClick can tell
		// rows apart only through the View it receives.
		holder.img_downloading.setOnClickListener(this);
		return convertView;
	}

	@Subscriber(tag = "updateProgress")
	public void updateProgress(MyMessage msg) {
		doUpdateProgress(msg);

	}

	/**
	 * The entry at argInt1 is replaced by argInfo, and an index outside the list makes List.set
	 * throw IndexOutOfBoundsException. Like doDeleteView, this is synchronized on the adapter, so
	 * a progress update and a list swap do not run at once.
	 */
	private synchronized void doUpdateProgress(MyMessage msg) {
		StoryInfo info = msg.argInfo;
		int position = msg.argInt1;
		list.set(position, info);
		notifyDataSetChanged();
	}

	@Subscriber(tag = "complete")
	public void complete(MyMessage msg) {

	}

	@Override
	public void onClick(View v) {
		LogUtils.e("pause");
	}

	@Subscriber(tag = "pauseAll")
	public void pauseAll(String message) {
		isPauseAll=true;
		LogUtils.e("Chien"+list.size());
		/*清空selector的记录*/
		initSelector();
		notifyDataSetChanged();
	}
	@Subscriber(tag = "deleteDownloadView")
	public void delete(MyMessage msg) {
		doDeleteView(msg);
}

	private synchronized void doDeleteView(MyMessage msg) {
		// Leaving pause-all mode means the checkboxes are hidden again on the next redraw.
		isPauseAll=false;
		LogUtils.e("delete");
		list = msg.argList;
		LogUtils.e("Chien"+list.size());
		notifyDataSetChanged();
	}
	@Subscriber(tag = "deleteOneView")
	public void deleteOne(MyMessage msg) {
		LogUtils.e("delete");
		StoryInfo info = msg.argInfo;
		// List.remove(Object) drops the first entry equal to the sent StoryInfo; if none matches,
		// the list is unchanged but the view still redraws.
		list.remove(info);
		LogUtils.e("Chien"+list.size());
		notifyDataSetChanged();
	}
	@Subscriber(tag="selectAll")
	public void selectAll(MyMessage msg){
		Boolean isSelectAll = msg.argBln;
		LogUtils.e("selectAll"+isSelectAll);
		/*清空selector的记录*/
		initSelector();
		notifyDataSetChanged();
	}
}
