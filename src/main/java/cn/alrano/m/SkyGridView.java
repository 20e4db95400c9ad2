/*
 * A GridView subclass with only the XML-inflation constructor; it adds no behaviour of its own.
 */
package cn.alrano.m;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 电子书书架的网格
 */
public class SkyGridView extends GridView {

	public SkyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
