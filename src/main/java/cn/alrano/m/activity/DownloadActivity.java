/*
 * Hosts the "my downloads" screen as a titled view pager with three pages: albums, programs and
 * items still downloading. The pages and itemCount are filled before calling super.onCreate, and
 * the title bar is configured after it. The right edit button does not act on a page itself. It
 * posts an EventBus event whose tag depends on the current page index, and subscribers to that tag
 * respond.
 */
package cn.alrano.m.activity;

import android.os.Bundle;
import android.view.View;

import cn.alrano.m.R;
import cn.alrano.m.model.AlbumInfo;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.views.AlbumView;
import cn.alrano.m.views.ProgramView;
import cn.alrano.m.viewutil.DownloadView;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

/**
 * Description :我的下载
 */
public class DownloadActivity extends BaseViewPageActivityWithTitle implements View.OnClickListener {

  private ArrayList<StoryInfo> storyInfos = new ArrayList<StoryInfo>();
  private AlbumInfo albumInfo;
  private AlbumView albumView = null;
  private ProgramView programView = null;
  private DownloadView downloadView = null;


  @Override
  protected void onCreate(Bundle saveInstance) {
    // Extras are optional. Without them (the download notification's tap) storyInfos stays empty
    // and albumInfo null.
    final Bundle bundle = getIntent().getExtras();
    // Selects the starting page, with 0 as the default.
    index = getIntent().getIntExtra("index", 0);

    if (bundle != null) {
      storyInfos = bundle.getParcelableArrayList("storyInfos");
      albumInfo = (AlbumInfo) bundle.getSerializable("albumInfo");
      LogUtils.e("albumInfo" + albumInfo);
    }

    // Each page object supplies its own view. Only DownloadView receives the stories and album
    // from the intent.
    albumView = new AlbumView(this);
    programView = new ProgramView(this);
    downloadView = new DownloadView(this, storyInfos, albumInfo);
    views.add(albumView.getView());
    views.add(programView.getView());
    views.add(downloadView.getView());
    hideCursorParent();
    // Matches the three page views added above.
    itemCount = views.size();
    super.onCreate(saveInstance);
    initGoBack(null, null);
    initCommonRight(getResources().getString(R.string.txt_edit));
    setTitle(getResources().getString(R.string.txt_mydownload));
    common_right_text.setOnClickListener(this);

  }

  /**
   * Intentionally empty: this activity fetches nothing itself.
   */
  @Override
  public void getData() {

  }

  @Override
  public void getTitleContents() {
    // Title order must match the order of views added in onCreate.
    listTitle.add("专辑");
    listTitle.add("节目");
    listTitle.add("正在下载");
  }

  @Override
  public void onClick(View v) {
    // index tracks the current page: 0 is albums, 1 is programs and 2 is downloading. Each page
    // posts an event whose tag equals its payload.
    if (index == 1) {
      EventBus.getDefault().post("clickEdit", "clickEdit");
      LogUtils.e("DbgClick");
    } else if (index == 0) {
      EventBus.getDefault().post("AlbumClickEdit", "AlbumClickEdit");
      LogUtils.e("DbgClick");
    } else if (index == 2) {
      EventBus.getDefault().post("DownloadClickEdit", "DownloadClickEdit");
      LogUtils.e("DownloadClickEdit");
    }
  }
}
