/*
 * One-method callback that receives an integer progress value.
 */
package com.PrileNex.mosaicplayer;

public interface ProgressListener {
	public void onProgress(int progress);
}
