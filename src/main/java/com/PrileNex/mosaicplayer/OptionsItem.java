/*
 * Plain data for one options row: label and icon resource through getters and setters, and id as a
 * package field read and written directly.
 */
package com.PrileNex.mosaicplayer;

/**
 * One menu row. Iconres 0 means no icon, and id stays -1 until set.
 */
class OptionsItem
{

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String s)
    {
        label = s;
    }

    public int getIconRes()
    {
        return iconRes;
    }

    public void setIconRes(int i)
    {
        iconRes = i;
    }

    int iconRes;
    String label;
    int id;

    OptionsItem()
    {
    id = -1;
    }

}
