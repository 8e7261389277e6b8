/*
 * Wires a playlist's songs to a list view, filter box and selection toolbar in a full-screen
 * dialog. The constructor only stores the activity, player view and playlist. show() inflates the
 * layout, looks up the views and attaches shared listeners: one toolbar listener for every button,
 * a filter watcher and a row click listener. Each listener is built with this dialog and reaches
 * back into its package-private fields. refreshButtons and updateClipboardCount re-read the
 * playlist into the title, buttons and clipboard count and can be called again after changes.
 */
package com.PrileNex.mosaicplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.PrileNex.mosaicplayer.playback.Playlist;

/**
 * Full-screen dialog that edits one playlist. The view fields are null until show() runs.
 */
public class PlaylistEditDialog
{
    Resources resources;
    MosaicPlayerActivity activity;
    PlaylistAdapter adapter;
    private TextView clipboardView;
    Dialog dialog;
    EditText filterEdit;
    /**
     * These listeners are created with the object, before any view exists, and each is given this
     * dialog.
     */
    TextWatcher filterWatcher = new FilterTextWatcher(this);
    private ListView listView;
    AdapterView.OnItemClickListener itemClickListener = new PlaylistItemClickListener(this);
    View.OnClickListener buttonClickListener = new ToolbarClickListener(this);
	DialogInterface.OnClickListener dialogClickListener = new DeletePlaylistListener(this);
    PlayerView playerView;
    Playlist playlist;
    TextView titleView;
    View selectAllButton;
    View selectInvertButton;
    View selectNoneButton;
    View selectCopyButton;
    View selectCropButton;
    View selectPasteButton;
    View selectRemoveButton;
    View deletePlaylistButton;
    View renamePlaylistButton;
    View clearFilterButton;

    public PlaylistEditDialog(MosaicPlayerActivity activity, PlayerView playerView, Playlist playlist)
    {
        this.activity = activity;
        resources = activity.getResources();
        this.playlist = playlist;
        this.playerView = playerView;
    }

    /**
     * Delete and rename show only for ids >= 0. Invisible keeps their layout space. Needs show()
     * first.
     */
    final void refreshButtons()
    {
        if(playlist.id >= 0L)
        {
        	deletePlaylistButton.setVisibility(View.VISIBLE);
        	renamePlaylistButton.setVisibility(View.VISIBLE);
        } else
        {
        	deletePlaylistButton.setVisibility(View.INVISIBLE);
        	renamePlaylistButton.setVisibility(View.INVISIBLE);
        }
        // Rereading the name here lets a rename show once this runs again.
        titleView.setText(playlist.getName());
    }

    public void show()
    {
        dialog = new Dialog(activity);
        // The feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout fills the whole window rather than wrapping the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(R.layout.playlistedit);
        selectAllButton = dialog.findViewById(R.id.btSelAll);
        selectInvertButton = dialog.findViewById(R.id.btSelInvert);
        selectNoneButton = dialog.findViewById(R.id.btSelNone);
        selectCopyButton = dialog.findViewById(R.id.btSelCopy);
        selectCropButton = dialog.findViewById(R.id.btSelCrop);
        selectPasteButton = dialog.findViewById(R.id.btSelPaste);
        selectRemoveButton = dialog.findViewById(R.id.btSelRemove);
        deletePlaylistButton = dialog.findViewById(R.id.btDeletePL);
        renamePlaylistButton = dialog.findViewById(R.id.btRenamePL);
        filterEdit = (EditText)dialog.findViewById(R.id.edFilter);
        filterEdit.addTextChangedListener(filterWatcher);
        clearFilterButton = dialog.findViewById(R.id.btClearfilter);
        clearFilterButton.setOnClickListener(buttonClickListener);
        selectAllButton.setOnClickListener(buttonClickListener);
        selectInvertButton.setOnClickListener(buttonClickListener);
        selectNoneButton.setOnClickListener(buttonClickListener);
        selectCopyButton.setOnClickListener(buttonClickListener);
        selectCropButton.setOnClickListener(buttonClickListener);
        selectPasteButton.setOnClickListener(buttonClickListener);
        selectRemoveButton.setOnClickListener(buttonClickListener);
        deletePlaylistButton.setOnClickListener(buttonClickListener);
        renamePlaylistButton.setOnClickListener(buttonClickListener);
        clipboardView = (TextView)dialog.findViewById(R.id.tvClipboard);
        titleView = (TextView)dialog.findViewById(R.id.tvTitle);
        listView = (ListView)dialog.findViewById(R.id.lvPlayList);
        listView.setOnItemClickListener(itemClickListener);
        // The adapter is built over playlist.songs itself. Row numbers, buttons and the clipboard
        // count are all filled before dialog.show().
        adapter = new PlaylistAdapter(this, playlist.songs);
        listView.setAdapter(adapter);
        adapter.updateRowNumbers();
        refreshButtons();
        updateClipboardCount();
        dialog.show();
    }

    final void updateClipboardCount()
    {
        // A count of 0 still sets the text "0" but hides it, while 3 shows "3". INVISIBLE keeps
        // the view's layout space.
        int clipboardCount = playlist.getQueuedCount();
        clipboardView.setText(Integer.toString(clipboardCount));
        if(clipboardCount > 0)
        {
        	clipboardView.setVisibility(View.VISIBLE);
            return;
        } else
        {
        	clipboardView.setVisibility(View.INVISIBLE);
            return;
        }
    }

    final void showRenameDialog()
    {
        // The editor starts with the current name. The Ok listener is handed this EditText to read
        // the new name from.
        EditText editText = new EditText(activity);
        editText.setSingleLine(true);
        editText.setText(playlist.getName());
        new AlertDialog.Builder(activity)
        .setTitle(playlist.getName())
        .setMessage("Rename to:")
        .setView(editText)
        .setPositiveButton("Ok", new RenamePlaylistListener(this, editText))
        .setNegativeButton("Cancel", new RenamePlaylistCancelListener(this))
        .show();
    }

}
