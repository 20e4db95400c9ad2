/*
 * Switches a screen between its content view and a tip view with an optional image, message and
 * retry button. Views are looked up by fixed ids under an activity or a root view. The no-argument
 * constructor leaves them unset, so initView or an overload taking a parent must run before show
 * or dismiss. show hides the content and reveals the tip; dismiss does the reverse.
 */
package cn.alrano.m.viewutil;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alrano.m.R;

/**
 * 无数据和无网络的提示布局
 */
public class ShowTipLayout {

	private View content_layout;
	private View tip_layout;
	private TextView tip_text;
	private ImageView tip_img;
	private TextView tip_retry;

	public ShowTipLayout(){
	}
	
	public ShowTipLayout(Activity context){
		initView(context);
	}
	
	public ShowTipLayout(View view){
		initView(view);
	}

	public void initView(Activity context) {
		content_layout = context.findViewById(R.id.content_layout);
		tip_layout = context.findViewById(R.id.tip_layout);
		// The tip's children are looked up inside tip_layout, so that view must exist under the
		// given root.
		tip_text = (TextView) tip_layout.findViewById(R.id.tip_text);
		tip_img = (ImageView) tip_layout.findViewById(R.id.tip_img);
		tip_retry = (TextView) tip_layout.findViewById(R.id.tip_retry);
	}
	
	public void initView(View view) {
		content_layout = view.findViewById(R.id.content_layout);
		tip_layout = view.findViewById(R.id.tip_layout);
		tip_text = (TextView) tip_layout.findViewById(R.id.tip_text);
		tip_img = (ImageView) tip_layout.findViewById(R.id.tip_img);
		tip_retry = (TextView) tip_layout.findViewById(R.id.tip_retry);
	}

	public void show(OnClickListener onClickListener) {
		// Default network-error form with a fixed drawable, message and retry label.
		show(R.drawable.content_error, "网络不给力", "重试", onClickListener);
	}

	/**
	 * The parent overloads rebind all views before acting, so one instance can serve different
	 * roots.
	 */
	public void show(int drawable,String text,String retry,OnClickListener onClickListener,View parent) {
		initView(parent);
		show(drawable, text, retry, onClickListener);
	}
	
	public void show(int drawable,String text,String retry,OnClickListener onClickListener,Activity context) {
		initView(context);
		show(drawable, text, retry, onClickListener);
	}

	public void show(int drawable,String text,String retry,OnClickListener onClickListener) {
		content_layout.setVisibility(View.GONE);
		tip_layout.setVisibility(View.VISIBLE);
		setImg(drawable);
		setText(text);
		setRetry(retry, onClickListener);
	}
	
	public void dismiss(View parent){
		initView(parent);
		dismiss();
	}
	
	public void dismiss(Activity context){
		initView(context);
		dismiss();
	}
	
	public void dismiss(){
		tip_layout.setVisibility(View.GONE);
		content_layout.setVisibility(View.VISIBLE);
	}

	private void setImg(int drawable) {
		// Passing -1 hides the image instead of setting a resource.
		if(drawable == -1){
			tip_img.setVisibility(View.GONE);
		}else{
			tip_img.setVisibility(View.VISIBLE);
			tip_img.setBackgroundResource(drawable);
		}
	}
	
	private void setText(String text){
		// A null or empty message hides the text view.
		if(TextUtils.isEmpty(text)){
			tip_text.setVisibility(View.GONE);
		}else{
			tip_text.setVisibility(View.VISIBLE);
			tip_text.setText(text);
		}
	}
	
	private void setRetry(String retry,OnClickListener onClickListener){
		// The retry button is shown only when a listener is given; without one the retry label is
		// ignored.
		if(onClickListener == null){
			tip_retry.setVisibility(View.GONE);
		}else{
			tip_retry.setVisibility(View.VISIBLE);
			tip_retry.setText(retry);
			tip_retry.setOnClickListener(onClickListener);
		}
	}
}
