/*
 * Pages a fixed list of views in a ViewPager. The view for each position is chosen modulo the
 * activity's itemCount, read once at construction, and only positions below that count are added
 * to the container.
 */
package cn.alrano.m.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.alrano.m.activity.BaseViewPageActivity;

import java.util.List;

public class MyPagerAdapter extends  PagerAdapter {
	//界面列表
	public List<View> mviews;  
	private BaseViewPageActivity mContext;
	private int count;
	
	

	public MyPagerAdapter(BaseViewPageActivity context, List<View> views) { 
		mviews = views;  
		mContext=context;
		// A snapshot of the activity's itemCount; later changes to it are not seen.
		count=mContext.itemCount;
	}
	
	
	 @Override
	    public void destroyItem(View container, int position, Object object) {
	        ((ViewPager) container).removeView(mviews.get(position));
	    }

	    @Override
	    public void finishUpdate(View container) {}

	    @Override
	    public int getCount() {
	        return mviews.size();
	    }

	    @Override
	    public Object instantiateItem(View container, int position) {
	        // With a count of 3, position 4 maps to view 1. Only positions 0–2 are added to the
	        // pager, always at child index 0.
	        View view = mviews.get(position % count);
	        if(position<count){
	        	((ViewPager) container).addView(view, 0);
	        }
	        return view;
	    }


	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view ==object;  
	}

	    @Override
	    public void restoreState(Parcelable state, ClassLoader loader) {      
	    }

	    @Override
	    public Parcelable saveState() {
	        return null;
	    }

	    @Override
	    public void startUpdate(View container) {}


}
