/*
 * Handles a choice from an item menu: indexes 0 to 3 act on the activity's selectedItem, either
 * switching browser and opening a path built from its indexes or file location, or sharing its
 * file; index 4 passes the item given to the constructor to confirmRemoveFromQueue; other indexes
 * do nothing.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

class ItemActionListener implements DialogInterface.OnClickListener
{
    final LibraryActivity activity;
    final SongInfo item;

    ItemActionListener(LibraryActivity activity, SongInfo item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
        case 0: // View artist
        {
            activity.switchBrowser(activity.artistBrowser);
            SongInfo si = new SongInfo();
            // Artist paths use the artist index as the only level, e.g. artistIndex 3 opens "/3".
            si.path = "/" + Integer.toString(activity.selectedItem.artistIndex);
            activity.openItem(si);
            break;
        }
        case 1: // View album
        {
            activity.switchBrowser(activity.artistBrowser);
            SongInfo si = new SongInfo();
            // The album path adds the album index as a second level, e.g. artist 3 and album 7
            // give "/3/7".
            si.path = "/" + Integer.toString(activity.selectedItem.artistIndex) + "/" + Integer.toString(activity.selectedItem.albumIndex);
            activity.openItem(si);
            break;
        }
        case 2: // Show in folders
        {
            activity.switchBrowser(activity.folderBrowser);
            SongInfo si = new SongInfo();
            String path = activity.selectedItem.path;
            // E.g. "/music/a/song.mp3" becomes "/music/a", the folder holding the file.
            si.path = path.substring(0, path.lastIndexOf("/")); // Excluding filename
            activity.openItem(si);
            break;
        }
        case 3: // Share
        {
            Uri uri = Uri.fromFile(new File(activity.selectedItem.path));
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType("audio/*");
            // A null title leaves the chooser with its default title.
            activity.startActivity(Intent.createChooser(share, null));
            break;
        }
        case 4: { // Delete
            activity.confirmRemoveFromQueue(item);
            break;
        }
        default:
        {
            break;
        }
        }
    }
}
