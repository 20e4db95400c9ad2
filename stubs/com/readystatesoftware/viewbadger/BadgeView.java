// Stands in for Android-ViewBadger's BadgeView: a small red text badge laid over the corner of a target view.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The target is moved into a FrameLayout that takes its place (and its layout params) in the parent;
 * badges are added on top of it there, hidden until show().
 */
public class BadgeView extends TextView {
	/** Gravity per position: 1 top left, 2 top right (default), 3 bottom left, 4 bottom right, 5 centre. */
	private static final int[] GRAVITY = { Gravity.TOP | Gravity.RIGHT, Gravity.TOP | Gravity.LEFT,
			Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER };

	private static class Holder extends FrameLayout {
		Holder(Context context) {
			super(context);
		}
	}

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(8 * density);
		setBackground(bg);
		setVisibility(GONE);
		setBadgePosition(2);
		// A target without a ViewGroup parent stays unbadged here; ViewBadger would throw on it.
		if (target != null && target.getParent() instanceof ViewGroup) {
			holderOf(target).addView(this);
		}
	}

	private Holder holderOf(View target) {
		// Badges on one target share one holder here; ViewBadger wraps the target anew for each
		// badge.
		if (target.getParent() instanceof Holder) {
			return (Holder) target.getParent();
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		Holder holder = new Holder(getContext());
		parent.addView(holder, index, lp);
		holder.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return holder;
	}

	public void setBadgePosition(int position) {
		int gravity = position > 0 && position < GRAVITY.length ? GRAVITY[position] : GRAVITY[0];
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
