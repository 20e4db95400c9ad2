/*
 * Runs a phone sign-in screen that doubles as a phone-binding screen and as a launcher for WeChat,
 * QQ and Weibo sign-in through the Umeng share SDK. init reads the "from" extra, picks a mode and
 * hides controls to match. getCode asks the server to text a verification code, and registOrBind
 * posts the phone and code either to bind the number or to log in. A third-party tap sets
 * identity_type, runs authorization, then fetches the profile, and hands identifier, nick_name and
 * head_image to regist through shared fields. Successful paths write values with SpUtils, set
 * RESULT_OK and finish; otherwise the RESULT_CANCELED set in init stays.
 */
package cn.alrano.m.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrano.m.MyApplication;
import cn.alrano.m.R;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.model.User;
import cn.alrano.m.utils.AppUtils;
import cn.alrano.m.utils.Constants;
import cn.alrano.m.utils.CountTimer;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.SpUtils;
import cn.alrano.m.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.ut.device.UTDevice;

import java.util.Map;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class RegistActivity extends BaseActivity implements View.OnClickListener {

	private EditText regist_phone, regist_code;
	private TextView regist_getcode, regist_regist, login_password,notice_regist1,notice_regist2,notice_regist3,notice_regist4;

	private ImageView img_wechat, img_qq, img_weibo;
	private LinearLayout login_third;
	/**
	 * Obtained in onCreate before init attaches any click listener, so configWX, configQQ and
	 * configWeibo always find it set; onActivityResult also needs it.
	 */
	private UMShareAPI mShareAPI = null;
	private Handler handler = new Handler();

	/**
	 * init overwrites this with the intent extra, which is null when the extra is absent;
	 * comparisons call equals on the constant, so null simply falls to the default mode.
	 */
	private String from = "";

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setContentView(R.layout.regist_layout);
		mShareAPI = UMShareAPI.get(this);
		setTitle(getResources().getString(R.string.login_phoneNo));
		initGoBack(null, null);
		init();

	}

	/**
	 * 微信授权登录
	 */
	private void configWX() {
		// Must be set before doOauthVerify because both callback levels in umAuthListener branch
		// on it: "1" reads "openid", then "nickname" and "headimgurl".
		identity_type = "1";
		Toast.makeText(getApplicationContext(), "授权开始", Toast.LENGTH_SHORT)
				.show();
		mShareAPI.doOauthVerify(RegistActivity.this, SHARE_MEDIA.WEIXIN,
				umAuthListener);
	}

	/**
	 * QQ授权登录
	 */
	private void configQQ() {
		// "2" makes the first callback read "uid" and the profile callback read "screen_name" and
		// "profile_image_url" straight from the map.
		identity_type = "2";
		mShareAPI.doOauthVerify(RegistActivity.this, SHARE_MEDIA.QQ,
				umAuthListener);

	}

	/**
	 * 微博授权登录
	 */
	private void configWeibo() {
		// "3" matches neither explicit branch, so Weibo takes both else paths: "uid" first, then a
		// JSON string under "result".
		identity_type = "3";
		mShareAPI.doOauthVerify(activity, SHARE_MEDIA.SINA, umAuthListener);

	}

	/**
	 * Pulls "openid" out of a JSON response into identifier; parse errors are printed and errors
	 * or cancels do nothing.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			try {
				JSONObject jsonObject = (JSONObject) response;
				identifier = jsonObject.getString("openid");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError uiError) {
		}

		@Override
		public void onCancel() {
		}

	}

	/**
	 * State shared between the authorization callbacks and regist; values stay from the last
	 * attempt until the next callback overwrites them.
	 */
	private String identity_type;
	private String identifier;
	private String nick_name;
	private String head_image;

	// 第三方授权回调
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			// Example: a WeChat tap gives identity_type "1", so identifier comes from "openid"; QQ
			// ("2") and Weibo ("3") both use "uid".
			if ("1".equals(identity_type)) {
				identifier = data.get("openid").toString();
			} else {
				identifier = data.get("uid").toString();

			}
			// Profile lookup is a second request on the same platform, and regist is only called
			// from its onComplete, so nick_name and head_image are filled before the server sees
			// them.
			mShareAPI.getPlatformInfo(RegistActivity.this, platform,
					new UMAuthListener() {

						@Override
						public void onComplete(SHARE_MEDIA platform,
								int action, Map<String, String> data) {

							if ("1".equals(identity_type)) {
								nick_name = data.get("nickname").toString();
								head_image = data.get("headimgurl").toString();
								regist();

							} else if ("2".equals(identity_type)) {
								nick_name = data.get("screen_name").toString();
								head_image = data.get("profile_image_url")
										.toString();
								regist();
							} else {
								// For Weibo the profile fields sit inside a JSON string; if
								// parsing fails the trace is printed and regist is not called, so
								// the screen stays open.
								String resultJson = data.get("result");

								try {
									JSONObject resultObject = new JSONObject(
											resultJson);
									nick_name = resultObject
											.getString("screen_name");
									head_image = resultObject
											.getString("profile_image_url");
									regist();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}

						// Profile errors and cancels are dropped silently: no toast and no regist
						// call.
						@Override
						public void onError(SHARE_MEDIA shareMedia, int action,
								Throwable throwable) {
						}

						@Override
						public void onCancel(SHARE_MEDIA shareMedia, int action) {
						}
					});

		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "Authorize fail",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "Authorize cancel",
					Toast.LENGTH_SHORT).show();

		}
	};

	/**
	 * Posts the third-party identity to the server's oauth/register action using the four shared
	 * fields set by the callbacks, plus the common parameters from NetUtils.
	 */
	private void regist() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "oauth");
		params.addQueryStringParameter("_a", "register");
		params.addBodyParameter("identity_type", identity_type);
		params.addBodyParameter("identifier", identifier);
		params.addBodyParameter("nick_name", nick_name);
		params.addBodyParameter("head_image", head_image);
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
		// 30 * 1000 gives a 30000 ms timeout.
		HttpUtils http = new HttpUtils(30 * 1000);
		http.send(HttpRequest.HttpMethod.POST, "http://api.storyapp.example/?", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						logger("error code", " error code  "
								+ error.getExceptionCode());
						// Exception code 0 gets the request_error string; any other code keeps the
						// library's message, and an empty message falls back to the generic retry
						// toast.
						if (error.getExceptionCode() == 0) {
							msg = getResources().getString(R.string.request_error);
						}
						
						logger("msg " + msg);
						ToastUtils.show(activity, TextUtils.isEmpty(msg) ? "登录失败,请重试"
								: msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						com.alibaba.fastjson.JSONObject job = JSON
								.parseObject(responseInfo.result);
						// A reply without "status" is a plain failure; status false shows msg or a
						// fallback; status true with empty data shows msg only and leaves the
						// activity open.
						if (job.containsKey("status")) {
							boolean state = job.getBooleanValue("status");
							String data = job.getString("data");
							String msg = job.getString("msg");
							if (state) {
								if (!TextUtils.isEmpty(data)) {
									User user = JSON.parseObject(data,	User.class);
									SpUtils.put(activity, "token",user.getToken(),"token");
									// Third-party login stores register as "0", while both phone
									// paths store "1".
									SpUtils.put(activity, "register","0","user");
									SpUtils.put(activity, "uid", user.getUid(),"user");
									SpUtils.put(activity, "nickname",user.getNickname(),"user");
									SpUtils.put(activity, "mobile", user.getMobile(),"user");
									SpUtils.put(activity, "headimgurl",user.getHeadimgurl(),"user");
									SpUtils.put(activity, "regist_time",user.getRegist_time(),"user");
									SpUtils.put(activity, "baby_born",user.getBaby_born(),"user");
									SpUtils.put(activity, "baby_sex",user.getBaby_sex(),"user");
									ToastUtils.show(activity,"登录成功");
									//发送user的更新
									EventBus.getDefault().post(user,"user");
									// Replaces the RESULT_CANCELED default from init so the caller
									// learns that login succeeded.
									setResult(RESULT_OK, getIntent());
									activity.finish();
								} else {
									logger("arg0.result "+ responseInfo.result);
									if (!TextUtils.isEmpty(msg)) {
										ToastUtils.show(activity, msg);
									}
								}
							} else {
								logger("arg0.result "	+ responseInfo.result);
								ToastUtils.show(activity,TextUtils.isEmpty(msg) ? "登录失败,请重试":msg);
							}
						} else {
							logger("arg0.result "+ responseInfo.result);
							ToastUtils.show(activity, "登录失败");
						}
					}
				});
	}

	/**
	 * 初始化
	 */
	private void init() {

		regist_phone = (EditText) findViewById(R.id.regist_phone);
		regist_code = (EditText) findViewById(R.id.regist_code);
		regist_getcode = (TextView) findViewById(R.id.regist_getcode);
		regist_regist = (TextView) findViewById(R.id.regist_regist);
		login_password = (TextView) findViewById(R.id.login_password);
		
		notice_regist1 = (TextView) findViewById(R.id.notice_regist1);
		notice_regist2 = (TextView) findViewById(R.id.notice_regist2);
		notice_regist3 = (TextView) findViewById(R.id.notice_regist3);
		notice_regist4 = (TextView) findViewById(R.id.notice_regist4);
		
		
		img_wechat = (ImageView) findViewById(R.id.img_wechat);
		img_qq = (ImageView) findViewById(R.id.img_qq);
		img_weibo = (ImageView) findViewById(R.id.img_weibo);
		login_third = (LinearLayout) findViewById(R.id.login_third);
		from = getIntent().getStringExtra("from");
		// Binding mode hides the password link, the four notices and the third-party row, and
		// relabels the main button as confirm.
		if (Constants.FROM_BINDING_PHONE.equals(from)) {
			setTitle(getResources().getString(R.string.txt_binding_phone));
			login_password.setVisibility(View.GONE);// 隐藏用户名密码登录
			
			notice_regist1.setVisibility(View.GONE);
			notice_regist2.setVisibility(View.GONE);
			notice_regist3.setVisibility(View.GONE);
			notice_regist4.setVisibility(View.GONE);
			
			
			login_third.setVisibility(View.GONE);//隐藏第三方登录
			regist_regist.setText(R.string.txt_confirm);
		} else if (Constants.FROM_SIMPLE_LOGIN.equals(from)) {
			setTitle(getResources().getString(R.string.login_phoneNo));
			login_third.setVisibility(View.GONE);
			login_password.setVisibility(View.GONE);// 隐藏用户名密码登录
		} else {
			setTitle(getResources().getString(R.string.login_phoneNo));
		}
		// Default result for the caller; only success paths change it to RESULT_OK.
		setResult(RESULT_CANCELED, getIntent());

		regist_getcode.setOnClickListener(this);
		regist_regist.setOnClickListener(this);
		login_password.setOnClickListener(this);
		img_wechat.setOnClickListener(this);
		img_qq.setOnClickListener(this);
		img_weibo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_getcode:
			getCode();
			break;
		case R.id.regist_regist:
			registOrBind();
			break;
		case R.id.login_password:
			startActivity(new Intent(activity, LoginActivity.class));
			// Finishing removes this screen so going back from LoginActivity does not return here.
			finish();

			break;
		case R.id.img_wechat:
			configWX();
			break;
		case R.id.img_qq:
			configQQ();
			break;
		case R.id.img_weibo:
			configWeibo();
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		// Only emptiness is checked, so a whitespace-only entry passes and is sent trimmed to an
		// empty mobile value.
		if (TextUtils.isEmpty(regist_phone.getText().toString())) {
			ToastUtils.show(activity, "请输入正确的手机号码");
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("_c", "login");
			params.addQueryStringParameter("_a", "sendcode");
			params.addQueryStringParameter("mobile",
					regist_phone.getText().toString().trim());
			params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
			sendHttpGet("https://api.storyapp.example/?", params,
                    new MyHttpRequestCallBack<MyHttpInfo>() {
						@Override
						public void onSuccess(
								MyHttpInfo respInfo) {
							// Each successful send starts a new CountTimer on the get-code button;
							// a failed status only toasts, so the button stays usable.
							if (respInfo.getStatus()) {
								ToastUtils.show(activity, "发送成功");
								CountTimer timer = new CountTimer(regist_getcode);
								timer.start();// 按钮倒计时
							} else {
								ToastUtils.show(activity, "发送失败,请重试");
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
	}

	/**
	 * 注册或绑定手机号
	 */
	private void registOrBind() {
		// Binding mode posts to oauth/idOauth; any other mode logs in by code through
		// login/reg_code.
		if (Constants.FROM_BINDING_PHONE.equals(from)) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("_c", "oauth");
			params.addQueryStringParameter("_a", "idOauth");
			// This branch builds its common parameters by hand and adds the saved token, read with
			// an empty-string default when none is stored.
			params.addQueryStringParameter("channel",MyApplication.CHANNELID);
			params.addQueryStringParameter("deviceid",UTDevice.getUtdid(activity));
			params.addQueryStringParameter("client", "1");
			params.addQueryStringParameter("v", AppUtils.getVersionName(activity));
			params.addBodyParameter("mobile", regist_phone.getText()// 电话
					.toString().trim());
			params.addBodyParameter("code", regist_code.getText()// 验证码
					.toString().trim());
			params.addBodyParameter("token", (String) SpUtils.get(activity,"token", "", "token"));
			HttpUtils http = new HttpUtils(30 * 1000);
			http.send(HttpRequest.HttpMethod.POST, "https://api.storyapp.example/?", params,new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					logger("error code", " error code  "+ error.getExceptionCode());
					if (error.getExceptionCode() == 0)msg = getResources().getString(R.string.request_error);
					
					logger("msg " + msg);
					ToastUtils.show(activity, TextUtils.isEmpty(msg) ? "登录失败,请重试"
									: msg);
				}

				@Override
				public void onSuccess(
						ResponseInfo<String> responseInfo) {
					com.alibaba.fastjson.JSONObject job = JSON
							.parseObject(responseInfo.result);
					if (job.containsKey("status")) {
						boolean state = job
								.getBooleanValue("status");
						
						String msg = job.getString("msg");
						// The stored mobile comes from the input field, not from the reply, and
						// register becomes "1"; no other user fields are written here.
						if (state) {
							ToastUtils.show(activity,"绑定成功");
							SpUtils.put(activity, "mobile",regist_phone.getText().toString().trim(), "user");
							SpUtils.put(activity, "register","1", "user");
							setResult(RESULT_OK, getIntent());
							activity.finish();
						} else {
							logger("arg0.result "	+ responseInfo.result);
							ToastUtils.show(activity,TextUtils.isEmpty(msg) ? "验证失败,请重试": msg);
						}
					} else {
						logger("arg0.result "+ responseInfo.result);
						ToastUtils.show(activity, "验证失败");
					}
				}

			});

		} else {
			// Code login: on success the returned User is saved field by field and broadcast with
			// the "user" tag, the same as regist but with register "1".
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("_c", "login");
			params.addQueryStringParameter("_a", "reg_code");
			params.addBodyParameter("mobile", regist_phone.getText().toString().trim());
			params.addBodyParameter("code", regist_code.getText().toString().trim());
			params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
			HttpUtils http = new HttpUtils(30 * 1000);
			http.send(HttpRequest.HttpMethod.POST, "https://api.storyapp.example/?", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							logger("error code", " error code  "
									+ error.getExceptionCode());
							if (error.getExceptionCode() == 0) {
								msg = getResources().getString(R.string.request_error);
							}
							
							logger("msg " + msg);
							ToastUtils.show(activity, TextUtils.isEmpty(msg) ? "登录失败,请重试": msg);
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							com.alibaba.fastjson.JSONObject job = JSON
									.parseObject(responseInfo.result);
							if (job.containsKey("status")) {
								boolean state = job
										.getBooleanValue("status");
								String data = job.getString("data");
								String msg = job.getString("msg");
								if (state) {
									if (!TextUtils.isEmpty(data)) {
										User user = JSON.parseObject(data,User.class);
										SpUtils.put(activity, "token",user.getToken(),"token");
										SpUtils.put(activity, "register","1", "user");
										SpUtils.put(activity, "uid", user.getUid(),"user");
										SpUtils.put(activity, "nickname",user.getNickname(),"user");
										SpUtils.put(activity, "mobile", user.getMobile(),"user");
										SpUtils.put(activity, "headimgurl",user.getHeadimgurl(),"user");
										SpUtils.put(activity, "regist_time",user.getRegist_time(),"user");
										SpUtils.put(activity, "baby_born",user.getBaby_born(),"user");
										SpUtils.put(activity, "baby_sex",user.getBaby_sex(), "user");
										ToastUtils.show(activity,"登录成功");
										// Subscribers registered for the "user" tag receive the
										// freshly saved User.
										EventBus.getDefault().post(user,"user");
										setResult(RESULT_OK, getIntent());
										activity.finish();
									} else {

										logger("arg0.result " + responseInfo.result);
										if (!TextUtils.isEmpty(msg)) {
											ToastUtils.show(activity, msg);
										}
									}
								} else {
									logger("arg0.result "+ responseInfo.result);
									ToastUtils.show(activity, TextUtils.isEmpty(msg) ? "登录失败,请重试": msg);
								}
							} else {
								logger("arg0.result " + responseInfo.result);
								ToastUtils.show(activity, "登录失败");
							}
						}

					});

		}

	}

	// 第三方授权结果回传
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding is required for the Umeng SDK to deliver authorization results to
		// umAuthListener.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtils.e("回退");
		// Runs for every key press, not only back, and resets the result to RESULT_CANCELED before
		// default handling closes the screen.
		setResult(RESULT_CANCELED, getIntent());
		return super.onKeyDown(keyCode, event);

	}

}
