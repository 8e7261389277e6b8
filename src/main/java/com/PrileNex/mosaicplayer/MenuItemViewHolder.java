/*
 * Holds the icon ImageView and title TextView for one menu row.
 */
package com.PrileNex.mosaicplayer;

import android.widget.ImageView;
import android.widget.TextView;

public class MenuItemViewHolder 
{
    ImageView icon;
    TextView title;
}
