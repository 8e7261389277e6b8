/*
 * Positions the equalizer's band columns inside the reported bounds and, when asked, rebuilds the
 * scaled rail, knob and button bitmaps. All sizes derive from the bounds' width and height; each
 * band gets one column a fifth of the width wide, and the columns run left to right in band order.
 * Children are placed from 0,0 inside equalizerGroup, not at left and top.
 */
package com.PrileNex.mosaicplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.TypedValue;

class LayoutCallbackImpl implements BoundsListener {
  final EffectsActivity activity;

  LayoutCallbackImpl(EffectsActivity effectsActivity) {
    super();
    activity = effectsActivity;
  }

  /**
   * rescale true means the bitmaps are rescaled.
   */
  public void onBoundsChanged(
      boolean rescale, int left, int top, int right, int bottom) {
    // Keeps the last bounds so EffectsAttachedListener can replay them.
    if (activity.clipRect == null)
      activity.clipRect = new Rect(left, top, right, bottom);
    else
      activity.clipRect.set(left, top, right, bottom);
    int height = bottom - top;
    int width = right - left;
    int columnWidth = width / 5;
    // Five bands fill the width exactly; the group is as wide as the bands' columns.
    activity.equalizerGroup.layout(0, 0, columnWidth * activity.bandCount, bottom);
    int sliderWidth = width / 12;
    int labelWidth = width / 6;
    int labelHeight = width / 18;
    int buttonWidth = width / 8;
    // Example for 600 by 400: column 120, slider 50, label 100 by 33, button 75, rail 400 - 66 -
    // 75 = 259. The height must exceed twice labelHeight plus buttonWidth, or the rail height is
    // not positive and createScaledBitmap throws.
    int railHeight = height - labelHeight * 2 - buttonWidth;
    // Bitmaps are only rescaled when the size really changed
    if (rescale) {
      Bitmap railBitmap =
        BitmapFactory.decodeResource(
          activity.getResources(), R.drawable.eqrail);
      activity.sliderBitmap =
        Bitmap.createScaledBitmap(
          railBitmap,
          (int) ((float) sliderWidth * 0.7F),
          railHeight,
          true);
      Bitmap knobBitmap =
        BitmapFactory.decodeResource(
          activity.getResources(), R.drawable.knob);
      // The knob is scaled to the slider width, keeping its aspect ratio.
      activity.thumbBitmap =
        Bitmap.createScaledBitmap(
          knobBitmap,
          sliderWidth,
          sliderWidth * knobBitmap.getHeight() / knobBitmap.getWidth(),
          true);
      Bitmap buttonOnBitmap =
        BitmapFactory.decodeResource(
          activity.getResources(), R.drawable.eqbtnon);
      // Both button bitmaps are half of buttonWidth wide with their aspect kept; the integer
      // expression is evaluated left to right.
      activity.trackBitmap =
        Bitmap.createScaledBitmap(
          buttonOnBitmap,
          buttonWidth / 2,
          buttonOnBitmap.getHeight() * buttonWidth / 2 / buttonOnBitmap.getWidth(),
          true);
      Bitmap buttonOffBitmap =
        BitmapFactory.decodeResource(
          activity.getResources(), R.drawable.eqbtnoff);
      activity.curveBitmap =
        Bitmap.createScaledBitmap(
          buttonOffBitmap,
          buttonWidth / 2,
          buttonOffBitmap.getHeight() * buttonWidth / 2 / buttonOffBitmap.getWidth(),
          true);
    }
    int band = 0;
    int columnLeft = 0;
    // The text scales with the label row height.
    float textSize = (float) labelHeight / 2.3F;
    while (band < activity.bandCount) {
      activity.bandSliders[band].setBitmaps(activity.sliderBitmap, activity.thumbBitmap);
      // Each column stacks the level label row, the rail, the frequency label row, then the
      // button; columnLeft is the column's left edge.
      activity.bandSliders[band].layout(
        (columnWidth - sliderWidth) / 2 + columnLeft,
        0 + labelHeight,
        (columnWidth + sliderWidth) / 2 + columnLeft,
        railHeight + (0 + labelHeight));
      activity.bandGainLabels[band].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      activity.bandGainLabels[band].layout(
        (columnWidth - labelWidth) / 2 + columnLeft,
        0,
        (columnWidth + labelWidth) / 2 + columnLeft,
        0 + labelHeight);
      activity.bandFreqLabels[band].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      activity.bandFreqLabels[band].layout(
        (columnWidth - labelWidth) / 2 + columnLeft,
        railHeight + (0 + labelHeight),
        (columnWidth + labelWidth) / 2 + columnLeft,
        railHeight + labelHeight * 2);
      // In the 600 by 400 example, the first button spans 41 to 78 across and 343 down to 400.
      activity.bandChecks[band].layout(
        (columnWidth - buttonWidth / 2) / 2 + columnLeft,
        railHeight + labelHeight * 2 + buttonWidth / 4,
        (buttonWidth / 2 + columnWidth) / 2 + columnLeft,
        bottom - top);
      activity.bandChecks[band].setBitmaps(activity.trackBitmap, activity.curveBitmap);
      columnLeft += columnWidth;
      band++;
    }
  }
}
