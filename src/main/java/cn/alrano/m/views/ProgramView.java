/*
 * Shows downloaded stories in a list with a header that holds the story count and a play-all
 * action, plus an edit mode for multi-select deletion. The constructor loads stories from the
 * database, builds the adapter and registers on the EventBus, so getView must run before the bound
 * views and header are used. EventBus messages tagged "clickEdit" enter edit mode and those tagged
 * "deleteItem" replace the list. The selector map, keyed by story index, is shared with the
 * adapter and drives select-all, item toggling and deletion, which posts the remaining stories
 * under "deleteProgram".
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
import cn.alrano.m.adapter.DownloadedAdapter;
import cn.alrano.m.database.MyDb;
import cn.alrano.m.model.FileInfo;
import cn.alrano.m.model.MyMessage;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.utils.ConvertUtil;
import cn.alrano.m.utils.DownLoadUtil;
import cn.alrano.m.utils.LogicUtil;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ProgramView implements View.OnClickListener,AdapterView.OnItemClickListener {
    @Bind(R.id.list_download)
    public ListView list_download;
    @Bind(R.id.txt_delete)
    public TextView txt_delete;
    @Bind(R.id.txt_select_all)
    public TextView txt_select_all;
    @Bind(R.id.llayout_controlor)
    public LinearLayout llayout_controlor;
    private TextView category_detail_num;
    private TextView category_detail_playall;
    private final Activity activity;
    private View header;
    private DownloadedAdapter downloadedAdapter;
    /**
     * Kept in step with storyInfosNum; the delete loop walks indices 0 to storyInfosNum - 1.
     */
    private ArrayList<StoryInfo> storyInfos=new ArrayList<>();
    private int storyInfosNum;
    private boolean isClickEdit=false;
    /**
     * Maps a story index (list position minus one for the header) to whether that story is
     * selected for deletion.
     */
    private HashMap<Integer,Boolean> selector = new HashMap<>();
    private boolean isSelectAll=false;
    private boolean hasDeletedAlbum=false;
    /**
     * Converts each downloaded FileInfo into a StoryInfo, so the list order follows what the
     * database returns.
     */
    public ProgramView(Activity activity) {
        this.activity = activity;
        List<FileInfo> fileInfos=MyDb.selectDownloadedStory();
        for (int i=0;i<fileInfos.size();i++){
            LogUtils.e("MarloStoryInfo"+fileInfos.size());
            StoryInfo storyInfo= ConvertUtil.fileInfo2StoryInfo(fileInfos.get(i));
            LogUtils.e("MarloStoryInfo"+storyInfo);
            storyInfos.add(storyInfo);
        }
        storyInfosNum=storyInfos.size();
        LogUtils.e("Marlo"+storyInfos);
        downloadedAdapter=new DownloadedAdapter(activity,storyInfos);
        initSelector(false);
        EventBus.getDefault().register(this);
    }

    /**
     * Writes the same flag for indices 0 to size - 1; keys at or above the current size are left
     * as they were.
     */
    private void initSelector(boolean isSelectAll){
        for (int i=0;i<storyInfos.size();i++){
            selector.put(i,isSelectAll);
        }
    }
    public View getView() {
        View view=View.inflate(activity, R.layout.list_download,null);
        ButterKnife.bind(this, view);
        header = View.inflate(activity,R.layout.header_list_program,null);
        category_detail_num= (TextView) header.findViewById(R.id.category_detail_num);
        category_detail_playall= (TextView) header.findViewById(R.id.category_detail_playall);
        category_detail_num.setText("共"+storyInfos.size()+"个节目");
        list_download.addHeaderView(header);
        list_download.setAdapter(downloadedAdapter);
        txt_delete.setOnClickListener(this);
        txt_select_all.setOnClickListener(this);
        category_detail_playall.setOnClickListener(this);
        list_download.setOnItemClickListener(this);
        return view;
    }

    public void getData() {

    }

    /**
     * Edit mode is only entered when there is at least one story; with an empty list the control
     * bar stays hidden.
     */
    @Subscriber(tag = "clickEdit")
    public void clickEdit(String message){
        if (storyInfos.size()>0){
            isClickEdit=true;
            LogUtils.e("MarloClickReceive");
            llayout_controlor.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Replaces the list and count from the message and refreshes the header text.
     */
    @Subscriber(tag = "deleteItem")
    public void deleteItem(MyMessage message){
        storyInfos=message.argList;
        storyInfosNum=storyInfos.size();
        category_detail_num.setText("共"+storyInfosNum+"个节目");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Plays from the first story's id; nothing happens on an empty list.
            case R.id.category_detail_playall:
                if (storyInfos.size()>0){
                    LogicUtil.gotoPlayerActivity(this.activity,storyInfos.get(0).getId() + "");
                }
                break;
            // Each press in edit mode flips between selecting and clearing every story. The
            // adapter gets the selector and redraws even when not in edit mode.
            case R.id.txt_select_all:
                if (isClickEdit){
                    if (isSelectAll){
                        initSelector(false);
                        isSelectAll=false;
                    }else{
                        initSelector(true);
                        isSelectAll=true;
                    }
                }
                downloadedAdapter.setSelector(selector);
                downloadedAdapter.notifyDataSetChanged();
                break;
            // Leaves edit mode, removes the files of the selected stories and keeps the rest.
            // Example: five stories with indices 1 and 3 selected keep indices 0, 2 and 4, so the
            // header shows "共3个节目" and the selector entries 0 to 2 are reset to false.
            case R.id.txt_delete:
                isClickEdit=false;
                llayout_controlor.setVisibility(View.GONE);
                ArrayList<StoryInfo> storys=new ArrayList<StoryInfo>();
                if (storyInfos.size()>0){
                    for (int i=0;i<storyInfosNum;i++){
                        LogUtils.e("Marlo"+selector.get(i)+"");
                        if (!selector.get(i)){
                            LogUtils.e("Marlo"+storyInfos.size());
                            storys.add(storyInfos.get(i));
                        }else{
                            DownLoadUtil.deleteFile(storyInfos.get(i));
                        }
                    }
                    storyInfos=storys;
                    storyInfosNum=storyInfos.size();
                    //删除后位置已变化，清除旧的选中状态
                    initSelector(false);
                    category_detail_num.setText("共"+storyInfosNum+"个节目");
                }
                // The remaining list is posted under "deleteProgram" even when nothing was
                // removed.
                MyMessage myMessage=new MyMessage();
                myMessage.argList=storyInfos;
                EventBus.getDefault().post(myMessage,"deleteProgram");
        }
    }

    /**
     * Subtracts one from position to skip the header, so position 3 refers to story index 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header, not a story
        if (position < 1) {
            return;
        }
        // In edit mode a tap flips that story's selection instead of opening the player.
        if (isClickEdit){
            if (selector.get(position-1)){
                selector.put(position-1,false);
                LogUtils.e("MarloSelector");
            }else{
                selector.put(position-1,true);
                LogUtils.e("MarloSelector");
            }
            downloadedAdapter.setSelector(selector);
            downloadedAdapter.notifyDataSetChanged();
            LogUtils.e("Marlo"+selector.get(position-1)+position);
        }else{
            if (storyInfos.size()>0){
                LogicUtil.gotoPlayerActivity(this.activity,storyInfos.get(position - 1).getId() + "");
            }


        }

    }
}
