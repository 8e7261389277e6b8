/*
 * Click handler shared by the library header and selection bar buttons, dispatching on the clicked
 * view's id to the matching activity action. Clicks are dropped unless the last scroll state
 * stored by ScrollStateListener is idle. Two branches open a transparent dialog holding a GridView
 * filled by setupGridList or setupMenuList, anchored to the top left or top right corner with a
 * matching slide animation and a width derived from the count that setup call returns.
 */
package com.PrileNex.mosaicplayer;

import android.app.Dialog;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;

class HeaderClickListener implements View.OnClickListener
{
    final LibraryActivity activity;
    
    HeaderClickListener(LibraryActivity activity)
    {
        this.activity  = activity;
    }

    @Override
    public void onClick(View view)
    {
        // pendingType holds the last scroll state, so a click during a touch scroll or fling
        // returns here with no effect.
        if (activity.pendingType != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            return;
        
        if (activity.clearFilter.getId() == view.getId())
            activity.clearFilterText();
        else
        if (activity.headerArtwork.getId() == view.getId())
        {
            activity.dialog = new Dialog(activity, R.style.TransparentDlg);
            GridView list = new GridView(activity);
            
            // The returned count scales the window width below.
            int width = activity.setupGridList(list, false);
            activity.dialog.setContentView(list);
            activity.dialog.getWindow().getAttributes().windowAnimations = R.style.LeftDlgAnimation;
            WindowManager.LayoutParams wlp = activity.dialog.getWindow().getAttributes();
            wlp.gravity = Gravity.TOP | Gravity.LEFT;
            // Offsets of 0 place the window flush in the corner set by gravity.
            wlp.x = wlp.y = 0;
            Resources res = activity.getResources();
            float fontSize = 10.0f * res.getDimension(R.dimen.lib_header_font);
            // Width is the count times the truncated sum of ten header font dimensions plus one
            // header size, in pixels; e.g. a count of 3 with dimensions 2.0 and 30.0 gives 3 *
            // (int)(20 + 30) = 150.
            wlp.width = width * ((int)(fontSize + res.getDimension(R.dimen.lib_header_size)));
            wlp.verticalMargin = 0.0f;
            activity.dialog.getWindow().setAttributes(wlp);
            activity.dialog.show();
        }
        else
        if (activity.libDetailsButton.getId() == view.getId())
            activity.showItemMenu();
        else
        if (activity.settingsButton != null && activity.settingsButton.getId() == view.getId()) // Click on main menu
        {
            activity.dialog = new Dialog(activity, R.style.TransparentDlg);
            GridView list = new GridView(activity);
            
            // Same sizing as the artwork dialog, but the menu list sets the count and the window
            // opens at the right edge.
            int width = activity.setupMenuList(list);
            activity.dialog.setContentView(list);
            activity.dialog.getWindow().getAttributes().windowAnimations = R.style.RightDlgAnimation;
            WindowManager.LayoutParams wlp = activity.dialog.getWindow().getAttributes();
            wlp.gravity = Gravity.TOP | Gravity.RIGHT;
            wlp.x = wlp.y = 0;
            Resources res = activity.getResources();
            float fontSize = 10.0f * res.getDimension(R.dimen.lib_header_font);
            wlp.width = width * ((int)(fontSize + res.getDimension(R.dimen.lib_header_size)));
            wlp.verticalMargin = 0.0f;
            activity.dialog.getWindow().setAttributes(wlp);
            activity.dialog.show();
        }
        else
        if (activity.browserHeaderLayout.getId() == view.getId()) // Click on header path
        {
            // At the root of the current browser the click does nothing; below it openItem is
            // called with null instead of an item.
            if (!activity.currentBrowser.isNotRoot())
                return;
            activity.openItem(null);
        }
        else
        if (activity.selectAddButton.getId() == view.getId()) // Click on add to queue
        {
            // In the playlist browser the add button does nothing.
            if (activity.currentBrowser != activity.playlistBrowserPage)
            {
                activity.refreshPlayer();
                activity.listController.refresh();
                activity.hideSelection();
            }
        }
        else
        if (activity.previewAddButton.getId() == view.getId())
        {
            // Adds the previewed song to the queue, then ends the preview.
            activity.refreshLibrary();
            activity.libraryCore.getMosaicLibrary().pause();
        }
        else
        if (activity.selectAllText.getId() == view.getId())
            activity.setSelectAll(true);
        else
        if (activity.selectCancelText.getId() == view.getId()) // Click on selection cancel text button
            activity.hideSelection();
    }
}
