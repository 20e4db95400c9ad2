/*
 * Shows a launch screen and then decides, after a short delay, between a first-run guide and an
 * optional promotional image. On first run a four-page ViewPager guide appears, and tapping its
 * last page records the flag and opens the main screen. On later runs it requests activity info
 * and stores the id and times in Constants. When Constants.isShow() allows it, the image at
 * pic_url is downloaded on a worker thread and drawn on the UI thread. A timer opens the main
 * screen after a fixed delay whether or not the request or image has finished. The static pic_url
 * and the bitmap and inputStream fields carry data from the network callback and worker thread to
 * the UI.
 */
package cn.alrano.m.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.alrano.m.R;
import cn.alrano.m.adapter.BaseViewpagerAdapter;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.utils.Constants;
import cn.alrano.m.utils.LogicUtil;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.SpUtils;
import cn.alrano.m.utils.ToastUtils;
import cn.alrano.mfgjdghx.a.b;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {

	private List<View> list;
	/**
	 * Static because getImageViewInputStream is static and reads it; onSuccess writes it before
	 * the download thread is started.
	 */
	private static String pic_url;
	Bitmap bitmap;
	InputStream inputStream;

	@ViewInject(R.id.splash_vp)
	private ViewPager splash_vp;

	@ViewInject(R.id.splash_iv)
	private ImageView splash_iv;

	private Thread newThread;
	Handler h = null;

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setContentView(R.layout.splash_layout);
		// Fills the @ViewInject fields splash_vp and splash_iv, so it has to run after
		// setContentView has inflated them.
		ViewUtils.inject(activity);
		// From API 19 on, status and navigation bar tinting is turned off for the full-screen
		// splash.
		if (Build.VERSION.SDK_INT >= 19) {
			tintManager.setStatusBarTintEnabled(false);
			tintManager.setNavigationBarTintEnabled(false);
		}

		Handler handler = new Handler();
		// Waits 800 ms on the main thread before splashhandler picks the guide or the active page.
		handler.postDelayed(new splashhandler(), 800);
		b.a(this);
	}

	private void showGuide() {
		list = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v1 = inflater.inflate(R.layout.splash_vp_layout, null);
		ImageView iv1 = (ImageView) v1.findViewById(R.id.splash_vp_iv);
		iv1.setImageResource(R.drawable.splash_1);

		View v2 = inflater.inflate(R.layout.splash_vp_layout, null);
		ImageView iv2 = (ImageView) v2.findViewById(R.id.splash_vp_iv);
		iv2.setImageResource(R.drawable.splash_2);

		View v3 = inflater.inflate(R.layout.splash_vp_layout, null);
		ImageView iv3 = (ImageView) v3.findViewById(R.id.splash_vp_iv);
		iv3.setImageResource(R.drawable.splash_3);

		View v4 = inflater.inflate(R.layout.splash_vp_layout, null);
		ImageView iv4 = (ImageView) v4.findViewById(R.id.splash_vp_iv);
		iv4.setImageResource(R.drawable.splash_4);
		// Only the fourth page has a click listener, so the guide can only be left by reaching and
		// tapping the last image.
		iv4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goMain();
			}
		});

		list.add(v1);
		list.add(v2);
		list.add(v3);
		list.add(v4);

		BaseViewpagerAdapter adapter = new BaseViewpagerAdapter(list);
		splash_vp.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Swaps the static splash image out for the pager once its pages are ready.
		splash_iv.setVisibility(View.GONE);
		splash_vp.setVisibility(View.VISIBLE);

	}

	private void goMain() {
		// 0: 没使用 , 1: 使用过
		SpUtils.put(activity, "isFirstLoad", 1);
		// Opens the main screen with the application context and argument 0, then finishes the
		// splash so back does not return to it.
		LogicUtil.gotoMainActivity(getApplication(),0);
		finish();
	}

	private void showActivePage() {
		splash_iv = (ImageView) findViewById(R.id.splash_iv);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "today");
		params.addQueryStringParameter("_a", "activePag");
		// Adds the shared public query parameters after the controller and action keys.
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));

		sendHttpGet("http://api.service.example/?", params, new MyHttpRequestCallBack<MyHttpInfo>() {

			@Override
			public void onSuccess(MyHttpInfo respInfo) {
				// Parses data only when the status is true and the body is non-empty; otherwise
				// nothing is stored and no image is fetched.
				if (respInfo.getStatus() && !TextUtils.isEmpty(respInfo.getData())) {
					JSONObject job = JSON.parseObject(respInfo.getData());

					pic_url = job.getString("pic_url");

					Constants.ACTIVE_ID = job.getString("active_id");
					Constants.BEGIN_TIME = job.getString("begin_time");
					Constants.END_TIME = job.getString("end_time");
					LogUtils.e("activeId" + Constants.ACTIVE_ID + "," + "begin" + Constants.BEGIN_TIME + "," + "end" + Constants.END_TIME);
					LogUtils.e("activeId" + Constants.isShow());
					if (Constants.isShow()) {

						newThread = new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									// The network read runs off the UI thread; the decoded bitmap
									// goes into a field and is posted back with runOnUiThread,
									// because views may only be changed on the UI thread.
									inputStream = getImageViewInputStream();
									bitmap = BitmapFactory.decodeStream(inputStream);
									if (inputStream != null) {
										inputStream.close();
									}
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											splash_iv.setImageBitmap(bitmap);
										}
									});
								} catch (IOException e) {
									e.printStackTrace();
								}

							}
						});

						newThread.start();
					}
				}
			}

			@Override
			public void onFailure(Exception error, String msg) {
				if (!TextUtils.isEmpty(msg)) {
					ToastUtils.show(activity, msg);
				}
				error.printStackTrace();
			}
		});

		// Runs 1200 ms after the request is sent, for about 2000 ms in total with the 800 ms
		// delay, and does not wait for the response or image.
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				goMain();
			}
		};
		Timer timer = new Timer();
		timer.schedule(task, 1200);

	}

	class splashhandler implements Runnable {
		@Override
		public void run() {
			// A missing key defaults to 0, so a fresh install sees the guide, and any run after
			// goMain has stored 1 goes to the active page.
			int isfirst = (Integer) SpUtils.get(activity, "isFirstLoad", 0);
			if (isfirst == 0) {
				showGuide();
			} else {
				showActivePage();
			}
		}
	}

	public static InputStream getImageViewInputStream() throws IOException {
		URL url = new URL(pic_url);
		InputStream inputStream = null;
		if (url != null) {
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			// Connects with a 3000 ms timeout and returns the body stream only for HTTP 200; any
			// other code returns null.
			httpURLConnection.setConnectTimeout(3000);
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setDoInput(true);
			if (httpURLConnection.getResponseCode() == 200) {
				inputStream = httpURLConnection.getInputStream();
			}
		}
		return inputStream;
	}

}
