/*
 * A region picker that drills down one level per screen. Each instance loads the sub-areas of the
 * parentid it was started with and lists them. A tap posts the chosen area on EventBus under a tag
 * matching its area type, then either opens another instance for the next level or closes. Each
 * level closes when the one it started returns, so a final pick unwinds the whole chain.
 */
package cn.alrano.m.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.alrano.m.R;
import cn.alrano.m.adapter.ChangeCityAdapter;
import cn.alrano.m.model.Country;
import cn.alrano.m.utils.RequesNetUtil;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

import org.simple.eventbus.EventBus;

public class ChangeCityActivity extends BaseActivity {
	public static final String TEMP_COUNTRY = "tempCountry";// 首页--跟换地区
	public static final String TEMP_CITY = "tempCity";// 首页--跟换地区
	public static final String TEMP_DISTRICT = "tempDistrict";// 首页--跟换地区
	public static final String TEMP_PROVICE = "tempProvice";// 首页--跟换地区
	public static final String TEMP_OTHER_COUNTRY = "tempOtherCountry";
	private List<Country> countryList;// 目的地数据
	private ListView lv;// listview控件
	

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setContentView(R.layout.changecity_layout);
		setTitle("选择地区");
		initGoBack("", null);
		lv = (ListView) findViewById(R.id.lv);// listview 对象初始化
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {// listview 单行条目点击事件
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Country country = countryList.get(position);
				// Ids above 3222 skip the type check: they are posted under TEMP_OTHER_COUNTRY and
				// the screen closes.
				if (country.getId() <= 3222) {
					// Types 1 to 3 open the next level and type 4 ends the chain; any other type
					// does nothing.
					if (country.getArea_type() == 1) {
						EventBus.getDefault().post(country, TEMP_COUNTRY);
						gotoNext(country);
					} else if (country.getArea_type() == 2) {
						EventBus.getDefault().post(country, TEMP_PROVICE);
						gotoNext(country);
					} else if (country.getArea_type() == 3) {
						EventBus.getDefault().post(country, TEMP_CITY);
						gotoNext(country);
					} else if (country.getArea_type() == 4) {
						EventBus.getDefault().post(country, TEMP_DISTRICT);
						back();
					}
				} else {
					EventBus.getDefault().post(country, TEMP_OTHER_COUNTRY);
					back();
				}
			}
		});

		// 网络请求数据开始
		if (getIntent().hasExtra("parentid")) {
			getDataByparentid(getIntent().getStringExtra("parentid"));
		}
	}

	/**
	 * 根据parentid获取不同条目数据
	 */
	private void getDataByparentid(String parentid) {
		// http请求参数添加开始
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "area");
		params.addQueryStringParameter("_a", "getsubarea");
		params.addQueryStringParameter("parentid", parentid);
		// http请求参数添加结束

		RequesNetUtil.getDataWithGet(this, params,
				new RequesNetUtil.RequestSuccessCallback() {
					@Override
					public void onSuccess(String data) {
						// 处理json数据开始
						countryList = JSON.parseArray(data, Country.class);
						lv.setAdapter(new ChangeCityAdapter(ChangeCityActivity.this, countryList));
						// 处理json数据结束
					}
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the child, even a back press, closes this level too, so the whole stack
		// of picker screens unwinds.
		back();
	}

	private void gotoNext(Country country) {
		Intent intent = new Intent(this, ChangeCityActivity.class);
		// The id goes out as a string, matching how onCreate reads the parentid extra.
		intent.putExtra("parentid", "" + country.getId());
		startActivityForResult(intent, 200);
	}

	private void back() {
		// The result code 201 is set on every close from a pick.
		setResult(201);
		finish();
	}

	

}
