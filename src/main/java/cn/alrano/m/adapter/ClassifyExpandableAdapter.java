/*
 * Presents ClassifyInfo entries as the groups of an expandable list that has no children. Each
 * entry is therefore one flat row with an image, title and intro, plus either a two-digit number
 * or "VIP". The image size is worked out once in the constructor from the window size. setData
 * swaps the entries, and getGroupView reads the current list on each call.
 */
package cn.alrano.m.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alrano.m.MyApplication;
import cn.alrano.m.R;
import cn.alrano.m.model.ClassifyInfo;
import cn.alrano.m.utils.CommonUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ClassifyExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<ClassifyInfo> list;
	private int width;
	private int height;
	public ClassifyExpandableAdapter(Activity context, List<ClassifyInfo> list) {
		this.context = context;
		this.list = list;
		// The integer steps run in order: with a first window value of 1080, (1080-20)/5 = 212,
		// times 2 gives 424, and 424*19/26 gives a height of 309.
		width = (CommonUtils.getWindowParams(context)[0] - 20) / 5 * 2;
		height = width * 19 / 26;
	}
	
	public void setData(List<ClassifyInfo> list) {
		this.list = list;
	}

	@Override
	public int getGroupCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With zero children, expanding a group asks for no child views, so the null returns of
		// getChild and getChildView are not reached that way.
		return 0;
	}

	@Override
	public ClassifyInfo getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public ClassifyInfo getChild(int groupPosition, int childPosition) {
		return null;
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
		// Ids are plain positions, which change when setData replaces the list, so they are
		// reported as not stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		ClassifyInfo classifyInfo = list.get(groupPosition);
		// A new row is inflated for every group, and the recycled view is not reused.
		view = LayoutInflater.from(context).inflate(R.layout.today_child_item, null);
		ImageView today_child_image = CommonUtils.initHolder(R.id.today_child_image, view);
		ImageView today_child_image_tag = CommonUtils.initHolder(R.id.today_child_image_tag, view);
		TextView today_child_intro = CommonUtils.initHolder(R.id.today_child_intro, view);
		View today_child_line = CommonUtils.initHolder(R.id.today_child_line, view);
		TextView today_child_short_title = CommonUtils.initHolder(R.id.today_child_short_title, view);
		TextView today_child_title = CommonUtils.initHolder(R.id.today_child_title, view);
		
		ImageLoader.getInstance().displayImage(classifyInfo.getImage(), today_child_image, MyApplication.todayItemOption);
		today_child_intro.setText(classifyInfo.getIntro());
		today_child_title.setText(classifyInfo.getTitle());
		
		today_child_line.setVisibility(View.VISIBLE);
		// Numbers are one-based and two-digit: group 0 shows "01" and group 10 shows "11".
		if (groupPosition >= 0 && groupPosition <= 8) {
			today_child_short_title.setText("0" + (groupPosition + 1));
		} else {
			today_child_short_title.setText(String
					.valueOf(groupPosition + 1));
		}
		
		// Locked entries replace the number just set with "VIP" and show the locked play icon.
		if (classifyInfo.isIs_allow_listen()) {
			today_child_image_tag
					.setImageResource(R.drawable.today_play);
		} else {
			today_child_image_tag
					.setImageResource(R.drawable.today_play_lock);
			today_child_short_title.setText("VIP");
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		today_child_image.setLayoutParams(lp);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
