/*
 * Feeds an ExpandableListView with one date header per TodayGroupInfo and one story row per
 * StoryInfo in that group's day_data list. The group and child getters read the current list
 * directly by position, and setData swaps it. Each story row gets an image sized once in the
 * constructor, up to three tag labels, a play or lock icon and a divider. Tapping a tag label
 * reads the keyed values stored on that label and opens ClassifyListActivity for the tag.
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
import cn.alrano.m.model.TodayGroupInfo;
import cn.alrano.m.utils.CommonUtils;
import cn.alrano.m.utils.DensityUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TodayExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener{
    private Context context;
    /**
     * May be null, in which case both counts report zero, but getGroup, getChild and the row
     * builders index it without a check.
     */
    private List<TodayGroupInfo> list;
    /**
     * Image width and height in pixels, computed once in the constructor and applied to every
     * story image.
     */
    private int width;
    private int height;

    public TodayExpandableAdapter(Activity context, List<TodayGroupInfo> list) {
        this.context=context;
        this.list=list;

        // Takes the first value from CommonUtils.getWindowParams, subtracts 20 and keeps two
        // fifths with integer division, so 1080 gives (1060 / 5) * 2 = 424.
        width = (CommonUtils.getWindowParams(context)[0] - 20) / 5 * 2;
        // Height keeps a 19:26 ratio to the width, truncated: 424 * 19 / 26 = 309.
        height = width * 19 / 26;
    }
    /**
     * Only swaps the reference and triggers no redraw; the caller has to refresh the list
     * afterwards, for example with notifyDataSetChanged.
     */
    public void setData(List<TodayGroupInfo> list){
        this.list = list;
    }
    @Override
    public int getGroupCount() {
        return list==null?0:list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero when the whole list is null or this group's day_data is null, otherwise the size of
        // day_data.
        return list==null?0:list.get(groupPosition).getDay_data()==null?0:list.get(groupPosition).getDay_data().size();
    }

    @Override
    public TodayGroupInfo getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public StoryInfo getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getDay_data().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so child ids repeat across groups; hasStableIds returning false
        // tells the list not to rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // Inflates a new row on every call and ignores the passed view, so no text, visibility or
        // keyed tag carries over from another row.
        view = LayoutInflater.from(context).inflate(R.layout.today_group_item, null);
        TextView today_group_date = CommonUtils.initHolder(R.id.today_group_date,view);
        today_group_date.setText(list.get(groupPosition).getTime());
        // setTextSize takes sp, and the value is whatever DensityUtil.px2sp yields for 26.
        today_group_date.setTextSize(DensityUtil.px2sp(context,26f));

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        StoryInfo storyInfo=list.get(groupPosition).getDay_data().get(childPosition);

        view = LayoutInflater.from(context).inflate(R.layout.today_child_item, null);
        ImageView today_child_image = CommonUtils.initHolder(R.id.today_child_image,view);
        ImageView today_child_image_tag = CommonUtils.initHolder(R.id.today_child_image_tag, view);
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
        // The image loads asynchronously through the shared ImageLoader instance, using the
        // display options held in MyApplication.todayItemOption.
        ImageLoader.getInstance().displayImage(storyInfo.getImage(), today_child_image, MyApplication.todayItemOption);
        today_child_intro.setText(storyInfo.getIntro());
        today_child_title.setText(storyInfo.getTitle());
      
        // Tags fill the labels right to left: the first tag goes to tv_tag3, the second to tv_tag2
        // and the third to tv_tag1, and any tags past three are not shown. Each filled label also
        // stores that tag's id, type id and title under keyed view tags for onClick. Labels left
        // unfilled keep their layout visibility and carry no keyed tags, so clicking them does
        // nothing. For example, tags A and B put A on tv_tag3 and B on tv_tag2.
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
        
        
        // Stories that can be listened to show the play icon and their short title; the others
        // show the lock icon and the fixed text VIP.
        if(storyInfo.isIs_allow_listen()){
            today_child_image_tag.setImageResource(R.drawable.today_play);
            today_child_short_title.setText(storyInfo.getShort_title());
        }else {
            today_child_image_tag.setImageResource(R.drawable.today_play_lock);
            today_child_short_title.setText("VIP");
        }
        // The divider is hidden under the last story of each group so it does not run into the
        // next date header.
        if (isLastChild) {
            today_child_line.setVisibility(View.GONE);
        }else {
            today_child_line.setVisibility(View.VISIBLE);
        }

        // Replaces the image's layout params with a fresh RelativeLayout.LayoutParams of the
        // constructor's size, which overrides the size given in the layout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        today_child_image.setLayoutParams(lp);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Reads the values stored by getChildView; labels that were never filled have none, so the
        // null check skips them.
        Object id = v.getTag(R.id.tag_id);
        Object typeId = v.getTag(R.id.tag_type_id);
        Object title = v.getTag(R.id.tag_title);
        if(null != id && null != typeId){
            Intent intent = new Intent(context, ClassifyListActivity.class);
            // id and typeId are unboxed as int, so the stored values must be Integers; both are
            // passed on as strings, and String.valueOf turns a null title into the text null.
            intent.putExtra("id",String.valueOf((int) id));
            intent.putExtra("typeId",String.valueOf((int) typeId));
            intent.putExtra("title",String.valueOf(title));
            context.startActivity(intent);
        }
    }
}
