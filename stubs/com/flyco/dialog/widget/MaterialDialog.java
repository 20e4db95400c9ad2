// Stands in for FlycoDialog's MaterialDialog (com.flyco.dialog.widget): a title, a message and 1-3 buttons, with show/dismiss animations.
package com.flyco.dialog.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.listener.OnBtnClickL;

/**
 * Buttons are laid out left to right in the order of btnText; button i runs listener i of
 * setOnBtnClickL, or just dismisses the dialog when it has none.
 */
public class MaterialDialog extends Dialog {
	private final LinearLayout root;
	private final TextView title, content;
	private final TextView[] buttons = new TextView[3];
	private OnBtnClickL[] listeners = new OnBtnClickL[0];
	private BaseAnimatorSet showAnim, dismissAnim;
	private boolean dismissing;

	public MaterialDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad / 2);
		title = new TextView(context);
		title.setTextSize(18);
		title.setText("温馨提示");
		root.addView(title);
		content = new TextView(context);
		content.setPadding(0, pad, 0, pad);
		root.addView(content);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.END);
		String[] texts = { "取消", "确定", "继续" };
		for (int i = 0; i < buttons.length; i++) {
			final int index = i;
			buttons[i] = new TextView(context);
			buttons[i].setText(texts[i]);
			buttons[i].setPadding(pad, pad / 2, pad, pad / 2);
			buttons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (index < listeners.length && listeners[index] != null) {
						listeners[index].onBtnClick();
					} else {
						dismiss();
					}
				}
			});
			row.addView(buttons[i]);
		}
		root.addView(row);
		setContentView(root, new ViewGroup.LayoutParams(
				(int) (context.getResources().getDisplayMetrics().widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		btnNum(2);
	}

	public MaterialDialog isTitleShow(boolean show) {
		title.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	public MaterialDialog content(String text) {
		content.setText(text);
		return this;
	}

	/** Shows the first num buttons (1-3). */
	public MaterialDialog btnNum(int num) {
		// Any num is accepted here: 0 or less hides every button, and more than 3 shows all three.
		// FlycoDialog instead throws IllegalStateException for a count outside 1-3.
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setVisibility(i < num ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public MaterialDialog btnText(String... texts) {
		for (int i = 0; i < texts.length && i < buttons.length; i++) {
			buttons[i].setText(texts[i]);
		}
		return this;
	}

	public MaterialDialog showAnim(BaseAnimatorSet anim) {
		showAnim = anim;
		return this;
	}

	public MaterialDialog dismissAnim(BaseAnimatorSet anim) {
		dismissAnim = anim;
		return this;
	}

	public void setOnBtnClickL(OnBtnClickL... listeners) {
		this.listeners = listeners;
	}

	@Override
	public void show() {
		super.show();
		dismissing = false;
		if (showAnim != null) {
			showAnim.playOn(root, null);
		}
	}

	/** With a dismiss animation the dialog closes when the animation ends. */
	@Override
	public void dismiss() {
		if (dismissAnim == null || !isShowing()) {
			super.dismiss();
			return;
		}
		if (dismissing) {
			return;
		}
		dismissing = true;
		dismissAnim.playOn(root, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				MaterialDialog.super.dismiss();
			}
		});
	}
}
