// Stands in for FlycoDialog's OnBtnClickL (com.flyco.dialog.listener): a dialog button's click listener.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
	void onBtnClick();
}
