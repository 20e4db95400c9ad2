/*
 * Shows HotInfo entries as grid cells. Each cell has a logo loaded through the Universal Image
 * Loader, a title, and a tag that is visible only for charged entries. The image size of every
 * cell is fixed once in the constructor from the window size.
 */
package cn.alrano.m.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alrano.m.MyApplication;
import cn.alrano.m.R;
import cn.alrano.m.model.HotInfo;
import cn.alrano.m.utils.CommonUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CategoryGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HotInfo> list;
	private int width;
	private int height;

	public CategoryGridAdapter(Activity context, List<HotInfo> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		// Two columns share the first window value less 30 pixels: with 1080 the width is
		// (1080-30)/2 = 525, and the 4:3 height is 525*3/4 = 393 after integer division.
		width = (CommonUtils.getWindowParams(context)[0] - 30) / 2;
		height = width * 3 / 4;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public HotInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		HotInfo categoryInfo = list.get(position);
		// A new cell is inflated on each call, and its image is then given the size computed in
		// the constructor in place of its layout size.
		view = inflater.inflate(R.layout.category_layout, null);
		TextView title = CommonUtils.initHolder(R.id.category_title,
				view);
		ImageView img = CommonUtils.initHolder(R.id.category_img,
				view);
		ImageView category_image_tag = CommonUtils.initHolder(
				R.id.category_image_tag, view);
		ImageLoader.getInstance().displayImage(categoryInfo.getLogo(), img,
				MyApplication.categoryItemOption);
		title.setText(categoryInfo.getTitle());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		img.setLayoutParams(lp);
		if (categoryInfo.isIs_charge()) {
			category_image_tag.setVisibility(View.VISIBLE);
		} else {
			category_image_tag.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Swaps the data without a refresh; the caller must call notifyDataSetChanged for the grid to
	 * show it.
	 */
	public void setList(List<HotInfo> list) {
		this.list = list;
	}

}
