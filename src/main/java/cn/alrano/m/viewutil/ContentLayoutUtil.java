/*
 * Runs the search results area, with one tab for albums and one for stories, each backed by a
 * pull-to-refresh list and its own page counter. A caller stores the criteria with resetSearch,
 * then calls startSearch, which picks a tab and fetches its first page. Later, tab clicks and
 * pulls go through getData, which reuses the same criteria. Each request shows the fragment's
 * loading dialog and answers on a callback that appends rows, rolls back the page counter on
 * failure, and shows an empty, no-more, retry or error message. Loading, the tip layout and text
 * input all belong to the fragment.
 */
package cn.alrano.m.viewutil;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrano.m.R;
import cn.alrano.m.adapter.SearchAlbumAdapter;
import cn.alrano.m.adapter.SearchStoryAdapter;
import cn.alrano.m.fragment.SearchFragment;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.model.SearchAlbumInfo;
import cn.alrano.m.model.SearchAlbumInfoBack;
import cn.alrano.m.model.SearchCategoryInfo;
import cn.alrano.m.model.SearchHistoryInfo;
import cn.alrano.m.model.SearchStoryInfo;
import cn.alrano.m.model.SearchStoryInfoBack;
import cn.alrano.m.utils.LogicUtil;
import cn.alrano.m.utils.NetUtils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;
import com.yisheng.pulltorefresh.PullToRefreshBase;
import com.yisheng.pulltorefresh.PullToRefreshBase.Mode;
import com.yisheng.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.yisheng.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ContentLayoutUtil implements OnClickListener,
		OnRefreshListener<ListView> {

	public final static int INDEX_ALBUM = 0;
	public final static int INDEX_STORY = 1;

	private Activity context;
	private SearchFragment searchFragment;
	private LayoutInflater inflater;

	private TextView tv_album, tv_story;
	private PullToRefreshListView lv_album, lv_story;

	/**
	 * These lists are handed to the adapters in the constructor, so the code clears and appends to
	 * them in place and then notifies the adapter, rather than replacing them.
	 */
	private List<SearchAlbumInfo> albumInfoList;
	private List<SearchStoryInfo> storyinfoList;

	private SearchAlbumAdapter albumAdapter;
	private SearchStoryAdapter storyAdapter;

	/**
	 * Next page to request for each tab, starting at 1. A pull from the end raises it before the
	 * request and a failed request lowers it again; a pull from the start or resetSearch sets it
	 * back to 1.
	 */
	private int pageAlbum = 1, pageStory = 1;

	private int index;// 0代表显示专辑 1代表显示故事

	/**
	 * The three search criteria set by resetSearch; getData and startSearch check history first,
	 * then category, then the free text.
	 */
	private String searchContent;
	private SearchHistoryInfo searchHistoryInfo;
	private SearchCategoryInfo searchCategoryInfo;

	public ContentLayoutUtil(Activity context, SearchFragment searchFragment) {
		this.context = context;
		this.searchFragment = searchFragment;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		albumInfoList = new ArrayList<SearchAlbumInfo>();
		storyinfoList = new ArrayList<SearchStoryInfo>();
		albumAdapter = new SearchAlbumAdapter(context, albumInfoList);
		storyAdapter = new SearchStoryAdapter(context, searchFragment,
				storyinfoList);
	}

	public void createView(LinearLayout content_layout) {

		View view = inflater.inflate(R.layout.search_content, null);

		tv_album = (TextView) view.findViewById(R.id.tv_album);

		tv_story = (TextView) view.findViewById(R.id.tv_story);

		lv_album = (PullToRefreshListView) view.findViewById(R.id.lv_album);
		lv_story = (PullToRefreshListView) view.findViewById(R.id.lv_story);

		tv_album.setOnClickListener(this);
		tv_story.setOnClickListener(this);

		// Flips whatever mode the inflated list starts with: BOTH becomes pull-from-start only,
		// and any other mode becomes BOTH.
		lv_album.setMode(lv_album.getMode() == Mode.BOTH ? Mode.PULL_FROM_START
				: Mode.BOTH);
		lv_album.setShowIndicator(false);
		lv_album.setOnRefreshListener(this);

		lv_story.setMode(lv_story.getMode() == Mode.BOTH ? Mode.PULL_FROM_START
				: Mode.BOTH);
		lv_story.setShowIndicator(false);
		lv_story.setOnRefreshListener(this);

		lv_album.setAdapter(albumAdapter);
		lv_story.setAdapter(storyAdapter);

		content_layout.addView(view);

		lv_album.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list reports positions shifted by one, so a tap at position 1 opens
				// albumInfoList index 0.
				SearchAlbumInfo searchAlbumInfo = albumInfoList
						.get(position - 1);
				LogicUtil.gotoAlbumActivity(context,
						String.valueOf(searchAlbumInfo.getAlbum_id()));
			}
		});

		lv_story.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SearchStoryInfo searchStoryInfo = storyinfoList
						.get(position - 1);
				LogicUtil.gotoPlayerActivity(context,
						"" + searchStoryInfo.getItem_id());
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_album:
			changeStyle(INDEX_ALBUM);
			// A tab is fetched only while its list is empty, so switching back to a tab that has
			// loaded keeps its rows and paging.
			if (albumInfoList.size() == 0) {
				getData();
			}
			break;
		case R.id.tv_story:
			changeStyle(INDEX_STORY);
			if (storyinfoList.size() == 0) {
				getData();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		// Pulling from the top restarts at page 1, so the callback clears the old rows; pulling
		// from the bottom asks for the next page, so rows are appended. getData chooses album or
		// story by index, not by which list was pulled.
		switch (refreshView.getId()) {
		case R.id.lv_album:
			if (Mode.PULL_FROM_START == lv_album.getCurrentMode()) {
				pageAlbum = 1;
			} else {
				pageAlbum++;
			}
			getData();
			break;
		case R.id.lv_story:
			if (Mode.PULL_FROM_START == lv_story.getCurrentMode()) {
				pageStory = 1;
			} else {
				pageStory++;
			}
			getData();
			break;

		default:
			break;
		}

		// Shows the time of this pull in the refresh header as its last-updated label.
		String label = DateUtils.formatDateTime(context,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	/**
	 * Records the active tab for getData, shows only that tab's list and colors its label blue.
	 */
	public void changeStyle(int changeIndex) {
		index = changeIndex;
		searchFragment.getShowTipLayout().dismiss();
		if (index == INDEX_ALBUM) {
			lv_album.setVisibility(View.VISIBLE);
			lv_story.setVisibility(View.GONE);
			tv_album.setTextColor(context.getResources().getColor(
					R.color.text_blue_color));
			tv_story.setTextColor(context.getResources().getColor(
					R.color.text_color));
		} else {
			lv_story.setVisibility(View.VISIBLE);
			lv_album.setVisibility(View.GONE);
			tv_story.setTextColor(context.getResources().getColor(
					R.color.text_blue_color));
			tv_album.setTextColor(context.getResources().getColor(
					R.color.text_color));
		}
	}

	/**
	 * Only stores the criteria and empties both tabs; it sends no request, so startSearch or
	 * getData must follow.
	 */
	public void resetSearch(String content, SearchHistoryInfo historyInfo,
			SearchCategoryInfo categoryInfo) {

		searchContent = content;
		searchHistoryInfo = historyInfo;
		searchCategoryInfo = categoryInfo;

		pageAlbum = 1;
		pageStory = 1;

		albumInfoList.clear();
		storyinfoList.clear();

		albumAdapter.notifyDataSetChanged();
		storyAdapter.notifyDataSetChanged();

	}

	/**
	 * Fetches the current tab's next page for whichever criteria is set, marked as not a new
	 * search so a retry calls getData again. Nothing is sent if all three criteria are empty. A
	 * category fetches albums by id, but stories by using the category name as the keyword.
	 */
	public void getData() {

		if (searchHistoryInfo != null) {
			if (index == INDEX_ALBUM) {
				getalbumData(searchHistoryInfo.getCid(),
						searchHistoryInfo.getKeyword(), false);
			} else {
				getstoryData(searchHistoryInfo.getKeyword(), false);
			}
		} else if (searchCategoryInfo != null) {
			if (index == INDEX_ALBUM) {
				getalbumData(searchCategoryInfo.getId(), null, false);
			} else {
				getstoryData(searchCategoryInfo.getName(), false);
			}
		} else if (!TextUtils.isEmpty(searchContent)) {
			if (index == INDEX_ALBUM) {
				getalbumData(0, searchContent, false);
			} else {
				getstoryData(searchContent, false);
			}
		}
	}

	/**
	 * Fetches the first tab of a new search and switches to it; a retry will call startSearch
	 * again. A history entry opens albums only when its search_type is 1 and stories otherwise. A
	 * category or plain text always opens albums, and history or category also fill the edit box.
	 */
	public void startSearch() {

		if (searchHistoryInfo != null) {
			String keyword = searchHistoryInfo.getKeyword();
			if (searchHistoryInfo.getSearch_type() == 1) {
				getalbumData(searchHistoryInfo.getCid(), keyword, true);
				changeStyle(INDEX_ALBUM);
			} else {
				getstoryData(keyword, true);
				changeStyle(INDEX_STORY);
			}
			searchFragment.setEditText(keyword);
		} else if (searchCategoryInfo != null) {
			getalbumData(searchCategoryInfo.getId(), null, true);
			changeStyle(INDEX_ALBUM);
			searchFragment.setEditText(searchCategoryInfo.getName());
		} else if (!TextUtils.isEmpty(searchContent)) {
			getalbumData(0, searchContent, true);
			changeStyle(INDEX_ALBUM);
		}

	}

	/**
	 * A cid of 0 or less, as sent for plain text, leaves out the cid parameter, and an empty
	 * keyword leaves out k; type 1 asks for albums, 10 per page, at pageAlbum.
	 */
	private void getalbumData(int cid, String keyword, final boolean newSearch) {

		// 创建请求参数
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "search");
		params.addQueryStringParameter("_a", "result");

		if (cid > 0) {
			params.addQueryStringParameter("cid", String.valueOf(cid));
		}
		if (!TextUtils.isEmpty(keyword)) {
			params.addQueryStringParameter("k", keyword);
		}

		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("p",
				String.valueOf(pageAlbum));
		params.addQueryStringParameter("size",
				String.valueOf(10));
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(context));

		searchFragment.showLoadingDialog();
		searchFragment.getShowTipLayout().dismiss();
		searchFragment.sendHttpGet("https://api.storyapp.example/?", params,
				new MyHttpRequestCallBack<MyHttpInfo>() {

					@Override
					public void onSuccess(MyHttpInfo respInfo) {
						// Ends the pull animation before anything else, so the list is released on
						// both empty and filled results.
						lv_album.onRefreshComplete();
						searchFragment.dismissLoadingDialog();
						if (respInfo.getStatus()) {
							if (TextUtils.isEmpty(respInfo.getData())) {
								dataNull(albumInfoList, true);
							} else {
								SearchAlbumInfoBack back = JSON
										.parseObject(respInfo.getData(),
												SearchAlbumInfoBack.class);
								List<SearchAlbumInfo> tempList = back
										.getSearch_data();
								if (tempList == null || tempList.size() == 0) {
									dataNull(albumInfoList, true);
								} else {
									if (pageAlbum == 1) {// 表明重置
										albumInfoList.clear();
									}
									albumInfoList.addAll(tempList);
									albumAdapter.notifyDataSetChanged();
								}
							}
						} else {
							// Rolls back the page a failed pull-from-end had raised: if pageAlbum
							// was raised from 2 to 3, it returns to 2 and the next pull asks for 3
							// again. Math.max keeps it at 1 or more.
							pageAlbum = Math.max(1, pageAlbum - 1);
							requestFailed(albumInfoList, newSearch);
						}
					}

					@Override
					public void onFailure(Exception error, String msg) {
						error.printStackTrace();
						lv_album.onRefreshComplete();
						searchFragment.dismissLoadingDialog();
						pageAlbum = Math.max(1, pageAlbum - 1);
						netError(albumInfoList, newSearch);
					}
				});
	}

	/**
	 * The same request as the album one, but type 2 for stories, and k is always added.
	 */
	private void getstoryData(String keyword, final boolean newSearch) {

		// 创建请求参数
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "search");
		params.addQueryStringParameter("_a", "result");
		params.addQueryStringParameter("k", keyword);
		params.addQueryStringParameter("type", "2");
		params.addQueryStringParameter("p",
				String.valueOf(pageStory));
		params.addQueryStringParameter("size",
				String.valueOf(10));
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(context));

		searchFragment.showLoadingDialog();
		searchFragment.getShowTipLayout().dismiss();

		searchFragment.sendHttpGet("https://api.storyapp.example/?", params,
				new MyHttpRequestCallBack<MyHttpInfo>() {

					@Override
					public void onSuccess(MyHttpInfo respInfo) {
						lv_story.onRefreshComplete();
						searchFragment.dismissLoadingDialog();
						if (respInfo.getStatus()) {
							if (TextUtils.isEmpty(respInfo.getData())) {
								dataNull(storyinfoList, false);
							} else {
								SearchStoryInfoBack back = JSON
										.parseObject(respInfo.getData(),
												SearchStoryInfoBack.class);
								List<SearchStoryInfo> tempList = back
										.getSearch_data();
								if (tempList == null || tempList.size() == 0) {
									dataNull(storyinfoList, false);
								} else {
									if (pageStory == 1) {// 表明重置
										storyinfoList.clear();
									}
									storyinfoList.addAll(tempList);
									storyAdapter.notifyDataSetChanged();
								}
							}
						} else {
							pageStory = Math.max(1, pageStory - 1);
							requestFailed(storyinfoList, newSearch);
						}
					}

					@Override
					public void onFailure(Exception error, String msg) {
						error.printStackTrace();
						lv_story.onRefreshComplete();
						searchFragment.dismissLoadingDialog();
						pageStory = Math.max(1, pageStory - 1);
						netError(storyinfoList, newSearch);
					}
				});
	}

	/**
	 * With nothing shown yet, it displays the empty-results picture. With rows already shown, it
	 * toasts no more data only past page 1, so a top refresh that returns nothing stays silent and
	 * keeps the old rows.
	 */
	private void dataNull(List list, boolean albumSearch) {
		if (list.size() == 0) {
			searchFragment.getShowTipLayout().show(R.drawable.search_data_null,
					null, null, null);
		} else {
			if (albumSearch) {
				if (pageAlbum > 1) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.nomore_data), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				if (pageStory > 1) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.nomore_data), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * On an empty tab it shows a failure tip with a retry button; otherwise rows stay and only a
	 * toast appears. newSearch decides whether the retry restarts the search or repeats getData.
	 */
	private void requestFailed(List list, final boolean newSearch) {
		if (list.size() == 0) {
			searchFragment.getShowTipLayout().show(
					-1,
					context.getResources()
							.getString(R.string.request_failed), "重试",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (newSearch) {
								startSearch();
							} else {
								getData();
							}
						}
					});
		} else {
			Toast.makeText(
					context,
					context.getResources().getString(R.string.request_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same split as requestFailed, but using the tip layout's default network-error view and the
	 * request_error toast.
	 */
	private void netError(List list, final boolean newSearch) {
		if (list.size() == 0) {
			searchFragment.getShowTipLayout().show(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (newSearch) {
						startSearch();
					} else {
						getData();
					}
				}
			});
		} else {
			Toast.makeText(
					context,
					context.getResources().getString(R.string.request_error),
					Toast.LENGTH_SHORT).show();
		}
	}

}
