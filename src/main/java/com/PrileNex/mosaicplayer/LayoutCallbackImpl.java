package com.PrileNex.mosaicplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

class LayoutCallbackImpl implements BoundsListener {
  final EffectsActivity activity;

  LayoutCallbackImpl(EffectsActivity effectsactivity) {
    super();
    activity = effectsactivity;
  }

  /**
   * flag true means the bitmaps are rescaled; i, j, k, l are left, top, right, bottom.
   */
  public void onBoundsChanged(
      boolean flag, int i, int j, int k, int l) {
    // Keeps the last bounds so RefreshCallbackImpl can replay them.
    if (activity.clipRect == null)
      activity.clipRect = new Rect(i, j, k, l);
    else
      activity.clipRect.set(i, j, k, l);
    // Sizes follow the width; width 600, height 400 gives column 120, slider 50, label 100, label
    // row 33, button 75, rail 400 - 66 - 75 = 259.
    int i1 = l - j;
    int j1 = k - i;
    int k1 = j1 / 5;
    // Each band gets a fifth of the width, so the group is wider than the bounds when bandCount
    // exceeds 5.
    activity.equalizerGroup.layout(0, 0, k1 * activity.bandCount, l);
    int l1 = j1 / 12;
    int i2 = j1 / 6;
    int j2 = j1 / 18;
    int k2 = j1 / 8;
    int l2 = i1 - j2 * 2 - k2;
    // Bitmaps are only rescaled when the size really changed
    if (flag) {
      Bitmap bitmap =
        BitmapFactory.decodeResource(
          activity.getResources(), R.drawable.eqrail);
      // The rail is 70 percent of the slider width and the full rail height.
      activity.sliderBitmap =
        Bitmap.createScaledBitmap(
          bitmap,
          (int) ((float) l1 * 0.7F),
          l2,
          true);
      Bitmap bitmap1 =
        BitmapFactory.decodeResource(
          activity.getResources(), R.drawable.knob);
      // The knob is the slider width, aspect ratio kept.
      activity.thumbBitmap =
        Bitmap.createScaledBitmap(
          bitmap1,
          l1,
          l1 * bitmap1.getHeight() / bitmap1.getWidth(),
          true);
      Bitmap bitmap2 =
        BitmapFactory.decodeResource(
          activity.getResources(), R.drawable.eqbtnon);
      // Button bitmaps are half the button size wide, aspect ratio kept; integer arithmetic runs
      // left to right.
      activity.trackBitmap =
        Bitmap.createScaledBitmap(
          bitmap2,
          k2 / 2,
          bitmap2.getHeight() * k2 / 2 / bitmap2.getWidth(),
          true);
      Bitmap bitmap3 =
        BitmapFactory.decodeResource(
          activity.getResources(), R.drawable.eqbtnoff);
      activity.curveBitmap =
        Bitmap.createScaledBitmap(
          bitmap3,
          k2 / 2,
          bitmap3.getHeight() * k2 / 2 / bitmap3.getWidth(),
          true);
    }
    int i3 = 0;
    int j3 = 0;
    // Unit 0 is pixels, so the text scales with the label row height.
    float f = (float) j2 / 2.3F;
    while (i3 < activity.bandCount) {
      activity.bandSliders[i3].setBitmaps(activity.sliderBitmap, activity.thumbBitmap);
      // Each column stacks the level label row, the rail, the frequency label row, then the
      // button; j3 is the column's left edge.
      activity.bandSliders[i3].layout(
        (k1 - l1) / 2 + j3,
        0 + j2,
        (k1 + l1) / 2 + j3,
        l2 + (0 + j2));
      activity.bandGainLabels[i3].setTextSize(0, f);
      activity.bandGainLabels[i3].layout(
        (k1 - i2) / 2 + j3,
        0,
        (k1 + i2) / 2 + j3,
        0 + j2);
      activity.bandFreqLabels[i3].setTextSize(0, f);
      activity.bandFreqLabels[i3].layout(
        (k1 - i2) / 2 + j3,
        l2 + (0 + j2),
        (k1 + i2) / 2 + j3,
        l2 + j2 * 2);
      // The bottom is the bounds height, since children are placed from 0.
      activity.bandChecks[i3].layout(
        (k1 - k2 / 2) / 2 + j3,
        l2 + j2 * 2 + k2 / 4,
        (k2 / 2 + k1) / 2 + j3,
        l - j);
      activity.bandChecks[i3].setBitmaps(activity.trackBitmap, activity.curveBitmap);
      j3 += k1;
      i3++;
    }
  }
}
