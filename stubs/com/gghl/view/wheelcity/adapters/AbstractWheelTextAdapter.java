// Stands in for the gghl wheel picker's AbstractWheelTextAdapter (com.gghl.view.wheelcity.adapters): wheel items as text views.
package com.gghl.view.wheelcity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Item views come from itemResource (or a plain TextView when it is 0); the text view inside is
 * itemTextResource (or the item view itself when that is 0), filled with getItemText.
 */
public abstract class AbstractWheelTextAdapter {
	protected Context context;
	private final int itemResource;
	private int itemTextResource;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = convertView;
		if (view == null) {
			// Here 0 gives a plain TextView; the wheel library's adapter uses -1 for that, and 0
			// for no view.
			view = itemResource == 0 ? new TextView(context)
					: LayoutInflater.from(context).inflate(itemResource, parent, false);
		}
		TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
		if (text != null) {
			text.setText(getItemText(index));
		}
		return view;
	}
}
