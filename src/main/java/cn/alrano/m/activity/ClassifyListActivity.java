/*
 * Shows one category's entries as an always-expanded grouped list, filtered by two tab rows:
 * charge type (all/free/vip) and ordering (hot/new). The id, typeId and title come from the
 * launching intent, and together with the current charge_type and hot_new fields they form each
 * cateInfo request. Pull-down and tab taps fetch a fresh first page that replaces classifyList,
 * while pull-up sends the stored last_id cursor and appends the next page. Every successful parse
 * with a list ends in setData, which builds or refreshes the adapter over classifyList and expands
 * each group.
 */
package cn.alrano.m.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrano.m.R;
import cn.alrano.m.adapter.ClassifyExpandableAdapter;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.ClassifyInfo;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.utils.LogicUtil;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.yisheng.pulltorefresh.PullToRefreshBase;
import com.yisheng.pulltorefresh.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类
 */
public class ClassifyListActivity extends BaseActivity implements View.OnClickListener {

    private ExpandableListView today_explv;
    private ClassifyExpandableAdapter todayAdapter;
    private LinearLayout emptyView;
    /**
     * Paging cursor taken from the server's last_id; it is empty until a response supplies one and
     * is only sent on pull-up requests.
     */
    private String last = "";
    /**
     * Shared backing list: the adapter is built over this same instance, so responses mutate it in
     * place rather than replacing it.
     */
    private List<ClassifyInfo> classifyList = new ArrayList<ClassifyInfo>();
    private List<TextView> chargeTypeTabs;
    /**
     * Current query filters, changed by setTops before each reload; the defaults match the tabs
     * preselected in initTop.
     */
    private String charge_type = "all";
    private String hot_new = "hot";


    private PullToRefreshExpandableListView refreshExpandableListView;

    private TextView txt_all,txt_free,txt_vip,txt_according_new,txt_according_hot;

