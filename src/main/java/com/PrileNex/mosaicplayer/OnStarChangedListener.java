/*
 * Receives the new star count, 0 to 5, when a touch changes StarRatingView.
 */
package com.PrileNex.mosaicplayer;

public interface OnStarChangedListener {
    void onRatingChanged(int i);
}
