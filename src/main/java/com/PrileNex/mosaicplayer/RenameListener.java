/*
 * Dialog confirm handler that renames the selected playlist to the text typed in nameInput and
 * then refreshes the grid while keeping its scroll position.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;
import android.os.Parcelable;
import android.widget.EditText;

class RenameListener implements DialogInterface.OnClickListener
{
    final LibraryActivity activity;
    final EditText nameInput;

    RenameListener(LibraryActivity activity, EditText nameInput)
    {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        String newName = nameInput.getText().toString();
        // Empty input is rejected before the library is asked; if renamePlaylist returns false
        // nothing on screen changes.
        if (newName.length() > 0 && activity.libraryCore.getMosaicLibrary().renamePlaylist(activity.selectedItem.id, newName))
        {
            activity.selectedItem.name = newName;
            // Grid state is saved before and restored after the refresh so the refresh keeps the
            // current scroll position.
            Parcelable pos = activity.gridView.onSaveInstanceState();
            activity.listController.refresh(); // Reload view
            activity.gridView.onRestoreInstanceState(pos);
        }
    }
}
