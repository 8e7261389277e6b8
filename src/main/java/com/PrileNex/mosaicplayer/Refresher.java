/*
 * Single-method callback interface; each implementation decides what refresh does.
 */
package com.PrileNex.mosaicplayer;

public interface Refresher
{
    void refresh();
}
