/*
 * Caches a menu row's icon and label views so recycled rows skip repeated view lookups.
 */
package com.PrileNex.mosaicplayer;

import android.widget.ImageView;
import android.widget.TextView;

public class MenuViewHolder {
    ImageView icon;
    TextView label;
}
