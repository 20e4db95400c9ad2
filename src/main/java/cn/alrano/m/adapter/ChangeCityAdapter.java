/*
 * Lists Country entries for the city-change screen, one text row per entry showing its area name.
 */
package cn.alrano.m.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alrano.m.R;
import cn.alrano.m.activity.ChangeCityActivity;
import cn.alrano.m.model.Country;

import java.util.List;

public class ChangeCityAdapter extends MyBaseAdapter {

	private List<Country> list;
	private ChangeCityActivity context;
	
	public ChangeCityAdapter(ChangeCityActivity context,List<Country> list){
		this.context = context;
		this.list = list;
		// The list is kept in this class for getView and is also handed to the base adapter
		// through setList.
		setList(list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		view = LayoutInflater.from(context).inflate(R.layout.changecity_item, null);
		TextView tv_select = (TextView) view.findViewById(R.id.tv_select);
		tv_select.setText(list.get(position).getArea_name());
		return view;
	}
}
