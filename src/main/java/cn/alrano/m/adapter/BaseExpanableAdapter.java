package cn.alrano.m.adapter;

import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;

import cn.alrano.m.activity.BaseActivity;

import java.util.List;

/**
 * Expandable-list base with one group per list item; subclasses supply the children and views.
 */
public abstract class BaseExpanableAdapter<T> extends BaseExpandableListAdapter {
	protected BaseActivity activity;
	protected LayoutInflater inflater;
	protected List<T> list;

	public BaseExpanableAdapter(BaseActivity activity, List<T> list) {
		this.activity = activity;
		this.list = list;
		inflater = LayoutInflater.from(activity);
	}

	/** Replaces the groups; the caller refreshes with notifyDataSetChanged. */
	public void setData(List<T> list) {
		// Does not notify observers itself.
		this.list = list;
	}

	@Override
	public int getGroupCount() {
		// A null list counts as zero groups.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions and change when the data changes, which is why hasStableIds returns
		// false.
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
}
