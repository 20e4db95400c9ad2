/*
 * Builds the profile tab: it binds the menu views, sends their clicks to other screens, and keeps
 * the header and a subscription badge current. Creating the view first asks the server which
 * locally stored subscribed albums have newer items, then fetches the user profile; each request
 * runs only when a token is stored. The profile is saved to the "user" preferences and shown, and
 * the two event-bus subscribers refresh the header from those preferences or from a posted User.
 * Albums found newer are collected in newSubs and counted in newNum; the subscription click passes
 * them on and writes their times back to the local database.
 */
package cn.alrano.m.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alrano.m.MyApplication;
import cn.alrano.m.R;
import cn.alrano.m.activity.BookListActivity;
import cn.alrano.m.activity.CollectActivity;
import cn.alrano.m.activity.HistoryActivity;
import cn.alrano.m.activity.MyDataActivity;
import cn.alrano.m.activity.MyHostActivity;
import cn.alrano.m.activity.MyLiveActivity;
import cn.alrano.m.activity.SettingActivity;
import cn.alrano.m.database.MyDb;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.model.SubscribInfo;
import cn.alrano.m.model.User;
import cn.alrano.m.utils.AppUtils;
import cn.alrano.m.utils.LogicUtil;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.SpUtils;
import cn.alrano.m.utils.TimeUtils;
import cn.alrano.m.utils.ToastUtils;
import cn.alrano.m.views.CircleImageView;
import cn.alrano.m.viewutil.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;
import com.ut.device.UTDevice;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MineFragment extends BaseFragment implements
		View.OnClickListener {
	private TextView ll_mine_data;
	private TextView ll_mine_host;
	private LinearLayout ll_mine_live;
	private LinearLayout ll_mine_subscription;
	private LinearLayout ll_mine_book;
	private LinearLayout ll_mine_collect;
	private LinearLayout ll_mine_download;
	private LinearLayout ll_mine_history;
	private LinearLayout ll_mine_setting;
	private LinearLayout ll_mine_logout;
	private CircleImageView civ_head;
	private BadgeView badge;
	/**
	 * Number of albums whose server update time is later than the stored one; it is reset to 0 on
	 * each successful subscription response and bounds the write-back loop in onClick.
	 */
	private int newNum;
	/**
	 * Id and update time of each newer album, in response order; it is cleared together with
	 * newNum and grows exactly when newNum grows, so indexes below newNum are always valid.
	 */
	ArrayList<SubscribInfo> newSubs;
	private TextView tv_name;
    private TextView ll_mine_notice;
	private ImageView iv_mine_subscription;
	private TextView my_badge;
	private TextView my_subscrib;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both are set here rather than on view creation because onClick reads them.
		newNum =0;
		newSubs = new ArrayList<SubscribInfo>();
		// Registration lasts from onCreate to onDestroy, so the tagged methods below receive posts
		// for the whole fragment lifetime.
		EventBus.getDefault().register(this);
		// Created here so that getUserData, called from onCreateView, can show it.
		mLoadingDialog=new LoadingDialog(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine_layout,null);
		findView(view);
		// Both requests start on every view creation, and each does nothing when no token is
		// stored.
		getSubsData();
		getUserData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Latest profile, taken either from the "user" event or from the server response; setData
	 * reads it.
	 */
	private User user ;
	private TextView user_name;

	private void findView(View view) {
		civ_head=(CircleImageView)view.findViewById(R.id.civ_head);
		tv_name=(TextView)view.findViewById(R.id.tv_name);
		// Bound to the same view id as tv_name, so both setText calls show the same nickname.
		user_name=(TextView)view.findViewById(R.id.tv_name);
		iv_mine_subscription = (ImageView)view.findViewById(R.id.iv_mine_subscription);
		ll_mine_data = (TextView) view.findViewById(R.id.ll_mine_data);
		my_badge = (TextView) view.findViewById(R.id.my_badge);
		ll_mine_notice = (TextView) view.findViewById(R.id.ll_mine_notice);
		ll_mine_live = (LinearLayout) view.findViewById(R.id.ll_mine_live);
		ll_mine_book = (LinearLayout) view.findViewById(R.id.ll_mine_book);
		ll_mine_subscription = (LinearLayout) view.findViewById(R.id.ll_mine_subscription);
		ll_mine_collect = (LinearLayout) view.findViewById(R.id.ll_mine_collect);
		ll_mine_download = (LinearLayout) view.findViewById(R.id.ll_mine_download);
		ll_mine_history = (LinearLayout) view.findViewById(R.id.ll_mine_history);
		ll_mine_setting = (LinearLayout) view.findViewById(R.id.ll_mine_setting);
		ll_mine_logout = (LinearLayout) view.findViewById(R.id.ll_mine_logout);
		ll_mine_host = (TextView) view.findViewById(R.id.ll_mine_host);
		my_subscrib = (TextView)view.findViewById(R.id.my_subscrib);
		civ_head.setOnClickListener(this);
		ll_mine_data.setOnClickListener(this);
		ll_mine_notice.setOnClickListener(this);
		ll_mine_live.setOnClickListener(this);
		ll_mine_subscription.setOnClickListener(this);
		ll_mine_collect.setOnClickListener(this);
		ll_mine_download.setOnClickListener(this);
		ll_mine_history.setOnClickListener(this);
		ll_mine_setting.setOnClickListener(this);
		ll_mine_logout.setOnClickListener(this);
		ll_mine_host.setOnClickListener(this);
		ll_mine_book.setOnClickListener(this);
		if(MyApplication.DEVELOPER_DEBUG_MODE){
			civ_head.setOnClickListener(this);
		}
	}

	/**
	 * 事件 "user1" 的回调，从本地缓存刷新用户信息
	 * **/
	@Subscriber(tag = "user1")
	private void updateUser1(String mstring) {
		// 更新界面
		String headImg = (String) SpUtils.get(activity, "headimgurl", "", "user");
		// Reads the values that getUserData saved in the "user" preferences file; a missing key
		// gives an empty string.
		ImageLoader.getInstance().displayImage(headImg, civ_head, MyApplication.userImgOption);
		String nickname = (String) SpUtils.get(activity, "nickname", "", "user");
		tv_name.setText(nickname);
		user_name.setText(nickname);
	}
	/**
	 * 事件 "user" 的回调
	 * **/
	@Subscriber(tag = "user")
	private void updateUser(User user) {
		// Kept in the field so later code that reads user sees this profile too.
		this.user = user;
		setData();
	}
	//加载数据
	private void setData() {
		// user头像
		ImageLoader.getInstance().displayImage(user.getHeadimgurl(), civ_head, MyApplication.userImgOption);
		// 昵称
		tv_name.setText(user.getNickname());
		user_name.setText(user.getNickname());
	}

	private void getUserData(){
		// The token lives in its own "token" preferences file; an empty value means nothing is
		// requested.
		String token = (String)SpUtils.get(activity, "token", "", "token");
		if(!TextUtils.isEmpty(token)){  //获取用户信息
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("_c", "user");
			params.addQueryStringParameter("_a", "index");
			params.addQueryStringParameter("token", token);
			// Adds the shared public parameters built by NetUtils on top of the controller, action
			// and token.
			params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
			// Dismissed in both the success and the failure callback.
			mLoadingDialog.show();
			sendHttpGet("https://api.kidsapp.example/?", params,
					new MyHttpRequestCallBack<cn.alrano.m.model.MyHttpInfo>() {
						@Override
						public void onSuccess(cn.alrano.m.model.MyHttpInfo respInfo) {
							mLoadingDialog.dismiss();
							if (respInfo.getStatus()) {
								if (!TextUtils.isEmpty(respInfo.getData())) {
									// Replaces the user field, so setData below shows the server
									// copy.
									user = JSON.parseObject(respInfo.getData(), User.class);
									//保存数据
									if(!TextUtils.isEmpty(user.getToken())){
										SpUtils.put(activity, "token", user.getToken(), "token");
									}
									SpUtils.put(activity, "uid", user.getUid(), "user");
									SpUtils.put(activity, "nickname", user.getNickname(), "user");
									SpUtils.put(activity, "mobile", user.getMobile(), "user");
									// headimgurl and nickname are the keys updateUser1 reads back
									// when it refreshes the header.
									SpUtils.put(activity, "headimgurl", user.getHeadimgurl(), "user");
									SpUtils.put(activity, "regist_time", user.getRegist_time(), "user");
									SpUtils.put(activity, "baby_born", user.getBaby_born(), "user");
									SpUtils.put(activity, "baby_sex", user.getBaby_sex(), "user");
									//替换Fragment中的数据值并刷新ui
									setData();
								}
							} else {
								if (!TextUtils.isEmpty(respInfo.getMsg())) {
									ToastUtils.show(activity, respInfo.getMsg());
								}
							}
						}
						@Override
						public void onFailure(Exception error, String msg) {
							mLoadingDialog.dismiss();
							ToastUtils.show(activity, msg);
							error.printStackTrace();
						}
					});

		}
	}

	private void getSubsData() {
		String token = (String)SpUtils.get(activity, "token", "", "token");
		// Runs only with a token and at least one locally stored subscription.
		List<SubscribInfo> albums = MyDb.SelectSubscrib();
		if(!TextUtils.isEmpty(token)&&albums.size() != 0){
			String albumsId="";
			for(int i=0;i<albums.size();i++){
				LogUtils.e("albumsId:"+albums.get(i)+"");
				// Joins the ids with trailing commas, e.g. ids 3, 7 and 12 give "3,7,12,".
				albumsId=albumsId+albums.get(i).getId()+",";
			}
			// Drops the last comma, turning "3,7,12," into "3,7,12"; the non-empty check above
			// guarantees at least one comma.
			albumsId=albumsId.substring(0, albumsId.length()-1);
			String HTTP_URL = "";
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("_c", "album");
			params.addQueryStringParameter("_a", "subscribe_album");
			// Channel, device, client and version go in the query string, while the album list and
			// token go in the POST body.
			params.addQueryStringParameter("channel", MyApplication.CHANNELID);
			params.addQueryStringParameter("deviceid", UTDevice.getUtdid(activity));
			params.addQueryStringParameter("client", "1");
			params.addQueryStringParameter("v", AppUtils.getVersionName(activity));
			params.addBodyParameter("albums", albumsId);
			params.addBodyParameter("token", token);
			HTTP_URL = "https://api.kidsapp.example/?";
			// Sets a timeout of 30000 ms.
			HttpUtils http = new HttpUtils(30000);
			http.send(HttpRequest.HttpMethod.POST, HTTP_URL, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject job = JSON.parseObject(responseInfo.result);
					// A reply without a status key is shown as a validation failure, while status
					// false is only logged.
					if (job.containsKey("status")) {
						boolean state = job.getBooleanValue("status");
						String data = job.getString("data");
						if (state) {
							logger("请求成功：" + data.toString());
							ArrayList<SubscribInfo> subs = new ArrayList<SubscribInfo>();
							// Reset before counting so a repeated response does not add to the
							// previous count.
							newNum = 0;
							newSubs.clear();

							List<SubscribInfo> subsInfo = JSON.parseArray(data, SubscribInfo.class);
							int id = 0;
							String update_time = "";
							String dbTime = "";
							for(int i=0;i<subsInfo.size();i++){
								id = subsInfo.get(i).getId();
								update_time = subsInfo.get(i).getItem_last_update();
								dbTime = MyDb.selectSubTime(id);
								logger(id + ",update_time:" + update_time + ",dbTime:" + dbTime);
								// 服务端更新时间晚于本地记录，记为新更新
								if(TimeUtils.getTimeInLong(dbTime) < TimeUtils.getTimeInLong(update_time)){
									// Marks this album's click state as 0 in the local database.
									MyDb.updateSubClick(id, 0);
									SubscribInfo subscribInfo = new SubscribInfo();
									logger(id + "没有更新");
									newNum++;
									subscribInfo.setId(subsInfo.get(i).getId());
									subscribInfo.setItem_last_update(update_time);
									newSubs.add(subscribInfo);
								}
							}
							// The badge is created only when at least one album is new.
							if(newNum > 0){
								setNew();
							}
						}else{
							logger("arg0.result " + responseInfo.result);
						}
					}else{
						logger("arg0.result " + responseInfo.result );
						ToastUtils.show(activity,"验证失败");
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					logger("error code"," error code  "+error.getExceptionCode());
					// Exception code 0 is replaced by the request_error string resource; an empty
					// message falls back to the fixed failure text.
					if (error.getExceptionCode()==0) {
						msg=getResources().getString(R.string.request_error);
					}
					logger("msg "+msg);
					ToastUtils.show(activity, TextUtils.isEmpty(msg)?"登录失败,请重试":msg);
				}
			});
		}
	}
	/**
	 * Wraps my_badge in a BadgeView at position 1, slides it in from 100 px to the left over 1500
	 * ms with a bounce, and shows newNum as its text.
	 */
	private void setNew() {
		badge = new BadgeView(activity, my_badge);
		badge.setBadgePosition(1);
		TranslateAnimation anim = new TranslateAnimation(-100, 0f, 0f, 0f);
		anim.setInterpolator(new BounceInterpolator());
		anim.setDuration(1500);
		badge.setAnimation(anim);
		badge.setText(""+newNum);
		badge.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Every entry except settings and exit acts only when isLogin() returns true.
			case R.id.civ_head:
				if(isLogin()){
					//个人资料
					Intent showData = new Intent(activity, MyDataActivity.class);
					startActivity(showData);
				}
				break;
			case R.id.ll_mine_notice: // 系统通知
				if(isLogin()) {
					LogicUtil.gotoPubWebviewActivity(activity, "http://m.kidsapp.example/common_ext_index/1.html", "系统通知");
				}
				break;

			case R.id.ll_mine_data: // 个人资料
				if(isLogin()) {
					Intent showData = new Intent(activity, MyDataActivity.class);
					startActivity(showData);
				}
				break;
			case R.id.ll_mine_host: // 个人主页
				if(isLogin()) {
					startActivity(new Intent(activity, MyHostActivity.class));
				}
				break;

			case R.id.ll_mine_live: // 我的直播
				if(isLogin()) {
				  Intent intent = new Intent(activity, MyLiveActivity.class);
				  startActivity(intent);
				}
				break;
            case R.id.ll_mine_book:
				if(isLogin()){
					startActivity(new Intent(activity, BookListActivity.class));
				}
				break;
			case R.id.ll_mine_subscription: // 我的订阅
				if(isLogin()) {
					// Hands newSubs to the subscription screen, then hides the badge.
					LogicUtil.gotoSubActivity(activity, newSubs);
					if (badge != null) {
						badge.setVisibility(View.GONE);
					}
					logger(""+newNum);
					for(int j=0;j<newNum;j++){
						logger(newSubs.get(j).getId()+"："+newSubs.get(j).getItem_last_update());
                        // Stores each new album's server time as its local time, so the next check
                        // compares equal times and no longer counts it unless the server time
                        // moves on.
                        MyDb.updateSubInfo(newSubs.get(j).getId(), newSubs.get(j).getItem_last_update());
					}
				}
				break;
			case R.id.ll_mine_collect: //我的收藏
				if(isLogin()) {
					startActivity(new Intent(activity, CollectActivity.class));
				}
				break;
			case R.id.ll_mine_download: // 我的下载
				if(isLogin()){
					ArrayList<StoryInfo> newinfo_datas = new ArrayList<StoryInfo>();
					// Opens the download screen with an empty story list, mode 1 and a null last
					// argument.
					LogicUtil.gotoDownloadingView(activity, newinfo_datas, 1, null);
				}
				break;
			case R.id.ll_mine_history:
				if(isLogin()) {
					Intent intent = new Intent(activity, HistoryActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.ll_mine_setting:
				startActivity(new Intent(activity, SettingActivity.class));
				break;
			case R.id.ll_mine_logout:
				// Posts the stop and notification-clearing events, then System.exit(0) ends the
				// whole process.
				EventBus.getDefault().post("stop","stop");
				EventBus.getDefault().post("clearplaynotification","clearplaynotification");
				System.exit(0);
				break;

			default:
				break;
		}
	}
}
