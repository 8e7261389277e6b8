/*
 * Dispatches the edit dialog's toolbar buttons by comparing the clicked view with each button.
 * Selection buttons only change check marks. Crop, remove and paste change the songs, then
 * renumber the rows, update the player page's row count and refresh the list. Every branch except
 * the early returns ends with notifyDataSetChanged.
 */
package com.PrileNex.mosaicplayer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

class ToolbarClickListener implements View.OnClickListener {
    final PlaylistEditDialog activity;

    ToolbarClickListener(PlaylistEditDialog activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.selectAllButton == v) {
            activity.playlist.setAllChecked(true);
        } else if (activity.selectNoneButton == v) {
            activity.playlist.setAllChecked(false);
        } else if (activity.selectInvertButton == v) {
            activity.playlist.toggleChecked();
        } else if (activity.selectCropButton == v) {
            // A false result from removeCheckedSongs(false) shows the crop message; the list is
            // refreshed either way.
            if (!activity.playlist.removeCheckedSongs(false)) {
                Toast.makeText(activity.activity,"All items are selected,nothing to crop",Toast.LENGTH_SHORT).show();
            }
            activity.adapter.updateRowNumbers();
            activity.playerView.playbackController.updateRowCount();
            activity.activity.setCurrentView(activity.playerView);
            // Refiltering with the current text rebuilds filteredItems, since a non-empty filter
            // holds its own list of matches.
            activity.adapter.notifyDataSetChanged();
            activity.adapter.getFilter().filter(activity.filterEdit.getText().toString());
        } else if (activity.selectCopyButton == v) {
            activity.playlist.queueCheckedSongs();
            activity.updateClipboardCount();
        } else if (activity.selectPasteButton == v) {
            // addQueuedSongs can leave the dialog on a playlist with a different id. A changed id
            // triggers a full reload of the player page, while pasting into an empty playlist only
            // shows the player page.
            long oldPlaylist = activity.playlist.id;
            int oldSize = activity.playlist.songs.size();
            int added = activity.playlist.addQueuedSongs(activity.activity);
            activity.adapter.updateRowNumbers();
            if (oldPlaylist!=activity.playlist.id) {
                activity.playerView.reloadPlaylist();
                activity.activity.ensureEmptyPlayerView();
                activity.activity.setCurrentView(activity.playerView);
                activity.refreshButtons();
            } else if (oldSize==0) {
                activity.activity.setCurrentView(activity.playerView);
            }
            // The picker's row count is updated only when songs were added.
            if (added>0) activity.playerView.playbackController.updateRowCount();
        } else if (activity.selectRemoveButton == v) {
            if (!activity.playlist.removeCheckedSongs(true)) {
                Toast.makeText(activity.activity,"Nothing is selected",Toast.LENGTH_SHORT).show();
            }
            activity.adapter.updateRowNumbers();
            activity.playerView.playbackController.updateRowCount();
            activity.activity.setCurrentView(activity.playerView);
            activity.adapter.notifyDataSetChanged();
            activity.adapter.getFilter().filter(activity.filterEdit.getText().toString());
        } else if (activity.clearFilterButton == v) {
            activity.filterEdit.setText("");
        } else if (activity.deletePlaylistButton == v) {
            // Delete and rename do nothing for a playlist with a negative id.
            if (activity.playlist.id<0) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity.activity);
            // Both buttons go to the dialog's dialogClickListener, which acts according to the
            // button pressed.
            builder.setTitle("Confirm").setMessage("Are you sure to delete playlist?")
                    .setPositiveButton("Yes", activity.dialogClickListener)
                    .setNegativeButton("No", activity.dialogClickListener).show();
        } else if (activity.renamePlaylistButton == v) {
            if (activity.playlist.id<0) return;
            activity.showRenameDialog();
        }
        activity.adapter.notifyDataSetChanged();
    }
}
