/*
 * Shows playback history as numbered rows, each with an expandable panel holding collect, share,
 * download and delete actions. The expanded state lives on each HistoryInfo rather than on the row
 * view. A click on the expand area flips that flag and calls notifyDataSetChanged, and every
 * rebind sets the panel and arrow from the model. Collect sends the record's item id through
 * SameRequestUtil and reports the server result in a toast. Share hands the item's icon, title,
 * intro, media and a URL built from the item id to HistoryActivity.setShareContent, and download
 * passes a file description built from the record to DownLoadUtil.
 */
package cn.alrano.m.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alrano.m.R;
import cn.alrano.m.activity.HistoryActivity;
import cn.alrano.m.model.HistoryInfo;
import cn.alrano.m.model.HistoryItemInfo;
import cn.alrano.m.utils.DownLoadUtil;
import cn.alrano.m.utils.SameRequestUtil;
import cn.alrano.m.utils.ToastUtils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 历史Adapter
 */
public class HistoryAdapter extends BaseAdapter
{
	/**
	 * Held as HistoryActivity rather than Context because the share action calls its
	 * setShareContent.
	 */
	private HistoryActivity context;
	
	private LayoutInflater inflater;
	
	private List<HistoryInfo> list;
	

	public HistoryAdapter(HistoryActivity context, List<HistoryInfo> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty so the ListView can be built before data arrives.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_history_item, null);
			holder = new ViewHolder();
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.iv_expand = (ImageView) convertView.findViewById(R.id.iv_expand);
			holder.ll_hideview = (LinearLayout) convertView.findViewById(R.id.ll_hideview);
			holder.ll_expand = (LinearLayout) convertView.findViewById(R.id.ll_expand);
			holder.tv_collect = (TextView) convertView.findViewById(R.id.tv_collect);
			holder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
			holder.tv_download = (TextView) convertView.findViewById(R.id.tv_download);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HistoryInfo historyInfo = list.get(position);
		final HistoryItemInfo itemInfo=historyInfo.getItem();
		// Positions 0 to 8 get a leading zero so numbers are two digits: position 3 shows "04",
		// position 9 shows "10".
		if(position>=0&&position<=8){
			holder.tv_num.setText("0"+(position+1));
		}else{
			holder.tv_num.setText(String.valueOf(position+1));
		}
		holder.tv_title.setText(itemInfo.getTitle());
		// Both branches set visibility and arrow because recycled views keep whatever the previous
		// row left.
		if (historyInfo.isExpand()) {
			holder.ll_hideview.setVisibility(View.VISIBLE);
			holder.iv_expand.setBackgroundResource(R.drawable.arrow_up);
		}else {
			holder.ll_hideview.setVisibility(View.GONE);
			holder.iv_expand.setBackgroundResource(R.drawable.arrow_down);
		}
		// Listeners are reattached on every bind so each one captures this row's records, not
		// those of the row the view last showed.
		holder.ll_expand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (historyInfo.isExpand()) {
					historyInfo.setExpand(false);
				}else {
					historyInfo.setExpand(true);
				}
				HistoryAdapter.this.notifyDataSetChanged();
			}
		});
		//收藏事件
		holder.tv_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//此处的id为item_id
				SameRequestUtil.collect(context, String.valueOf(historyInfo.getItem_id()), new SameRequestUtil.RequestSuccessCallback() {
					@Override
					public void onSuccess(String data) {
						// The response's "cancel" flag tells which action took place: false means
						// the item is now collected, true means the collection was removed.
						boolean cancel = JSON.parseObject(data).getBoolean("cancel");
						ToastUtils.show(context, !cancel ? "收藏成功" : "取消收藏成功");
					}
				});
			}
		});
		//分享事件
		holder.tv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//此处的id为item_id
				String shareUrl = "http://m.storyhub.example/?to=url&url=" + String.valueOf(historyInfo.getItem_id());
				context.setShareContent(itemInfo.getIcon(), itemInfo.getTitle(), itemInfo.getIntro(), shareUrl, itemInfo.getMedia());
			}
		});
		//下载事件
		holder.tv_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownLoadUtil.downloadFile(context, DownLoadUtil.createFileInfo(historyInfo));
			}
		});
		//删除事件
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	
		return convertView;
	}



	

	private class ViewHolder {
		
		private TextView tv_num,tv_title,tv_collect,tv_share,tv_download,tv_delete;
		private ImageView iv_expand;
		private LinearLayout ll_hideview,ll_expand;
	}

}
