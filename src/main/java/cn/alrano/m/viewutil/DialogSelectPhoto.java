/*
 * Offers a choice between taking a photo and picking a local picture. The choice is shown in a
 * second Dialog built in init with the alertdialog style, and it closes when touched outside.
 * Tapping an option passes PHOTO or LOCAL_PIC to the listener given to showDialog, then closes
 * that dialog.
 */
package cn.alrano.m.viewutil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.alrano.m.R;

public class DialogSelectPhoto extends Dialog {
	private Activity context;
	/**
	 * showDialog and dismissDialog act on this inner dialog, not on the Dialog this class extends.
	 */
	private Dialog dialog;;

	private SelectWhich selectWhich;

	public static final int PHOTO = 0;
	public static final int LOCAL_PIC = 1;

	public DialogSelectPhoto(Activity context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_select_photo, null);
		dialog = new Dialog(context, R.style.alertdialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);

		TextView tv_select_photo = (TextView) view
				.findViewById(R.id.tv_select_photo);
		TextView tv_select_local_pic = (TextView) view
				.findViewById(R.id.tv_select_local_pic);

		tv_select_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectWhich != null) {
					selectWhich.selectWhich(PHOTO);
				}
				dialog.dismiss();
			}
		});

		tv_select_local_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectWhich != null) {
					selectWhich.selectWhich(LOCAL_PIC);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * The listener is stored only when the dialog is not already showing; a call while it is open
	 * is ignored, listener included.
	 */
	public void showDialog(SelectWhich selectWhich) {
		if (dialog != null && !dialog.isShowing()) {
			this.selectWhich = selectWhich;
			dialog.show();
		}
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public interface SelectWhich {
		public void selectWhich(int which);
	}

}
