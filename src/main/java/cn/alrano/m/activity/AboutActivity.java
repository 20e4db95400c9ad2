/*
 * Inflates the about layout, sets a fixed title and wires a back control through the base class's
 * initGoBack.
 */
package cn.alrano.m.activity;

import android.os.Bundle;

import cn.alrano.m.R;

public class AboutActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setContentView(R.layout.activity_about);
		setTitle("关于播呀");
		initGoBack("设置", null);
	}
}
