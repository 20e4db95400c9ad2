/*
 * Drives an expandable list of upcoming live lessons. Each group row shows a LiveInfo's title,
 * teacher and time, and each child row shows the title of one LiveItemInfo from that group's
 * sublist. The data list and inflater come from BaseExpanableAdapter, and every row view is
 * inflated anew rather than reused.
 */
package cn.alrano.m.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alrano.m.R;
import cn.alrano.m.activity.BaseActivity;
import cn.alrano.m.model.LiveInfo;
import cn.alrano.m.model.LiveItemInfo;
import cn.alrano.m.utils.CommonUtils;
import cn.alrano.m.utils.ListUtils;

import java.util.List;

public class LiveFutureAdapter extends BaseExpanableAdapter<LiveInfo>{

	public LiveFutureAdapter(BaseActivity activity, List<LiveInfo> list) {
		super(activity, list);
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		int ret=0;
		if(!ListUtils.isEmpty(list)&&!ListUtils.isEmpty(list.get(groupPosition).getList())){
			ret=list.get(groupPosition).getList().size();
		}
		return ret;
	}

	@Override
	public LiveItemInfo getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getList().get(childPosition);
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		LiveInfo info=list.get(groupPosition);
		View itemView = inflater.inflate(R.layout.willlive_list_item, null);
		TextView willive_lesson_item_name=CommonUtils.initHolder(R.id.willive_lesson_item_name, itemView);
		TextView willive_lesson_item_teacher=CommonUtils.initHolder(R.id.willive_lesson_item_teacher, itemView);
		TextView willive_lesson_item_time=CommonUtils.initHolder(R.id.willive_lesson_item_time, itemView);
		
		willive_lesson_item_name.setText(info.getTitle());
		willive_lesson_item_teacher.setText(info.getTeacher());
		willive_lesson_item_time.setText(info.getLive_time());
		return itemView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		View itemView = inflater.inflate(R.layout.historylive_review_item, null);
		final LiveItemInfo itemInfo=list.get(groupPosition).getList().get(childPosition);
		TextView tv_hisliv_title=CommonUtils.initHolder(R.id.tv_hisliv_title, itemView);
		tv_hisliv_title.setText(itemInfo.getTitle());
		return itemView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
