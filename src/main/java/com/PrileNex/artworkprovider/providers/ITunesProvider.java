/*
 * Finds album covers through the iTunes Search API; artist lookups are declined, since fetchByName
 * returns null and isNameLookupAllowed reports false. The search matches on the album title alone.
 * The artist is filtered locally by taking the first result whose artistName equals the requested
 * name, ignoring case.
 */
package com.PrileNex.artworkprovider.providers;

import com.PrileNex.artworkprovider.ArtworkFetcher;
import com.PrileNex.artworkprovider.ArtworkItem;
import com.PrileNex.artworkprovider.ArtworkManager;
import com.PrileNex.artworkprovider.ArtworkMatch;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ITunesProvider extends ArtworkFetcher {
    final String logTag = ITunesProvider.class.getSimpleName();

    final boolean requiresAuth = false;
    final String artistNameKey = "artistName";
    final String resultsKey = "results";
    final String artworkUrlKey = "artworkUrl100";

    public ITunesProvider(ArtworkManager artworkFinder) {
        super(artworkFinder);
    }

    @Override
    public ArtworkMatch fetchByName(String artistName) {
        return null;
    }

    @Override
    public ArtworkItem fetch(String artistName, String albumTitle)
            throws IOException, InterruptedException, JSONException {
        if (albumTitle == null || albumTitle.length() == 0)
            return null;

        // The artist is not part of the query; only the album title is searched, so the loop below
        // must pick out the right artist among albums with the same title.
        JSONObject response = fetchJson("https://itunes.apple.com/search?term=" +
                URLEncoder.encode(albumTitle, "UTF-8") + "&entity=album&attribute=albumTerm");
        if (response == null)
            return null;

        String artworkUrl = null;
        JSONArray albums = response.getJSONArray(resultsKey);
        int count = albums.length();
        if (count == 0)
            return null;
        for (int i = 0; i < count; i++) {
            JSONObject album = albums.getJSONObject(i);

            String name = album.getString(artistNameKey);
            if (name.equalsIgnoreCase(artistName)) {
                // The returned thumbnail URL carries a 100x100 size token, and rewriting it to
                // 400x400 names a larger rendition; a URL without that token passes through
                // unchanged.
                artworkUrl = (album.getString(artworkUrlKey)).replace("100x100", "400x400");
                break;
            }
        }

        if (artworkUrl == null)
            return null;

        ArtworkItem result = new ArtworkItem();
        result.imageUrls = singletonArray(artworkUrl);
        return result;
    }

    @Override
    public boolean isNameLookupAllowed() {
        return false;
    }

    @Override
    public boolean isAlbumLookupAllowed() {
        return true;
    }

    @Override
    public String getSourceName() {
        return "iTunes";
    }
}
