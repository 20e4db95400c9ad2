/*
 * Builds a bottom sheet dialog in code. builder creates the window, a white item column and a
 * separate cancel row; addSheetItem appends coloured rows, and show displays the sheet. builder
 * must run first, because the setters and addSheetItem use the dialog and layout it creates and
 * throw NullPointerException without them. Each tap dismisses the dialog before any item listener
 * runs.
 */
package cn.alrano.m.views;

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

/**
 * Bottom sheet of choices with a cancel item: builder(), then setters and addSheetItem
 * (chainable), then show(). A tap on an item closes the sheet and calls its listener.
 */
public class ActionSheetDialog {
	/**
	 * Item text colours; the hex string is parsed with Color.parseColor when an item is added.
	 */
	public enum SheetItemColor {
		Blue("#037BFF");

		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		/** which: index of the item, from 0 in the order added. */
		void onClick(int which);
	}

	private final Context context;
	private Dialog dialog;
	private LinearLayout itemsLayout;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/** Creates the dialog: the item list above a cancel item, along the bottom of the screen. */
	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#EEEEEE"));
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		root.addView(itemsLayout);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The cancel row sits 8 dp below the list, so the grey root background shows through as a
		// gap between them.
		TextView cancel = newItem("取消", Color.BLACK);
		((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = dp(8);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		root.addView(cancel);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		// Together with the transparent background and MATCH_PARENT width, this pins the sheet to
		// the bottom edge across the full screen width.
		window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// The index is read before the row is added, so the first item gets 0, the second 1, and
		// so on; each listener keeps its own copy.
		final int which = itemsLayout.getChildCount();
		// A null colour falls back to Blue.
		TextView item = newItem(text, Color.parseColor((color == null ? SheetItemColor.Blue : color).color));
		// Rows after the first get a 1 px top margin, so the grey background shows as a hairline
		// divider between rows.
		if (which > 0) {
			((LinearLayout.LayoutParams) item.getLayoutParams()).topMargin = 1;
		}
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(which);
				}
			}
		});
		itemsLayout.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}

	private TextView newItem(String text, int textColor) {
		TextView item = new TextView(context);
		item.setText(text);
		item.setTextColor(textColor);
		item.setTextSize(18);
		item.setGravity(Gravity.CENTER);
		item.setBackgroundColor(Color.WHITE);
		// Each row fills the width and is 48 dp high; the text size of 18 is in sp, the TextView
		// default unit.
		item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
		return item;
	}

	private int dp(int dp) {
		// Converts dp to px with rounding; e.g. 7 dp at density 1.5 is 10.5 px, and adding 0.5
		// before truncation gives 11.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