    private String id,typeId,title;

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(R.layout.classifylist_layout);
        initGoBack(null,null);
        // Intent extras are read before initTop and init so the first getData call already has id
        // and typeId to send.
        id = getIntent().getStringExtra("id");
        typeId = getIntent().getStringExtra("typeId");
        title = getIntent().getStringExtra("title");
        setTitle(title);
        initTop();
        init();
        getData(false);
    }

    private void initTop() {
        txt_all = (TextView) findViewById(R.id.txt_all);
        txt_free = (TextView) findViewById(R.id.txt_free);
        txt_vip = (TextView) findViewById(R.id.txt_vip);
        chargeTypeTabs = new ArrayList<TextView>();
        chargeTypeTabs.add(txt_all);
        chargeTypeTabs.add(txt_free);
        chargeTypeTabs.add(txt_vip);

        txt_according_new = (TextView) findViewById(R.id.txt_according_new);
        txt_according_hot = (TextView) findViewById(R.id.txt_according_hot);
        // These preselected tabs must agree with the field defaults charge_type "all" and hot_new
        // "hot".
        txt_all.setSelected(true);
        txt_according_hot.setSelected(true);
        txt_all.setOnClickListener(this);
        txt_free.setOnClickListener(this);
        txt_vip.setOnClickListener(this);
        txt_according_new.setOnClickListener(this);
        txt_according_hot.setOnClickListener(this);
    }

    private void init() {
        refreshExpandableListView = ((PullToRefreshExpandableListView) findViewById(R.id.today_explv));
        today_explv = refreshExpandableListView.getRefreshableView();
        // BOTH enables pull-down (reload the first page) and pull-up (load the next page) in the
        // listener below.
        refreshExpandableListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                getData(true);
            }


        });
        today_explv.setGroupIndicator(null);
        // Consuming every group click keeps groups from collapsing before data arrives; setData
        // later replaces this listener with one that also navigates.
        today_explv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData(final boolean isPullUp) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("_c", "cateInfo");
        params.addQueryStringParameter("_a", "index");
        params.addQueryStringParameter("id", id);
        params.addQueryStringParameter("type_id", typeId);
        params.addQueryStringParameter("charge_type", charge_type);
        params.addQueryStringParameter("hot_new", hot_new);
        // The cursor is attached only when paging forward and one is known, so a pull-up before
        // any response still fetches the first page.
        if(isPullUp && !TextUtils.isEmpty(last)) {
            params.addQueryStringParameter("last_id", last);
        }
        params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
        activity.showLoading();
        sendHttpGet("http://api.tales.example/?", params, new MyHttpRequestCallBack<MyHttpInfo>() {

            @Override
            public void onSuccess(MyHttpInfo respInfo) {
                activity.dismissLoading();
                if (respInfo.getStatus()) {
                    if (!TextUtils.isEmpty(respInfo.getData())) {
                        respInfo.getData();
                        JSONObject job = JSON.parseObject(respInfo.getData());
                        // A missing last_id means no further pages: the previous cursor is kept
                        // and an "all loaded" toast is shown, but the returned list is still
                        // applied.
                        if(job.getString("last_id") != null) {
                            last = job.getString("last_id");
                        }else {
                            Toast.makeText(ClassifyListActivity.this,"全部加载完成啦",Toast.LENGTH_SHORT).show();
                        }
                        LogUtils.e("Chien"+last);
                        List<ClassifyInfo> tempClassifyList = JSON.parseArray(job.getString("list"), ClassifyInfo.class);
                        // A null list, as when the "list" key is absent, leaves classifyList and
                        // the view untouched.
                        if (tempClassifyList != null) {
                            if (isPullUp) {
                                classifyList.addAll(tempClassifyList);
                                logger("上拉 " + classifyList.size() + "   " + classifyList.toString());
                            } else {
                                // Example: with 20 items shown, a pull-down returning 10 leaves 10
                                // items, while a pull-up returning 10 would leave 30.
                                if (classifyList != null) {
                                    classifyList.clear();
                                }
                                classifyList.addAll(tempClassifyList);
                            }

                            setData();
                        }
                    }
                } else {
                    ToastUtils.show(activity, respInfo.getMsg());
                }
                // Called after both status outcomes and in onFailure so the pull indicator stops
                // even when nothing was applied.
                refreshExpandableListView.onRefreshComplete();
            }

            @Override
            public void onFailure(Exception error, String msg) {
                activity.dismissLoading();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(activity, msg);
                }
                error.printStackTrace();
                refreshExpandableListView.onRefreshComplete();
            }

        });
    }

    /**
     * On the first call this creates the adapter over classifyList; later calls pass the same list
     * back through setData and notify.
     */
    protected void setData() {

        if (today_explv == null) {
            today_explv = (ExpandableListView) activity.findViewById(R.id.today_explv);
        }
        if (todayAdapter == null) {
            todayAdapter = new ClassifyExpandableAdapter(activity, classifyList);
            today_explv.setAdapter(todayAdapter);
        } else {
            todayAdapter.setData(classifyList);
        }
        todayAdapter.notifyDataSetChanged();

        // An empty result still goes through the adapter refresh above so stale rows disappear,
        // and then a hint toast is shown.
        if(classifyList.size() == 0) {
            LogUtils.e("Chien" + classifyList.size());
            ToastUtils.show(activity,"暂时没有内容，不如先看看别的吧");
        }

        // Each load re-expands every group, since groups added by a pull-up would otherwise start
        // collapsed.
        for (int i = 0; i < classifyList.size(); i++) {
            today_explv.expandGroup(i);
        }

        // Returning true suppresses the default expand/collapse toggle, so tapping a group header
        // only navigates; groups whose redirect_type is "album" open the album screen with their
        // album_id.
        today_explv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ClassifyInfo info = classifyList.get(groupPosition);
                // Each item is expected to carry a non-null redirect_type, since equals is called
                // on it directly.
                if (info.getRedirect_type().equals("album")) {
                    LogicUtil.gotoAlbumActivity(activity, String.valueOf(info.getAlbum_id()));
                } else if (info.getRedirect_type().equals("item")) {
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tabs are routed by view id: the three charge-type tabs go to row 1 and the two sort tabs
        // to row 2.
        switch (v.getId()) {
            case R.id.txt_all:
            case R.id.txt_free:
            case R.id.txt_vip:
                setTops((TextView) v, 1);
                break;
            case R.id.txt_according_hot:
            case R.id.txt_according_new:
                setTops((TextView) v, 2);
                break;
            default:
                break;
        }
    }

    /**
     * row == 1 is the charge-type row (chargeTypeTabs). Any other value is the hot/new sort row. The
     * selected tab gets size 17, the others 15.
     */
    private void setTops(TextView txt, int row) {
        // The clicked tab's index picks the filter: tapping txt_free matches at j == 1, so it is
        // selected, charge_type becomes "free", and txt_all and txt_vip are deselected.
        if (1 == row) {
            for (int j = 0; j < chargeTypeTabs.size(); j++) {
                if (txt.equals(chargeTypeTabs.get(j))) {
                    txt.setSelected(true);
                    txt.setTextSize(17);
                    if (j == 0) {
                        charge_type = "all";
                    } else if (j == 1) {
                        charge_type = "free";
                    } else {
                        charge_type = "vip";
                    }
                } else {
                    chargeTypeTabs.get(j).setSelected(false);
                    chargeTypeTabs.get(j).setTextSize(15);

                }
            }
        } else{
            // The sort row has two tabs, so one branch selects hot and clears new, and the other
            // does the reverse.
            if (txt.equals(txt_according_hot)) {
                txt_according_hot.setSelected(true);
                txt_according_hot.setTextSize(17);
                hot_new = "hot";
                txt_according_new.setSelected(false);
                txt_according_new.setTextSize(15);
            } else {
                txt_according_hot.setSelected(false);
                txt_according_hot.setTextSize(15);
                txt_according_new.setSelected(true);
                txt_according_new.setTextSize(17);
                hot_new = "new";
            }
        }
        // Any tab change reloads from the first page, replacing the list under the new filters.
        getSelectData(false);
    }

    /**
     * Sends the same request as getData but handles last_id differently: the response's value
     * always overwrites last, and no toast is shown when it is absent.
     */
    private void getSelectData(final boolean isPullUp) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("_c", "cateInfo");
        params.addQueryStringParameter("_a", "index");
        params.addQueryStringParameter("id", id);
        params.addQueryStringParameter("type_id", typeId);
        params.addQueryStringParameter("charge_type", charge_type);
        params.addQueryStringParameter("hot_new", hot_new);
        if(isPullUp && !("").equals(last)) {
            params.addQueryStringParameter("last_id", last);
        }
        params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
        activity.showLoading();
        sendHttpGet("http://api.tales.example/?", params, new MyHttpRequestCallBack<MyHttpInfo>() {

            @Override
            public void onSuccess(MyHttpInfo respInfo) {
                activity.dismissLoading();
                if (respInfo.getStatus()) {
                    if (!TextUtils.isEmpty(respInfo.getData())) {
                        respInfo.getData();
                        JSONObject job = JSON.parseObject(respInfo.getData());
                        // If last_id is absent, last becomes null, and getData's TextUtils.isEmpty
                        // check then treats that as no cursor on the next pull-up.
                        last = job.getString("last_id");
                        List<ClassifyInfo> tempClassifyList = JSON.parseArray(job.getString("list"), ClassifyInfo.class);
                        if (tempClassifyList != null) {
                            if (isPullUp) {
                                classifyList.addAll(tempClassifyList);
                                logger("上拉 " + classifyList.size() + "   " + classifyList.toString());
                            } else {
                                if (classifyList != null) {
                                    classifyList.clear();
                                }
                                classifyList.addAll(tempClassifyList);
                            }

                            setData();
                        }
                    }

                } else {
                    ToastUtils.show(activity, respInfo.getMsg());
                }
                refreshExpandableListView.onRefreshComplete();
            }

            @Override
            public void onFailure(Exception error, String msg) {
                activity.dismissLoading();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(activity, msg);
                }
                error.printStackTrace();
                refreshExpandableListView.onRefreshComplete();
            }

        });
    }
}
