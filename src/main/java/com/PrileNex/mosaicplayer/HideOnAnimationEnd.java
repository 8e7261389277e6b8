/*
 * Makes a MosaicView invisible when its animation ends; each MosaicView attaches one to its
 * outgoing slide animation.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;
import android.view.animation.Animation;

/** Hides the mosaic view when its animation is complete */ 
class HideOnAnimationEnd implements Animation.AnimationListener {
		final MosaicView view;
		
		HideOnAnimationEnd(MosaicView view) {
			this.view = view;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// INVISIBLE rather than GONE keeps the layout space, and refreshTiles stops advancing
			// tiles while the view is not VISIBLE.
			view.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) { }
		@Override
		public void onAnimationStart(Animation animation) { }
	}
