/*
 * Shows FrequencyInfo items as image tiles with a name, loading each image through ImageLoader
 * with MyApplication.categoryItemOption and sizing it from a window width worked out once in the
 * constructor.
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
import cn.alrano.m.model.FrequencyInfo;
import cn.alrano.m.utils.CommonUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FrequencyGridAdapter extends BaseAdapter {

	private Context context;
	private List<FrequencyInfo> list;
	private LayoutInflater inflater;
	private int width;
	private int height;
	
	public FrequencyGridAdapter(Activity context, List<FrequencyInfo> list) {
		this.context = context;
		this.list = list;
		// Tile width is the first entry of CommonUtils.getWindowParams less 30, halved, and height
		// is three quarters of that: for 1080, width is (1080 - 30) / 2 = 525 and height is 3 *
		// 525 / 4 = 393 after integer division.
		width=(CommonUtils.getWindowParams(context)[0]-30)/2;
		height=3*width/4;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public FrequencyInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrequencyInfo frequencyInfo = list.get(position);
		// convertView is ignored and a new tile is inflated on every call.
		View itemView = inflater.inflate(R.layout.frequency_layout, null);

		TextView title = CommonUtils.initHolder(R.id.frequency_title, itemView);
		ImageView img = CommonUtils.initHolder(R.id.frequency_img,
				itemView);
		ImageView frequency_bg = CommonUtils.initHolder(R.id.frequency_bg,
				itemView);
		
		ImageLoader.getInstance().displayImage(frequencyInfo.getImage(), img,
				MyApplication.categoryItemOption);
		
		title.setText(frequencyInfo.getName());
		
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(width, height);
		img.setLayoutParams(lp);
		// One LayoutParams object sizes both the image and its background, so the two match.
		frequency_bg.setLayoutParams(lp);
		return itemView;
	}

	/**
	 * Swaps the list without notifying, so the grid redraws only after notifyDataSetChanged.
	 */
	public void setList(List<FrequencyInfo> list) {
		this.list=list;
	}

}
