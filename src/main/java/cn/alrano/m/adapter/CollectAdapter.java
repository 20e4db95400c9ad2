/*
 * Lists the user's collected items. Each row has a number, a title and a listen count, plus an
 * action panel opened by tapping the row's expand area. The panel's download, share and delete
 * actions go to DownLoadUtil, to the hosting activity's setShareContent, and to a collect request
 * through SameRequestUtil. Expansion is stored in each CollectInfo, so toggling it and calling
 * notifyDataSetChanged redraws the rows from the model. A successful delete removes the item from
 * the list passed in.
 */
package cn.alrano.m.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alrano.m.R;
import cn.alrano.m.activity.BaseListViewActivity;
import cn.alrano.m.model.CollectInfo;
import cn.alrano.m.model.CollectInfoItem;
import cn.alrano.m.utils.DownLoadUtil;
import cn.alrano.m.utils.SameRequestUtil;
import cn.alrano.m.utils.ToastUtils;
import cn.alrano.m.utils.UserUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class CollectAdapter extends BaseAdapter {

	private List<CollectInfo> list;
	private LayoutInflater inflater;
	private BaseListViewActivity context;

	public CollectAdapter(BaseListViewActivity context, List<CollectInfo> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
	public View getView(int position, View view, ViewGroup parent) {

		// Rows are recycled: the view is inflated and its children looked up only once, and after
		// that the ViewHolder kept in the tag is reused. Every field below therefore has to be set
		// in both branches of any condition.
		final ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.activity_collect_item, null);
			holder = new ViewHolder();
			holder.iv_expand = (ImageView) view.findViewById(R.id.iv_expand);
			holder.ll_hideview = (LinearLayout) view
					.findViewById(R.id.ll_hideview);
			holder.ll_expand = (LinearLayout) view.findViewById(R.id.ll_expand);
			holder.tv_download = (TextView) view
					.findViewById(R.id.tv_download);
			holder.tv_share = (TextView) view.findViewById(R.id.tv_share);
			holder.tv_delete = (TextView) view.findViewById(R.id.tv_delete);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
			holder.tv_count = (TextView) view.findViewById(R.id.tv_count);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final CollectInfo collectInfo = list.get(position);
		final CollectInfoItem collectInfoItem = collectInfo.getItem();

		holder.tv_title.setText(collectInfoItem.getTitle());
		holder.tv_count
				.setText(String.valueOf((collectInfoItem.getListen_count())));
		// Numbering is one-based and two-digit: position 0 shows "01" and position 12 shows "13".
		if (position >= 0 && position <= 8) {
			holder.tv_num.setText("0" + (position + 1));
		} else {
			holder.tv_num.setText(String.valueOf(position + 1));
		}

		// Both states are set because a recycled row may still show another item's panel state.
		if (collectInfo.isExpand()) {
			holder.ll_hideview.setVisibility(View.VISIBLE);
			holder.iv_expand.setBackgroundResource(R.drawable.arrow_up);
		} else {
			holder.ll_hideview.setVisibility(View.GONE);
			holder.iv_expand.setBackgroundResource(R.drawable.arrow_down);
		}

		// Listeners are replaced on every bind, so they capture this row's item and not the one
		// the recycled view showed before.
		holder.ll_expand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag on the model; the redraw then applies it through the isExpand
				// branch above.
				if (collectInfo.isExpand()) {
					collectInfo.setExpand(false);
				} else {
					collectInfo.setExpand(true);
				}
				notifyDataSetChanged();
			}
		});
		
		
		holder.tv_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownLoadUtil.downloadFile(context, DownLoadUtil.createFileInfo(collectInfo));
			}
		});
		
		// findViewById returns null when the layout has no view with this id, so sharing is wired
		// only when the row has a share view.
		if(holder.tv_share != null){
			holder.tv_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // The share link carries the collected item's id, while the icon, title, intro
				    // and media come from the nested CollectInfoItem.
				    String shareUrl = "http://m.storyapp.example/?to=url&url=" + collectInfo.getItem_id();
					context.setShareContent(collectInfoItem.getIcon(),
							collectInfoItem.getTitle(), collectInfoItem.getIntro(),
							shareUrl, collectInfoItem.getMedia());
				}
			});
		}
		
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelCollect(collectInfo);
			}
		});
		return view;
	}

	
	/**
	 * Sends the collect request for the item id only when a login token exists; without one,
	 * nothing happens. The response's "cancel" flag only chooses the toast text, unfavorite versus
	 * favorite succeeded. In both cases the item is dropped from the list and the rows are
	 * redrawn.
	 */
	private void cancelCollect(final CollectInfo collectInfo){
		String token = UserUtil.getToken(context);
		if(!TextUtils.isEmpty(token)){
			SameRequestUtil.collect(context, String.valueOf(collectInfo.getItem_id()), new SameRequestUtil.RequestSuccessCallback(){
				@Override
				public void onSuccess(String data) {
					JSONObject json = JSON.parseObject(data);
					boolean isCancel = json.getBooleanValue("cancel");
					if(isCancel){
						ToastUtils.show(context, "取消收藏成功！");
					} else {
						ToastUtils.show(context, "收藏成功！");
					}
					list.remove(collectInfo);
					notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Caches a row's child views in the view's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private ImageView iv_expand;
		private LinearLayout ll_hideview;
		private LinearLayout ll_expand;
		private TextView tv_download;
		private TextView tv_share;
		private TextView tv_delete;
		private TextView tv_title;
		private TextView tv_num;
		private TextView tv_count;
	}

}
