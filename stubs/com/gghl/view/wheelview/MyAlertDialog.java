// Stands in for the gghl wheel picker's MyAlertDialog (com.gghl.view.wheelview): a titled dialog with a content view and two buttons.
package com.gghl.view.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyAlertDialog {
	private final Context context;
	private Dialog dialog;
	private TextView txtTitle, btnNeg, btnPos;
	private FrameLayout content;

	public MyAlertDialog(Context context) {
		this.context = context;
	}

	/** Builds the dialog; the setters below fill it in. */
	public MyAlertDialog builder() {
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		txtTitle = new TextView(context);
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setPadding(pad, pad, pad, pad);
		txtTitle.setVisibility(View.GONE);
		root.addView(txtTitle);
		content = new FrameLayout(context);
		root.addView(content);
		LinearLayout buttons = new LinearLayout(context);
		btnNeg = addButton(buttons, pad);
		btnPos = addButton(buttons, pad);
		root.addView(buttons);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root, new ViewGroup.LayoutParams(
				(int) (context.getResources().getDisplayMetrics().widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	private TextView addButton(LinearLayout buttons, int pad) {
		TextView btn = new TextView(context);
		btn.setGravity(Gravity.CENTER);
		btn.setPadding(pad, pad, pad, pad);
		btn.setVisibility(View.GONE);
		buttons.addView(btn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return btn;
	}

	public MyAlertDialog setTitle(String title) {
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public MyAlertDialog setView(View view) {
		content.removeAllViews();
		content.addView(view);
		return this;
	}

	public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		return setButton(btnNeg, text, listener);
	}

	public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		return setButton(btnPos, text, listener);
	}

	/** A button runs its listener, then closes the dialog. */
	private MyAlertDialog setButton(TextView btn, String text, final View.OnClickListener listener) {
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
