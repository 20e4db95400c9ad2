/*
 * Builds a category screen from one GET request: the reply's section list is parsed into titles
 * and item lists, then each section, up to eight, gets a left-hand header with title and icon and
 * a right-hand grid of rows of three tappable cells. The inflated root view is kept in a field, so
 * the request and the view building run only the first time onCreateView finds no view. The reply
 * must be parsed before setupleftViews and setupViews run, since both read sectionList and
 * itemlists, and the left side is built first. Tapping a cell reads the id, type and title stored
 * as tags on it and opens ClassifyListActivity with them.
 */
package cn.alrano.m.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alrano.m.MyApplication;
import cn.alrano.m.R;
import cn.alrano.m.activity.ClassifyListActivity;
import cn.alrano.m.adapter.CategoryGridAdapter;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.HotInfo;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.model.sectionInfo;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类fragment
 */
public class ClassifyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root view, inflated once and then reused across onCreateView calls; getData is called right
     * after it is first set.
     */
    private View view;
    private GridView gridview;

    private List<HotInfo> list = null;
    private CategoryGridAdapter adapter;

    /**
     * Section titles in reply order; index i lines up with sectionList index i because both are
     * filled in the same loop in getData, and fillLeftViews relies on that.
     */
    private List<String> classifyLefts = new ArrayList<String>();
    /**
     * Right-hand containers for the item rows of sections 0 to 2; sections 3 to 7 use llayout4 to
     * llayout8.
     */
    private ViewGroup channelLayout;
    private ViewGroup oldLayout;
    private ViewGroup sceneLayout;
    /**
     * Left-hand header containers: oldLeft, channelLeft and sceneLeft take sections 0, 1 and 2,
     * and llayoutleft4 to llayoutleft8 take sections 3 to 7.
     */
    private ViewGroup channelLeft;
    private ViewGroup oldLeft;
    private ViewGroup sceneLeft;
    private ViewGroup llayoutleft4;
    private ViewGroup llayoutleft5;
    private ViewGroup llayoutleft6;
    private ViewGroup llayoutleft7;
    private ViewGroup llayoutleft8;
    private ViewGroup llayout4;
    private ViewGroup llayout5;
    private ViewGroup llayout6;
    private ViewGroup llayout7;
    private ViewGroup llayout8;
    /**
     * Wrappers for sections 3 to 7, which fillLeftViews makes visible when the reply has a section
     * at that index.
     */
    private LinearLayout llayout_classify4;
    private LinearLayout llayout_classify5;
    private LinearLayout llayout_classify6;
    private LinearLayout llayout_classify7;
    private LinearLayout llayout_classify8;
    private FrameLayout cognitionFrame;
    private FrameLayout socialFrame;
    private FrameLayout characterFrame;
    private FrameLayout folktaleFrame;
    private FrameLayout tripFrame;
    /**
     * Parsed sections from the reply; itemlists holds each section's item list at the same index.
     */
    private List<sectionInfo> sectionList;
    private List<List<sectionInfo.ItemsBean>> itemlists;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On a repeat call the kept view may still be attached to its old parent, and adding a
        // view that already has a parent throws, so it is detached first.
        if (view != null) {
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
        } else {
            // Data is fetched only here, so the request runs once per fragment instance.
            view = inflater.inflate(R.layout.fragment_classify, null);
            getData();
        }
        return view;
    }

    /**
     * 获取分类数据
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("_c", "category");
        params.addQueryStringParameter("_a", "index");
        params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
        // The reply's data is a JSON object whose "section" field holds an object whose "items"
        // field is the array of sections; each section carries a title, an icon and its own item
        // list.
        sendHttpGet("http://api.example/?", params, new MyHttpRequestCallBack<MyHttpInfo>() {
            @Override
            public void onSuccess(MyHttpInfo respInfo) {
                // A false status shows the server message; a true status with empty data does
                // nothing, leaving both sides of the screen empty.
                if (respInfo.getStatus()) {
                    if (!TextUtils.isEmpty(respInfo.getData())) {
                        JSONObject jsonobj = JSON.parseObject(respInfo.getData());
                        JSONObject sectionJson = JSON.parseObject(jsonobj.getString("section"));
                        sectionList = JSON.parseArray(sectionJson.getString("items"), sectionInfo.class);
                        itemlists = new ArrayList<List<sectionInfo.ItemsBean>>();

                        // Titles and item lists are appended in reply order, so index i in
                        // classifyLefts, itemlists and sectionList refers to the same section.
                        for (int i = 0; i < sectionList.size(); i++) {
                            LogUtils.e(sectionList.get(i).toString());
                            classifyLefts.add(sectionList.get(i).getTitle());
                            itemlists.add(sectionList.get(i).getItems());
                        }
                        // Both builders run only after the lists above are complete, since the
                        // left side reads sectionList for icons and the right side reads itemlists
                        // for rows.
                        setupleftViews();
                        setupViews();
                    }
                } else {
                    ToastUtils.show(activity, respInfo.getMsg());
                }
            }

            @Override
            public void onFailure(Exception error, String msg) {
                // The toast is skipped when no message text comes back; the stack trace is printed
                // either way.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(activity, msg);
                }
                error.printStackTrace();
            }
        });
    }

    /**
     * 左边View
     */
    private void setupleftViews() {
        // Every left-hand container and section wrapper is looked up before filling, since
        // fillLeftViews picks the container by section index.
        oldLeft = getView(R.id.llayoutleft_old, view);
        channelLeft = getView(R.id.llayoutleft_channel, view);
        sceneLeft = getView(R.id.llayoutleft_scene, view);
        llayoutleft4 = getView(R.id.llayoutleft4, view);
        llayoutleft5 = getView(R.id.llayoutleft5, view);
        llayoutleft6 = getView(R.id.llayoutleft6, view);
        llayoutleft7 = getView(R.id.llayoutleft7, view);
        llayoutleft8 = getView(R.id.llayoutleft8, view);
        llayout_classify4 = getView(R.id.llayout_classify4, view);
        llayout_classify5 = getView(R.id.llayout_classify5, view);
        llayout_classify6 = getView(R.id.llayout_classify6, view);
        llayout_classify7 = getView(R.id.llayout_classify7, view);
        llayout_classify8 = getView(R.id.llayout_classify8, view);

        // Every title is walked, but headers are attached only for indexes 0 to 7.
        fillLeftViews(classifyLefts, 0, classifyLefts.size());
    }

    /***
     * 填充左边View
     *
     * @param categories
     * @param from
     * @param to
     */
    private void fillLeftViews(List<String> categories, int from, int to) {
        for (int i = from; i < to; i++) {
            final String title = categories.get(i);
            // Each header gets its own wrapper LinearLayout with layout_departmentleft inflated
            // into it, so its first child holds the title text and icon views.
            LinearLayout linearLayout = new LinearLayout(activity);
            View.inflate(activity, R.layout.layout_departmentleft, linearLayout);
            android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Section index picks the container; indexes 3 to 7 also turn their wrapper visible,
            // e.g. a reply with 5 sections shows the wrappers for 4 and 5 and leaves 6 to 8
            // untouched.
            if (i == 0) {
                oldLeft.addView(linearLayout, layoutParams);
            } else if (i == 1) {
                channelLeft.addView(linearLayout, layoutParams);
            } else if (i == 2) {
                sceneLeft.addView(linearLayout, layoutParams);
            } else if (i == 3) {
                llayout_classify4.setVisibility(View.VISIBLE);
                llayoutleft4.addView(linearLayout, layoutParams);
            } else if (i == 4) {
                llayout_classify5.setVisibility(View.VISIBLE);
                llayoutleft5.addView(linearLayout, layoutParams);
            } else if (i == 5) {
                llayout_classify6.setVisibility(View.VISIBLE);
                llayoutleft6.addView(linearLayout, layoutParams);
            } else if (i == 6) {
                llayout_classify7.setVisibility(View.VISIBLE);
                llayoutleft7.addView(linearLayout, layoutParams);
            } else if (i == 7) {
                llayout_classify8.setVisibility(View.VISIBLE);
                llayoutleft8.addView(linearLayout, layoutParams);
            }
            // Child 0 is the root of the inflated header layout; the title and icon views are
            // found inside it.
            View childlinv = linearLayout.getChildAt(0);
            TextView textleft = (TextView) childlinv.findViewById(R.id.text_title);
            textleft.setText(title);
            ImageView image = (ImageView) childlinv.findViewById(R.id.image_icon);
            // The icon URL comes from sectionList at the same index as the title, relying on the
            // aligned lists built in getData.
            ImageLoader.getInstance().displayImage(sectionList.get(i).getIcon(), image, MyApplication.todayItemOption);
            LogUtils.e("Chien" + title + ":" + sectionList.get(i).getIcon());
        }
    }

    /**
     * 右边View
     */
    private void setupViews() {
        // Right-hand containers are looked up here, one per section index, in the same order as
        // the left-hand ones.
        oldLayout = getView(R.id.llayout_old, view);
        channelLayout = getView(R.id.llayout_channel, view);
        sceneLayout = getView(R.id.llayout_scene, view);
        llayout4 = getView(R.id.llayout4, view);
        llayout5 = getView(R.id.llayout5, view);
        llayout6 = getView(R.id.llayout6, view);
        llayout7 = getView(R.id.llayout7, view);
        llayout8 = getView(R.id.llayout8, view);
        // A section the reply lacks is read as null.
        List<sectionInfo.ItemsBean> oldlist = itemlists.size() > 0 ? itemlists.get(0) : null;
        List<sectionInfo.ItemsBean> channellist = itemlists.size() > 1 ? itemlists.get(1) : null;
        List<sectionInfo.ItemsBean> sceneList = itemlists.size() > 2 ? itemlists.get(2) : null;
        // Each section's row count is derived from its item count and passed to fillViews as the
        // exclusive end of the row range.
        for (int i = 0; i < sectionList.size(); i++) {
            int itemCount = itemlists.get(i).size();
            // 每行三项，不足一行的也占一行
            int lines = 0;
            // E.g. 7 items: 7 % 3 is 1, so 7 / 3 + 1 gives 3 rows; 6 items give exactly 2; 0 items
            // give 0 rows and nothing is added.
            if (itemCount % 3 == 0) {
                lines = itemCount / 3;
            } else {
                lines = itemCount / 3 + 1;
            }
            // Same index-to-container mapping as fillLeftViews; sections past index 7 get no rows.
            if (i == 0) {
                fillViews(oldLayout, itemlists.get(i), 0, lines);
            } else if (i == 1) {
                fillViews(channelLayout, itemlists.get(i), 0, lines);
            } else if (i == 2) {
                fillViews(sceneLayout, itemlists.get(i), 0, lines);
            } else if (i == 3) {
                fillViews(llayout4, itemlists.get(i), 0, lines);
            } else if (i == 4) {
                fillViews(llayout5, itemlists.get(i), 0, lines);
            } else if (i == 5) {
                fillViews(llayout6, itemlists.get(i), 0, lines);
            } else if (i == 6) {
                fillViews(llayout7, itemlists.get(i), 0, lines);
            } else if (i == 7) {
                fillViews(llayout8, itemlists.get(i), 0, lines);
            }
        }
    }

    /**
     * 填充View
     *
     * @param categories
     * @param from
     * @param to
     */
    private void fillViews(ViewGroup layout, List<sectionInfo.ItemsBean> categories, int from, int to) {
        // Row i covers items 3i, 3i+1 and 3i+2; only the first is read without a size check, so
        // each row in range needs at least one item, which the rounded-up row count from
        // setupViews ensures.
        for (int i = from; i < to; i++) {
            int index1 = i * 3;
            int index2 = i * 3 + 1;
            int index3 = i * 3 + 2;
            final String title1 = categories.get(index1).getTitle();
            final int id1 = categories.get(index1).getId();
            final int type_id1 = categories.get(index1).getType_id();
            // A missing second or third item in the last row leaves that cell with an empty title.
            String title2 = "";
            if (categories.size() > index2) {
                title2 = categories.get(index2).getTitle();
            }
            String title3 = "";
            if (categories.size() > index3) {
                title3 = categories.get(index3).getTitle();
            }
            // Each row alternates vertical lines and cells, so children 0, 2 and 4 are separators
            // and children 1, 3 and 5 are the three cells read below.
            LinearLayout linearLayout = new LinearLayout(activity);
            View.inflate(activity, R.layout.layout_line_vertical, linearLayout);
            View.inflate(activity, R.layout.layout_department, linearLayout);
            View.inflate(activity, R.layout.layout_line_vertical, linearLayout);
            View.inflate(activity, R.layout.layout_department, linearLayout);
            View.inflate(activity, R.layout.layout_line_vertical, linearLayout);
            View.inflate(activity, R.layout.layout_department, linearLayout);
            android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.addView(linearLayout, layoutParams);
            // A horizontal separator follows every row but the last; e.g. with to = 3, separators
            // go after rows 0 and 1.
            if (i != to - 1) {
                View.inflate(activity, R.layout.layout_line_horizonal, layout);
            }
            View childlinv1 = linearLayout.getChildAt(1);
            // The id, type id and title travel as view tags, which onClick reads back to build the
            // intent.
            childlinv1.setTag(R.id.tag_id, id1);
            childlinv1.setTag(R.id.tag_type_id, type_id1);
            childlinv1.setTag(R.id.tag_title, title1);
            childlinv1.setOnClickListener(this);
            TextView text1 = (TextView) childlinv1.findViewById(R.id.text_title);
            text1.setText(title1);

            View childlinv2 = linearLayout.getChildAt(3);
            // Cells past the end of the list get no tags, so onClick finds null tags and ignores
            // the tap even though a listener is set.
            if (categories.size() > index2) {
                final int id2 = categories.get(index2).getId();
                final int type_id2 = categories.get(index2).getType_id();
                childlinv2.setTag(R.id.tag_id, id2);
                childlinv2.setTag(R.id.tag_type_id, type_id2);
                childlinv2.setTag(R.id.tag_title, title2);
            }
            childlinv2.setOnClickListener(this);
            TextView text2 = (TextView) childlinv2.findViewById(R.id.text_title);
            text2.setText(title2);

            View childlinv3 = linearLayout.getChildAt(5);
            if (categories.size() > index3) {
                final int id3 = categories.get(index3).getId();
                final int type_id3 = categories.get(index3).getType_id();
                childlinv3.setTag(R.id.tag_id, id3);
                childlinv3.setTag(R.id.tag_type_id, type_id3);
                childlinv3.setTag(R.id.tag_title, title3);
            }
            childlinv3.setOnClickListener(this);
            TextView text3 = (TextView) childlinv3.findViewById(R.id.text_title);
            text3.setText(title3);
        }
    }

    @Override
    public void onClick(View v) {
        // The id and type tags were stored as boxed ints, so the int casts unbox them; all three
        // values are sent on as strings under "id", "typeId" and "title".
        Object id = v.getTag(R.id.tag_id);
        Object type = v.getTag(R.id.tag_type_id);
        Object title = v.getTag(R.id.tag_title);
        if (id != null && type != null && title != null) {
            Intent intent = new Intent(activity, ClassifyListActivity.class);
            intent.putExtra("id", String.valueOf((int) id));
            intent.putExtra("typeId", String.valueOf((int) type));
            intent.putExtra("title", String.valueOf(title));
            startActivity(intent);
        }

    }

}
