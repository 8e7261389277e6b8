package com.PrileNex.mosaicplayer;

// Web item (url != null) or local (path != null)
public class ImageItem
{
    /**
     * If both are set, GalleryAdapter treats the item as local because it checks path first.
     */
    public String url, path;
}
