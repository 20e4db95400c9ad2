/*
 * Loading dialog with a fixed style and layout; dismiss acts only while it is showing, so repeated
 * calls do nothing.
 */
package cn.alrano.m.viewutil;

import android.app.Dialog;
import android.content.Context;

import cn.alrano.m.R;

/**
 * 加载等待loading圈图
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.loading_progressbar);
		setContentView(R.layout.dialoag_loading);
	}

	@Override
	public void dismiss() {
		if (isShowing()) {
			super.dismiss();
		}
	}

}
