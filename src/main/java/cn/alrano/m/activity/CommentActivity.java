/*
 * Shows the comments on one story passed in the intent as StoryInfo, in an expandable list with a
 * hot group and a newest group, and lets the user post a new comment. onCreate reads the story,
 * initView wires the views and pull-to-refresh, and getdata fetches a page. Pulling down rebuilds
 * the shared list from the first page, while pulling up sends the saved last_id cursor and merges
 * the result into the existing groups. Each successful response updates the story header through
 * fillComment and then setData, which rebinds the header and adapter and expands every group. A
 * successful post from send clears the input and reloads from the first page.
 */
package cn.alrano.m.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrano.m.MyApplication;
import cn.alrano.m.R;
import cn.alrano.m.adapter.CommentExpandableAdapter;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.CommentGroupInfo;
import cn.alrano.m.model.CommentInfo;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.utils.CommonUtils;
import cn.alrano.m.utils.ListUtils;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yisheng.pulltorefresh.PullToRefreshBase;
import com.yisheng.pulltorefresh.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :评论
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshExpandableListView refreshExpandableListView;
    private ExpandableListView explistview;
    private CommentExpandableAdapter adapter;
    private ImageView comment_img;
    private TextView comment_title;
    private TextView comment_content;
    private EditText comment_edittext;
    private TextView comment_send_tv;
    /**
     * Shared between getdata and the adapter. It holds at most one hot group at index 0 and a
     * newest group added at the end.
     */
    private List<CommentGroupInfo> list = new ArrayList<CommentGroupInfo>();
    private StoryInfo info;
    private int width;
    private int height;
    /**
     * Paging cursor taken from the last response and sent only on pull-up. An empty cursor in a
     * response leaves it unchanged, and a pull-down does not reset it.
     */
    private String last_id;

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        this.setContentView(R.layout.comment_layout);
        // Without the StoryInfo extra, no views are initialised, no request is sent and info stays
        // null.
        if (getIntent().hasExtra("StoryInfo")) {
            info = getIntent().getParcelableExtra("StoryInfo");
            initView();
            getdata(false);
        } else {
            ToastUtils.show(activity, "缺少StoryInfo");
        }
    }

    /**
     * Description :初始化布局
     */
    private void initView() {
        refreshExpandableListView = getView(R.id.comment_explv);
        comment_img = getView(R.id.comment_img);
        comment_title = getView(R.id.comment_title);
        comment_content = getView(R.id.comment_content);
        comment_edittext = getView(R.id.comment_edittext);
        comment_send_tv = getView(R.id.comment_send_tv);
        comment_send_tv.setOnClickListener(this);
        explistview = refreshExpandableListView.getRefreshableView();
        // BOTH enables pull-down (reload from the start) and pull-up (next page) through the
        // listener below.
        refreshExpandableListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getdata(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                getdata(true);
            }
        });
        explistview.setGroupIndicator(null);
        // Returning true consumes every group click, so a tap cannot collapse a group that setData
        // has expanded.
        explistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        //图片的宽高比是26:19
        width = (CommonUtils.getWindowParams(activity)[0] - 20) / 5 * 2;
        // Integer arithmetic: if the first window value is 1080, width = (1080 - 20) / 5 * 2 = 212
        // * 2 = 424 and height = 424 * 19 / 26 = 309.
        height = width * 19 / 26;
        initGoBack(null, null);
    }


    /**
     * Description :请求数据
     */
    private void getdata(final boolean isPullUp) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("_c", "item");
        params.addQueryStringParameter("_a", "comment");
        params.addQueryStringParameter("item_id", info.getId() + "");
        // The cursor is added only on pull-up and only once one is known. A pull-up before any
        // cursor arrives therefore fetches the first page again.
        if (isPullUp && !TextUtils.isEmpty(last_id)) {
            params.addQueryStringParameter("last_id", last_id);
        }
        params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
        sendHttpGet("http://api.kidstory.example/?", params, new MyHttpRequestCallBack<MyHttpInfo>() {
            @Override
            public void onSuccess(MyHttpInfo respInfo) {
                if (respInfo.getStatus()) {
                    if (!TextUtils.isEmpty(respInfo.getData())) {
                        JSONObject job = JSON.parseObject(respInfo.getData());
                        // An optional item object refreshes the story fields shown in the header.
                        if (job.containsKey("item")) {
                            JSONObject itemJson = JSON.parseObject(job.getString("item"));
                            info.fillComment(itemJson);
                        }
                        LogUtils.e("Dbg" + job.getString("last_id"));
                        // A non-empty last_id becomes the cursor for the next pull-up. An empty
                        // one means no more pages, so a toast is shown and the old cursor is kept.
                        if (job.getString("last_id").length() > 0) {
                            last_id = job.getString("last_id");
                        } else {
                            Toast.makeText(activity, "全部加载完成啦", Toast.LENGTH_SHORT).show();
                        }
                        List<CommentInfo> newList = null;
                        List<CommentInfo> hotList = null;
                        if (job.containsKey("new")) {
                            newList = new ArrayList<CommentInfo>();
                            newList = JSON.parseArray(job.getString("new"), CommentInfo.class);
                        }
                        if (job.containsKey("hot")) {
                            hotList = new ArrayList<CommentInfo>();
                            hotList = JSON.parseArray(job.getString("hot"), CommentInfo.class);
                        }
                        if (isPullUp) {
                            if (hotList != null && hotList.size() > 0) {
                                CommentGroupInfo hotInfo = new CommentGroupInfo("热门评论", true, hotList);
                                // The hot group is replaced rather than stacked, so index 0 keeps
                                // a single hot group.
                                if (list != null && list.size() > 0 && list.get(0).isIshot()) {
                                    list.remove(0);
                                }
                                list.add(0, hotInfo);
                            }
                            if (newList != null && newList.size() > 0) {
                                // New comments are appended to the last group's list, whichever
                                // group that is. A new newest group is created only when the list
                                // is empty.
                                if (!ListUtils.isEmpty(list)) {
                                    List<CommentInfo> oldList = list.get(list.size() - 1).getList();
                                    if (!ListUtils.isEmpty(oldList)) {
                                        oldList.addAll(newList);
                                        list.get(list.size() - 1).setList(oldList);
                                    } else {
                                        list.get(list.size() - 1).setList(newList);
                                    }
                                } else {
                                    CommentGroupInfo newInfo = new CommentGroupInfo("最新评论", false, newList);
                                    list.add(list.size(), newInfo);
                                }
                            }
                        } else {
                            // A pull-down drops every group and rebuilds them, with hot at index 0
                            // and newest after it, each only if it has items.
                            list.clear();
                            if (hotList != null && hotList.size() > 0) {
                                CommentGroupInfo hotInfo = new CommentGroupInfo("热门评论", true, hotList);
                                list.add(0, hotInfo);
                            }
                            if (newList != null && newList.size() > 0) {
                                CommentGroupInfo newInfo = new CommentGroupInfo("最新评论", false, newList);
                                list.add(list.size(), newInfo);
                            }
                        }
                        setData();
                    } else if (!TextUtils.isEmpty(respInfo.getMsg())) {
                        ToastUtils.show(activity, respInfo.getMsg());
                    }
                } else if (!TextUtils.isEmpty(respInfo.getMsg())) {
                    ToastUtils.show(activity, respInfo.getMsg());
                }
                // Called on every success path and also in onFailure, which ends the
                // pull-to-refresh indicator whatever the outcome.
                refreshExpandableListView.onRefreshComplete();
            }

            @Override
            public void onFailure(Exception error, String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(activity, msg);
                }
                error.printStackTrace();
                refreshExpandableListView.onRefreshComplete();
            }
        });
    }


    /**
     * Description :为控件绑定数据，刷新adapter
     */
    protected void setData() {
        // The header image is resized to the width and height from initView on every bind.
        ImageLoader.getInstance().displayImage(info.getIcon(), comment_img, MyApplication.todayItemOption);
        comment_title.setText(info.getTitle());
        comment_content.setText(info.getAlbum());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        comment_img.setLayoutParams(lp);
        // The adapter is created once over the shared list. Later binds hand it the same list
        // again before it is notified.
        if (adapter == null) {
            adapter = new CommentExpandableAdapter(this, list);
            explistview.setAdapter(adapter);
        } else {
            adapter.setData(list);
        }
        adapter.notifyDataSetChanged();
        // Every group is expanded, because group clicks are consumed and cannot expand them.
        for (int i = 0; i < list.size(); i++) {
            explistview.expandGroup(i);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //发送评论
            case R.id.comment_send_tv:
                String comment = comment_edittext.getText().toString().trim();
                // Input that is empty or only whitespace is ignored without any message.
                if (!TextUtils.isEmpty(comment)) {
                    send(comment);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Description :发送评论
     */
    private void send(String comment) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("_c", "item");
        params.addQueryStringParameter("_a", "commentRelease");
        params.addQueryStringParameter("id", info.getId() + "");
        params.addQueryStringParameter("content", comment);
        params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
        sendHttpPost("http://api.kidstory.example/?", params, new MyHttpRequestCallBack<MyHttpInfo>() {
            @Override
            public void onSuccess(MyHttpInfo respInfo) {
                if (respInfo.getStatus()) {
                    ToastUtils.show(activity, "评论成功");
                    comment_edittext.setText("");
                    // After a successful post the screen reloads from the first page, so the new
                    // comment appears through a full rebuild.
                    getdata(false);
                } else {
                    // On failure the typed text stays in the box, so the user can send it again.
                    ToastUtils.show(activity, "评论失败 " + respInfo.getMsg());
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
