package com.PrileNex.mosaicplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

class WaveformRenderer implements DrawCallback {
  private Bitmap buffer;
  private Canvas bufferCanvas;
  private Paint paint;

  WaveformRenderer(EffectsActivity effectsactivity) {
    super();
    activity = effectsactivity;
  }

  final EffectsActivity activity;

  public void onDraw(
      DrawView drawview, Rect rect, Canvas canvas, Bitmap bitmap) {
    // The curve is re-plotted only after curvePlotted is cleared; other draws reuse the last
    // plot.
    if (!activity.curvePlotted) {
      activity.curvePlotted = true;
      activity.plotCurve(activity.bandGains);
    }
    // The curve is drawn at double resolution and scaled down into rect
    if (buffer == null
        || buffer.getWidth() != 2 * rect.width()
        || buffer.getHeight() != 2 * rect.height()) {
      // Recreated only when the view size changes.
      buffer = Bitmap.createBitmap(
          2 * rect.width(),
          2 * rect.height(),
          android.graphics.Bitmap.Config.ARGB_8888);
      bufferCanvas = new Canvas(buffer);
    }
    int width = rect.width();
    int height = rect.height();
    if (paint == null) {
      paint = new Paint();
      paint.setAntiAlias(true);
      paint.setFilterBitmap(true);
    }
    FloatPair floatpair = new FloatPair();
    paint.setStrokeWidth(1.0F);
    paint.setColor(Color.rgb(128, 128, 128));
    // The grey midline is drawn straight onto the canvas at full resolution.
    canvas.drawLine(0.0F, height / 2, width, height / 2, paint);
    paint.setStrokeWidth(4F);
    paint.setStyle(android.graphics.Paint.Style.STROKE);
    paint.setColor(Color.WHITE);
    int bufferWidth = 2 * rect.width();
    // Cleared to transparent each frame so earlier points do not remain.
    buffer.eraseColor(Color.TRANSPARENT);
    int x = 0;
    do {
      if (x >= bufferWidth) {
        break;
      }
      // pointAt takes a fraction from 0 up to below 1: at width 100, x 100 of 200 gives 0.5.
      // y is doubled to match the buffer's double height.
      floatpair =
        activity.curve.pointAt((float) x / (float) bufferWidth);
      bufferCanvas.drawPoint(x, 2.0F * floatpair.y, paint);
      x++;
    } while (true);
    // Bitmap filtering smooths the 2:1 downscale into rect.
    canvas.drawBitmap(buffer, null, rect, paint);
  }
}
