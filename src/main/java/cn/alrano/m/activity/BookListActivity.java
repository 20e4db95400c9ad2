/*
 * Shelf screen that fetches the book catalogue with a GET request, then builds a BookListAdapter
 * over it once and attaches it to the list. Long-pressing a row whose selector flag is set deletes
 * that book through the adapter, which looks up the downloaded record by its file url. The adapter
 * is released when the screen is destroyed.
 */
package cn.alrano.m.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.alrano.m.BookListAdapter;
import cn.alrano.m.R;
import cn.alrano.m.model.BookInfo;
import cn.alrano.m.utils.RequesNetUtil;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

/**
 * 电子书书架：从接口取书目（_c=book&_a=index，data 为 BookInfo 数组），由 BookListAdapter 显示、下载和打开，长按删除已下载的书
 */
public class BookListActivity extends BaseActivity {

	private ListView book_list;
	private BookListAdapter adapter;

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setContentView(R.layout.booklist_layout);
		setTitle("电子书");
		initGoBack(null, null);
		book_list = (ListView) findViewById(R.id.book_list);
		// 长按已下载的书：删除它
		book_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows whose selector entry is false are not consumed, so the long press is passed
				// on. Returning true consumes it, so no item click follows.
				if (!adapter.selector.get(position)) return false;
				adapter.deleteBookByBookCode(adapter.getBIByUrl(((BookInfo) adapter.getItem(position)).getFileUrl()));
				return true;
			}
		});
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "book");
		params.addQueryStringParameter("_a", "index");
		RequesNetUtil.getDataWithGet(this, params, new RequesNetUtil.RequestSuccessCallback() {

			@Override
			public void onSuccess(String result) {
				// 适配器按构造时的书目建立下载状态，所以拿到书目后才创建，且只建一次
				if (adapter != null || isFinishing()) return;
				List<BookInfo> list = JSON.parseArray(result, BookInfo.class);
				adapter = new BookListAdapter(activity, list);
				book_list.setAdapter(adapter);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The adapter is released only if one was built; if the catalogue never arrived there is
		// nothing to release.
		if (adapter != null) {
			adapter.unbindService();
		}
		super.onDestroy();
	}
}
