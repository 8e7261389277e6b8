/*
 * Fetches lyrics for an artist and title from a JSON web API and stores the lyrics text and page
 * URL in the result. A "Not found" reply leaves lyrics null, and a failure leaves any fields not
 * yet set untouched.
 */
package com.PrileNex.mosaicplayer.lyrics;

import android.os.Handler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LyricsWikiaFetcher extends AbstractLyricsFetcher {
	public LyricsWikiaFetcher(Handler handler, LyricsListener listener) {
		super(handler, listener);
	}

	@Override
	protected void fetchLyrics(LyricsResult result, String artist, String title) {
		try {
			// Artist and title are URL-encoded as UTF-8 so that spaces and ampersands don't break
			// the query string.
			String url = "http://lyrics.wikia.com/api.php?artist="
				+ URLEncoder.encode(artist, "UTF-8")
				+ "&song=" + URLEncoder.encode(title, "UTF-8")
				+ "&fmt=json";

			try {
				JSONObject resp = fetchJson(url);
				if (resp != null) {
					String lyrics = resp.getString("lyrics");
					result.lyrics = (lyrics != null && lyrics.equals("Not found")) ?
							null : lyrics;
					result.url = resp.getString("url");
				}
			} catch (JSONException err) {
				// Ignore failures
			} catch (InterruptedException err) {
				err.printStackTrace();
			} catch (IOException err) {
				err.printStackTrace();
			}
		} catch (UnsupportedEncodingException ignore) { }
	}

}
