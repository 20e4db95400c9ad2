/*
 * Builds the settings screen and handles every tap on it through a single onClick switch keyed by
 * view id. The mobile-data download toggle is backed by a stored flag in UserUtil, and its icon is
 * redrawn after each flip so the two stay in step. The cache row shows a size from
 * DataCleanManager, both on open and again after a clean. The other rows open the feedback, about
 * and registration screens, the app-market page or a forced update check. Logout clears the
 * session and sends the user to the login screen.
 */
package cn.alrano.m.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrano.m.R;
import cn.alrano.m.utils.AppUtils;
import cn.alrano.m.utils.Constants;
import cn.alrano.m.utils.DataCleanManager;
import cn.alrano.m.utils.LogicUtil;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.SpUtils;
import cn.alrano.m.utils.UserUtil;

import com.umeng.update.UmengUpdateAgent;
import com.youzan.sdk.YouzanSDK;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_cache_size;
	private LinearLayout ll_cache_clear;
	private TextView tv_feedback;
	private TextView tv_grade;
	private TextView tv_binding_phone;
	private TextView tv_about_boya;
	private TextView tv_logout;
	private TextView tv_update;
	private ImageView iv_download_switch;

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setContentView(R.layout.activity_setting);

		// initView must run first because it assigns tv_cache_size and tv_update, which the lines
		// below dereference.
		initView();
		setTitle("设置");
		initGoBack(getResources().getString(R.string.app_name), null);
		// If the size lookup throws, the exception is only printed and the label keeps whatever
		// text the layout gave it.
		try {
			tv_cache_size.setText("当前大小：" + DataCleanManager.getCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_update.setText("版本更新" + "   V" + AppUtils.getVersionName(activity));
	}

	private void initView() {
		iv_download_switch = getView(R.id.iv_download_switch);
		ll_cache_clear = getView(R.id.ll_cache_clear);
		tv_cache_size = getView(R.id.tv_cache_size);
		tv_feedback = getView(R.id.tv_feedback);
		tv_grade = getView(R.id.tv_grade);
		// Reads the "mobile" value from the "user" store, defaulting to an empty string when
		// nothing is saved.
		String mobile = (String) SpUtils.get(activity, "mobile", "", "user");
		tv_binding_phone = getView(R.id.tv_binding_phone);
		// The bind-phone row is made visible only when no number is stored, meaning the value is
		// empty or "0"; otherwise its visibility is left as the layout sets it.
		if (TextUtils.isEmpty(mobile)||"0".equals(mobile)) {
			tv_binding_phone.setVisibility(View.VISIBLE);
		}
		tv_about_boya = getView(R.id.tv_about_boya);
		tv_logout = getView(R.id.tv_logout);
		tv_update = getView(R.id.tv_update);
		iv_download_switch.setOnClickListener(this);
		ll_cache_clear.setOnClickListener(this);
		tv_feedback.setOnClickListener(this);
		tv_grade.setOnClickListener(this);
		tv_binding_phone.setOnClickListener(this);
		tv_about_boya.setOnClickListener(this);
		tv_logout.setOnClickListener(this);
		tv_update.setOnClickListener(this);
		
		// The icon is drawn from the stored flag on every open, so it matches the setting saved
		// last time.
		if (UserUtil.getAllowGprsDownload(this)) {
			iv_download_switch.setBackgroundResource(R.drawable.setting_open);
		} else {
			iv_download_switch.setBackgroundResource(R.drawable.setting_close);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_download_switch:
			// Flips the stored flag and swaps the icon in the same branch, e.g. flag true becomes
			// false and the icon becomes setting_close.
			if (UserUtil.getAllowGprsDownload(this)) {
				UserUtil.setAllowGprsDownload(this, false);
				iv_download_switch.setBackgroundResource(R.drawable.setting_close);
			} else {
				UserUtil.setAllowGprsDownload(this, true);
				iv_download_switch.setBackgroundResource(R.drawable.setting_open);
			}
			break;
		case R.id.ll_cache_clear:
			try {
				// The size is read again after cleaning so the label shows the new total; if
				// cleaning throws, the label is not refreshed.
				DataCleanManager.cleanApplicationData(this);
				tv_cache_size.setText("当前大小：" + DataCleanManager.getCacheSize(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_binding_phone:
			// Only a logged-in user goes on to the registration screen in binding mode, and this
			// screen is finished so going back does not return here.
			if (isLogin()) {
				LogicUtil.gotoRegistActivity(this, Constants.FROM_BINDING_PHONE);
				activity.finish();
			}
			break;
		case R.id.tv_grade:
			try {
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, "请下载应用市场!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_feedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.tv_about_boya:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.tv_update:
			UmengUpdateAgent.forceUpdate(activity);
			break;
		case R.id.tv_logout:
			// Logout runs in this order: server logout, local login info cleared, analytics login
			// reset with "0", store SDK logout, then the login screen is opened and this activity
			// is finished.
			NetUtils.logout(activity);
			UserUtil.clearLoginInfo(this);
			NetUtils.Umenglogin(activity, "0");
			YouzanSDK.userLogout(activity);
			
			LogicUtil.gotoLoginActivity(activity);
			finish();
			break;
		}
	}

}
