/*
 * Feeds banner items to a recycling pager, inflating a fresh image view per page with a lock tag
 * on entries not open for listening. With infinite looping on, the count becomes Integer.MAX_VALUE
 * and getPosition folds any page index back onto the list by modulo, using a size cached alongside
 * the list. A tap routes by redirect type. Type 1 opens the link in a web view, and type 2 opens
 * the player for a nonzero item id or else the album. Type 3 asks RecommentFragment for banner
 * details of the item.
 */
package cn.alrano.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.alrano.m.MyApplication;
import cn.alrano.m.R;
import cn.alrano.m.fragment.BaseFragment;
import cn.alrano.m.fragment.RecommentFragment;
import cn.alrano.m.model.FocusInfo;
import cn.alrano.m.utils.CommonUtils;
import cn.alrano.m.utils.ListUtils;
import cn.alrano.m.utils.LogicUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @detail 推荐页面轮播图
 */
public class ImagePagerAdapter extends RecyclingPagerAdapter {
	
	private Context context;
	private List<FocusInfo> list;
	private int size;
	private boolean isInfiniteLoop;
	private int item_id;
	private RecommentFragment recommentFragment;
	
	/**
	 * The fragment argument must be a RecommentFragment, or the cast throws ClassCastException.
	 */
	public ImagePagerAdapter(Context context, List<FocusInfo> list, BaseFragment recommentFragment) {
		this.context = context;
		this.list = list;
		this.size = ListUtils.getSize(list);
		isInfiniteLoop = false;
		this.recommentFragment = (RecommentFragment) recommentFragment;
	}

	/**
	 * Zero when the list is null or empty, whatever the loop flag says.
	 */
	@Override
	public int getCount() {
		// Infinite loop
		return (list == null || list.size() == 0) ? 0 : isInfiniteLoop ? Integer.MAX_VALUE : ListUtils.getSize(list);
	}

	/**
	 * get really position
	 */
	private int getPosition(int position) {
		// With size 4 and looping on, page 10 maps to 10 % 4 = 2; the size check keeps the modulo
		// from dividing by zero.
		if (size == 0)
			position = 0;
		else if (isInfiniteLoop) {
			position = position % size;
		}
		return position;
	}	


	@Override
	public View getView(int position, View view, ViewGroup container) {
		final FocusInfo info = list.get(getPosition(position));
		View itemView = LayoutInflater.from(context).inflate(R.layout.today_banner_item, null);
		ImageView today_banner_iv = CommonUtils.initHolder(R.id.today_banner_iv, itemView);
		ImageView today_banner_iv_tag = CommonUtils.initHolder(R.id.today_banner_iv_tag, itemView);
		ImageLoader.getInstance().displayImage(info.getImg(), today_banner_iv, MyApplication.albumDetailOption);
		if(info.isIs_allow_listen()){
			today_banner_iv_tag.setVisibility(View.GONE);
		}else{
			today_banner_iv_tag.setVisibility(View.VISIBLE);
			today_banner_iv_tag.setImageResource(R.drawable.today_play_lock);
		}
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(info.getRedirect_type()==1){
					LogicUtil.gotoPubWebviewActivity(context, info.getLink()+"", null);
				}
				if(info.getRedirect_type()==2){
					if(info.getItem_id()!=0){
						LogicUtil.gotoPlayerActivity(context, info.getItem_id()+"");
					}else{
						LogicUtil.gotoAlbumActivity(context, info.getAlbum_id()+"");
					}
				}
				if(info.getRedirect_type()==3){
					item_id = info.getItem_id();
					recommentFragment.getBannerInfo(item_id);
				}
			}
		});
		return itemView;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Updates size together with the list, since getPosition relies on the cached size.
	 */
	public void setList(List<FocusInfo> list){
		this.list = list;
		this.size = ListUtils.getSize(list);
	}
	
	/**
	 * Returns this so it can be chained after construction.
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}
}
