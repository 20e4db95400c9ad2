/*
 * Shows an album's stories as a checkable list so that several can be queued for download at once.
 * onCreate reads the total count, the story list and the album from the intent extras, then builds
 * the views and fills the list. Checked state is kept as a map from list index to boolean, read
 * back from the adapter on each download tap or row tap. Row taps toggle single entries, and the
 * select-all button flips a flag and broadcasts it on the EventBus under the "selectAll" tag. The
 * download button gathers the checked stories and hands them with the album to
 * LogicUtil.gotoDownloadingView.
 */
package cn.alrano.m.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.alrano.m.R;
import cn.alrano.m.adapter.DownloadDetailAdapter;
import cn.alrano.m.model.AlbumInfo;
import cn.alrano.m.model.MyMessage;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.utils.CommonUtils;
import cn.alrano.m.utils.LogicUtil;
import cn.alrano.m.utils.ToastUtils;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MultiDownloadActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView lv_download;
	private ImageButton btn_select_all;
	private TextView common_title, txt_download_num;
	private String total;
	private View header;
	private ImageView img_download;
	private DownloadDetailAdapter adapter;
	/**
	 * Select-all toggle state; it starts false, so the first tap turns selection on and the next
	 * turns it off.
	 */
	private Boolean isSelectAll = false;
	private boolean checked = false;
    private ArrayList<StoryInfo> storyList;
    private AlbumInfo albumInfo;
    /**
     * Keys are indexes into storyList, not list-view positions, which are shifted by one for the
     * header.
     */
    private HashMap<Integer, Boolean> selector = new HashMap<Integer, Boolean>();//定义选择按钮的容器；

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_download);
        // Without the "total" extra only a toast is shown, and init and setData never run.
        if (getIntent().hasExtra("total")) {
            total = getIntent().getStringExtra("total");
            logger("音频total_MultiDownload", total);
            Bundle bundle = getIntent().getExtras();
            storyList = bundle.getParcelableArrayList("storyList");
            albumInfo = (AlbumInfo) bundle.getSerializable("albumInfo");
            logger("音频storyList_MultiDownload", storyList + "");
            if (!storyList.isEmpty())
                logger("音频storyinfoSize_MultiDownload", storyList.get(0).getFile_size()+"");
            // init must come before setData, because setData writes into the views that init looks
            // up.
            init();
            setData();
        } else {
            ToastUtils.show(activity, "缺少专辑id");
        }
	}

	private void init() {
        initGoBack(null, null);
		lv_download = getView(R.id.lv_download);
		common_title = getView(R.id.common_title);
		img_download = getView(R.id.img_download);
		header = View.inflate(activity, R.layout.header_list_multi_download,
				null);
		txt_download_num = getView(R.id.txt_download_num, header);
		btn_select_all = getView(R.id.btn_select_all, header);
	}

	private void setData() {
        // Pre-fills one false entry per story so that every index has a value before any box is
        // checked.
        for(int i=0;i<storyList.size();i++) {
            selector.put(i, false);
        }
		common_title.setText(R.string.tab_download);
		txt_download_num.setText("共" + total + "个节目");
		// Adds the header only if the list has none yet, so a repeat call does not stack a second
		// header.
		if (lv_download.getHeaderViewsCount() <= 0) {
			lv_download.addHeaderView(header);
		}
		adapter=new DownloadDetailAdapter(activity,storyList);
		lv_download.setAdapter(adapter);
		adapter.notifyDataSetChanged();
        lv_download.setOnItemClickListener(this);
		btn_select_all.setOnClickListener(this);
		img_download.setOnClickListener(this);
	}

	@Subscriber(tag = "checkBox")
	public void checked(MyMessage msg) {
	StoryInfo story= (StoryInfo)msg.obj;
	int position=msg.argInt1;
	Boolean isChecked= msg.argBln;
	LogUtils.e("checkBox"+isChecked+position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_download:
            ArrayList<StoryInfo> storyInfos = new ArrayList<>();
            // The adapter's map holds the checked boxes, select none included.
            selector = adapter.getSelector();
            LogUtils.e("downloadClick"+storyInfos.size());
            for(int i=0;i<storyList.size();i++){
                // For example, with three stories and checked indexes {0:true, 1:false, 2:true},
                // stories 0 and 2 are queued.
                if(selector.get(i)){
                    storyInfos.add(storyList.get(i));
                }
            }

            LogUtils.e("downloadClick" + storyInfos.size());
            // With nothing checked the user is only prompted to choose, and no navigation happens.
            if(storyInfos.size()>0) {
                ToastUtils.show(this, "已加入队列");
                LogicUtil.gotoDownloadingView(activity, storyInfos, 2, albumInfo);
            }else {
                ToastUtils.show(this,"请选择下载");
            }

			break;
		case R.id.btn_select_all:
			MyMessage msg = new MyMessage();
			isSelectAll = !isSelectAll;
			if (isSelectAll) {
                for(int i=0;i<storyList.size();i++){
                    // Select-all picks only stories not yet downloaded; turning it off is done by
                    // the adapter's "selectAll" subscriber.
                    if(!CommonUtils.isDownload(storyList.get(i))) {
                        selector.put(i, true);
                    }
                }
				// While select-all is on, the button shows the unselect image, so the next tap
				// clears the selection.
				btn_select_all.setBackgroundResource(R.drawable.btn_unselect);
			} else {
				btn_select_all.setBackgroundResource(R.drawable.btn_sellectall);
			}
			msg.argBln = isSelectAll;
			LogUtils.e("isSelectAll"+isSelectAll);
			// The message carries only the new flag in argBln; any subscriber on "selectAll" gets
			// no story or position.
			EventBus.getDefault().post(msg, "selectAll");
			break;
		default:
			break;
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header
        if (position < 1) {
            return;
        }
        CheckBox chkDownload=(CheckBox)view.findViewById(R.id.chk_download);
        // Stories that CommonUtils.isDownload reports as downloaded are skipped, so tapping them
        // changes nothing; e.g. position 3 maps to storyList index 2.
        if(!CommonUtils.isDownload(storyList.get(position-1))) {
            selector=adapter.getSelector();
            if (selector.get(position - 1)) {
                selector.put(position - 1, false);
                adapter.setSelector(selector);
            } else {
                selector.put(position - 1, true);
                adapter.setSelector(selector);
            }
            // Redraws the rows so that the checkbox matches the toggled map entry.
            adapter.notifyDataSetChanged();
        }
        logger("Marlo"+String.valueOf(selector.get(position-1))+position);
    }
}
