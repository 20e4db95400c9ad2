/*
 * Runs a search screen that switches between two panels of one layout. search_layout holds
 * suggestions that SearchLayoutUtil loads from local and network sources, and info_layout holds
 * the results that ContentLayoutUtil shows. Both helpers are built in onCreate and receive this
 * fragment. The view is built in onCreateView, and suggestions are loaded in onResume only while
 * each source is still empty. The fragment stays registered on the default EventBus from onCreate
 * to onDestroy.
 */
package cn.alrano.m.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.alrano.m.R;
import cn.alrano.m.model.SearchCategoryInfo;
import cn.alrano.m.model.SearchHistoryInfo;
import cn.alrano.m.viewutil.ContentLayoutUtil;
import cn.alrano.m.viewutil.LoadingDialog;
import cn.alrano.m.viewutil.SearchLayoutUtil;
import cn.alrano.m.viewutil.ShowTipLayout;

import org.simple.eventbus.EventBus;

public class SearchFragment extends BaseFragment {
	
	private LinearLayout search_layout;// 搜索提示页面
	private LinearLayout info_layout;// 搜索信息页面
	private EditText et_search;
	private Button bt_search;
	private SearchLayoutUtil searchLayoutUtil;
	private ContentLayoutUtil contentLayoutUtil;
	
	/**
	 * The helpers must exist here, before onCreateView hands ContentLayoutUtil its container;
	 * registration is matched by the unregister in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		mLoadingDialog = new LoadingDialog(getActivity());
		searchLayoutUtil = new SearchLayoutUtil(getActivity(), this);
		contentLayoutUtil = new ContentLayoutUtil(getActivity(), this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * A fresh view is inflated on every call, so findView rebinds widgets and listeners, the
	 * results panel is rebuilt in info_layout, and the base class's showTipLayout is pointed at
	 * the new view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_layout, null);
		findView(view);
		contentLayoutUtil.createView(info_layout);
		super.showTipLayout = new ShowTipLayout(view);
		searchLayoutUtil.clearList();
		return view;
	}
	
	/**
	 * Each suggestion source is fetched only while its helper reports no data, so returning to the
	 * fragment does not fetch it again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (searchLayoutUtil.localDataNull()) {
			searchLayoutUtil.getLocalSearchData(search_layout);
		}
		if (searchLayoutUtil.netDataNull()) {
			searchLayoutUtil.getNetSearchData(search_layout);
		}
	}
	
	private void findView(View view){
		et_search = getView(R.id.et_search, view);
		bt_search = getView(R.id.bt_search, view);
		search_layout = getView(R.id.search_layout, view);
		info_layout = getView(R.id.info_layout, view);
		
		// 点击搜索开始搜索
		bt_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input of only spaces counts as empty and shows a toast instead of searching.
				String content = et_search.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(getActivity(), "请输入搜索内容！", Toast.LENGTH_SHORT).show();
				} else {
					startSearch(content, null, null);
				}
			}
		});
		
		// 监听搜索框内容的变化
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the box to empty or spaces brings back the suggestions panel if either
				// source has data; typing text does not switch panels.
				if (TextUtils.isEmpty(s.toString().trim())) {
					if (!searchLayoutUtil.localDataNull() || !searchLayoutUtil.netDataNull()) {
						showSearchLayout();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) { }
		});
	}
	
	// 根据搜索关键词开始搜索
	public void startSearch(String content, SearchHistoryInfo history, SearchCategoryInfo category) {
		// Shared entry for typed text, a history item or a category: it resets ContentLayoutUtil
		// with all three, starts the search and shows results. The button passes null history and
		// category.
		contentLayoutUtil.resetSearch(content, history, category);
		contentLayoutUtil.startSearch();
		showContentLayout();
	}
	
	/**
	 * The panels are exclusive: each show method makes one visible and sets the other to GONE.
	 */
	public void showSearchLayout() {
		search_layout.setVisibility(View.VISIBLE);
		info_layout.setVisibility(View.GONE);
	}

	public void showContentLayout() {
		search_layout.setVisibility(View.GONE);
		info_layout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns the tip layout that onCreateView assigns, so it is null before the view exists.
	 */
	public ShowTipLayout getShowTipLayout(){
		return super.showTipLayout;
	}
	
	// 设置搜索框文字
	public void setEditText(String text){
		et_search.setText(text);
		et_search.setSelection(et_search.getText().length()); // 光标定位到文末
	}
	
}
