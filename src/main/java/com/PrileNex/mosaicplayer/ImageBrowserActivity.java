/*
 * Lets the user pick artwork for an artist or album. It works either by searching online into a
 * temporary cache directory (when the "type" extra is 1) or by listing files the artwork provider
 * has already cached. Static helpers turn a gallery-picked Uri into a file path and pass it to the
 * provider's saveArtwork, and showManageDialog offers the per-item picture actions. onCreate reads
 * the launch extras and either calls startSearch or fills results from the cache. startSearch
 * increments searchId, clears the previous results and temp files, then calls requestArtwork with
 * resultCallback; addPendingItem tags each load request with that searchId. onDestroy interrupts
 * the threads, stops the executor, empties the temp directory and releases the AppController.
 */
package com.PrileNex.mosaicplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Image browser.
 * Manages artwork downloading.
 */
public class ImageBrowserActivity extends Activity
{
	private final String logTag=
			(ImageBrowserActivity.class).getSimpleName();
	private final boolean debugEnabled=false;

	/**
	 * Items the grid shows. A new search clears it; in cache mode onCreate fills it once from the
	 * cached files.
	 */
	ArrayList<ImageItem> results;
	/**
	 * Static so the static handleActivityResult can save a gallery pick under the most recent
	 * search terms. startSearch sets it, and it is null when the artist field was empty.
	 */
	static String searchArtist;
	static String searchAlbum;
	File tempDir;
	/**
	 * Incremented under counterLock each time a search actually starts, and copied into every new
	 * ImageLoadRequest as its generation.
	 */
	int searchId;

	Thread workerThread;
	ImageLoaderThread searchThread;

	com.PrileNex.artworkprovider.HttpFetcher artworkProvider;

	/**
	 * True only when the launch intent's "type" extra is 1. It selects searching over browsing the
	 * cache.
	 */
	private boolean downloadMode=false;

	ProgressDialog progressDialog;
	Button searchButton;
	EditText artistField;
	EditText albumField;
	GridView galleryGrid;
	/**
	 * Half the display width in pixels, computed in onCreate.
	 */
	int columnWidth;
	GalleryAdapter gridAdapter;
	ThreadPoolExecutor executor;
	/**
	 * Holds ImageLoadRequest objects and doubles as its own monitor in addPendingItem. It is
	 * cleared only after searchThread has been joined.
	 */
	ArrayList pendingItems=new ArrayList();

	String album;
	String artist;
	int artistId;
	int albumId;
	AppController artworkManager;

	Object lock;
	private Object counterLock;

	AdapterView.OnItemClickListener itemClickListener=new ImageItemClickListener(this);
	DialogInterface.OnCancelListener cancelListener=new LoadCancelListener(this);
	View.OnClickListener searchClickListener=new BrowseClickListener(this);
	com.PrileNex.artworkprovider.ItemsCallback resultCallback=new ArtworkResultHandler(this);

	/**
	 * Reads the "_data" column of the first row matching the selection. It returns null when the
	 * query gives no cursor or no rows. The finally block closes the cursor on every path,
	 * including when getColumnIndexOrThrow throws.
	 */
	public static String queryDataColumn(Context context,Uri contentUri,
			String selection,String[] selectionArgs)
	{
		Cursor cursor=null;
		String column="_data";
		String[] projection={column};

		try
		{
			cursor=context.getContentResolver().query(contentUri,projection,
					selection,selectionArgs,null);

			if(cursor==null)
				return(null);

			if(!cursor.moveToFirst())
				return(null);

			int columnIndex=cursor.getColumnIndexOrThrow(column);

			return(cursor.getString(columnIndex));
		}
		finally
		{
			if(cursor!=null)
				cursor.close();
		}
	}

	/**
	 * @param uri The Uri to check.
	 * @return Whether the Uri authority is ExternalStorageProvider.
	 */
	public static boolean isExternalStorageDocument(Uri uri)
	{
		return("com.android.externalstorage.documents".equals(uri.getAuthority()));
	}

	/**
	 * @param uri The Uri to check.
	 * @return Whether the Uri authority is DownloadsProvider.
	 */
	public static boolean isDownloadsDocument(Uri uri)
	{
		return("com.android.providers.downloads.documents".equals(uri.getAuthority()));
	}

	/**
	 * @param uri The Uri to check.
	 * @return Whether the Uri authority is MediaProvider.
	 */
	public static boolean isMediaDocument(Uri uri)
	{
		return("com.android.providers.media.documents".equals(uri.getAuthority()));
	}

