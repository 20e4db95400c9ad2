/*
 * Feeds an ExpandableListView with a flat list of stories: each StoryInfo becomes a group row
 * drawn with the story row layout, and no group has children. The from value given at construction
 * decides whether the label beside the image shows a two-digit rank taken from the row position or
 * the story's own short title. The image size is fixed once in the constructor, and tags fill up
 * to three clickable labels. Tapping a label opens ClassifyListActivity with that tag's id, type
 * id and title.
 */
package cn.alrano.m.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alrano.m.MyApplication;
import cn.alrano.m.R;
import cn.alrano.m.activity.ClassifyListActivity;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.utils.CommonUtils;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TodayRankingExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener{
    private Context context;
    /**
     * May be null, which makes getGroupCount return zero; getGroup and getGroupView index it
     * without a check.
     */
    private List<StoryInfo> list;
    private int width;
    private int height;
    /**
     * Compared only against the literal constants in getGroupView; any other value, including
     * null, makes rows show the story's short title.
     */
    private String from = "";

    /**
     * @param from 区分是从constant还是从StoryInfo里来的
     */
    public TodayRankingExpandableAdapter(Activity context, List<StoryInfo> list, String from) {
        this.context=context;
        this.list=list;
        this.from= from;
        // Logs the first story's tags only when the list has at least one item and that item's tag
        // list is not null.
        if (list != null && !list.isEmpty() && list.get(0).getTags() != null) {
            LogUtils.e("Robin" + list.get(0).getTags().toString());
        }
        int[] params = CommonUtils.getWindowParams(context);
        // Keeps two fifths of the first window value after subtracting 20, using integer division,
        // so 720 gives (700 / 5) * 2 = 280.
        width = (params[0] - 20) / 5 * 2;
        // Height keeps a 19:26 ratio to the width, truncated: 280 * 19 / 26 = 204.
        height = width * 19 / 26;
    }
    /**
     * Only swaps the reference; the caller has to refresh the list afterwards, for example with
     * notifyDataSetChanged.
     */
    public void setData(List<StoryInfo> list){
        this.list = list;
    }
    @Override
    public int getGroupCount() {
        return list==null?0:list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group reports zero children, so rows cannot expand, and getChild and getChildView,
        // which return null, have no child rows to serve.
        return 0;
    }

    @Override
    public StoryInfo getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public StoryInfo getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are plain positions, and hasStableIds returning false tells the list not to
        // rely on them.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        final StoryInfo storyInfo=list.get(groupPosition);

        // Inflates the story row layout afresh on each call and ignores the passed view, so no
        // label state carries over from another row.
        view = LayoutInflater.from(context).inflate(R.layout.today_child_item, null);
        ImageView today_child_image = CommonUtils.initHolder(R.id.today_child_image,view);
        ImageView today_child_image_tag = CommonUtils.initHolder(R.id.today_child_image_tag,view);
        TextView today_child_intro = CommonUtils.initHolder(R.id.today_child_intro,view);
        View today_child_line = CommonUtils.initHolder(R.id.today_child_line, view);
        TextView today_child_short_title = CommonUtils.initHolder(R.id.today_child_short_title, view);
        TextView today_child_title = CommonUtils.initHolder(R.id.today_child_title,view);
        TextView tv_tag1 = CommonUtils.initHolder(R.id.tv_tag1,view);
        TextView tv_tag2 = CommonUtils.initHolder(R.id.tv_tag2,view);
        TextView tv_tag3 = CommonUtils.initHolder(R.id.tv_tag3,view);
        tv_tag1.setOnClickListener(this);
        tv_tag2.setOnClickListener(this);
        tv_tag3.setOnClickListener(this);

        // The image loads asynchronously through the shared ImageLoader with the options held in
        // MyApplication.todayItemOption.
        ImageLoader.getInstance().displayImage(storyInfo.getImage(), today_child_image, MyApplication.todayItemOption);
        today_child_intro.setText(storyInfo.getIntro());
        today_child_title.setText(storyInfo.getTitle());
        // The divider is shown on every row, because these rows are groups and never the last
        // child of anything.
        today_child_line.setVisibility(View.VISIBLE);
        
        LogUtils.e((storyInfo.getTags()==null?0:storyInfo.getTags().size())+"");
        // Tags fill the labels right to left: the first tag goes to tv_tag3, the second to tv_tag2
        // and the third to tv_tag1, and any later tags are dropped. Each filled label stores the
        // tag's id, type id and title under keyed view tags for onClick. Unfilled labels keep
        // their layout visibility and have no keyed tags, so clicks on them do nothing.
        if (storyInfo.getTags()!=null ) {
            if(storyInfo.getTags().size()>2){
                tv_tag3.setText(storyInfo.getTags().get(0).getTitle());
                tv_tag2.setText(storyInfo.getTags().get(1).getTitle());
                tv_tag1.setText(storyInfo.getTags().get(2).getTitle());
                tv_tag3.setVisibility(View.VISIBLE);
                tv_tag2.setVisibility(View.VISIBLE);
                tv_tag1.setVisibility(View.VISIBLE);
                tv_tag3.setTag(R.id.tag_id,storyInfo.getTags().get(0).getId());
                tv_tag3.setTag(R.id.tag_type_id,storyInfo.getTags().get(0).getType_id());
                tv_tag3.setTag(R.id.tag_title,storyInfo.getTags().get(0).getTitle());
                tv_tag2.setTag(R.id.tag_id, storyInfo.getTags().get(1).getId());
                tv_tag2.setTag(R.id.tag_type_id, storyInfo.getTags().get(1).getType_id());
                tv_tag2.setTag(R.id.tag_title,storyInfo.getTags().get(1).getTitle());
                tv_tag1.setTag(R.id.tag_id, storyInfo.getTags().get(2).getId());
                tv_tag1.setTag(R.id.tag_type_id,storyInfo.getTags().get(2).getType_id());
                tv_tag1.setTag(R.id.tag_title,storyInfo.getTags().get(2).getTitle());
            }else if(storyInfo.getTags().size()>1){
                tv_tag3.setText(storyInfo.getTags().get(0).getTitle());
                tv_tag2.setText(storyInfo.getTags().get(1).getTitle());
                tv_tag3.setVisibility(View.VISIBLE);
                tv_tag2.setVisibility(View.VISIBLE);
                tv_tag3.setTag(R.id.tag_id,storyInfo.getTags().get(0).getId());
                tv_tag3.setTag(R.id.tag_type_id,storyInfo.getTags().get(0).getType_id());
                tv_tag3.setTag(R.id.tag_title,storyInfo.getTags().get(0).getTitle());
                tv_tag2.setTag(R.id.tag_id, storyInfo.getTags().get(1).getId());
                tv_tag2.setTag(R.id.tag_type_id, storyInfo.getTags().get(1).getType_id());
                tv_tag2.setTag(R.id.tag_title,storyInfo.getTags().get(1).getTitle());
            }else if(storyInfo.getTags().size()>0){
                tv_tag3.setVisibility(View.VISIBLE);
                tv_tag3.setText(storyInfo.getTags().get(0).getTitle());
                tv_tag3.setTag(R.id.tag_id,storyInfo.getTags().get(0).getId());
                tv_tag3.setTag(R.id.tag_type_id,storyInfo.getTags().get(0).getType_id());
                tv_tag3.setTag(R.id.tag_title,storyInfo.getTags().get(0).getTitle());
            }
        }
        
        /*
         * 判断 如果是constants 则取position
         */
        if("constants".equals(from)){
            if(groupPosition >= 0 && groupPosition <= 8){
                today_child_short_title.setText("0"+(groupPosition + 1));
            }else{
                today_child_short_title.setText(String.valueOf(groupPosition+1));
            }
        }else{
            today_child_short_title.setText(storyInfo.getShort_title());
        }
        // Runs after the label is set, so a locked story shows VIP in place of its rank or short
        // title.
        if(storyInfo.isIs_allow_listen()){
            today_child_image_tag.setImageResource(R.drawable.today_play);
        }else {
            today_child_image_tag.setImageResource(R.drawable.today_play_lock);
            today_child_short_title.setText("VIP");
        }

        // A fresh RelativeLayout.LayoutParams of the constructor's size overrides the image size
        // given in the layout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        today_child_image.setLayoutParams(lp);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Reads the values stored by getGroupView; a label with no stored id or type id is
        // skipped.
        Object id = v.getTag(R.id.tag_id);
        Object typeId = v.getTag(R.id.tag_type_id);
        Object title = v.getTag(R.id.tag_title);
        if(null != id && null != typeId){
            Intent intent = new Intent(context, ClassifyListActivity.class);
            // Both ids are unboxed as int, so the stored values must be Integers; they are sent as
            // strings, and a null title becomes the text null.
            intent.putExtra("id",String.valueOf((int) id));
            intent.putExtra("typeId",String.valueOf((int) typeId));
            intent.putExtra("title",String.valueOf(title));
            context.startActivity(intent);
        }
    }
}
