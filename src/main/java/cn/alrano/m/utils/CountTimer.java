/*
 * Countdown of 60 s with 1 s ticks that keeps a TextView disabled and shows the remaining seconds.
 */
package cn.alrano.m.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时：60秒内按钮不可点并显示剩余秒数，结束后恢复原文字
 */
public class CountTimer extends CountDownTimer {

	private static final long TOTAL = 60 * 1000;
	private static final long INTERVAL = 1000;

	private final TextView view;
	private final CharSequence originalText;

	public CountTimer(TextView view) {
		super(TOTAL, INTERVAL);
		this.view = view;
		// Captured at construction, so onFinish restores the text the view had then.
		this.originalText = view.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		view.setEnabled(false);
		// Rounds up: 59500 ms left shows 60.
		view.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		view.setText(originalText);
		view.setEnabled(true);
	}
}
