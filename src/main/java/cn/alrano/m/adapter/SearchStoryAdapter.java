/*
 * Binds search results to recycled rows through a ViewHolder. Expand state and collected state are
 * stored on each SearchStoryInfo rather than in the views, so a recycled row always shows the
 * state of its current item. Tapping the expand area toggles the item's flag and refreshes the
 * list. Download builds file info from the item and hands it to DownLoadUtil. Collect sends a
 * request through SameRequestUtil; its success callback reads the "cancel" field of the JSON
 * result, updates the item's flag and refreshes.
 */
package cn.alrano.m.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alrano.m.R;
import cn.alrano.m.fragment.SearchFragment;
import cn.alrano.m.model.SearchStoryInfo;
import cn.alrano.m.utils.DownLoadUtil;
import cn.alrano.m.utils.SameRequestUtil;
import cn.alrano.m.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class SearchStoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity context;
	private SearchFragment searchFragment;
	private List<SearchStoryInfo> list;

	public SearchStoryAdapter(Activity context, SearchFragment searchFragment,
			List<SearchStoryInfo> list) {
		this.context = context;
		this.searchFragment = searchFragment;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
	
	/**
	 * @see 设置视图数据
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_content_story, null);
			holder = new ViewHolder();
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);// 第几条
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);// 故事名字
			holder.tv_intro = (TextView) convertView.findViewById(R.id.tv_intro);// 简介
			holder.ll_expand = (LinearLayout) convertView
					.findViewById(R.id.ll_expand);// 展开点击区域
			holder.ll_hideview = (LinearLayout) convertView
					.findViewById(R.id.ll_hideview);// 展开标识容器
			holder.iv_expand = (ImageView) convertView
					.findViewById(R.id.iv_expand);// 展开标识
			holder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);// 分享
			holder.tv_collect = (TextView) convertView.findViewById(R.id.tv_collect);// 收藏
			holder.tv_download = (TextView) convertView.findViewById(R.id.tv_download);// 下载
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SearchStoryInfo info = list.get(position);
		// 添加0前缀
		if (position >= 0 && position <= 8) {
			holder.tv_num.setText("0" + (position + 1));
		} else {
			holder.tv_num.setText(String.valueOf(position + 1));
		}

		holder.tv_title.setText(info.getTitle());
		holder.tv_intro.setText("@" + info.getAlbum_name());
		// Both branches must set visibility and icon, or a recycled row would keep the previous
		// item's look.
		if (info.isExpand()) {
			holder.ll_hideview.setVisibility(View.VISIBLE);
			holder.iv_expand.setBackgroundResource(R.drawable.arrow_up);
		} else {
			holder.ll_hideview.setVisibility(View.GONE);
			holder.iv_expand.setBackgroundResource(R.drawable.arrow_down);
		}
		if (info.isIs_collection()) {
			holder.tv_collect.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.common_collected, 0, 0);
		} else {
			holder.tv_collect.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.common_collect, 0, 0);
		}
		// Listeners are set again on every bind so they capture this position's info, not the item
		// the recycled view showed before.
		holder.ll_expand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (info.isExpand()) {
					info.setExpand(false);
				} else {
					info.setExpand(true);
				}
				// Rebinding applies the new flag through the isExpand check above.
				notifyDataSetChanged();
			}
		});

		holder.tv_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownLoadUtil.downloadFile(context,
						DownLoadUtil.createFileInfo(info));
			}
		});

		holder.tv_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String shareUrl = "http://m.storyapp.example/?to=url&url=" + info.getItem_id();
			}
		});

		holder.tv_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SameRequestUtil.collect(searchFragment, String.valueOf(info
						.getItem_id()), new SameRequestUtil.RequestSuccessCallback() {

					@Override
					public void onSuccess(String result) {
						// If the response lacks "cancel", fastjson returns null and unboxing it
						// into a boolean throws.
						JSONObject json = JSON.parseObject(result);
						boolean cancel = json.getBoolean("cancel");
						ToastUtils.show(context, cancel ? "取消收藏成功" : "收藏成功");
						// The "cancel" field being true means the collection was removed. For
						// example, cancel=false sets the flag to true, and the next bind shows the
						// collected icon.
						info.setIs_collection(!cancel);
						notifyDataSetChanged();
					}
				});
			}
		});

		return convertView;
	}

	/**
	 * One holder per inflated row, kept in the row's tag.
	 */
	private class ViewHolder {
		private TextView tv_num;
		private TextView tv_title;
		private TextView tv_intro;
		private LinearLayout ll_expand;
		private LinearLayout ll_hideview;
		private ImageView iv_expand;
		private TextView tv_download;
		private TextView tv_collect;
		private TextView tv_share;
	}
}
