package com.PrileNex.mosaicplayer;

/**
 * Runs after deletion: clears the library caches, then calls openItem with null.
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
		owner.activity.libraryLoader.clearCaches();
		owner.activity.libraryCore.getDatabase().clearCaches();
		
		owner.activity.openItem(null);
	}
}