	@SuppressLint("NewApi")
	public static String getFilePath(Context context,Uri uri)
	{
		// Stays null unless one of the branches below resolves a path. Document Uris are checked
		// first on KitKat and later; other Uris fall through to the scheme checks.
		String path=null;
		// Uri is different in versions after KITKAT (Android 4.4), we need to
		// deal with different Uris.
		if((Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
			&&DocumentsContract.isDocumentUri(context,uri))
		{
			if(isExternalStorageDocument(uri))
			{
				String docId=DocumentsContract.getDocumentId(uri);
				// An id such as "primary:Music/cover.jpg" splits into type "primary" and
				// "Music/cover.jpg", giving the path <external storage>/Music/cover.jpg. Any other
				// volume type leaves the path null.
				String[] split=docId.split(":");
				String type=split[0];

				if("primary".equalsIgnoreCase(type))
					path=Environment.getExternalStorageDirectory()+"/"+split[1];
			}
			else if(isDownloadsDocument(uri))
			{
				String id=DocumentsContract.getDocumentId(uri);
				// A numeric downloads document id is a row id appended to the public downloads
				// Uri. Newer versions give "raw:" and the file's path, or an id such as "msf:12"
				// that names no public download row and gives null.
				if(id.startsWith("raw:"))
					path=id.substring(4);
				else if(android.text.TextUtils.isDigitsOnly(id))
					path=queryDataColumn(context,ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"),
							Long.valueOf(id).longValue()),null,null);
			}
			else if(isMediaDocument(uri))
			{
				// Media ids have the form "image:42". The type picks the MediaStore table, and
				// "42" is matched against _id.
				String docId=DocumentsContract.getDocumentId(uri);
				String[] split=docId.split(":");
				String type=split[0];
				Uri contentUri=null;
				if("image".equals(type))
					contentUri=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				else if("video".equals(type))
					contentUri=MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				else if("audio".equals(type))
					contentUri=MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				path=queryDataColumn(context,contentUri,"_id=?",
						new String[]{split[1]});
			}
		}
		else if("content".equalsIgnoreCase(uri.getScheme()))
			path=queryDataColumn(context,uri,null,null);
		else if("file".equalsIgnoreCase(uri.getScheme()))
			path=uri.getPath();
		// Null here means the Uri could not be mapped to a file; handleActivityResult treats that
		// as an error.
		return(path);
	}//public static String getFilePath(Context context,Uri uri)

	/**
	 * Returns -1, 0 or 1. For request 1000 (gallery pick) it returns -1 when the result is not OK,
	 * there is no data or no path could be resolved; otherwise it saves the picked file as artwork
	 * for the static searchArtist/searchAlbum and returns 1. For request 1001, the code launch
	 * uses, it returns 1 on RESULT_OK and 0 otherwise. Any other request code gives 0.
	 */
	public static int handleActivityResult(Context context,int code,int result,Intent data)
	{
		if(code==1000)
		{
			if(result!=RESULT_OK)
				return(-1);//error

			if(data==null||data.getData()==null)
				return(-1);//error

			Uri u=data.getData();

			String filePath=null;

			if(u!=null)
				filePath=getFilePath(context,u);

			if(filePath==null)
				return(-1);//error

			File origin=new File(filePath);

			AppController.getInstance(context).getArtworkProvider()
					.saveArtwork(searchArtist,searchAlbum,origin);
			return(1);//image processed
		}
		else if(code!=1001)
			return(0);

		if(result==Activity.RESULT_OK)
			return(1);//image processed

		return(0);
	}

	/**
	 * Shows nothing unless the item is kind 1 with an artist index of at least 0 and a non-empty
	 * artist, or kind 2 with an album index of at least 0 and a non-empty album other than
	 * "bluetooth".
	 */
	public static void showManageDialog(Activity parent,
			Refresher refresher,SongInfo d)
	{
		if(d.kind!=1&&d.kind!=2)
			return;

		if(d.kind==1)
		{
			if(d.artistIndex<0||d.artist==null||d.artist.length()==0)
				return;
		}

		if(d.kind==2)
		{
			if(d.albumIndex<0||d.album==null||d.album.length()==0)
				return;

			if(d.album!=null&&d.album.equals("bluetooth"))
				return;
		}

		// The dialog passes the chosen position to PictureOptionsListener, so the order of these
		// labels fixes which index means which action.
		String[] actionList={"Automatic search",
				"Choose from cache",
				"Choose from Internet",
				"Choose from gallery",
				"Disable"};

		ArrayAdapter<?> adapter=new ArrayAdapter<Object>(
				parent,android.R.layout.select_dialog_item,actionList);
		AlertDialog.Builder builder=new AlertDialog.Builder(parent);
		if(d.kind==1)
			builder.setTitle("Manage picture");
		else
			builder.setTitle("Manage artwork");

		builder.setAdapter(adapter,new PictureOptionsListener(
				parent,d,refresher));
		AlertDialog dialog=builder.create();
		dialog.show();
	}

