/*
 * Presents a phone-and-password login form, rejects a blank field, and posts the credentials with
 * the device id through xUtils. The JSON reply is parsed with fastjson. On success the user is
 * saved locally and posted on the event bus under the tag "user", and the activity finishes with
 * RESULT_OK so the caller can react. The register link replaces this screen with RegistActivity.
 */
package cn.alrano.m.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alrano.m.R;
import cn.alrano.m.model.User;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.ToastUtils;
import cn.alrano.m.utils.UserUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ta.utdid2.device.UTDevice;

import org.simple.eventbus.EventBus;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private ImageView login_back;
	private EditText login_phone;
	private EditText login_pwd;
	private TextView login_login;
	private TextView login_regist;
	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setContentView(R.layout.login_layout);
		setTitle(getResources().getString(R.string.login_password));
		initGoBack(null,null);
		init();
	}

	private void init() {
		login_phone = (EditText) findViewById(R.id.login_phone);
		login_pwd = (EditText) findViewById(R.id.login_pwd);
		login_login = (TextView) findViewById(R.id.login_login);
		login_regist = (TextView) findViewById(R.id.login_regist);
		login_login.setOnClickListener(this);
		login_regist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_login:
			login();
			break;
		case R.id.login_regist:
			 // Finishing after starting registration means pressing back on the register screen
			 // does not return to this form.
			 startActivity(new Intent(activity, RegistActivity.class));
			 this.finish();
			break;
		}
	}

	private void login() {
		// The phone is checked before the password, each on its trimmed text, so a field of only
		// spaces counts as empty and the first blank field decides which toast is shown.
		if (TextUtils.isEmpty(login_phone.getText().toString().trim())) {
			ToastUtils.show(activity, "请输入正确的手机号码");
		} else if (TextUtils.isEmpty(login_pwd.getText().toString().trim())) {
			ToastUtils.show(activity, "请输入正确的密码");
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("_c", "login");
			params.addQueryStringParameter("_a", "index");
			params.addBodyParameter("mobile", login_phone.getText().toString().trim());
			params.addBodyParameter("password", login_pwd.getText().toString().trim());
			params.addBodyParameter("deviceid", UTDevice.getUtdid(activity));
			// Besides the action parameters _c and _a, the shared public parameters from NetUtils
			// go into the query string, while the credentials and device id travel in the POST
			// body.
			params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
			// The constructor argument is 30 * 1000 = 30000 milliseconds of timeout.
			HttpUtils http = new HttpUtils(30 * 1000);
			http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/?", params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					logger("msg " + msg);
					logger("error code", " error code  " + error.getExceptionCode());
					// An exception code of 0 replaces the message with the request_error string;
					// any other code keeps the library message, and an empty one falls back to the
					// default retry text.
					if (error.getExceptionCode() == 0) {
						msg = getResources().getString(R.string.request_error);
					}
					ToastUtils.show(activity, TextUtils.isEmpty(msg) ? "登录失败,请重试" : msg);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// 返回结果
					boolean state;
					String data;
					String msg;
					JSONObject job = JSON.parseObject(responseInfo.result);
					// There are three outcomes: a missing status key shows a fixed failure toast;
					// a false status shows the server msg or a default; a true status logs the
					// user in only when data is non-empty, and otherwise just shows msg if
					// present.
					if (job.containsKey("status")) {
						state = job.getBooleanValue("status");
						data = job.getString("data");
						msg = job.getString("msg");
						if (state) {
							if (!TextUtils.isEmpty(data)) {
								// 请求成功
								User user = JSON.parseObject(data, User.class);
								UserUtil.saveLoginInfo(activity, user);
								ToastUtils.show(activity, "登录成功");
								// Posted as sticky so that subscribers that register for the
								// "user" tag after this screen closes still receive the logged-in
								// user.
								EventBus.getDefault().postSticky(user, "user");
								NetUtils.Umenglogin(activity, "1");
								// The result is set before finish so the launching screen receives
								// RESULT_OK.
								setResult(RESULT_OK);
								activity.finish();
							} else {
								// 请求码成功，不是数据
								logger("arg0.result " + responseInfo.result);
								if (!TextUtils.isEmpty(msg)) {
									ToastUtils.show(activity, msg);
								}
							}
						} else {
							// 请求码失败
							logger("arg0.result " + responseInfo.result);
							ToastUtils.show(activity, TextUtils.isEmpty(msg) ? "登录失败,请重试" : msg);
						}
					} else {
						// 无请求码
						logger("arg0.result " + responseInfo.result);
						ToastUtils.show(activity, "登录失败");
					}
				}
			});
		}
	}
}
