/*
 * Advances the slide animation by one frame on each call to run; SlideView calls it at the end of
 * onDraw while background.scrolling is set. It copies the scroller's position into the shared
 * background state and eases the view's shown scrollX toward it. It snaps within one pixel, ends
 * the scroll once everything is at rest with no touch, and invalidates backgroundView to ask for
 * another frame.
 */
package com.PrileNex.mosaicplayer.display;

import android.util.Log;

class SlideUpdater implements Runnable 
{
    final SlideView owner;
    boolean scrolling;

    SlideUpdater(SlideView sv) 
    {
        owner = sv;
    }
    
    @Override
    public void run()
    {
        scrolling = owner.background.scroller.computeScrollOffset();
        
        if (scrolling) 
        {                    
            owner.background.scrollX = owner.background.scroller.getCurrX();
            owner.background.currentScreen = owner.background.scrollX / owner.pageWidth;
        }
        
        // Closes a third of the remaining gap per frame: from 0 toward 300 this gives 100, then
        // about 166.7, then about 211.1.
        owner.scrollX += (owner.background.scrollX - owner.scrollX) / 3;
        
        if (scrolling) 
        {
            if (Math.abs(owner.scrollX - owner.background.scroller.getFinalX()) < 1)
            {
            	owner.scrollX = owner.background.scrollX;
            	
            	if (owner.background.touchState == 0)
            	    owner.background.scroller.abortAnimation();            	
            }
        }
        else
        {
            if (Math.abs(owner.scrollX - owner.background.scrollX) < 1)
            {
            	owner.scrollX = owner.background.scrollX;
            }
        }
        
        owner.background.currentScreen = (int) (owner.scrollX / owner.pageWidth); 
     
        if (owner.background.scrollX == owner.scrollX && owner.background.touchState == 0 &&
                owner.background.scroller.isFinished())
        {    
            if (owner.background.logEnabled)
                Log.d(PlayerBackground.TAG, "Slide updater thread stopped.");   
            owner.background.endScroll();
        }
                        
        owner.background.backgroundView.invalidate(); 
    }
    
}
