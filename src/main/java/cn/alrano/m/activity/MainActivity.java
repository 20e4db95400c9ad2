/*
 * Hosts the main screen: a six-page ViewPager of fragments switched by a row of tabs, an underline
 * that slides under the selected tab, and a shared player bar. Tab clicks and page swipes both
 * write the static fragmentIndex, which the back-key handler reads to decide whether the lessons
 * page takes the back press or the double-press exit runs. onActivityResult routes each result to
 * a fragment by request-code range. A periodic location client stores each fix in local storage,
 * an update check runs at startup, and doShutdown stops the services and ends the process.
 */
package cn.alrano.m.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alrano.m.R;
import cn.alrano.m.fragment.BaseFragment;
import cn.alrano.m.fragment.ClassifyFragment;
import cn.alrano.m.fragment.FindFragment;
import cn.alrano.m.fragment.HotFragment;
import cn.alrano.m.fragment.LessonsFragment;
import cn.alrano.m.fragment.MineFragment;
import cn.alrano.m.fragment.SearchFragment;
import cn.alrano.m.service.DownloadService;
import cn.alrano.m.service.PlayerService;
import cn.alrano.m.utils.DownloadListManager;
import cn.alrano.m.utils.SpUtils;
import cn.alrano.m.utils.ToastUtils;
import cn.alrano.m.views.CommonPlayView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	@ViewInject(R.id.main_container_vp)
	ViewPager main_container_vp;

	@ViewInject(R.id.main_tab_find_tv)
	TextView main_tab_find_tv;

	@ViewInject(R.id.main_tab_hot_tv)
	TextView main_tab_hot_tv;

	@ViewInject(R.id.main_tab_classify_tv)
	TextView main_tab_classify_tv;

	@ViewInject(R.id.main_tab_lessons_tv)
	TextView main_tab_lessons_tv;

	@ViewInject(R.id.main_tab_mine_tv)
	TextView main_tab_mine_tv;

	@ViewInject(R.id.main_tab_search_rl)
	RelativeLayout main_tab_search_rl;

	@ViewInject(R.id.main_tab_line_iv)
	ImageView main_tab_line_iv;

	private MyFrageStatePagerAdapter adapter;

	private List<BaseFragment> fragmentList;

	/**
	 * These page indices must match both the order in which initviewpager adds fragments and the
	 * cases in MyFrageStatePagerAdapter.getItem.
	 */
	public final static int P_FIND = 0;

	public final static int P_HOT = 1;

	public final static int P_CLASSIFY = 2;

	public final static int P_LESSON = 3;

	public final static int P_MINE = 4;

	public final static int P_SEARCH = 5;

	private FindFragment findFragment;

	private ClassifyFragment classifyFragment;

	private HotFragment hotFragment;

	private LessonsFragment lessonsFragment;

	private MineFragment mineFragment;

	private SearchFragment searchFragment;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	/**
	 * This field is static, so it is shared across instances and outlives this activity; it is
	 * written from the launch intent extra "index", from tab clicks and from onPageSelected.
	 */
	public static int fragmentIndex = 0;
	@ViewInject(R.id.playerView)
	private CommonPlayView playerView;

	private int offset;// 动画图片偏移量
	int currIndex = 0;// 当前页卡编号

	/**
	 * This is the back-press exit state: isFirstPressLogout stays true until the first back press,
	 * and firstPressTime holds the time of the press that last showed the exit toast.
	 */
	boolean isFirstPressLogout = true;

	long firstPressTime;
	long secondPressTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		// Views must be injected before init, which attaches listeners to them and creates
		// fragmentList, and init must run before initviewpager fills that list.
		ViewUtils.inject(this);
		MobclickAgent.openActivityDurationTrack(false);
		AnalyticsConfig.enableEncrypt(true);
		init();
		initviewpager();
		initLocation();

		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UpdateConfig.setDebug(false);
		UmengUpdateAgent.update(this);

		try {
			// The requested index only sets fragmentIndex; the pager itself was already put on
			// item 0 by initviewpager. A missing or unreadable extra falls back to 0.
			if(getIntent().hasExtra("index")){
				fragmentIndex = getIntent().getIntExtra("index", 0);
			}else{
				fragmentIndex = 0;
			}
		} catch (Exception e) {
			fragmentIndex = 0;
		}
		EventBus.getDefault().post("stop", "stop");
		//先模拟加载一次下载列表.
		try {
			// Both lists are read once and the results are discarded; any exception is printed and
			// startup continues.
			DownloadListManager.getInstance().getDownloadedList();
			DownloadListManager.getInstance().getDownloadingList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStart() {
		logger("onStart");
		super.onStart();
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		logger("onNewIntent1");
		super.onNewIntent(intent);
		// Remember it
		setIntent(intent);
		logger("onNewIntent2");
		// setIntent above makes getIntent return this new intent, so a relaunch carrying the
		// "shutdown" extra, whatever its value, runs the full shutdown.
		boolean shutdown = getIntent().hasExtra("shutdown");
		logger("onNewIntent3"+shutdown);
		if(shutdown){
			doShutdown("shutdown");
			logger("onNewIntent4");
		}
	}

	@Override
	protected void onResume() {
		logger("onResume");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The client started in initLocation polls every minute; stop it with its screen.
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		super.onDestroy();
	}

	private void init() {
		// Each tab view gets its own TabOnClick instance, which chooses the page by the clicked
		// view's id.
		main_tab_find_tv.setOnClickListener(new TabOnClick());
		main_tab_classify_tv.setOnClickListener(new TabOnClick());
		main_tab_hot_tv.setOnClickListener(new TabOnClick());
		main_tab_lessons_tv.setOnClickListener(new TabOnClick());
		main_tab_mine_tv.setOnClickListener(new TabOnClick());
		main_tab_search_rl.setOnClickListener(new TabOnClick());
		fragmentList = new ArrayList<BaseFragment>();
		initImageAnim();
		initPlayerBar(playerView);
		playerView.setClickCallback(new MyClickCallback());
	}
	
	private void initLocation(){
		mLocationClient = new LocationClient(getApplicationContext());  //声明LocationClient类
		mLocationClient.registerLocationListener(myListener);    //注册监听函数
		
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving); //设置定位模式
		option.setCoorType("bd09ll"); //返回的定位结果是百度经纬度
		option.setScanSpan(1000*60); //设置发起定位请求的间隔时间
		option.setIsNeedAddress(true); //返回的定位结果包含地址信息
		// GPS is off and battery-saving mode is used; each fix is delivered to myListener, which
		// stores latitude and longitude.
		option.setOpenGps(false);
		option.setLocationNotify(false); //设置是否当GPS有效时按照1S/1次频率输出GPS结果
		option.setIsNeedLocationDescribe(false);
		option.setIsNeedLocationPoiList(false); //不返回周边POI信息（位置语义化信息）
		option.setIgnoreKillProcess(true);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	public void initviewpager() {
		findFragment = new FindFragment();
		classifyFragment = new ClassifyFragment();
		hotFragment = new HotFragment();
		lessonsFragment = new LessonsFragment();
		mineFragment = new MineFragment();
		searchFragment = new SearchFragment();

		// The adapter takes only the list's size, six, from it as the page count; the pages
		// themselves come from the fields in getItem.
		fragmentList.add(findFragment);
		fragmentList.add(hotFragment);
		fragmentList.add(classifyFragment);
		fragmentList.add(lessonsFragment);
		fragmentList.add(mineFragment);
		fragmentList.add(searchFragment);
		adapter = new MyFrageStatePagerAdapter(getSupportFragmentManager());
		main_container_vp.setAdapter(adapter);
		main_container_vp.setCurrentItem(0);
		main_container_vp.setOnPageChangeListener(this);
		adapter.notifyDataSetChanged();
	}

	private void initImageAnim() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenw = dm.widthPixels;
		ViewGroup.LayoutParams lp = main_tab_line_iv.getLayoutParams();
		// Each of the six tabs gets one sixth of the screen width; on a 1080-pixel screen the
		// underline is 180 pixels wide and offset is also 180.
		lp.width = dm.widthPixels / 6;// 设置动画下划线长度
		lp.height = 5;
		main_tab_line_iv.setLayoutParams(lp);

		offset = screenw / 6;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		main_tab_line_iv.setImageMatrix(matrix);
	}

	private void startanim(int position) {
		if (position != P_SEARCH) {
			main_tab_line_iv.setVisibility(View.VISIBLE);
			main_tab_line_iv.setBackgroundColor(getResources().getColor(R.color.main_line));
			// The slide runs from the previous tab's x (currIndex * offset) to the new one; with
			// offset 180, moving from hot (1) to lessons (3) animates from 180 to 540 pixels.
			Animation animation = new TranslateAnimation(currIndex * offset, position * offset, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(500);
			main_tab_line_iv.startAnimation(animation);
		} else {
			// Selecting search hides the line without updating currIndex, so the next slide starts
			// from the last tab that was not search.
			main_tab_line_iv.setVisibility(View.INVISIBLE);
			main_tab_line_iv.setBackgroundColor(getResources().getColor(R.color.transparent));
		}

	}

	class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Returns the cached fragment for each position and recreates it if its field is null; any
		 * unknown position falls back to the find fragment.
		 */
		public Fragment getItem(int position) {
			BaseFragment fragment;
			switch (position) {
			case P_FIND:
				if (null == findFragment) {
					findFragment = new FindFragment();
				}
				fragment = findFragment;
				break;
			case P_SEARCH:
				if (null == searchFragment) {
					searchFragment = new SearchFragment();
				}
				fragment = searchFragment;
				break;
			case P_HOT:
				if (null == hotFragment) {
					hotFragment = new HotFragment();
				}
				fragment = hotFragment;
				break;
			case P_CLASSIFY:
				if (null == classifyFragment) {
					classifyFragment = new ClassifyFragment();
				}
				fragment = classifyFragment;
				break;
			case P_LESSON:
				if (null == lessonsFragment) {
					lessonsFragment = new LessonsFragment();
				}
				fragment = lessonsFragment;
				break;
			case P_MINE:
				if (null == mineFragment) {
					mineFragment = new MineFragment();
				}
				fragment = mineFragment;
				break;
			default:
				if (null == findFragment) {
					findFragment = new FindFragment();
				}
				fragment = findFragment;
				break;
			}
			return fragment;

		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}

	class TabOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_tab_find_tv:
				// setCurrentItem also fires onPageSelected when the page changes, which moves the
				// underline; fragmentIndex is written here as well.
				main_container_vp.setCurrentItem(P_FIND);
				fragmentIndex = P_FIND;
				break;
			case R.id.main_tab_hot_tv:
				main_container_vp.setCurrentItem(P_HOT);
				fragmentIndex = P_HOT;
				break;
			case R.id.main_tab_classify_tv:
				main_container_vp.setCurrentItem(P_CLASSIFY);
				fragmentIndex = P_CLASSIFY;
				break;
			case R.id.main_tab_lessons_tv:
				main_container_vp.setCurrentItem(P_LESSON);
				fragmentIndex = P_LESSON;
				break;
			case R.id.main_tab_mine_tv:
				main_container_vp.setCurrentItem(P_MINE);
				fragmentIndex = P_MINE;
				break;
			case R.id.main_tab_search_rl:
				main_container_vp.setCurrentItem(P_SEARCH);
				fragmentIndex = P_SEARCH;
				break;
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Swipes and tab clicks both arrive here, keeping fragmentIndex and the underline in step
		// with the visible page.
		fragmentIndex = position;
		startanim(position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request codes are routed in ranges of 10000 per fragment: 10000s go to find, 20000s
			// to hot, 30000s to classify, 40000s to lessons, 50000s to mine and 60000s to search,
			// so 25000 reaches the hot fragment. Only RESULT_OK results are forwarded, and the
			// superclass is called either way.
			if (requestCode >= 10000 && requestCode < 20000) {
				findFragment.onActivityResult(requestCode, resultCode, data);
			} else if (requestCode >= 30000 && requestCode < 40000) {
				classifyFragment.onActivityResult(requestCode, resultCode, data);
			} else if (requestCode >= 20000 && requestCode < 30000) {
				hotFragment.onActivityResult(requestCode, resultCode, data);
			} else if (requestCode >= 40000 && requestCode < 50000) {
				lessonsFragment.onActivityResult(requestCode, resultCode, data);
			} else if (requestCode >= 50000 && requestCode < 60000) {
				mineFragment.onActivityResult(requestCode, resultCode, data);
			} else if (requestCode >= 60000 && requestCode < 70000) {
				searchFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isContin = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the lessons page, back is handed to that fragment for as long as it reports that
			// it can go back.
			if(fragmentIndex == P_LESSON && lessonsFragment.getCangoback()){
				lessonsFragment.OnKeyDown(keyCode,event);
			}else{
				if (isFirstPressLogout) {
					ToastUtils.show(activity, "再按一次退出");
					firstPressTime = System.currentTimeMillis();
					isFirstPressLogout = false;
				} else {
					secondPressTime = System.currentTimeMillis();
					// Two presses within 1500 ms exit: a first press at 0 ms and a second at 1200
					// ms shut down, while a second press at 2000 ms shows the toast again and
					// becomes the new first press.
					if (secondPressTime - firstPressTime < 1500) {
						doShutdown("shutdown");
					} else {
						ToastUtils.show(activity, "再按一次退出");
						firstPressTime = secondPressTime;
						isFirstPressLogout = false;
					}
				}
			}
			// Back is always reported as handled, so the platform's default back handling never
			// runs for this key.
			isContin = true;
		} else {
			isContin = super.onKeyDown(keyCode, event);// 调用父类方法
		}
		return isContin;
	}

	/**
	 * 收到通知,去开始完全退出.
	 * 
	 * @param info
	 */
	@Subscriber(tag = "shutdown")
	public void doShutdown(String info) {
		// Subscribers to "stop" and "clearplaynotification" are notified before the download and
		// player services are stopped; System.exit(0) then ends the whole process after finish.
		EventBus.getDefault().post("stop", "stop");
		EventBus.getDefault().post("clearplaynotification", "clearplaynotification");
		stopService(new Intent(activity, DownloadService.class));
		stopService(new Intent(activity, PlayerService.class));
		logger("Chienshutdown该结束了.走啦.");
		MainActivity.this.finish();
		System.exit(0);
	}
	
	
	 public class MyLocationListener implements BDLocationListener {

	        @Override
	        public void onReceiveLocation(BDLocation loc) {
	        	logger("坐标  "+loc.getLatitude()+"  "+loc.getLongitude());
	        	// Each fix's latitude and longitude are written as separate values under the keys
	        	// lat and lon in the "location" store through SpUtils, replacing the previous fix.
	        	SpUtils.put(activity, "lat", loc.getLatitude(), "location");
	      		SpUtils.put(activity, "lon", loc.getLongitude(), "location");
	        }
	    }
}
