/*
 * Shows artist or album information in a dark WebView, with a cancelable spinner while the artwork
 * provider fetches. onCreate reads the artist and album extras and calls requestArtwork with an
 * ArtworkInfoRenderer callback; the two static openers build the matching intents with type 1 or
 * 2. The AppController obtained in onCreate is released in onDestroy before the superclass call.
 */
package com.PrileNex.mosaicplayer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class LibraryDisplayActivity extends Activity
{
	private final String logTag=
			(LibraryDisplayActivity.class).getSimpleName();
	private boolean debugEnabled=false;

	Thread loaderThread;

	ProgressDialog loadingDialog;
	WebView webView;
	private AppController artworkManager;

	DialogInterface.OnCancelListener cancelListener=
			new LibraryDisplayCancelListener(this);
	com.PrileNex.artworkprovider.ItemsCallback resultCallback=
			new ArtworkInfoRenderer(this);

	@Override
	public void onDestroy()
	{
		artworkManager.release(this);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		artworkManager=AppController.getInstance(this);
		setContentView(R.layout.librarydisplay);

		webView=(WebView)findViewById(R.id.webview);
		WebSettings webs=webView.getSettings();
		webs.setDefaultTextEncodingName("utf-8");
		// The WebView is created hidden over a dark grey background (RGB 30,30,30);
		// LibraryWebClient is attached here.
		webView.setVisibility(View.INVISIBLE);
		webView.setBackgroundColor(Color.rgb(30,30,30));
		webView.setWebViewClient(new LibraryWebClient(this));

		loadingDialog=new ProgressDialog(this);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setTitle("Loading...");
		loadingDialog.setMessage("please wait...");
		loadingDialog.setCancelable(true);
		loadingDialog.setIndeterminate(true);
		// Cancelling the spinner is handled by LibraryDisplayCancelListener.
		loadingDialog.setOnCancelListener(cancelListener);
		loadingDialog.show();

		String artist,album;
		Bundle bundle=getIntent().getExtras();

		bundle.getInt("type");
		bundle.getInt("artistID");
		// openArtistPage stores no "album" extra, so album is null there and the request covers
		// the artist only.
		artist=bundle.getString("artist");
		bundle.getInt("albumID");
		album=bundle.getString("album");

		try
		{
			// InterruptedException from requestArtwork is caught and ignored.
			artworkManager.getArtworkProvider().requestArtwork(
					artist,album,resultCallback);
		}
		catch(InterruptedException e){}
	}//public void onCreate(Bundle savedInstanceState)

	@Override
	public void onPause()
	{
		super.onPause();
		if(debugEnabled)
			Log.d(logTag,"OnPause()");
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		if(debugEnabled)
			Log.d(logTag,"Back pressed()");
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Opens this page for an artist (type 1) with the extras onCreate reads.
	 */
	public static void openArtistPage(Context context,
			int artistId,String artist)
	{
		context.startActivity(
				new Intent(context,LibraryDisplayActivity.class)
						.putExtra("type",1)
						.putExtra("artistID",artistId)
						.putExtra("artist",artist));
	}

	/**
	 * Type 2 adds the album id and name to the extras openArtistPage sets.
	 */
	public static void openAlbumPage(Context context,int artistId,
			String artist,int albumId,String album)
	{
		context.startActivity(
				new Intent(context,LibraryDisplayActivity.class)
						.putExtra("type",2)
						.putExtra("artistID",artistId)
						.putExtra("artist",artist)
						.putExtra("albumID",albumId)
						.putExtra("album",album));
	}
}//public class LibraryDisplayActivity extends Activity
