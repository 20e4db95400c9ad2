/*
 * Helpers for the e-book reader. They resolve a fonts directory under the configured storage
 * directory, or under the app's files directory when none is set, copy bundled asset fonts into it
 * once, and convert dp to pixels. makeSetup and copyFontToDevice resolve the directory again on
 * each call, so they follow any change made through SkySetting.setStorageDirectory.
 */
package cn.alrano.m;

import android.content.Context;
import android.util.TypedValue;

import cn.alrano.m.ebook.SkySetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 电子书阅读的辅助工具：准备存放目录、把字体从 assets/fonts 拷到设备上、dp 转 px
 */
public class SkyUtility {

	private Context context;

	public SkyUtility(Context context) {
		this.context = context;
	}

	/** 字体放在存放目录下的 fonts 里（CustomFont.getFullName 用的就是 /fonts/<文件名>） */
	private File fontsDir() {
		String dir = SkySetting.getStorageDirectory();
		return new File(dir != null ? dir : context.getFilesDir().getAbsolutePath(), "fonts");
	}

	/** 建好字体目录 */
	public void makeSetup() {
		fontsDir().mkdirs();
	}

	/** 把 assets/fonts/<fileName> 拷到字体目录，已存在就不再拷 */
	public void copyFontToDevice(String fileName) {
		File target = new File(fontsDir(), fileName);
		// An existing file counts as already copied. If the copy fails, the catch below deletes
		// the partial file, so a later call copies it again.
		if (target.exists()) return;
		target.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open("fonts/" + fileName);
			out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			target.delete();
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * applyDimension returns a float that the cast truncates; for example, 10 dp at density 1.5
	 * gives 15 px.
	 */
	public static int getPX(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