	/**
	 * Always starts the activity with request code 1001; reqCode only becomes the "type" extra,
	 * and 1 selects download mode. With albumId -1 no "album" extra is stored, so onCreate hides
	 * the album field.
	 */
	static void launch(Activity parent,int reqCode,int artistId,
			String artist,int albumId,String album)
	{
		Intent intent=new Intent(parent,ImageBrowserActivity.class);
		intent.putExtra("type",reqCode);
		intent.putExtra("artistID",artistId);
		intent.putExtra("artist",artist);
		if(albumId!=-1)
		{
			intent.putExtra("albumID",albumId);
			intent.putExtra("album",album);
		}
		else
			intent.putExtra("albumID",-1);
		parent.startActivityForResult(
				intent,1001);
	}

	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		artworkProvider=new com.PrileNex.artworkprovider.HttpFetcher();
		setTitle("Pick artwork");

		artworkManager=AppController.getInstance(this);

		Display dis=getWindowManager().getDefaultDisplay();
		Point size=new Point();
		// getSize needs API 13. Older versions use the deprecated getWidth; both give half the
		// width, e.g. 720 px becomes 360.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			dis.getSize(size);
			columnWidth=size.x/2;
		}
		else
		{
			columnWidth=dis.getWidth()/2;
		}

		setContentView(R.layout.imagebrowser);
		setProgressBarIndeterminateVisibility(true);

		lock=new Object();
		counterLock=new Object();

		results=new ArrayList();

		artistField=(EditText)findViewById(R.id.edsearch);
		albumField=(EditText)findViewById(R.id.edsearch2);

		searchButton=(Button)findViewById(R.id.btsearch);
		searchButton.setOnClickListener(searchClickListener);

		//initialize the browser grid
		galleryGrid=(GridView)findViewById(R.id.gallerygrid);
		galleryGrid.setOnItemClickListener(itemClickListener);

		getWindow().setSoftInputMode(WindowManager
				.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Bundle bundle=getIntent().getExtras();

		if(bundle.getInt("type")==1)
			downloadMode=true;

		artistId=bundle.getInt("artistID");
		albumId=bundle.getInt("albumID");
		artist=bundle.getString("artist");
		album=bundle.getString("album");
		// An empty string stands in for a missing artist so the text field and cache lookup get a
		// non-null value.
		if(artist==null)
			artist="";
		gridAdapter=new GalleryAdapter(this,this);
		galleryGrid.setAdapter(gridAdapter);
		artistField.setText(artist);
		// Without an album only the artist can be searched. albumField is set to null, and
		// startSearch and later code check it for null before using it.
		if(album==null)
		{
			albumField.setVisibility(View.GONE);
			albumField=null;
		}
		else
			albumField.setText(album);

		executor=ThreadPoolFactory.createThreadPool(
				1,1,30,TimeUnit.SECONDS,true);

		if(downloadMode)
		{
			// Search downloads go to a "temporary" folder under the app's external cache;
			// clearTempDir empties it.
			File temp=getExternalCacheDir();
			tempDir=new File(temp,"temporary");
			if(tempDir.exists()==false)
				tempDir.mkdirs();

			// The progress dialog exists only in download mode. Cancelling it goes to
			// LoadCancelListener.
			progressDialog=new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("Searching");
			progressDialog.setMessage("please wait...");
			progressDialog.setCancelable(true);
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(cancelListener);
			startSearch();
		}
		else
		{
			//just cache
			LinearLayout ll=(LinearLayout)findViewById(R.id.searchbar);
			// In cache mode the search bar is hidden; the grid only shows files already cached for
			// this artist and album.
			ll.setVisibility(View.GONE);
			File[] list=artworkManager.getArtworkProvider()
					.getCachedFiles(artist,album);
			// A null list and an empty list get different messages; both dialogs offer only Quit.
			if(list==null)
				showMessage("Information",
						"No cached image found.");
			else
			{
				for(int c=0;c<list.length;c++)
				{
					ImageItem nii=new ImageItem();
					nii.path=list[c].getAbsolutePath();
					results.add(nii);
				}

				if(results.size()==0)
					showMessage("Information:",
							"No file found in the cache.");
			}
		}
	}//public void onCreate(Bundle savedInstanceState)

	/**
	 * Deletes only plain files directly inside the temp directory; subdirectories and their
	 * contents stay.
	 */
	private void clearTempDir()
	{
		if(tempDir!=null&&tempDir.exists())
		{
			File[] list=tempDir.listFiles();
			for(int c=0;c<list.length;c++)
			{
				if(list[c].isDirectory()==false)
					list[c].delete();
			}
		}
	}

	/**
	 * The dialog cannot be dismissed with Back. Its single Quit button is handled by
	 * FinishClickListener.
	 */
	private void showMessage(String title,String msg)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg).setCancelable(false)
			.setPositiveButton("Quit",
				new FinishClickListener(this));

		AlertDialog dialog=builder.create();
		dialog.show();
	}

	/**
	 * Needs tempDir, so it is only called in download mode. Any earlier searchThread is
	 * interrupted and joined before pendingItems is cleared; if the join itself is interrupted the
	 * method returns without starting a new search.
	 */
	final void startSearch()
	{
		if(tempDir.exists()==false)
		{
			showMessage("Error:",
					"Cache directory does not exist!");
		}
		else
		{
			if(searchThread!=null)
			{
				searchThread.interrupt();
				try
				{
					searchThread.join();
					pendingItems.clear();
				}
				catch(InterruptedException e){return;}
				searchThread=null;
			}

			searchArtist=null;
			if(artistField.getText()!=null)
				searchArtist=artistField.getText().toString();
			searchAlbum=null;
			if(albumField!=null&&albumField.getText()!=null)
				searchAlbum=albumField.getText().toString();
			// Empty fields become null: an artist is required, the album is optional.
			if(searchArtist!=null&&searchArtist.length()==0)
				searchArtist=null;
			if(searchAlbum!=null&&searchAlbum.length()==0)
				searchAlbum=null;

			if(searchArtist==null)
				Toast.makeText(this,
						"Please provide artist name",
						Toast.LENGTH_SHORT).show();
			else
			{
				// Bumping the id before clearing results means requests queued from here on carry
				// the new generation.
				synchronized(counterLock)
				{
					searchId++;
				}

				results.clear();
				gridAdapter.notifyDataSetChanged();

				clearTempDir();
				try
				{
					// Only when the provider accepts the request are the inputs disabled, the grid
					// adapter detached and the spinner shown. Otherwise a toast reports that
					// downloading is unavailable and the fields stay editable.
					if(artworkManager.getArtworkProvider().requestArtwork(
							searchArtist,searchAlbum,resultCallback))
					{
						artistField.setEnabled(false);
						if(albumField!=null)
							albumField.setEnabled(false);
						searchButton.setEnabled(false);
						galleryGrid.setAdapter(null);
						progressDialog.show();
					}
					else
					{
						Toast.makeText(this,
								"Download unavailable",
								Toast.LENGTH_SHORT).show();
					}
				}catch(InterruptedException e){}
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Teardown order: interrupt both threads, shut the executor down and wait up to 3 seconds,
	 * then join searchThread before clearing pendingItems. Temp files are deleted only after that.
	 * artworkManager is nulled after release, so nothing may use it after this point.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if(workerThread!=null)
			workerThread.interrupt();
		if(searchThread!=null)
			searchThread.interrupt();

		if(executor!=null)
			executor.shutdownNow();
		try
		{
			executor.awaitTermination(3,TimeUnit.SECONDS);
		}catch(InterruptedException e){}

		if(searchThread!=null)
		{
			try
			{
				searchThread.join();
				pendingItems.clear();
			}
			catch(InterruptedException e){}
		}

		clearTempDir();

		if(progressDialog!=null)
			progressDialog.dismiss();

		artworkManager.release(this);
		artworkManager=null;
	}

	/**
	 * Ignores null paths and paths already queued, whatever their generation. A new request
	 * records the current searchId and the caller's grid position.
	 */
	void addPendingItem(int position,String filePath)
	{
		if(filePath==null)
			return;

		// Duplicate detection is a linear scan comparing localPath strings, done under the same
		// monitor as the insert so two callers cannot queue the same path.
		synchronized(pendingItems)
		{
			// skip files already queued
			for(int c=0;c<pendingItems.size();c++)
			{
				ImageLoadRequest queued=(ImageLoadRequest)pendingItems.get(c);
				if(queued.localPath.equals(filePath))
					return;
			}

			ImageLoadRequest request=new ImageLoadRequest(this);
			request.position=position;
			request.generation=searchId;
			request.localPath=filePath;
			pendingItems.add(request);
		}//synchronized(pendingItems)
	}//void addPendingItem(...)
}//public class ImageBrowserActivity extends Activity
