/*
 * Small stand-in for the colour picker library (afzkl.development.colorpickerview), which no
 * package registry serves. It holds only what ColorPickerDialog uses.
 */
package afzkl.development.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour field: a saturation/value square with a hue bar on its right and, when asked, an alpha
 * bar below (left transparent, right opaque). A touch that starts on one of these parts moves
 * its marker; every change of colour is reported to the OnColorChangedListener.
 */
public class ColorPickerView extends View {
	private static final int NONE = 0, SAT_VAL = 1, HUE = 2, ALPHA = 3;

	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF satValRect = new RectF();
	private final RectF hueRect = new RectF();
	private final RectF alphaRect = new RectF();
	private final float[] hsv = {0f, 0f, 0f};
	private int alpha = 0xff;
	private boolean alphaVisible = false;
	private int tracking = NONE;
	private OnColorChangedListener listener;

	public ColorPickerView(Context context) {
		this(context, null);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(2f * density);
	}

	/** Blank margin around the painted parts, so that markers at their edges are not cut off. */
	public float getDrawingOffset() {
		return 6f * density;
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	public int getColor() {
		return Color.HSVToColor(alpha, hsv);
	}

	public void setColor(int color, boolean callback) {
		alpha = Color.alpha(color);
		Color.colorToHSV(color, hsv);
		invalidate();
		if (callback && listener != null)
			listener.onColorChanged(getColor());
	}

	public void setAlphaSliderVisible(boolean visible) {
		alphaVisible = visible;
		layoutParts(getWidth(), getHeight());
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		layoutParts(w, h);
	}

	private void layoutParts(int w, int h) {
		float offset = getDrawingOffset(), gap = 10f * density;
		float left = getPaddingLeft() + offset, top = getPaddingTop() + offset;
		float right = w - getPaddingRight() - offset, bottom = h - getPaddingBottom() - offset;
		if (alphaVisible) {
			alphaRect.set(left, bottom - 20f * density, right, bottom);
			bottom = alphaRect.top - gap;
		}
		hueRect.set(right - 30f * density, top, right, bottom);
		satValRect.set(left, top, hueRect.left - gap, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF r = satValRect;
		int pureHue = Color.HSVToColor(new float[] {hsv[0], 1f, 1f});
		paint.setShader(new LinearGradient(r.left, r.top, r.right, r.top, Color.WHITE, pureHue, Shader.TileMode.CLAMP));
		canvas.drawRect(r, paint);
		paint.setShader(new LinearGradient(r.left, r.top, r.left, r.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
		canvas.drawRect(r, paint);
		markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(r.left + hsv[1] * r.width(), r.top + (1f - hsv[2]) * r.height(), 5f * density, markerPaint);

		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++)
			hues[i] = Color.HSVToColor(new float[] {(i * 60f) % 360f, 1f, 1f});
		paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
		canvas.drawRect(hueRect, paint);
		markerPaint.setColor(Color.DKGRAY);
		float y = hueRect.top + hsv[0] / 360f * hueRect.height();
		canvas.drawLine(hueRect.left, y, hueRect.right, y, markerPaint);

		if (alphaVisible) {
			int opaque = Color.HSVToColor(hsv);
			paint.setShader(null);
			// The alpha bar's backdrop is a flat light grey in this stub, whereas the library's
			// view draws a checker pattern behind the alpha gradient.
			paint.setColor(Color.LTGRAY);
			canvas.drawRect(alphaRect, paint);
			paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, opaque & 0x00ffffff, opaque, Shader.TileMode.CLAMP));
			canvas.drawRect(alphaRect, paint);
			float x = alphaRect.left + alpha / 255f * alphaRect.width();
			canvas.drawLine(x, alphaRect.top, x, alphaRect.bottom, markerPaint);
		}
		paint.setShader(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			tracking = hit(satValRect, x, y) ? SAT_VAL : hit(hueRect, x, y) ? HUE
					: (alphaVisible && hit(alphaRect, x, y)) ? ALPHA : NONE;
		if (tracking == NONE)
			return false;

		int old = getColor();
		if (tracking == SAT_VAL) {
			hsv[1] = fraction(x, satValRect.left, satValRect.right);
			hsv[2] = 1f - fraction(y, satValRect.top, satValRect.bottom);
		} else if (tracking == HUE) {
			hsv[0] = Math.min(fraction(y, hueRect.top, hueRect.bottom) * 360f, 359.9f);
		} else {
			alpha = Math.round(fraction(x, alphaRect.left, alphaRect.right) * 255f);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			tracking = NONE;
		invalidate();
		if (listener != null && getColor() != old)
			listener.onColorChanged(getColor());
		return true;
	}

	/** A touch within the drawing offset around a part still counts as on it. */
	private boolean hit(RectF r, float x, float y) {
		float slop = getDrawingOffset();
		return x >= r.left - slop && x <= r.right + slop && y >= r.top - slop && y <= r.bottom + slop;
	}

	private static float fraction(float v, float from, float to) {
		return to <= from ? 0f : Math.max(0f, Math.min(1f, (v - from) / (to - from)));
	}
}
