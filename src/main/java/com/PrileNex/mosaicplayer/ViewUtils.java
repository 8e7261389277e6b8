/*
 * Sets a view's background drawable through whichever View method the running Android version has,
 * so callers need no version check of their own.
 */
package com.PrileNex.mosaicplayer;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Small helpers for views across Android versions.
 */
public class ViewUtils {
	/**
	 * setBackground exists only from API 16; earlier versions need setBackgroundDrawable.
	 */
	@SuppressLint("NewApi")
	public static void setBackground(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT < 16) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}
}
