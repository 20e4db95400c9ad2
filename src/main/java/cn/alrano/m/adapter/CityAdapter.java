/*
 * Supplies a wheel picker with a fixed list of two countries. Each entry is shown by its area name
 * in the wheelcity_country_name text view of the country layout.
 */
package cn.alrano.m.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.alrano.m.R;
import cn.alrano.m.model.Country;

import com.gghl.view.wheelcity.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends AbstractWheelTextAdapter {
	private List<Country> countryList = new ArrayList<Country>();

	public CityAdapter(Context context) {
		// The 0 passed here as the item text resource is replaced by setItemTextResource on the
		// next line.
		super(context, R.layout.wheelcity_country_layout, 0);
		setItemTextResource(R.id.wheelcity_country_name);
		// The entries are fixed here, and getItemsCount and getItemText read only this list, so
		// the wheel always has these two.
		countryList.add(new Country(1, 0, 1, "中国", "Zhong Guo", "Z", 1));
		countryList.add(new Country(0, 0, 0, "其他国家", "Qitaguojia", "Q", 1));
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		return super.getItem(index, cachedView, parent);
	}

	@Override
	public int getItemsCount() {
		return countryList.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return countryList.get(index).getArea_name();
	}
}
