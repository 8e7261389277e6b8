package com.PrileNex.mosaicplayer;

/**
 * Runs after deletion: invalidates the media cache, then calls activateItem with null.
 */
class DeleteCompleteCallback implements CompletionListener
{
	final DeleteSongsDialogListener owner;
	
	DeleteCompleteCallback(DeleteSongsDialogListener deleteDialog)
	{
		owner = deleteDialog;
	}
	
	@Override
	public void onComplete()
	{
		owner.activity.folderBrowser.isLoaded();
		owner.activity.libraryCore.getDatabase().invalidate();
		
		owner.activity.activateItem(null);
	}
}
