/*
 * Colours the status and navigation bars of one activity window. Each setter stores its field and
 * then calls apply, which rewrites both bar colours from the current state. The calls may
 * therefore come in any order, and the last state wins. Below API 21 nothing is changed.
 */
package cn.alrano.m.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏/导航栏着色：启用时用 setTintColor 的颜色，关闭时透明。
 * 通过 Window 的系统栏颜色实现（API 21+），更低版本不做处理
 */
public class SystemBarTintManager {

	private final Window window;
	private boolean statusBarTintEnabled;
	private boolean navBarTintEnabled;
	private int tintColor = Color.BLACK;

	public SystemBarTintManager(Activity activity) {
		window = activity.getWindow();
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintEnabled = enabled;
		apply();
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		navBarTintEnabled = enabled;
		apply();
	}

	public void setTintColor(int color) {
		tintColor = color;
		apply();
	}

	private void apply() {
		if (Build.VERSION.SDK_INT < 21) {
			return;
		}
		// Without this flag the window ignores the colours given to setStatusBarColor and
		// setNavigationBarColor.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(statusBarTintEnabled ? tintColor : Color.TRANSPARENT);
		window.setNavigationBarColor(navBarTintEnabled ? tintColor : Color.TRANSPARENT);
	}
}
