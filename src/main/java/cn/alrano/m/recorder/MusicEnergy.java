/*
 * Custom view that animates sixteen bars: start sets the running flag and invalidates, and each
 * onDraw then draws bars whose heights follow the clock and schedules the next frame 100 ms later,
 * until detaching clears the flag.
 */
package cn.alrano.m.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音页的音量条动画：start() 后一排竖条高低起伏，离开窗口时停止
 */
public class MusicEnergy extends View {

	private static final int BARS = 16;
	private final Paint paint = new Paint();
	private boolean running = false;

	public MusicEnergy(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF1E88E5);
	}

	public void start() {
		running = true;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		running = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!running) return;
		// Width is split into 32 slots, bar and gap alternating; e.g. 320 px gives 10-px bars, bar
		// 0 spanning 5 to 15.
		float barWidth = getWidth() / (BARS * 2f);
		double t = SystemClock.uptimeMillis() / 150.0;
		for (int i = 0; i < BARS; i++) {
			// 每条的高度按各自相位的正弦变化，在 20%..100% 之间
			float level = (float) (0.6 + 0.4 * Math.sin(t + i * 0.9));
			float left = barWidth * (2 * i + 0.5f);
			canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), paint);
		}
		postInvalidateDelayed(100);
	}
}
