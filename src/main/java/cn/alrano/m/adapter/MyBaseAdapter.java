package cn.alrano.m.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter base: counts and returns the items of the list given to setList; subclasses
 * build the rows.
 */
public abstract class MyBaseAdapter extends BaseAdapter {
	private List<?> items;

	public void setList(List list) {
		this.items = list;
	}

	@Override
	public int getCount() {
		// With a null list the count is 0, so getItem is never asked for a row.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not stable across list changes.
		return position;
	}
}
