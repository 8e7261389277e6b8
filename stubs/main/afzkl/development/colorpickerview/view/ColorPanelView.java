/*
 * Small stand-in for the colour picker library (afzkl.development.colorpickerview), which no
 * package registry serves. It holds only what ColorPickerDialog uses.
 */
package afzkl.development.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows one colour as a filled rectangle inside a thin grey border.
 */
public class ColorPanelView extends View {
	private final Paint paint = new Paint();
	private final float border;
	private int color = Color.BLACK;

	public ColorPanelView(Context context) {
		this(context, null);
	}

	public ColorPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		border = context.getResources().getDisplayMetrics().density;
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.GRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(color);
		canvas.drawRect(border, border, getWidth() - border, getHeight() - border, paint);
	}
}
