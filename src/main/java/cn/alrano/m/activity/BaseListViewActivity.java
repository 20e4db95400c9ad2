/*
 * A paged pull-to-refresh list screen that subclasses fill in with their own request parameters,
 * parsing and emptiness check. onCreate sets the layout, the loading dialog and the tip layout,
 * then wires the list so that a pull from the top reloads page 1 and a pull from the bottom asks
 * for the next page. getData sends a GET with the subclass's parameters plus the shared public
 * ones. Its callback routes the outcome to requestSuccess, dataNull, requestFailed or netError.
 * The last three use listIsNull to choose between a full-screen tip and a short toast, and they
 * share the page field with the refresh listener.
 */
package cn.alrano.m.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.Toast;

import cn.alrano.m.R;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.viewutil.LoadingDialog;
import cn.alrano.m.viewutil.ShowTipLayout;

import com.lidroid.xutils.http.RequestParams;
import com.yisheng.pulltorefresh.PullToRefreshBase;
import com.yisheng.pulltorefresh.PullToRefreshBase.Mode;
import com.yisheng.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.yisheng.pulltorefresh.PullToRefreshListView;

public abstract class BaseListViewActivity extends BaseShareActivity {
	protected PullToRefreshListView lv;// 下拉刷新---加载更多控件
	/**
	 * Current page number, starting at 1; getData overwrites it with whatever page it is asked
	 * for.
	 */
	protected int page = 1;// 页数

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setContentView(R.layout.activity_base_listview);
		mLoadingDialog = new LoadingDialog(this);
		showTipLayout = new ShowTipLayout(this);
		initListView();
	}

	private void initListView() {
		lv = getView(R.id.lv);
		// Toggles the mode the layout gave: BOTH becomes top-pull only, and any other mode becomes
		// BOTH, so both the refresh and load-more gestures are enabled.
		lv.setMode(lv.getMode() == Mode.BOTH ? Mode.PULL_FROM_START: Mode.BOTH);
		lv.setShowIndicator(false);
		lv.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The current mode tells which end the user pulled, top for a fresh reload, bottom
				// for load-more.
				if (Mode.PULL_FROM_START == lv.getCurrentMode()) {
					getData(1);
				} else {
					// The pre-increment raises the field before the call, so with page 2 shown
					// this requests 3 and getData reads 3 as the page already shown.
					getData(++page);
				}
				// 刷新上次时间刷新中lable更新
				String label = DateUtils.formatDateTime(activity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Sets the header's last-updated text to the time of this refresh, as abbreviated
				// date and time.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
		});
	}

	/**
	 * 获取数据--参数
	 * 
	 * @param page
	 */
	protected void getData(int page) {
		// Stored before the request so dataNull's page > 1 check sees the page just asked for. A
		// failed request puts back the page shown before it, so the next load-more asks again.
		final int shownPage = this.page;
		this.page = page;
		RequestParams params = createRequestParams();
		// The shared public parameters are appended to every request, after the subclass's own.
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));

		showLoadingDialog();
		// Clears any empty or error tip from an earlier request so it does not stay over the list
		// while this one loads.
		showTipLayout.dismiss();
		sendHttpGet("http://api.sample-host.example/?", params,
				new MyHttpRequestCallBack<MyHttpInfo>() {

					@Override
					public void onSuccess(MyHttpInfo respInfo) {
						// Both callbacks end the refresh animation and close the dialog before
						// handling the result, so the spinner stops whatever happens next.
						lv.onRefreshComplete();// 停止刷新--停止加载
						dismissLoadingDialog();
						if (respInfo.getStatus()) {// 接口返回成功，status == true
							// TextUtils.isEmpty is true for both null and "", so either counts as
							// no data.
							if (TextUtils.isEmpty(respInfo.getData())) {// 返回数据==null
								dataNull();
							} else {
								requestSuccess(respInfo.getData());
							}
						} else {// 接口返回失败，status == false
							// Puts page back to the value read when getData started.
							BaseListViewActivity.this.page = shownPage;
							requestFailed();
						}

					}

					@Override
					public void onFailure(Exception error, String msg) {
						error.printStackTrace();
						lv.onRefreshComplete();
						dismissLoadingDialog();
						BaseListViewActivity.this.page = shownPage;
						netError();
					}
				});
	}

	/**
	 * 请求结果为null
	 */
	protected void dataNull() {
		// An empty list gets the full-screen empty tip. A non-empty one gets a no-more toast only
		// for page 2 or later, so an empty page-1 refresh over existing rows shows nothing.
		if (listIsNull()) {
			showTipLayout.show(-1, getResources().getString(
					R.string.data_null), null, null);
		} else {
			if (page > 1) {
				Toast.makeText(activity,
						getResources().getString(R.string.nomore_data),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 请求失败
	 */
	protected void requestFailed() {
		if (listIsNull()) {
			// The retry button reloads from page 1, because the list is empty at this point.
			showTipLayout.show(-1, getResources().getString(
					R.string.request_failed), "重试", new OnClickListener() {
				@Override
				public void onClick(View v) {
					getData(1);
				}
			});
		} else {
			Toast.makeText(
					activity,
					getResources().getString(R.string.request_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 请求异常 网络超时etc
	 */
	protected void netError() {
		if (listIsNull()) {
			// Shows the tip layout's network-error form, whose only argument is the retry action,
			// again reloading page 1.
			showTipLayout.show(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getData(1);
				}
			});
		} else {
			Toast.makeText(
					activity,
					getResources().getString(R.string.request_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 请求参数
	 * 
	 * @return
	 */
	protected abstract RequestParams createRequestParams();

	/**
	 * 请求成功返回，显示数据
	 * 
	 * @param result
	 *            请求返回的结果
	 */
	protected abstract void requestSuccess(String result);

	/**
	 * 列表是否为空
	 * 
	 * @return
	 */
	protected abstract boolean listIsNull();
}
