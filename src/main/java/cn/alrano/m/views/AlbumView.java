/*
 * Shows the albums that have at least one stored story in a list, with an edit mode for selecting
 * several albums and deleting them. The constructor reads the albums from MyDb, keeps only those
 * with a story count above zero, builds the adapter and registers on EventBus. getView inflates
 * the layout, binds the widgets and attaches the listeners, so it must run before an
 * "AlbumClickEdit" event or any click arrives. The selector map of checked flags is shared by
 * onItemClick, onClick and the adapter. Deleting removes the album records and the files of their
 * stories, then posts the removed albums under the "deleteAlbum" tag.
 */
package cn.alrano.m.views;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.alrano.m.R;
import cn.alrano.m.adapter.FrequencyListAdapter;
import cn.alrano.m.database.MyDb;
import cn.alrano.m.model.AlbumInfo;
import cn.alrano.m.model.MyMessage;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.utils.DownLoadUtil;
import cn.alrano.m.utils.LogicUtil;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AlbumView implements View.OnClickListener, AdapterView.OnItemClickListener {

    @Bind(R.id.list_download)
    public ListView list_download;
    @Bind(R.id.txt_select_all)
    public TextView txt_select_all;
    @Bind(R.id.txt_delete)
    public TextView txt_delete;
    @Bind(R.id.llayout_controlor)
    public LinearLayout llayout_controlor;
    private FrequencyListAdapter frequencyListAdapter;
    private final Activity activity;
    private ArrayList<cn.alrano.m.model.AlbumInfo> albumInfos = new ArrayList<>();
    private boolean isClickEdit = false;
    private boolean isSelectAll = false;
    /**
     * Maps a position in albumInfos to its checked flag. onItemClick and the delete loop unbox
     * get(i) directly, so every position needs an entry, which initSelector provides.
     */
    private HashMap<Integer, Boolean> selector = new HashMap<>();
    /**
     * Upper bound for the delete loop. It is kept equal to albumInfos.size() after construction
     * and after each delete.
     */
    private int albumInfosNum;
    public AlbumView(Activity activity) {
        this.activity = activity;
        // Every album gets its story count through setItem_num, but only albums with a count above
        // zero are listed. For example, counts of 3, 0 and 2 keep the first and third albums,
        // showing 3 and 2.
        List<cn.alrano.m.model.AlbumInfo> allAlbums=MyDb.SelectAllAlbum();
        for (int i=0;i<allAlbums.size();i++){
            LogUtils.e("ChienStoryInfo"+allAlbums.size());
            int num=MyDb.SelectStoryNumInAlbum(allAlbums.get(i).getId()+"");
            LogUtils.e("ChienStoryNum"+allAlbums.get(i).getId());
            LogUtils.e("ChienStoryNum"+num);
            if (num>0){
                albumInfos.add(allAlbums.get(i));
            }

            allAlbums.get(i).setItem_num(num);
        }
        albumInfosNum=albumInfos.size();
        LogUtils.e("ChienAlbumSize"+albumInfos.size());
        // The adapter is built over this same list instance, and the same selector map is later
        // handed to it through setSelector.
        frequencyListAdapter = new FrequencyListAdapter( activity, albumInfos);
        // Registration lets clickEdit receive posts tagged "AlbumClickEdit".
        EventBus.getDefault().register(this);
        // Every current position starts unchecked.
        initSelector(false);
    }

    private void initSelector(boolean isSelectAll) {
        for (int i = 0; i < albumInfos.size(); i++) {
            selector.put(i, isSelectAll);
        }
    }

    public View getView() {
        View view = View.inflate(activity, R.layout.list_download, null);
        // Fills the four @Bind fields. Until this runs they are null, so clickEdit and the click
        // handlers depend on getView having been called first.
        ButterKnife.bind(this, view);
        list_download.setAdapter(frequencyListAdapter);
        txt_delete.setOnClickListener(this);
        txt_select_all.setOnClickListener(this);
        list_download.setOnItemClickListener(this);
        return view;
    }


    public void getData() {

    }

    //进入编辑模式，显示操作栏
    @Subscriber(tag = "AlbumClickEdit")
    public void clickEdit(String message) {
        // Edit mode and the action bar are entered only when at least one album is listed.
        if (albumInfos.size() > 0) {
            isClickEdit = true;
            LogUtils.e("ChienClickReceive");
            llayout_controlor.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_select_all:
                // The select-all flag toggles only in edit mode. Outside edit mode the adapter
                // still receives the unchanged selector and refreshes.
                if (isClickEdit) {
                    if (isSelectAll) {
                        initSelector(false);
                        isSelectAll = false;
                    } else {
                        initSelector(true);
                        isSelectAll = true;
                    }
                }
                frequencyListAdapter.setSelector(selector);
                frequencyListAdapter.notifyDataSetChanged();
                break;
            case R.id.txt_delete:
                // Delete always leaves edit mode and hides the bar, even when nothing is checked.
                isClickEdit = false;
                llayout_controlor.setVisibility(View.GONE);
                final ArrayList<cn.alrano.m.model.AlbumInfo> albumList = new ArrayList<>();
                if (albumInfos.size() > 0) {
                    // Walks the old positions and only collects the chosen albums, so each index
                    // still matches albumInfos during the loop. With three items checked at 0 and
                    // 2, both are deleted and collected, and the one left ends at position 0.
                    for (int i = 0; i < albumInfosNum; i++) {
                        LogUtils.e("ChienSelector"+selector.get(i)+"");
                        if (selector.get(i)) {
                            MyDb.deleteAlbum(albumInfos.get(i).getId()+"");
                            // 专辑下已下载的故事（文件和记录）一并删除
                            for (StoryInfo story : MyDb.SelectAllStory()) {
                                if (story.getFileAlbumId() == albumInfos.get(i).getId()) {
                                    DownLoadUtil.deleteFile(story);
                                }
                            }
                            albumList.add(albumInfos.get(i));
                        }
                    }
                    // Removal waits until after the loop because removing inside it would shift
                    // the indices that selector refers to.
                    albumInfos.removeAll(albumList);
                    albumInfosNum=albumInfos.size();
                    //删除后位置已变化，清除旧的选中状态
                    initSelector(false);
                    LogUtils.e("ChienSelector"+albumInfosNum+"");
                }
                // The message is posted even when nothing was checked, carrying an empty list.
                MyMessage myMessage = new MyMessage();
                myMessage.argList = albumList;
                EventBus.getDefault().post(myMessage, "deleteAlbum");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isClickEdit) {
            // Toggles the checked flag for the tapped row, then pushes the map to the adapter so
            // the row redraws.
            if (selector.get(position)) {
                selector.put(position, false);
                LogUtils.e("ChienSelector");
            } else {
                selector.put(position, true);
                LogUtils.e("ChienSelector");
            }
            frequencyListAdapter.setSelector(selector);
            frequencyListAdapter.notifyDataSetChanged();
            LogUtils.e("Chien"+selector.get(position)+position);
        } else {
            // Outside edit mode a tap opens the album, passing its id as a string.
            LogicUtil.gotoAlbumActivity(activity,albumInfos.get(position).getId()+"");
        }
    }
}
