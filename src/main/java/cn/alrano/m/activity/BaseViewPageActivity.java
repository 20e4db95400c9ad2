/*
 * A tabbed pager screen with a sliding underline cursor under a row of titles. onCreate binds the
 * views and lets the subclass set tab counts and titles. It then marks which pages have loaded and
 * attaches the adapter and page listener. Cursor and title views are added on the first pre-draw,
 * once the cursor row's width is known. Selecting a page moves the cursor from the old index,
 * updates index and the titles, and calls the subclass's getData unless that page is already
 * flagged as loaded.
 */
package cn.alrano.m.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alrano.m.R;
import cn.alrano.m.adapter.MyPagerAdapter;
import cn.alrano.m.utils.DensityUtil;
import cn.alrano.m.views.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseViewPageActivity extends BaseShareActivity {
	protected ViewGroup titleParent;// 标题父容器
	protected ViewGroup cursorParent;// cursor父容器
	protected ViewGroup topParent;// viewpager顶部父容器--用来添加headerview---
	public MyViewPager viewPager;// viewpager
	public TextView common_right_text;
	protected MyPagerAdapter myPagerAdapter;// viewpager数据设置适配器
	public List<View> views = new ArrayList<View>();// viewpager添加项
	public int index = 0;// viewpager 当前位置
	public int itemCount = 2;// 标题个数

	private boolean ifPreDraw = true;// viewpager确保动画位置改变只加载一次
	private boolean hideCursorParent = false;// 是否隐藏cursor父容器

	/**
	 * One flag per page, sized to itemCount in initLoadMode and indexed by page position.
	 */
	private List<Boolean> boolLoadData = new ArrayList<Boolean>();// 初始化请求--避免请求两次，，，false：没有请求过，true：已经请求过
	public boolean boolLoadFirst = true;// 初始化是否加载第一项：true：加载 false：不加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so view lookups made during the superclass's
		// onCreate find this layout's views.
		setContentView(R.layout.base_viewpage_layout);
		super.onCreate(savedInstanceState);
		findView();// viewpager布局、view绑定
		// initLoadMode reads itemCount, index and boolLoadFirst, so subclasses must set those in
		// getTitleContents or earlier for them to take effect.
		getTitleContents();
		initLoadMode();// 初始化是否过请求验证（避免切换重复加载）
		setViewPager();// 设置viewpager视图和适配器
		addAnimationView();// 添加动画位置改变值(cursor)到线性布局中，为viewpager初始化相关属性打下基础

	}

	/**
	 * viewpager布局、view绑定
	 */
	private void findView() {
		titleParent = (ViewGroup) findViewById(R.id.titleParent);
		cursorParent = (ViewGroup) findViewById(R.id.cursorParent);
		topParent = (ViewGroup) findViewById(R.id.topParent);
		viewPager = (MyViewPager) findViewById(R.id.viewPager);
		common_right_text = (TextView) findViewById(R.id.common_right_text);
	}

	/**
	 * 初始化请求--避免请求两次，，，false：没有请求过，true：已经请求过
	 */
	private void initLoadMode() {
		for (int i = 0; i < itemCount; i++) {
			boolLoadData.add(false);
		}
		if (boolLoadFirst) {
			// With boolLoadFirst, the starting page counts as loaded, so selecting it later does
			// not call getData; the subclass is left to load it itself.
			boolLoadData.set(index, true);
		}
	}

	/**
	 * 设置viewpager视图和适配器
	 */
	private void setViewPager() {
		myPagerAdapter = new MyPagerAdapter(this, views);
		viewPager.setAdapter(myPagerAdapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 获取偏移量
	 * 
	 * @return
	 */
	private int getOffset() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Cursor step per tab in pixels, for example 1080 / 3 = 360 on a 1080-pixel-wide screen
		// with three tabs.
		return screenW / itemCount;
	}

	/**
	 * cursor移动到选中位置的动画
	 * 
	 * @param position
	 * @param offset
	 */
	private void startAnimation(int position, int offset) {
		Animation animation = null;
		// An animation is only built when position is one of 0 to itemCount - 1, so any other
		// position leaves the cursor where it is.
		for (int p = 0; p < itemCount; p++) {
			if (p == position) {
				// 创建移动动画
				animation = new TranslateAnimation(index * offset, position
						* offset, 0, 0);
				break;
			}
		}
		// cursor is null until the first pre-draw has created it.
		if (animation != null && cursor != null) {
			// 设置动画结束时停留的位置,false：会回到原来的位置，true：不会回到原来的位置
			animation.setFillAfter(true);
			// 移动时间
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	/**
	 * 添加动画位置改变值(cursor)到线性布局中，为viewpager初始化相关属性打下基础
	 */
	private void addAnimationView() {
		ViewTreeObserver vto = cursorParent.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Pre-draw fires before every frame, so the flag makes the cursor and title views
				// get added only once.
				if (ifPreDraw) {// 在未绘制之前调用此函数--为什么要写if，因为下面的屏幕滑动后再次都会调用该方法，这样效率很低
					ifPreDraw = false;
					// 父容器的宽
					int cursorWdith = cursorParent.getMeasuredWidth();
					// 每个条目占的空间
					int itemWidth = cursorWdith / itemCount;
					getCursor(itemWidth);
					getTitleView(itemWidth);
					viewPager.setCurrentItem(index);
				}
				// Returning true lets the frame draw.
				return true;
			}
		});
	}

	private View cursor;

	private void getCursor(int itemWidth) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				itemWidth, DensityUtil.dip2px(this, 2));
		cursor = new View(this);
		cursor.setLayoutParams(params);
		cursor.setBackgroundColor(getResources().getColor(R.color.text_blue_color));
		cursorParent.addView(cursor);
		// hideCursorParent only takes effect if called before the first pre-draw, since this is
		// the only place the flag is read.
		if(hideCursorParent){
			cursorParent.setVisibility(View.GONE);
		}
	}
	
	public void hideCursorParent(){
		hideCursorParent = true;
	}
	

	/**
	 * 设置标题等的个数
	 */
	public abstract void getTitleContents();

	/**
	 * 设置标题的视图
	 * 
	 * @param itemWidth
	 */
	public abstract void getTitleView(int itemWidth);

	/**
	 * 切换标题
	 * 
	 * @param position
	 */
	public abstract void changeTitleView(int position);

	/**
	 * 获取数据
	 */
	public abstract void getData();

	protected class MyOnClickListener implements View.OnClickListener {
		/**
		 * The page index this title click switches to.
		 */
		private int position = 0;

		public MyOnClickListener(int i) {
			position = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(position);
		}
	}

	protected class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private int offset = 0;// 偏移量

		public MyOnPageChangeListener() {
			// The offset is computed once, when setViewPager creates the listener, so a later
			// change in screen width is not picked up.
			offset = getOffset();// 获取偏移量
		}

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		public void onPageSelected(int position) {
			// The animation starts from the old index; index is set before getData so the
			// subclass can read which page to load.
			startAnimation(position, offset);
			// Set after startAnimation, which still needs the old index as its starting point.
			index = position;
			changeTitleView(position);
			// With boolLoadFirst false, no flag is ever set, so every selection of a page calls
			// getData again; with it true, each page loads only once.
			if (!boolLoadData.get(position)) {
				getData();
				if (boolLoadFirst) {
					boolLoadData.set(position, true);
				}
			}
		}
	}
}
