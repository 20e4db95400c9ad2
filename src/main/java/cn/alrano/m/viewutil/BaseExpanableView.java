/*
 * Builds a pull-to-refresh expandable list and loads its data page by page over HTTP. The
 * constructor inflates the view at once. A pull from the start reloads page 1, and getData sends a
 * GET built from the subclass's parameters plus the shared public ones. The result is routed to
 * requestSuccess, dataNull, requestFailed or netError. Subclasses supply the request parameters,
 * handle the data string and report whether their list is empty, which decides whether the error
 * and no-more-data toasts appear.
 */
package cn.alrano.m.viewutil;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cn.alrano.m.R;
import cn.alrano.m.activity.BaseActivity;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.utils.BaseConfig;
import cn.alrano.m.utils.LogUtils;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.UrlConfig;

import com.lidroid.xutils.http.RequestParams;
import com.yisheng.pulltorefresh.PullToRefreshBase;
import com.yisheng.pulltorefresh.PullToRefreshExpandableListView;

public abstract class BaseExpanableView implements BaseConfig, UrlConfig {
    protected PullToRefreshExpandableListView refreshExpandableListView;
    protected ExpandableListView exp_lv;
    /**
     * The page number of the last request; getData sets it before sending, so it changes even when
     * the request fails.
     */
    public int page = 1;
    /**
     * When true, getData shows the activity's loading dialog until the response or failure
     * arrives.
     */
    public boolean showLoading = false;
    protected View view;
    protected BaseActivity activity;
    protected String currentPage;

    /**
     * Calls getView here, so the list and refresh listener exist before any subclass code runs.
     */
    public BaseExpanableView(BaseActivity activity, String currentPage){
        this.activity = activity;
        this.currentPage = currentPage;
        getView();
    }

    public View getView() {
        LogUtils.i("BaseExpanableView", "BaseExpanableView getView");
        view = activity.getLayoutInflater().inflate(R.layout.baseexpanableview_layout, null);
        refreshExpandableListView = (PullToRefreshExpandableListView) view.findViewById(R.id.exp_lv);
        exp_lv = refreshExpandableListView.getRefreshableView();
        refreshExpandableListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshExpandableListView.setShowIndicator(false);

        refreshExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // A pull from the start always fetches page 1; the other branch pre-increments
                // page, so from page 2 it fetches page 3.
                if (PullToRefreshBase.Mode.PULL_FROM_START == refreshExpandableListView.getCurrentMode()) {
                    getData(1);
                } else {
                    getData(++page);
                }
                // The "last updated" label is set as soon as the request is sent, not when it
                // completes.
                String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });

        exp_lv.setGroupIndicator(null);
        return view;
    }

    public void getData(final int newPage) {
        page = newPage;
        RequestParams params = createRequestParams();
        // Adds the shared public parameters to the ones the subclass built.
        params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
        if(showLoading){
            activity.showLoadingDialog();
        }
        activity.sendHttpGet("https://api.storyapp.example/?", params, new MyHttpRequestCallBack<MyHttpInfo>() {
            @Override
            public void onSuccess(MyHttpInfo respInfo) {
                // Both the refresh indicator and the loading dialog are closed before the response
                // is examined, on success and on failure alike.
                refreshExpandableListView.onRefreshComplete();
                activity.dismissLoadingDialog();
                // A true status with an empty data string counts as no data; a false status counts
                // as a failed request.
                if (respInfo.getStatus()) {
                    if (TextUtils.isEmpty(respInfo.getData())) {
                        dataNull();
                    } else {
                        requestSuccess(respInfo.getData());
                    }
                } else {
                    requestFailed();
                }
            }

            @Override
            public void onFailure(Exception error, String msg) {
                error.printStackTrace();
                refreshExpandableListView.onRefreshComplete();
                activity.dismissLoadingDialog();
                netError();
            }
        });
    }

    /**
     * Shows the no-more-data toast only when the list already has items and a later page was
     * requested, for example loading page 3 returns nothing.
     */
    protected void dataNull() {
        if (!listIsNull() && page > 1) {
            Toast.makeText(activity, activity.getResources().getString(R.string.nomore_data), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the toast only when the list already has items.
     */
    protected void requestFailed() {
        if (!listIsNull()) {
            Toast.makeText(activity, activity.getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the toast only when the list already has items.
     */
    protected void netError() {
        if (!listIsNull()) {
            Toast.makeText(activity, activity.getResources().getString(R.string.request_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the query parameters for each request; getData calls it every time and then adds the
     * public parameters.
     */
    protected abstract RequestParams createRequestParams();

    /**
     * Receives the non-empty data string from a successful response.
     */
    protected abstract void requestSuccess(String data);

    /**
     * Reports whether the list is empty; dataNull, requestFailed and netError show their toasts
     * only when this returns false.
     */
    protected abstract boolean listIsNull();
}
