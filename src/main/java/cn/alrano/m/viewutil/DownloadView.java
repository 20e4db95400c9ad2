/*
 * Builds and runs the download list for the stories of one album. getView inflates the list,
 * copies any progress DownloadManager already holds onto each story, and starts one download per
 * story. Each download reports through a DownloadCallback that writes status, progress and size
 * into its StoryInfo and posts "updateProgress" or "deleteOneView" on the EventBus. The
 * "DownloadClickEdit" event enters an edit mode that pauses everything and lets rows be ticked in
 * the selector map; the delete action then keeps the unticked stories and restarts them. The
 * header button toggles pausing and resuming all downloads.
 */
package cn.alrano.m.viewutil;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.alrano.m.R;
import cn.alrano.m.adapter.DownloadingAdapter;
import cn.alrano.m.database.MyDb;
import cn.alrano.m.model.AlbumInfo;
import cn.alrano.m.model.MyMessage;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.utils.CommonUtils;
import cn.alrano.m.utils.UserUtil;

import com.aspsine.multithreaddownload.CallBack;
import com.aspsine.multithreaddownload.DownloadException;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.DownloadManager;
import com.aspsine.multithreaddownload.DownloadRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DownloadView implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Edit-mode flag: set only in clickEdit and cleared only by the delete action; while true, row
	 * clicks and the select-all text change the selector.
	 */
	private boolean isPauseAll = false;
	/**
	 * Maps a row index (0-based, header excluded) to its ticked state; the delete action keeps the
	 * rows whose value is false.
	 */
	private HashMap<Integer, Boolean> selector = new HashMap<Integer, Boolean>();
	private View header;
	/**
	 * Select-all toggle, so each txt_select_all click flips every entry; clickEdit resets it to
	 * false.
	 */
	private boolean isSelectAll = false;
	/**
	 * Destination folder for every download, read once from UserUtil.getFile.
	 */
	private final File mDownloadDir;
	private int storyCount = 0;
	public TextView txt_download_num;
	public ImageButton btn_select_all;
	/**
	 * Pause-all toggle for btn_select_all; it starts false, so the first click pauses.
	 */
	private boolean isPause = false;
	private boolean isCompleteOne = false;
	private int position = 2;
	private final Activity activity;
	@Bind(R.id.list_download)
	public ListView list_download;
	@Bind(R.id.txt_select_all)
	public TextView txt_select_all;
	@Bind(R.id.txt_delete)
	public TextView txt_delete;
	@Bind(R.id.llayout_controlor)
	public LinearLayout llayout_controlor;
	private static final DecimalFormat DF = new DecimalFormat("0.00");
	private View view;
	private int storyInfosNum;
	private DownloadingAdapter downloadingAdapter;
	private ArrayList<StoryInfo> storyInfos;

	public DownloadView(Activity activity, ArrayList<StoryInfo> storyInfos,
			AlbumInfo albumInfo) {
		mDownloadDir = UserUtil.getFile();
		this.activity = activity;
		this.storyInfos = storyInfos;
		this.albumInfo = albumInfo;
		// The loops below run up to this count rather than storyInfos.size(). It is reassigned
		// when the delete action replaces the list and when a finished story leaves it.
		storyInfosNum = storyInfos.size();
		downloadingAdapter = new DownloadingAdapter(activity, storyInfos);
		LogUtils.e("Chien  StoryInfos");
		EventBus.getDefault().register(this);
	}

	/**
	 * The title is the text after the last separator in the file URL, for example
	 * ".../a/story.mp3" gives "story.mp3". Progress updates reach the story's current row, which
	 * moves up when a story before it finishes.
	 */
	private void download(final int position, String url,
			final StoryInfo storyInfo) {
		DownloadRequest request = new DownloadRequest.Builder()
				.setTitle(
						storyInfo.getFileUrl().substring(
								storyInfo.getFileUrl()
										.lastIndexOf(File.separator) + 1,
								storyInfo.getFileUrl().length())).setUri(storyInfo.getFileUrl())
				.setFolder(mDownloadDir).build();
		// The url argument identifies the task; every caller in this class passes the story's file
		// URL, which is also the key that pause and getDownloadProgress use.
		DownloadManager.getInstance().download(request, url,
				new DownloadCallback(position, storyInfo));
	}

	/**
	 * One callback per started download; it holds the story and the row index given at start, and
	 * writes into the same StoryInfo instance that sits in storyInfos.
	 */
	class DownloadCallback implements CallBack {
		private StoryInfo mStoryInfo;
		private int mPosition;

		public DownloadCallback(int position, StoryInfo storyInfo) {
			this.mStoryInfo = storyInfo;
			this.mPosition = position;
			LogUtils.e("ChienCallback,"+mStoryInfo+","+position);
		}

		@Override
		public void onStarted() {
			LogUtils.e(this.mStoryInfo.getTitle() + "onStartedChien");
		}

		@Override
		public void onConnecting() {
			// Status 1 while connecting; onConnected and onProgress set 3, pause 4, failure 5,
			// completion 6 and cancel 0.
			mStoryInfo.setStatus(1);
			if (isCurrentListViewItemVisible(list_download, mPosition)) {
			}
			LogUtils.e(this.mStoryInfo.getTitle() + "connectingChien");
		}

		@Override
		public void onConnected(long total, boolean isRangeSupport) {
			mStoryInfo.setStatus(3);
			LogUtils.e(this.mStoryInfo.getTitle() + "downloadingChien");
		}

		@Override
		public void onProgress(long finished, long total, int progress) {
			String downloadPerSize = getDownloadPerSize(finished, total);
			mStoryInfo.setProgress(progress);
			mStoryInfo.setDownloadPerSize(downloadPerSize);
			mStoryInfo.setStatus(3);
			LogUtils.e(this.mStoryInfo.getTitle() + "progressChien");
			final MyMessage msg = new MyMessage();
			// Looked up now rather than taken from mPosition; indexOf gives -1 once the story is
			// no longer in the current list.
			msg.argInt1 = storyInfos.indexOf(mStoryInfo);
			msg.argInfo = mStoryInfo;
			EventBus.getDefault().post(msg, "updateProgress");
		}

		@Override
		public void onCompleted() {
			mStoryInfo.setStatus(6);
			LogUtils.e(this.mStoryInfo.getTitle() + "completedChien");
			// Only a story not yet recorded is stored: it is inserted, marked 3 in
			// download_statues, removed from the list, the header count is refreshed, and
			// "deleteOneView" carries the story to listeners.
			if (!CommonUtils.isDownload(mStoryInfo)) {
				MyDb.insertStoryInfo(mStoryInfo);
				MyDb.updateStoryInfo(mStoryInfo.getFileId(), "download_statues",
						3);
				final MyMessage msg = new MyMessage();
				msg.argInfo = mStoryInfo;
				storyInfos.remove(mStoryInfo);
				storyInfosNum = storyInfos.size();
				txt_download_num.setText("共" + storyInfosNum + "个节目");
				EventBus.getDefault().post(msg, "deleteOneView");
			}
			// The album row is inserted on the first completion that finds it not yet recorded.
			if (!CommonUtils.isInsertAlbum(albumInfo)) {
				MyDb.insertAlbumInfo(albumInfo);
				LogUtils.e(this.mStoryInfo.getTitle() + "insertAlbum");
			}

		}

		@Override
		public void onDownloadPaused() {
			mStoryInfo.setStatus(4);
			if (isCurrentListViewItemVisible(list_download, mPosition)) {
			}
			LogUtils.e(this.mStoryInfo.getTitle() + "downloadPaused");
		}

		@Override
		public void onDownloadCanceled() {
			mStoryInfo.setStatus(0);
			// Cancel and failure both clear the size text kept on the story.
			mStoryInfo.setDownloadPerSize("");
			if (isCurrentListViewItemVisible(list_download, mPosition)) {
			}
			LogUtils.e(this.mStoryInfo.getTitle() + "downloadCanceled");
		}

		@Override
		public void onFailed(DownloadException e) {
			mStoryInfo.setStatus(5);
			mStoryInfo.setDownloadPerSize("");
			if (isCurrentListViewItemVisible(list_download, mPosition)) {
				LogUtils.e("onFailed");
			}
			LogUtils.e(this.mStoryInfo.getTitle() + "onFailed");
			e.printStackTrace();
		}
	}

	/**
	 * Inclusive test against the ListView's visible positions, which count the header; with first
	 * 2 and last 6, positions 2 through 6 give true.
	 */
	private boolean isCurrentListViewItemVisible(ListView listView, int position) {
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		if ((position < first) || (position > last)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Bytes are divided by 1024 twice and printed with two decimals: finished 1572864 and total
	 * 3145728 give "1.50M/3.00M".
	 */
	private String getDownloadPerSize(long finished, long total) {
		return DF.format(finished / (float) 1024 / 1024)
				+ "M/" + DF.format(total / (float) 1024 / 1024) + "M";
	}

	/**
	 * Sets indices 0 to storyInfos.size()-1 to the same flag; keys left from an earlier, longer
	 * list stay in the map.
	 */
	private void initSelector(boolean isSelectAll) {
		for (int i = 0; i < storyInfos.size(); i++) {
			selector.put(i, isSelectAll);
		}
	}

	public View getView() {
		view = View.inflate(activity, R.layout.list_download, null);
		// Fills list_download, txt_select_all, txt_delete and llayout_controlor, which are used
		// below.
		ButterKnife.bind(this, view);
		header = View.inflate(activity, R.layout.header_list_multi_download,
				null);
		txt_download_num = (TextView) header.findViewById(R.id.txt_download_num);
		btn_select_all = (ImageButton) header.findViewById(R.id.btn_select_all);
		btn_select_all.setBackgroundResource(R.drawable.btn_pause);
		txt_download_num.setText("共" + storyInfosNum + "个节目");
		// The header with the count and pause button is attached only when there are stories.
		if (storyInfosNum > 0) {
			list_download.addHeaderView(header);
		}
		list_download.setAdapter(downloadingAdapter);
		// Stored progress is copied onto each story and it is marked paused (4) before its
		// download starts with its row index; the callbacks can use txt_download_num because it is
		// set above.
		for (int i = 0; i < storyInfosNum; i++) {
			StoryInfo mStoryInfo = storyInfos.get(i);
			DownloadInfo downloadInfo = DownloadManager.getInstance()
					.getDownloadProgress(mStoryInfo.getFileUrl());
			if (downloadInfo != null) {
				mStoryInfo.setProgress(downloadInfo.getProgress());
				mStoryInfo
						.setDownloadPerSize(getDownloadPerSize(
								downloadInfo.getFinished(),
								downloadInfo.getLength()));
				mStoryInfo.setStatus(4);
			}
			LogUtils.e("storyInfosNum" + storyInfosNum);
			download(i, mStoryInfo.getFileUrl(), mStoryInfo);
		}
		// Click handling is wired only after the downloads have started.
		btn_select_all.setOnClickListener(this);
		txt_delete.setOnClickListener(this);
		txt_select_all.setOnClickListener(this);
		list_download.setOnItemClickListener(this);
		return view;
	}

	private final AlbumInfo albumInfo;

	/**
	 * With stories present, shows the select and delete bar, enters edit mode with nothing ticked,
	 * posts "pauseAll" and pauses each download by URL; on an empty list nothing happens.
	 */
	@Subscriber(tag = "DownloadClickEdit")
	public void clickEdit(String message) {
		if (storyInfos.size() > 0) {
			llayout_controlor.setVisibility(View.VISIBLE);
			isPauseAll = true;
			initSelector(false);
			isSelectAll = false;
			EventBus.getDefault().post("pauseAll", "pauseAll");
			for (int i = 0; i < storyInfosNum; i++) {
				StoryInfo mStoryInfo = storyInfos.get(i);
				DownloadManager.getInstance().pause(mStoryInfo.getFileUrl());
			}
			LogUtils.e("DownloadClickEdit");
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.txt_select_all:
			// The selector only changes in edit mode; outside it, the adapter is still refreshed
			// with the unchanged map.
			if (isPauseAll) {
				if (isSelectAll) {
					initSelector(false);
					isSelectAll = false;
				} else {
					initSelector(true);
					isSelectAll = true;
				}
			}
			downloadingAdapter.setSelector(selector);
			downloadingAdapter.notifyDataSetChanged();
			break;
		case R.id.txt_delete:
			// Leaves edit mode, hides the bar and restores the header button, then keeps the
			// unticked stories. With ticks {0:false, 1:true, 2:false}, stories 0 and 2 remain, the
			// count becomes 2 and they restart as rows 0 and 1.
			if (isPauseAll) {
				isPauseAll = false;
				btn_select_all.setClickable(true);
				llayout_controlor.setVisibility(View.GONE);
				btn_select_all.setBackgroundResource(R.drawable.btn_shape);
				final ArrayList<StoryInfo> storyList = new ArrayList<StoryInfo>();
				if (storyInfos.size() > 0) {
					for (int i = 0; i < storyInfosNum; i++) {
						LogUtils.e("Chien" + String.valueOf(selector.get(i)));
						// Each index here has an entry, since entering edit mode filled the
						// selector for the whole list.
						if (selector.get(i) == false) {
							LogUtils.e("Chien" + storyInfos.size());
							storyList.add(storyInfos.get(i));
						}
					}
					// The field is replaced with the kept stories, and the same list is later
					// posted as "deleteDownloadView".
					storyInfos = storyList;
					storyInfosNum = storyInfos.size();
					txt_download_num.setText("共" + storyInfosNum + "个节目");
					// Only kept stories get a new download call; ticked ones stay paused from edit
					// mode.
					for (int i = 0; i < storyInfosNum; i++) {
						StoryInfo mStoryInfo = storyInfos.get(i);
						DownloadInfo downloadInfo = DownloadManager
								.getInstance().getDownloadProgress(
										mStoryInfo.getFileUrl());
						if (downloadInfo != null) {
							LogUtils.e("downloadInfo"
									+ downloadInfo.getProgress());
							mStoryInfo.setProgress(downloadInfo.getProgress());
							mStoryInfo
									.setDownloadPerSize(getDownloadPerSize(
											downloadInfo.getFinished(),
											downloadInfo.getLength()));
							mStoryInfo.setStatus(4);
						}
						download(i, mStoryInfo.getFileUrl(), mStoryInfo);
					}
					final MyMessage msg = new MyMessage();
					msg.argList = storyInfos;
					EventBus.getDefault().post(msg, "deleteDownloadView");
				}

			}
			break;
		case R.id.btn_select_all:
			LogUtils.e("ChienClickPauseAll");
			if (storyInfos.size() > 0) {
				isPause = !isPause;
				if (isPause) {
					// Pausing stops each story's download by its URL and switches the button to
					// the start image.
					btn_select_all.setBackgroundResource(R.drawable.btn__start);
					for (int i = 0; i < storyInfosNum; i++) {
						StoryInfo mStoryInfo = storyInfos.get(i);
						DownloadManager.getInstance().pause(
								mStoryInfo.getFileUrl());
					}
				} else {
					btn_select_all.setBackgroundResource(R.drawable.btn_pause);
					// Resuming restores stored progress, marks each story 4 and starts its
					// download again with its row index.
					for (int i = 0; i < storyInfosNum; i++) {
						StoryInfo mStoryInfo = storyInfos.get(i);
						DownloadInfo downloadInfo = DownloadManager
								.getInstance().getDownloadProgress(
										mStoryInfo.getFileUrl());
						if (downloadInfo != null) {
							LogUtils.e("downloadInfo"
									+ downloadInfo.getProgress());
							mStoryInfo.setProgress(downloadInfo.getProgress());
							mStoryInfo
									.setDownloadPerSize(getDownloadPerSize(
											downloadInfo.getFinished(),
											downloadInfo.getLength()));
							mStoryInfo.setStatus(4);
						}
						download(i, mStoryInfo.getFileUrl(), mStoryInfo);
					}
				}
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the list header
		if (position < 1) {
			return;
		}
		// Outside edit mode a row click only logs.
		if (isPauseAll) {
			// position - 1 skips the list header
			if (selector.get(position - 1)) {
				selector.put(position - 1, false);
			} else {
				selector.put(position - 1, true);
			}
			downloadingAdapter.setSelector(selector);
			downloadingAdapter.notifyDataSetChanged();
			LogUtils.e("Chien" + String.valueOf(selector.get(position - 1))
					+ position);
		} else {
			LogUtils.e("Pause");
		}
	}

}
