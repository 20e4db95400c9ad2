// Stands in for the Skytree e-book reader (a renderer that is not rebuilt): shows which book it was asked to open.
package cn.alrano.m;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 阅读器（流式版式）的替身：显示要打开的书名、作者和位置
 */
public class BookViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is one centred text view. A missing TITLE or AUTHOR extra prints as "null"
		// through string concatenation.
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		// 从头打开时 POSITION 是 int 0，按 double 读取得到默认值 0
		text.setText("《" + getIntent().getStringExtra("TITLE") + "》\n作者：" + getIntent().getStringExtra("AUTHOR")
				+ "\n位置：" + getIntent().getDoubleExtra("POSITION", 0));
		setContentView(text);
	}
}
