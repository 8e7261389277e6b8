/*
 * Plain record of an image's size, bitmap, title and selection flag, unselected by default.
 */
package com.PrileNex.mosaicplayer;

import android.graphics.Bitmap;

class PendingImage
{
    int width, height;
    Bitmap bitmap;
    String title;
    boolean selected = false;
}
