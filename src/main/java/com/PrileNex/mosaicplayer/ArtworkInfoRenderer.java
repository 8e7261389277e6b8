/*
 * Turns an artwork search result into a small HTML page and loads it into the activity's web view.
 * onResults writes the path prefix as a heading, then a "Source" heading and album text for each
 * match, and collects the image URLs of every entry. At most two images go above that text. When
 * there are no matches and no songs at all, a fixed "no information" page is shown instead.
 */
package com.PrileNex.mosaicplayer;

import android.text.TextUtils;

import com.PrileNex.artworkprovider.ArtworkItem;
import com.PrileNex.artworkprovider.ArtworkMatch;
import com.PrileNex.artworkprovider.ItemsCallback;

import java.util.ArrayList;

/**
 * Receives search results through ItemsCallback and writes straight into the web view of the
 * activity it was built with.
 */
class ArtworkInfoRenderer implements ItemsCallback
{
	final LibraryDisplayActivity activity;
	
	ArtworkInfoRenderer(LibraryDisplayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResults(String pathPrefix, String content, ArtworkMatch[] items, ArtworkItem[] songs) 
	{
		// len only tells an empty answer apart from a non-empty one; a null array counts as zero
		// entries.
		int len = 0;
		String header = "<H3>" + htmlText(pathPrefix) + "</H3>";
		if (items != null) len += items.length;
		if (songs != null) len += songs.length;
		if (len == 0) 
		{
			header += "<BR><H4>Sorry, no information available...</H4>";
			String html = "<!DOCTYPE html><head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><style TYPE=\"text/css\"><!--h3 {font-size: 16pt; color: #FFFFFF}h4 {font-size: 12pt; color: #FFFFFF}body {font-size: 12pt; color: #808080}a:link {color:#A0A0A0;}a:visited {color:#A0A0A0;}--></style></head><body>" + header + "</body></html>";
			this.activity.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			return;
		}
		// imageCount caps how many of the collected URLs are shown: URLs past the second are
		// dropped.
		ArrayList urls = new ArrayList();
		int imageCount = 2;
		int itemIndex = 0;
		if (items != null) 
		{
			for (int i = 0; i < items.length; i++) 
			{
				ArtworkMatch artwork = items[i];
				// itemIndex counts entries that had an album, so separators go only between texts;
				// an entry with a null album still adds a break when an earlier entry was written.
				if (itemIndex > 0) header += "<br><br>";
				if (artwork.album != null) 
				{
					itemIndex++;
					header += "<H4>Source: "  + htmlText(artwork.source) + "</H4>";
					header += htmlText(artwork.album);
				}
				if (artwork.imageUrls != null)
				{
					for (int j = 0; j < artwork.imageUrls.length; j++) 
					{
						urls.add(artwork.imageUrls[j]);
					}
				}
			}
		}
		// Album searches answer with items only: their sources and pictures are listed the same way.
		for (int i = 0; songs != null && i < songs.length; i++) 
		{
			if (itemIndex > 0) header += "<br><br>";
			if (songs[i].album != null) 
			{
				itemIndex++;
				header += "<H4>Source: "  + htmlText(songs[i].source) + "</H4>" + htmlText(songs[i].album);
			}
			if (songs[i].imageUrls != null) urls.addAll(java.util.Arrays.asList(songs[i].imageUrls));
		}
		// itemIndex is reused here as the number of images to draw, e.g. 5 URLs give min(5, 2) =
		// 2.
		itemIndex = urls.size();
		if (itemIndex > imageCount) itemIndex = imageCount;
		String imgBlock = "";
		// A single image stands alone at 70% width, and two images share one table row at full
		// cell width; with none, imgBlock stays empty.
		if (itemIndex > 1)
			imgBlock = "<table><tr>";
		for (int i = 0; i < itemIndex; i++) {
			if (itemIndex < 2)
				imgBlock += "<img style=\"max-width:70%;\" src=\"" + htmlText((String)urls.get(i)) + "\"><br>";
			else
				imgBlock += "<td><img style=\"max-width:100%;\" src=\"" + htmlText((String)urls.get(i)) + "\"></td>";
		}
		String html = "<!DOCTYPE html><head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><style TYPE=\"text/css\"><!--h3 {font-size: 16pt; color: #FFFFFF}h4 {font-size: 12pt; color: #FFFFFF}body {font-size: 12pt; color: #808080}a:link {color:#A0A0A0;}a:visited {color:#A0A0A0;}--></style></head><body>";
		if (itemIndex > 1)
			imgBlock += "</tr></table><br>";
		// The images are placed before the heading and source texts, so they appear at the top of
		// the page.
		html += imgBlock;
		html += header;
		html += "</body></html>";
		this.activity.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}	

	/**
	 * Escapes text for HTML and writes the literal word "null" for a missing value, so a null
	 * source or album still shows something.
	 */
	private static String htmlText(String text) {
		if (text == null)
			return "null";
		return TextUtils.htmlEncode(text);
	}
}
