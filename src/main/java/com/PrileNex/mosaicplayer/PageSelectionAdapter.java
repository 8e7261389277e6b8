/*
 * Forwards option picks to the activity: only options under parent 0 switch the browser, to
 * optionIndex, with false as the second argument.
 */
package com.PrileNex.mosaicplayer;

class PageSelectionAdapter implements OptionSelectedListener
{
    final LibraryActivity activity;
    
    PageSelectionAdapter(LibraryActivity activity)
    {
        this.activity  = activity;
    }
    
    @Override
    public void onOptionSelected(int parent, int optionIndex)
    {
        if (parent == 0)
            activity.setBrowserIndex(optionIndex, false);
    }
}
