/*
 * Drives an expandable list of live lessons. Group rows show a sized cover image, title, teacher,
 * time and a type label, and child rows offer review and listen actions for each LiveItemInfo. The
 * currentPage string passed at construction picks the group-row layout: "live_history" shows an
 * expand arrow that follows the lesson's expanded flag, "live_today" shows the view button, and
 * any other value shows that button with the not-viewed text. Child actions open LiveActivity in
 * "live_history" mode or the player for the item id.
 */
package cn.alrano.m.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alrano.m.MyApplication;
import cn.alrano.m.R;
import cn.alrano.m.activity.BaseActivity;
import cn.alrano.m.model.LiveInfo;
import cn.alrano.m.model.LiveItemInfo;
import cn.alrano.m.utils.CommonUtils;
import cn.alrano.m.utils.Constants;
import cn.alrano.m.utils.ListUtils;
import cn.alrano.m.utils.LogicUtil;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LiveHistoryAdapter extends BaseExpanableAdapter<LiveInfo> {
	
	private int width;
	private int height;
	/**
	 * Defaults to "live_history" but the constructor always overwrites it with its argument.
	 */
	private String currentPage = "live_history";

	public LiveHistoryAdapter(BaseActivity activity, List<LiveInfo> list, String currentPage) {
		super(activity, list);
		// Cover width is two fifths of the first value from CommonUtils.getWindowParams after
		// subtracting 20, and height keeps a 26:19 ratio; for 1080 that is (1060 / 5) * 2 = 424
		// wide and 424 * 19 / 26 = 309 high, integer division truncating each step.
		width = (CommonUtils.getWindowParams(activity)[0] - 20) / 5 * 2;
		height = width * 19 / 26;
		this.currentPage = currentPage;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int ret = 0;
		if (!ListUtils.isEmpty(list) && !ListUtils.isEmpty(list.get(groupPosition).getList())) {
			ret = list.get(groupPosition).getList().size();
		}
		return ret;
	}

	@Override
	public LiveItemInfo getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		LiveInfo info = list.get(groupPosition);
		View itemView = inflater.inflate(R.layout.historylive_list_item, null);
		ImageView hist_lesson_item_img = CommonUtils.initHolder(R.id.hist_lesson_item_img, itemView);
		TextView hist_lesson_item_name = CommonUtils.initHolder(R.id.hist_lesson_item_name, itemView);
		TextView hist_lesson_item_teacher = CommonUtils.initHolder(R.id.hist_lesson_item_teacher, itemView);
		TextView hist_lesson_item_time = CommonUtils.initHolder(R.id.hist_lesson_item_time, itemView);
		TextView hist_lesson_look = CommonUtils.initHolder(R.id.hist_lesson_look, itemView);
		TextView txt_hislive_type = CommonUtils.initHolder(R.id.txt_hislive_type, itemView);
		
		ImageView hist_lesson_item_expand = CommonUtils.initHolder(R.id.hist_lesson_item_expand, itemView);
		ImageLoader.getInstance().displayImage(info.getLogo(), hist_lesson_item_img, MyApplication.todayItemOption);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		hist_lesson_item_img.setLayoutParams(lp);
		
		hist_lesson_item_name.setText(info.getTitle());
		hist_lesson_item_teacher.setText(info.getTeacher());
		hist_lesson_item_time.setText(info.getLive_time());
		// Only video lessons change the type label and the view button text; other types keep the
		// layout's defaults, which holds because each row is freshly inflated.
		if (Constants.VIDEO_TYPE.equals(info.getLesson_type())) {
			txt_hislive_type.setText(Constants.VIDEO);
			hist_lesson_look.setText(R.string.txt_view);
		}
		if ("live_history".equals(currentPage)) { //历史回顾
			hist_lesson_item_expand.setVisibility(View.VISIBLE);
			hist_lesson_look.setVisibility(View.GONE);
			
			// The arrow points down when the lesson is expanded and up when it is collapsed.
			if (info.isExpan()) {
				hist_lesson_item_expand.setImageResource(R.drawable.arrow_white_down);
			}else {
				hist_lesson_item_expand.setImageResource(R.drawable.arrow_white_up);
			}
		}else if ("live_today".equals(currentPage)) {
			hist_lesson_item_expand.setVisibility(View.GONE);
			hist_lesson_look.setVisibility(View.VISIBLE);
		}else {
			hist_lesson_item_expand.setVisibility(View.GONE);
			hist_lesson_look.setVisibility(View.VISIBLE);
			hist_lesson_look.setText(R.string.txt_not_view);
		}
		return itemView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		View itemView = inflater.inflate(R.layout.historylive_review_item, null);
		final LiveItemInfo itemInfo = list.get(groupPosition).getList().get(childPosition);
		TextView tv_hisliv_title = CommonUtils.initHolder(R.id.tv_hisliv_title, itemView);
		TextView tv_hisliv_review = CommonUtils.initHolder(R.id.tv_hisliv_review, itemView);
		TextView hist_lesson_listen = CommonUtils.initHolder(R.id.hist_lesson_listen, itemView);
		tv_hisliv_title.setText(itemInfo.getTitle());
		
		// An empty item id means there is nothing to play, so the listen button is hidden and its
		// click handler repeats the check.
		if ("".equals(itemInfo.getItem_id())) {
			hist_lesson_listen.setVisibility(View.GONE);
		}
		
		tv_hisliv_review.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the live screen in history mode with only this item; the other arguments
				// are passed as null.
				LogicUtil.gotoLiveActivity(activity, "live_history", null, itemInfo, null, null);
				LogUtils.e("Ferro_review");
			}
		});
		hist_lesson_listen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.e("Ferro itemId:"+itemInfo.getItem_id());
				if(!"".equals(itemInfo.getItem_id())){
					LogicUtil.gotoPlayerActivity(activity, itemInfo.getItem_id());
				}
			}
		});
		return itemView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
