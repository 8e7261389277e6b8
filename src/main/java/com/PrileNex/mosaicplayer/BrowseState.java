/*
 * Plain data holder: list positions, saved Parcelable list state, three ids and a path.
 */
package com.PrileNex.mosaicplayer;

import android.os.Parcelable;

class BrowseState 
{
    int position;
    int top;
    Parcelable listState;
    int first;
    int offset;
    int songId;
    int artistId;
    int albumId;
    String path;

    public BrowseState() {}
}
