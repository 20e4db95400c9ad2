/*
 * Fills the pager's title row with one clickable text view per tab and keeps the selected one
 * blue. getTitleView runs during the first pre-draw, sizing each title to the width per item.
 * changeTitleView recolours the titles on each page change.
 */
package cn.alrano.m.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alrano.m.R;
import cn.alrano.m.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseViewPageActivityWithTitle extends
		BaseViewPageActivity {
	protected List<TextView> listTextView = new ArrayList<TextView>();// 文字collection
	protected List<String> listTitle = new ArrayList<String>();

	protected LayoutInflater inflater;// layout 转换 view
	protected int tvPadding;// textview padding
	protected LinearLayout.LayoutParams tvParams;// textview 布局宽高参数


	/**
	 * 设置标题
	 */
	public void getTitleView(int itemWidth) {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tvPadding = DensityUtil.dip2px(this, 8);
		tvParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		// listTitle needs at least itemCount entries, or listTitle.get throws.
		for (int i = 0; i < itemCount; i++) {
			setTextView(i);
		}
		// Highlights the starting page, which must be below itemCount.
		listTextView.get(index).setTextColor(getResources().getColor(R.color.text_blue_color));
	}

	public void changeTitleView(int position) {
		// Loops over the created views rather than itemCount, so it does nothing if the titles
		// have not been built yet.
		for (int i = 0; i < listTextView.size(); i++) {
			if (i != position) {
				listTextView.get(i).setTextColor(getResources().getColor(R.color.text_color));
			} else {
				listTextView.get(i).setTextColor(getResources().getColor(R.color.text_blue_color));
			}
		}
	}

	/**
	 * 添加textview
	 * 
	 * @param position
	 *            字符串编号
	 */
	@SuppressLint("InflateParams")
	private void setTextView(int position) {
		View view = inflater.inflate(R.layout.viewpager_title_textview, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);// 找到textview控件
		tv_title.setText(listTitle.get(position));// 设置显示的文字
		tv_title.setOnClickListener(new MyOnClickListener(position));
		titleParent.addView(view, tvParams);
		listTextView.add(tv_title);
	}
}
