/*
 * Maps a tag field id to its display label: 0, 1 and 2 give fixed English names, any other id an
 * empty string.
 */
package com.PrileNex.mosaicplayer;

class TagTypeNames
{
    static String labelFor(int fieldId)
    {
        String label;
        switch (fieldId)
        {
        case 0:
            label = "Genre"; break;
        case 1:
            label = "Style"; break;
        case 2:
            label = "Last.Fm tags"; break;
        default:
            label = "";
        }
        
        return label;
    }
}
