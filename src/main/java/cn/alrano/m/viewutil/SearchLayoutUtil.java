/*
 * Builds the search suggestion panel from two sources: keywords and categories stored locally for
 * the current user, and hot searches and categories fetched from the server. Each source is turned
 * into a list of strings, which createSearchLayout packs into horizontal rows of one to four tags
 * by combined character length, through judge. It inflates one clickable tag per string. The four
 * list fields are shared state: MyOnClickListener indexes back into them by position, so they must
 * keep the order the tags were built from.
 */
package cn.alrano.m.viewutil;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrano.m.R;
import cn.alrano.m.database.SearchHistoryDb;
import cn.alrano.m.fragment.SearchFragment;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.model.SearchCategoryInfo;
import cn.alrano.m.model.SearchHistoryInfo;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.SpUtils;
import cn.alrano.m.utils.UserUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class SearchLayoutUtil {

	/**
	 * Character budgets per row: four tags share a row only if their texts total at most 8
	 * characters, three if at most 10, two if at most 12; otherwise the row holds one tag.
	 */
	public static final int SHOW_FOUR = 8;
	public static final int SHOW_THREE = 10;
	public static final int SHOW_TWO = 12;

	private Activity context;
	private SearchFragment searchFragment;
	private LayoutInflater inflater;
	private LinearLayout.LayoutParams itemParams;
	private SearchHistoryDb searchHistoryDb;
	/**
	 * Filled by getLocalSearchData; the local-section click handler treats the history entries as
	 * the first positions and the categories as the rest.
	 */
	private List<SearchHistoryInfo> localHistoryInfoList;
	private List<SearchCategoryInfo> localCategoryInfoList;
	/**
	 * Filled from the server response; a response that lacks a key, or has an empty value for it,
	 * leaves the earlier list in place.
	 */
	private List<SearchHistoryInfo> historyInfoList;
	private List<SearchCategoryInfo> categoryInfoList;

	/**
	 * Tag types passed to MyOnClickListener to choose which lists a clicked position refers to.
	 */
	public static final String TYPE_LOCAL = "type_local";
	public static final String TYPE_HISTORY = "type_history";
	public static final String TYPE_CATEGORY = "type_category";

	public SearchLayoutUtil(Activity context,SearchFragment searchFragment) {
		this.context = context;
		this.searchFragment = searchFragment;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		searchHistoryDb = new SearchHistoryDb();
	}

	/**
	 * 获取本地搜索历史和分类信息
	 */
	public void getLocalSearchData(LinearLayout search_layout) {
		String uid = UserUtil.getUid(context);
		localHistoryInfoList = searchHistoryDb.querySearchHistoryList(true, uid);
		localCategoryInfoList = searchHistoryDb.querySearchCategoryList(true, uid);
		// Both local lists are reloaded for the current user id before the single local section is
		// built.
		createLocalSearchView(search_layout);
	}

	/**
	 * 获取网络搜索历史和分类信息
	 */
	public void getNetSearchData(final LinearLayout search_layout) {
		String token = (String) SpUtils.get(searchFragment.getActivity(), "token", "", "token");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "search");
		params.addQueryStringParameter("_a", "index");
		params.addQueryStringParameter("token", token);
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(searchFragment.getActivity()));
		// The loading dialog is dismissed in both callbacks, so every completed request closes it.
		searchFragment.showLoadingDialog();
		searchFragment.sendHttpGet("https://api.sample.example/?", params, new MyHttpRequestCallBack<MyHttpInfo>() {

			@Override
			public void onSuccess(MyHttpInfo respInfo) {
				searchFragment.dismissLoadingDialog();
				// A false status or empty data skips parsing but still renders whatever the server
				// list fields already hold.
				if (respInfo.getStatus() && !TextUtils.isEmpty(respInfo.getData())) {
					// 获取到有数据的结果
					JSONObject joData = JSON.parseObject(respInfo.getData());
					if (joData.containsKey("history")) {
						String history = joData.getString("history");
						if (!TextUtils.isEmpty(history)) {
							historyInfoList = JSONObject.parseArray(history, SearchHistoryInfo.class);
						}
					}
					if (joData.containsKey("category")) {
						String category = joData.getString("category");
						if (!TextUtils.isEmpty(category)) {
							categoryInfoList = JSONObject.parseArray(category, SearchCategoryInfo.class);
						}
					}
				}
				createNetSearchView(search_layout);
				// 都为null的情况下 显示提示语
				if (netDataNull()) {
					showTip("请输入搜索内容！");
				}
			}

			@Override
			public void onFailure(Exception error, String msg) {
				error.printStackTrace();
				searchFragment.dismissLoadingDialog();
				// On failure no server section is built; the tip is offered under the same
				// local-data rule.
				showTip("请输入搜索内容！");
			}
		});
	}

	/**
	 * 显示提示语
	 */
	private void showTip(String msg) {
		// The toast and content layout are shown only when there is no local data, so a local
		// section already on screen is not replaced by the tip.
		if (localDataNull()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			searchFragment.showContentLayout();
		}
	}

	/**
	 * 查看搜历史 和 分类 是否为空
	 */
	public boolean localDataNull() {
		return ((localHistoryInfoList == null || localHistoryInfoList.size() == 0) && (localCategoryInfoList == null || localCategoryInfoList.size() == 0));
	}

	/**
	 * 查看热搜 和分类看 是否为空
	 */
	public boolean netDataNull() {
		return ((historyInfoList == null || historyInfoList.size() == 0) && (categoryInfoList == null || categoryInfoList.size() == 0));
	}

	/**
	 * 清空列表
	 */
	public void clearList() {
		// Lists are emptied in place rather than set to null, so the emptiness checks and view
		// builders then see size zero.
		if (localHistoryInfoList != null) {
			localHistoryInfoList.clear();
		}
		if (localCategoryInfoList != null) {
			localCategoryInfoList.clear();
		}
		if (historyInfoList != null) {
			historyInfoList.clear();
		}
		if (categoryInfoList != null) {
			categoryInfoList.clear();
		}
	}

	public void createLocalSearchView(LinearLayout search_layout) {
		// Both local lists must be non-null; if both are empty no section is added, while one
		// empty list still yields a section built from the other.
		if (localHistoryInfoList == null || localCategoryInfoList == null || (localHistoryInfoList.size() <= 0 && localCategoryInfoList.size() <= 0)) {
			return;
		}

		// History keywords come first, then category names; MyOnClickListener relies on this order
		// to split positions.
		List<String> localInfoStrs = new ArrayList<String>();
		for (SearchHistoryInfo searchHistoryInfo : localHistoryInfoList) {
			localInfoStrs.add(searchHistoryInfo.getKeyword());
		}
		for (SearchCategoryInfo searchCategoryInfo : localCategoryInfoList) {
			localInfoStrs.add(searchCategoryInfo.getName());
		}

		View view = createSearchLayout(localInfoStrs, "搜索历史", TYPE_LOCAL);
		search_layout.addView(view);
		searchFragment.showSearchLayout();

	}

	public void createNetSearchView(LinearLayout search_layout) {
		// 创建热搜
		if (historyInfoList != null && historyInfoList.size() > 0) {
			List<String> historyInfoStrs = new ArrayList<String>();
			for (SearchHistoryInfo searchHistoryInfo : historyInfoList) {
				historyInfoStrs.add(searchHistoryInfo.getKeyword());
			}
			View view = createSearchLayout(historyInfoStrs, "热搜", TYPE_HISTORY);
			search_layout.addView(view);
			searchFragment.showSearchLayout();
		}
		// 创建分类
		if (categoryInfoList != null && categoryInfoList.size() > 0) {
			List<String> categoryInfoStrs = new ArrayList<String>();
			for (SearchCategoryInfo searchCategoryInfo : categoryInfoList) {
				categoryInfoStrs.add(searchCategoryInfo.getName());
			}
			View view = createSearchLayout(categoryInfoStrs, "分类", TYPE_CATEGORY);
			search_layout.addView(view);
			searchFragment.showSearchLayout();
		}

	}

	/**
	 * 创建view
	 * 
	 * @param type
	 *            类型 搜索历史 ； 热搜 ； 分类
	 */
	private View createSearchLayout(List<String> infoStrs, String title, String type) {
		View view = inflater.inflate(R.layout.search_children, null);
		TextView tv_search_title = (TextView) view.findViewById(R.id.tv_search_title);
		LinearLayout ll_search_container = (LinearLayout) view.findViewById(R.id.ll_search_container);
		tv_search_title.setText(title);
		int size = infoStrs.size();
		int i = 0;
		// One scratch buffer is reused by judge for every length test.
		StringBuilder sb = new StringBuilder();
		// Rows are produced left to right: judge returns the last index of the row starting at i,
		// and the loop resumes after it. With tags ab, cd, ef, gh, ijklmn the first row takes
		// indexes 0 to 3 (8 characters), the second holds index 4 alone, and the next call returns
		// -1.
		while (true) {
			int endPosition = judge(sb, infoStrs, size, i);
			if (endPosition == -1) {
				break;
			}
			LinearLayout item = createItem(infoStrs, i, endPosition, type);
			ll_search_container.addView(item);
			i = endPosition + 1;
		}

		return view;
	}

	/**
	 * 判断最合适的length
	 */
	private int judge(StringBuilder sb, List<String> infoStrs, int size, int i) {
		// Looks ahead at up to four tags from i and returns the index of the last tag that fits in
		// the row, or -1 when i is past the end. Rows are tried from widest down; when none fits,
		// i comes back unchanged, giving a one-tag row.
		String title1 = null;
		String title2 = null;
		String title3 = null;
		String title4 = null;
		if (i < size) {
			title1 = infoStrs.get(i);
		}
		if (i + 1 < size) {
			title2 = infoStrs.get(i + 1);
		}
		if (i + 2 < size) {
			title3 = infoStrs.get(i + 2);
		}
		if (i + 3 < size) {
			title4 = infoStrs.get(i + 3);
		}
		if (title1 != null && title2 != null && title3 != null && title4 != null) {
			sb.delete(0, sb.length());
			sb.append(title1).append(title2).append(title3).append(title4);
			// Example: abc, def, ghi, j total 10, over 8, so three are tried; 9 characters fit
			// within 10 and the row ends at i + 2.
			if (sb.length() <= SHOW_FOUR) { //4个
				i += 3;
			} else {
				sb.delete(0, sb.length());
				sb.append(title1).append(title2).append(title3);
				if (sb.length() <= SHOW_THREE) {// 3个
					i += 2;
				} else {
					sb.delete(0, sb.length());
					sb.append(title1).append(title2);
					if (sb.length() <= SHOW_TWO) { // 2个
						i += 1;
					}
				}
			}
		} else if (title1 != null && title2 != null && title3 != null) {
			sb.delete(0, sb.length());
			sb.append(title1).append(title2).append(title3);
			if (sb.length() <= SHOW_THREE) {// 3个
				i += 2;
			} else {
				sb.delete(0, sb.length());
				sb.append(title1).append(title2);
				if (sb.length() <= SHOW_TWO) { // 2个
					i += 1;
				}
			}
		} else if (title1 != null && title2 != null) {
			sb.delete(0, sb.length());
			sb.append(title1).append(title2);
			if (sb.length() <= SHOW_TWO) { // 2个
				i += 1;
			}
		} else if(title1 == null){
			i = -1;
		}
		return i;
	}

	/**
	 * 创建TextView
	 */
	private LinearLayout createItem(List<String> infoStrs, int startPosition, int endPosition, String type) {
		LinearLayout item = new LinearLayout(context);
		item.setOrientation(LinearLayout.HORIZONTAL);
		item.setLayoutParams(itemParams);
		// Each tag keeps its index in the whole flattened list, not its place within the row.
		for (int i = startPosition; i <= endPosition; i++) {
			View view = inflater.inflate(R.layout.search_children_item, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_title.setText(infoStrs.get(i));
			tv_title.setOnClickListener(new MyOnClickListener(type, i));
			item.addView(view);
		}
		return item;
	}

	/**
	 * view的点击事件
	 */
	public class MyOnClickListener implements OnClickListener {

		private String type;
		private int position;

		public MyOnClickListener(String type, int position) {
			this.type = type;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (TYPE_LOCAL.equals(type)) {// 类型为 搜索历史
				// Positions below the history count are history entries; the rest are categories
				// offset by that count, so with 3 history entries position 4 selects category 1.
				if (position < localHistoryInfoList.size()) {// 点击搜索历史信息
					SearchHistoryInfo info = localHistoryInfoList.get(position);
					searchFragment.startSearch(null, info, null);
				} else {// 点击分类
					SearchCategoryInfo info = localCategoryInfoList.get(position - localHistoryInfoList.size());
					searchFragment.startSearch(null, null, info);
				}
			} else if (TYPE_HISTORY.equals(type)) {// 类型为 热搜
				SearchHistoryInfo info = historyInfoList.get(position);
				searchFragment.startSearch(null, info, null);
				// Picking a hot search or server category also records it in the local history
				// database for the current user; local entries are searched without being stored
				// again.
				searchHistoryDb.updateSearchHistoryInfo(UserUtil.getUid(context),info);
			} else if (TYPE_CATEGORY.equals(type)) {// 类型为 分类
				SearchCategoryInfo info = categoryInfoList.get(position);
				searchFragment.startSearch(null, null, info);
				searchHistoryDb.updateSearchCategoryInfo(UserUtil.getUid(context),info);
			}
		}

	}

}
