/*
 * Shows one album, whose id comes from the "alid" intent extra, as a header with cover, title,
 * listen count, intro and story count above a list of its stories. When the extra is present,
 * onCreate builds the views once through init. Each onResume then refetches the album in getdata,
 * which parses the response into albumInfo, total and storyList and calls setData to fill the
 * header and rebind the list adapter. Header buttons and list taps branch on whether the album
 * allows listening: they subscribe, download or play, or else send the user to payment. Story rows
 * reach the activity through tagged event-bus messages for expand, collect, share and download.
 */
package cn.alrano.m.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alrano.m.MyApplication;
import cn.alrano.m.R;
import cn.alrano.m.adapter.AlbumDetailAdapter;
import cn.alrano.m.database.MyDb;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.AlbumInfo;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.model.MyMessage;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.utils.DownLoadUtil;
import cn.alrano.m.utils.LogicUtil;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.SameRequestUtil;
import cn.alrano.m.utils.TimeUtils;
import cn.alrano.m.utils.ToastUtils;
import cn.alrano.m.views.CommonPlayView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;

/**
 * 专辑详情
 * 
 */
public class AlbumDetailActivity extends BaseShareActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Album id from the intent extra; sent as alid in the index request and as aid in the
	 * subscribe request.
	 */
	private String alid;
	/**
	 * Null until the first successful index response is parsed in getdata.
	 */
	private AlbumInfo albumInfo;
	/**
	 * Story count string taken from itemdata.totals; shown in the header and passed on to the
	 * payment and multi-download screens.
	 */
	private String total;
	private ListView listview;
	/**
	 * Inflated once in init and added to the list in setData only while the list has no header, so
	 * repeated loads don't stack headers.
	 */
	private View headerView;
	private ImageView category_detail_img;
	private TextView category_detail_collect;
	private TextView category_detail_collect_num;
	private LinearLayout category_detail_intorduce_ll;
	private TextView category_detail_intorduce_tv;
	private TextView category_detail_num;
	private LinearLayout category_detail_zhuanji;
	private TextView category_detail_playall;
	private TextView category_detail_title;
	private TextView txt_subscribe;
	private TextView txt_download;
	private TextView txt_related;
	/**
	 * Replaced with a fresh list on each successful load; the event-bus handlers index into it by
	 * position.
	 */
	private ArrayList<StoryInfo> storyList;
	private AlbumDetailAdapter adapter;
	/**
	 * Filled by ViewUtils.inject in onCreate, which has to run before init touches it.
	 */
	@ViewInject(R.id.playerView)
	private CommonPlayView playerView;
	private FrameLayout common_playbar_fl;
	/**
	 * Passed as the analytics event id after a story collect succeeds.
	 */
	private String collect;

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setContentView(R.layout.category_detail_layout);
		// Binds the @ViewInject fields such as playerView; init depends on this having run.
		ViewUtils.inject(activity);

		// Without the extra, the views are not initialised and only a toast is shown.
		if (getIntent().hasExtra("alid")) {
			alid = getIntent().getStringExtra("alid");
			logger("Chien专辑", alid);
			init();
		} else {
			ToastUtils.show(activity, "缺少专辑id");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so coming back from another screen refreshes the header and
		// list.
		getdata();
	}

	private void init() {
		initGoBack(null, null);
		initRightImg(R.drawable.common_share_white, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// nothing to share until the album has loaded
				if (albumInfo == null) {
					return;
				}
				// The share link is built from the album id on the mobile site.
				String shareUrl = null;
				if (albumInfo != null) {
					shareUrl = "http://m.audiotales.example/?to=channel&alid="
							+ albumInfo.getId();
				}

				// 分享统计
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("_c", "album");
				params.addQueryStringParameter("_a", "sharealbum");
				params.addQueryStringParameter("alid", albumInfo.getId() + "");
				params.addQueryStringParameter(NetUtils
						.getPostPublicParameter(activity));
				// The statistics request runs on its own: the share content below is set without
				// waiting for its result.
				sendHttpGet("http://api.audiotales.example/?", params,
						new MyHttpRequestCallBack<MyHttpInfo>() {
							@Override
							public void onSuccess(MyHttpInfo respInfo) {
								if (respInfo.getStatus()) {
									LogUtils.e("分享专辑统计成功");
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

				if (albumInfo != null) {
					setShareContent(albumInfo.getLogo(), albumInfo.getTitle(),
							albumInfo.getIntro(), shareUrl, null);
				}
			}
		});
		initPlayerBar(playerView);
		playerView.setClickCallback(new MyClickCallback());
		listview = (ListView) findViewById(R.id.category_detail_list);
		// Inflated with a null parent, so the XML root's layout params are not applied; setData
		// later adds it as a list header.
		headerView = LayoutInflater.from(activity).inflate(
				R.layout.category_detail_header, null);

		category_detail_img = (ImageView) headerView
				.findViewById(R.id.category_detail_img);
		category_detail_collect = (TextView) headerView
				.findViewById(R.id.category_detail_collect);
		txt_subscribe = (TextView) headerView.findViewById(R.id.txt_subscribe);
		txt_download = (TextView) headerView.findViewById(R.id.txt_download);
		txt_related = (TextView) headerView.findViewById(R.id.txt_related);
		category_detail_title = (TextView) headerView
				.findViewById(R.id.category_detail_title);
		category_detail_collect_num = (TextView) headerView
				.findViewById(R.id.category_detail_collect_num);
		category_detail_intorduce_tv = (TextView) headerView
				.findViewById(R.id.category_detail_intorduce_tv);
		category_detail_num = (TextView) headerView
				.findViewById(R.id.category_detail_num);
		category_detail_playall = (TextView) headerView
				.findViewById(R.id.category_detail_playall);		
		category_detail_intorduce_ll = (LinearLayout) headerView
				.findViewById(R.id.category_detail_intorduce_ll);
		category_detail_zhuanji = (LinearLayout) headerView
				.findViewById(R.id.category_detail_zhuanji);

		// txt_download and txt_related get their listeners later in setData, once albumInfo is
		// loaded.
		txt_subscribe.setOnClickListener(this);
		category_detail_intorduce_ll.setOnClickListener(this);
		category_detail_playall.setOnClickListener(this);
	}

	/**
	 * 获取专辑信息
	 */
	private void getdata() {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "album");
		params.addQueryStringParameter("_a", "index");
		params.addQueryStringParameter("alid", alid);
		// Adds the shared public parameters from NetUtils on top of the album-specific ones.
		params.addQueryStringParameter(NetUtils
				.getPostPublicParameter(activity));
		sendHttpGet("http://api.audiotales.example/?", params,
				new MyHttpRequestCallBack<MyHttpInfo>() {
					@Override
					public void onSuccess(MyHttpInfo respInfo) {

						// Only a true status is handled: non-empty data is parsed, otherwise the
						// message is toasted; a false status shows nothing.
						if (respInfo.getStatus()) {
							if (!TextUtils.isEmpty(respInfo.getData())) {
								// Expected shape: data holds an album object and an itemdata
								// object carrying totals and an items array.
								JSONObject job = JSON.parseObject(respInfo
										.getData());

								albumInfo = JSON.parseObject(
										job.getString("album"), AlbumInfo.class);

								JSONObject itemjob = JSON.parseObject(job
										.getString("itemdata"));
								total = itemjob.getString("totals");
								JSONArray jarr = JSON.parseArray(itemjob
										.getString("items"));
								// Each item is filled through StoryInfo.fillThis rather than by
								// fastjson bean mapping.
								storyList = new ArrayList<StoryInfo>();
								for (int i = 0; i < jarr.size(); i++) {
									StoryInfo story = new StoryInfo();
									story.fillThis(jarr.getJSONObject(i));
									storyList.add(story);
								}
								setData();
							} else if (!TextUtils.isEmpty(respInfo.getMsg())) {
								ToastUtils.show(activity, respInfo.getMsg());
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
	}

	protected void setData() {
		ImageLoader.getInstance().displayImage(albumInfo.getImage(),
				category_detail_img, MyApplication.albumDetailOption);
		// The cover spans the window width at a 9:5 ratio, e.g. 1080 px wide gives 1080*5/9 = 600
		// px high.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(windowWidth, windowWidth * 5 / 9);
		category_detail_img.setLayoutParams(lp);
		category_detail_title.setText(albumInfo.getTitle());
		String listencount;
		logger("albumInfo.getAlbum_listen_total() "
				+ albumInfo.getAlbum_listen_total());
		// Above 10000 the count is shown in ten-thousands with one truncated decimal: 123456 gives
		// 12 and (123456/1000)%10 = 3, so "12.3万"; exactly 10000 takes the plain branch.
		if (albumInfo.getAlbum_listen_total() > 10000) {
			listencount = albumInfo.getAlbum_listen_total() / 10000 + "."
					+ (albumInfo.getAlbum_listen_total() / 1000) % 10 + "万";
		} else {
			listencount = albumInfo.getAlbum_listen_total() + "";
		}
		category_detail_collect_num.setText(listencount);
		// The intro section is hidden entirely when there is no detail text.
		if (TextUtils.isEmpty(albumInfo.getDetail_intro())) {
			category_detail_zhuanji.setVisibility(View.GONE);
		} else {
			category_detail_zhuanji.setVisibility(View.VISIBLE);
			category_detail_intorduce_tv.setText(albumInfo.getDetail_intro());
		}

		category_detail_num.setText("共" + total + "个节目");
		// Albums that can't be listened to show a purchase label instead of the subscription
		// state; onClick branches on the same flag.
		if (albumInfo.isIs_allow_listen()) {
			category_detail_collect.setText(albumInfo.isIs_subscribe() ? "已订阅"
					: "订阅");
		} else {
			category_detail_collect.setText("购买");
		}
		if (listview.getHeaderViewsCount() <= 0) {
			listview.addHeaderView(headerView);
		}

		// A new adapter over the freshly parsed list is created on each load.
		adapter = new AlbumDetailAdapter(activity, storyList);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listview.setOnItemClickListener(this);

		txt_download.setOnClickListener(this);
		txt_related.setOnClickListener(this);
	}

	/**
	 * Toggles the expand flag of the story at msg.argInt1, taken as an index into storyList, and
	 * redraws the list.
	 */
	@Subscriber(tag = "expandlist")
	public void expandList(MyMessage msg) {
		storyList.get(msg.argInt1).setExpand(
				!storyList.get(msg.argInt1).isExpand);
		adapter.setList(storyList);
		adapter.notifyDataSetChanged();
	}

	@Subscriber(tag = "collect")
	public void collectStory(MyMessage msg) {
		// Logged-out users get no request. The response's cancel flag tells whether the story was
		// uncollected, and the album is reloaded afterwards.
		if (isLogin()) {
			final StoryInfo info = (StoryInfo) msg.obj;
			SameRequestUtil.collect(this, info.getId() + "",
					new SameRequestUtil.RequestSuccessCallback() {

						@Override
						public void onSuccess(String data) {
							MobclickAgent.onEvent(AlbumDetailActivity.this, collect);
							JSONObject job = JSON.parseObject(data);

							boolean cancel = job.getBoolean("cancel");
							ToastUtils
									.show(activity, cancel ? "取消收藏成功" : "收藏成功");
							getdata();
						}
					});
		}
	}

	@Subscriber(tag = "share")
	public void shareStory(MyMessage msg) {
		StoryInfo info = (StoryInfo) msg.obj;
		// The share link uses the story id; media is passed so the share can carry the audio.
		String shareUrl = "http://m.audiotales.example/?to=url&url=" + info.getId();
		String description;
		// The description prefers the album name and falls back to the from field when that is
		// empty.
		if (TextUtils.isEmpty(info.getAlbum()))
			description = info.getFrom();
		else
			description = info.getAlbum();
		setShareContent(info.getIcon(), info.getTitle(), description, shareUrl,
				info.getMedia());
	}

	@Subscriber(tag = "download")
	public void downloadStory(MyMessage msg) {
		StoryInfo story = (StoryInfo) msg.obj;
		 if (1 == story.getIs_down()) {
			 LogUtils.e(""+story.getIs_down());
			 DownLoadUtil.downloadFile(activity, story);
		}
		 else if (story.getIs_down() == 0) {
			 LogUtils.e(""+story.getIs_down());
			ToastUtils.show(activity, "由于版权原因，此音频暂不提供下载");
		}
	}

	/**
	 * The server toggles the subscription. cancel true means it was removed. albumInfo, the button
	 * label and the local subscription table in MyDb are updated to match: a row is inserted with
	 * the current time, or deleted by album id.
	 */
	private void subscribeAlbum() {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "user");
		params.addQueryStringParameter("_a", "dosubscribe");
		params.addQueryStringParameter("aid", alid);
		params.addQueryStringParameter(NetUtils
				.getPostPublicParameter(activity));
		sendHttpGet("http://api.audiotales.example/?", params,
				new MyHttpRequestCallBack<MyHttpInfo>() {

					@Override
					public void onSuccess(MyHttpInfo respInfo) {
						if (respInfo.getStatus()) {
							if (!TextUtils.isEmpty(respInfo.getData())) {
								JSONObject job = JSON.parseObject(respInfo
										.getData());
								boolean cancel = job.getBoolean("cancel");
								String msg = job.getString("msg");
								logger("订阅", job.toString());
								albumInfo.setIs_subscribe(!cancel);
								category_detail_collect.setText(cancel ? "订阅" : "已订阅");
								if (!cancel)
									MyDb.insertSubInfo(albumInfo, TimeUtils
											.getCurrentTimeInString(), 0);
								else
									MyDb.deleteSubInfo(String
											.valueOf(albumInfo.getId()));
								ToastUtils.show(activity, msg);
							}
						} else if (!TextUtils.isEmpty(respInfo.getMsg())) {
							ToastUtils.show(activity, respInfo.getMsg());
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

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.category_detail_intorduce_ll:
			// Opens the album's detail page in the web view only when a URL is present.
			if (!TextUtils.isEmpty(albumInfo.getDetail_url()))
				LogicUtil.gotoPubWebviewActivity(activity,
						albumInfo.getDetail_url(), null);
			break;
		case R.id.txt_subscribe:
			if (isLogin()) {
				// Subscribe taps on an album that can't be listened to go to payment instead.
				if (albumInfo.isIs_allow_listen()) {
					subscribeAlbum();
				} else {
					LogicUtil.gotoPay(activity, albumInfo, total);
				}
			}
			break;
		case R.id.txt_download:
			if (isLogin()) {
				if (albumInfo.isIs_allow_listen()) {
					// Same is_down rule as for single stories, applied at album level; the whole
					// story list and total go to the multi-download screen.
					if (1 == albumInfo.getIs_down()) {
						logger("isLogin");
						if (!storyList.isEmpty())
							logger("音频storyinfoSize_MultiDownload", ""
									+ storyList.get(0).getFile_size());
						LogicUtil.gotoMultiDownloadActivity(activity,
								storyList, total, albumInfo);
					} else if (0 == albumInfo.getIs_down()) {
						ToastUtils.show(activity, "由于版权原因，此音频暂不提供下载");
					}
				} else {
					LogicUtil.gotoPay(activity, albumInfo, total);
				}
			}
			break;
		case R.id.txt_related:
			// Opens the list for this album's category and closes this screen.
			Intent intent = new Intent(activity, FrequencyListActivity.class);
			intent.putExtra("cid", "" + albumInfo.getCategory_id());
			intent.putExtra("title", "相关推荐");
			startActivity(intent);
			finish();
			break;
		case R.id.category_detail_playall:
			// Playback starts from the first story; an album without stories has nothing to play.
			if (!storyList.isEmpty())
				LogicUtil.gotoPlayerActivity(activity, storyList.get(0).getId()
						+ "");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem goes through the ListView's header-wrapping adapter, so tapping the header
		// yields null, which the check below skips.
		StoryInfo minfo = (StoryInfo) parent.getAdapter().getItem(position);
		if (minfo != null) {
			// Locked stories send the user to pay for the whole album.
			if (minfo.isIs_allow_listen()) {
				StoryInfo info = (StoryInfo) parent.getAdapter().getItem(
						position);
				LogicUtil.gotoPlayerActivity(activity, info.getId() + "");
			} else {
				LogicUtil.gotoPay(activity, albumInfo, total);
			}
		}
	}
}
