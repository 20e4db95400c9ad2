/*
 * Shows comments grouped under titled headers in an expandable list, with each child row giving an
 * avatar, nickname, time, text and a praise count. Every group and child lookup indexes into the
 * shared list of CommentGroupInfo, which setData can swap out. Tapping a row's praise count calls
 * sendZan, which sends a GET through the owning BaseActivity. On a successful status, that
 * comment's count goes up by one in the list and the rows are redrawn.
 */
package cn.alrano.m.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alrano.m.MyApplication;
import cn.alrano.m.R;
import cn.alrano.m.activity.BaseActivity;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.CommentGroupInfo;
import cn.alrano.m.model.CommentInfo;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.utils.CommonUtils;
import cn.alrano.m.utils.DensityUtil;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.ToastUtils;
import cn.alrano.m.utils.UrlConfig;

import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentExpandableAdapter extends BaseExpandableListAdapter
		implements UrlConfig {

	private BaseActivity activity;
	private int width;
	private int height;
	private List<CommentGroupInfo> list;

	public CommentExpandableAdapter(BaseActivity activity,
			List<CommentGroupInfo> list) {
		this.list = list;
		this.activity = activity;
		// The avatar side is the first entry of CommonUtils.getWindowParams less 30, divided by 5;
		// for a value of 1080 that is (1080 - 30) / 5 = 210, so avatars are 210 by 210.
		width = (CommonUtils.getWindowParams(activity)[0] - 30) / 5;
		height = width;
	}

	/**
	 * Replaces the backing list without notifying the view, so a redraw needs a separate
	 * notifyDataSetChanged call.
	 */
	public void setData(List<CommentGroupInfo> list) {
		this.list = list;
	}

	@Override
	public int getGroupCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts zero when there is no list at all or when a group has no child list, so a header
		// can show with no rows under it.
		return list == null || list.get(groupPosition).getList() == null ? 0
				: list.get(groupPosition).getList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getList()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are just positions, so they do not stay the same when the list changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		// A fresh header view is inflated on each call and convertView is not reused.
		View itemView = LayoutInflater.from(activity).inflate(R.layout.today_group_item, null);
		TextView today_group_date = CommonUtils.initHolder(R.id.today_group_date, itemView);
		today_group_date.setText(list.get(groupPosition).getTitle());
		today_group_date.setTextSize(DensityUtil.px2sp(activity, 26));
		return itemView;
	}

	@Override
	public View getChildView(final int groupPosition,final int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		final CommentInfo info=list.get(groupPosition).getList().get(childPosition);
		View itemView = LayoutInflater.from(activity).inflate(R.layout.comment_child_item, null);
		ImageView comment_img = CommonUtils.initHolder(R.id.comment_img, itemView);
		TextView comment_zan = CommonUtils.initHolder(R.id.comment_zan, itemView);
		TextView comment_name = CommonUtils.initHolder(R.id.comment_name, itemView);
		TextView comment_time = CommonUtils.initHolder(R.id.comment_time, itemView);
		TextView comment_txt = CommonUtils.initHolder(R.id.comment_txt, itemView);
		ImageLoader.getInstance().displayImage(info.getHeadimg(), comment_img,
				MyApplication.todayItemOption);
		comment_name.setText(info.getNickname());
		comment_time.setText(info.getCreate_time());
		comment_txt.setText(info.getContent());
		comment_zan.setText(info.getPraise_count() + "");

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		comment_img.setLayoutParams(lp);
		comment_zan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The group and child indices are those captured when this row was bound, and the
				// id comes from the same comment.
				sendZan(groupPosition,childPosition,info.getId());
			}
		});
		return itemView;
	}
	
	/**
	 * The request carries _c=item, _a=commentPraise, the comment id, and the public parameters
	 * from NetUtils.getPostPublicParameter.
	 */
	protected void sendZan(final int groupPosition,final int childPosition,String id) {
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("_c","item");
		params.addQueryStringParameter("_a","commentPraise");
		params.addQueryStringParameter("id",id);
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
		activity.sendHttpGet("https://api.storyapp.example/?", params, new MyHttpRequestCallBack<MyHttpInfo>() {

			@Override
			public void onSuccess(MyHttpInfo respInfo) {
				if (respInfo.getStatus()) {
					// Increments the count in place at the bound indices, so 4 becomes 5, then
					// notifyDataSetChanged rebuilds the rows so the new number shows.
					list.get(groupPosition).getList().get(childPosition).setPraise_count(list.get(groupPosition).getList().get(childPosition).getPraise_count()+1);
					notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Exception error, String msg) {
				// A failure with an empty or null message shows nothing.
				if(!TextUtils.isEmpty(msg)){
					ToastUtils.show(activity, msg);
				}
			}
		});
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
