/*
 * Draws the view's drawable as a circle. onDraw turns the drawable into a bitmap and uses a matrix
 * to scale it until it covers the whole view, keeping it centred. It then paints a circle whose
 * radius is half the smaller side, through a BitmapShader. ImageView.onDraw is not called, so
 * scaleType and padding have no effect. A drawable that is not a bitmap is rendered into a new
 * bitmap on every draw.
 */
package cn.alrano.m.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image center-cropped into the largest circle that fits the view.
 */
public class CircleImageView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		int w = getWidth(), h = getHeight();
		// Nothing is drawn until there is an image and a laid-out size.
		if (bitmap == null || w == 0 || h == 0) {
			return;
		}
		// Scale so the bitmap covers the view, centred.
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		// e.g. a 200x100 bitmap in a 100x100 view: scale is max(0.5, 1.0) = 1.0, and a translation
		// of (100-200)/2 = -50 moves the overflow equally off both sides.
		matrix.setScale(scale, scale);
		matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
		// CLAMP repeats the edge pixels beyond the bitmap, so rounding at the borders does not
		// leave a transparent sliver.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		// In a 120x80 view the circle has radius 40 and is centred at (60, 40); the covering image
		// outside the circle stays unpainted.
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Any other drawable is drawn at its intrinsic size into an ARGB_8888 bitmap, which the
		// matrix then scales like any other bitmap.
		int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			w = h = 1; // colour drawables have no size
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
