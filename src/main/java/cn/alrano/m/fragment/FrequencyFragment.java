/*
 * Shows a grid of channels: cached JSON from MyDb under the key "FrequencyFragment" is shown at
 * once, then a GET request replaces the list and writes the new JSON back to the cache on a
 * background thread. Both paths parse into list and call setdata, which rebuilds the adapter and
 * sets the click listener. Tapping a cell opens FrequencyListActivity for that channel. Inflation,
 * cache read and request happen only the first time onCreateView finds no view.
 */
package cn.alrano.m.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.alrano.m.R;
import cn.alrano.m.activity.FrequencyListActivity;
import cn.alrano.m.adapter.FrequencyGridAdapter;
import cn.alrano.m.database.MyDb;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.FrequencyInfo;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

/**
 * 频道fragment
 */
public class FrequencyFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private View view;
    private GridView gridview;

    /**
     * Current channels; onItemClick indexes it by grid position, so it is the same list the
     * adapter was given in setdata.
     */
    private List<FrequencyInfo> list = null;
    private FrequencyGridAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A kept view is detached from its old parent before reuse; the cache and network load run
        // only on first inflation.
        if (view != null) {
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.hot_layout, null);
            init();
            getdata();
        }
        return view;
    }

    private void init() {
        gridview = (GridView) view.findViewById(R.id.hot_gridview);
        // Any failure reading or parsing the cache is swallowed, so the grid stays empty until the
        // network reply arrives.
        try {
            String frequencycache = MyDb.select("FrequencyFragment");
            if (!TextUtils.isEmpty(frequencycache)) {
                logger("取缓存 FrequencyFragment");
                list = JSON.parseArray(frequencycache, FrequencyInfo.class);
                setdata();
            }
        } catch (Exception e) {
        }
    }

    private void getdata() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("_c", "channel");
        params.addQueryStringParameter("_a", "index");
        params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
        sendHttpGet("http://api.example/?", params, new MyHttpRequestCallBack<MyHttpInfo>() {
            @Override
            public void onSuccess(MyHttpInfo respInfo) {
                // Only a true status with non-empty data changes the grid; otherwise the grid
                // keeps any cached data it already shows.
                if (respInfo.getStatus()) {
                    if (!TextUtils.isEmpty(respInfo.getData())) {
                        final String tempJson = respInfo.getData();
                        list = JSON.parseArray(tempJson, FrequencyInfo.class);
                        setdata();
                        // The cache write runs off the main thread after the grid is updated, and
                        // stores the raw reply text in the same form init parses.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                logger("缓存 FrequencyFragment");
                                MyDb.insert("FrequencyFragment", tempJson, "FrequencyFragment");
                                return null;
                            }
                        }.execute();
                    }
                }
            }

            @Override
            public void onFailure(Exception error, String msg) {
                ToastUtils.show(activity,msg);
            }
        });
    }

    protected void setdata() {
        // A new adapter is made on each call, so the cache path and then the network path can each
        // call this.
        adapter = new FrequencyGridAdapter(activity, list);
        gridview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        gridview.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both extras go out as strings; the numeric id is turned into text by concatenation with
        // an empty string.
        FrequencyInfo info = list.get(position);
        Intent intent = new Intent(activity, FrequencyListActivity.class);
        intent.putExtra("cid", "" + info.getId());
        intent.putExtra("title", info.getName());
        startActivity(intent);
    }

}
