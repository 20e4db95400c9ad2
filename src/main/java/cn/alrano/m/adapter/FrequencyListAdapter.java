/*
 * Binds a list of AlbumInfo records to rows that show a cover, title, intro, item count, a charge
 * tag and, in edit mode, a checkbox. A map from position to boolean holds the checked state, and
 * getView reads it only while edit mode is on. Edit mode and deletions arrive through EventBus.
 * The "AlbumClickEdit" tag turns edit mode on. The "deleteAlbum" tag removes the listed albums,
 * leaves edit mode, rebuilds the map and refreshes the rows.
 */
package cn.alrano.m.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alrano.m.MyApplication;
import cn.alrano.m.R;
import cn.alrano.m.model.AlbumInfo;
import cn.alrano.m.model.MyMessage;
import cn.alrano.m.utils.CommonUtils;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 常听列表的ListView适配器
 */
public class FrequencyListAdapter extends MyBaseAdapter
{
	
	private LayoutInflater inflater;
	
	private HashMap<Integer,Boolean> selector=new HashMap<>();
	
	private Context context;
	
	private List<AlbumInfo> list;
	
	private  boolean  isClickEdit=false;

	private int width ; 

	private int height ; 
	
	/**
	 * The image edge is a third of the first value from CommonUtils.getWindowParams minus 30, in
	 * integer math; for 1080 that gives (1080 - 30) / 3 = 350, and height equals width so covers
	 * are square. Registering with EventBus here is what lets the two subscriber methods below
	 * receive events.
	 */
	public FrequencyListAdapter(Activity context, List<AlbumInfo> list) {
		this.list = list;
		this.context = context;
		setList(list);
		int[] params=CommonUtils.getWindowParams(context);
		width = (params[0] - 30) / 3;
		height= width;
		inflater = LayoutInflater.from(context);
		initSelector();
		EventBus.getDefault().register(this);
				
	}
	/**
	 * Marks every index from 0 to size - 1 unchecked; put overwrites existing keys but does not
	 * remove keys at or above the current size.
	 */
	private void initSelector(){
		for(int i=0;i<list.size();i++){
			selector.put(i, false);
		}
	}

	/**
	 * Hands out the map itself, so checks made by callers are what getView shows on the next
	 * refresh.
	 */
	public HashMap<Integer,Boolean> getSelector() {
		return selector;
	}

	public void setSelector(HashMap<Integer,Boolean> selector) {
		this.selector = selector;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.frequencylist_item, null);
			holder = new ViewHolder();
			
			holder.freq_item_title = (TextView) convertView.findViewById(R.id.freq_item_title);
			
			holder.freq_item_intro = (TextView) convertView.findViewById(R.id.freq_item_intro);
			
			holder.freq_item_image = (ImageView) convertView.findViewById(R.id.freq_item_image);
			
			holder.freq_item_image_tag = (ImageView) convertView.findViewById(R.id.freq_item_image_tag);
			
			holder.freq_item_num = (TextView) convertView.findViewById(R.id.freq_item_num);

			holder.chk_download = (CheckBox) convertView.findViewById(R.id.chk_download);
			
			convertView.setTag(holder);
			
			LogUtils.e("Ferro SetTag");
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		AlbumInfo info = list.get(position);
		
		ImageLoader.getInstance().displayImage(info.getLogo(), holder.freq_item_image,MyApplication.categoryItemOption);
		
		holder.freq_item_title.setText(info.getTitle());
		
		holder.freq_item_intro.setText(info.getIntro());
		
		holder.freq_item_num.setText("数量:"+info.getItem_num());
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,height);
		
		holder.freq_item_image.setLayoutParams(lp);
		
		if(info.isIs_charge()){
			holder.freq_item_image_tag.setVisibility(View.VISIBLE);
		}else{
			holder.freq_item_image_tag.setVisibility(View.GONE);
		}
		// selector.get(position) needs an entry for every visible position, which initSelector
		// provides after construction and after each deletion.
		if(isClickEdit){
			holder.chk_download.setVisibility(View.VISIBLE);
			holder.chk_download.setChecked(selector.get(position).booleanValue());
		}else{
			holder.chk_download.setVisibility(View.GONE);
		}
	
		return convertView;
	}

	private class ViewHolder {
		
		private TextView  freq_item_title,freq_item_intro,freq_item_num;
		
		private ImageView freq_item_image,freq_item_image_tag;
		
	    private CheckBox  chk_download;
	}
	
	@Subscriber(tag="AlbumClickEdit")
	public void clickEdit(String message){
		isClickEdit=true;
	}
	
	@Subscriber(tag="deleteAlbum")
	public void delete(MyMessage msg){
		isClickEdit=false;
		list.removeAll(msg.argList);
		initSelector();
		LogUtils.e("Ferro"+list.size());
		notifyDataSetChanged();
	}
}
