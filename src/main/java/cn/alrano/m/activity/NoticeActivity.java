/*
 * Bare activity that only runs the base class's creation steps.
 */
package cn.alrano.m.activity;

import android.os.Bundle;

public class NoticeActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
	}
}
