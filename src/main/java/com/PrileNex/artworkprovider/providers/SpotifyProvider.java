/*
 * Searches Spotify's Web API for artist pictures and album covers, wrapping the first usable image
 * URL in a one-element array. The artist lookup scans the results for a name that
 * ImageUtils.equalsIgnoreCase matches to the request. The album lookup relies on the server's
 * field filters and takes the first album returned. Both go through the base class fetchJson and
 * return null for a null response or when no image is found.
 */
package com.PrileNex.artworkprovider.providers;

import android.util.Log;

import com.PrileNex.artworkprovider.ArtworkFetcher;
import com.PrileNex.artworkprovider.ArtworkItem;
import com.PrileNex.artworkprovider.ArtworkManager;
import com.PrileNex.artworkprovider.ArtworkMatch;
import com.PrileNex.artworkprovider.ImageUtils;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpotifyProvider extends ArtworkFetcher {
    final String logTag = SpotifyProvider.class.getSimpleName();

    final boolean requiresAuth = true;

    final String artistNameKey = "artistName";
    final String resultsKey = "results";
    final String artworkUrlKey = "artworkUrl100";

    public SpotifyProvider(ArtworkManager artworkFinder) {
        super(artworkFinder);
    }

    @Override
    public ArtworkMatch fetchByName(String artistName)
            throws IOException, InterruptedException, JSONException {
        Log.d(logTag, "Searching for artist:" + artistName);
        final JSONObject response = fetchJson("https://api.spotify.com/v1/search?q=" +
                URLEncoder.encode(artistName, "UTF-8") + "&type=artist");
        if (response == null)
            return null;

        String artworkUrl = null;
        final JSONArray artists = response.getJSONObject("artists").getJSONArray("items");
        for (int i = 0; i < artists.length(); i++) {
            final JSONObject artist = artists.getJSONObject(i);

            final String name = artist.getString("name");
            // A matching name without images does not end the search; the loop moves on to later
            // results with the same name.
            if (ImageUtils.equalsIgnoreCase(name, artistName)) {
                final JSONArray artistImages = artist.optJSONArray("images");
                if (artistImages != null && artistImages.length() != 0) {
                    // Only the first image in the array is used, whatever its size.
                    artworkUrl = new String(artistImages.getJSONObject(0).getString("url"));
                    break;
                }
            }
        }

        if (artworkUrl == null)
            return null;

        final ArtworkMatch result = new ArtworkMatch();
        result.imageUrls = singletonArray(artworkUrl);
        return result;
    }

    @Override
    public ArtworkItem fetch(String artistName, String albumTitle)
            throws IOException, InterruptedException, JSONException {
        if (albumTitle == null || albumTitle.length() == 0)
            return null;

        Log.d(logTag, "Searching for album:" + artistName);

        // The album: and artist: prefixes are field filters inside the search text, joined by '+',
        // which the query string reads as a space; type=album limits results to albums.
        final JSONObject response = fetchJson("https://api.spotify.com/v1/search?q=" +
                "album:" + URLEncoder.encode(albumTitle, "UTF-8") +
                "+" +
                "artist:" + URLEncoder.encode(artistName, "UTF-8") + "&type=album");
        if (response == null)
            return null;

        final JSONArray albums = response.getJSONObject("albums").getJSONArray("items");
        final int count = albums.length();
        if (count == 0)
            return null;

        // No artist check is made here: the first album returned is taken as the match, so the
        // server's result order decides the cover.
        final JSONObject album = albums.getJSONObject(0);
        final JSONArray images = album.optJSONArray("images");
        if (images == null || images.length() == 0)
            return null;

        final String artworkUrl = images.getJSONObject(0).getString("url");
        // An empty URL string is treated the same as no image.
        if (artworkUrl == null || artworkUrl.length() == 0)
            return null;

        final ArtworkItem result = new ArtworkItem();
        result.imageUrls = singletonArray(artworkUrl);
        return result;
    }

    @Override
    public boolean isNameLookupAllowed() {
        return true;
    }

    @Override
    public boolean isAlbumLookupAllowed() {
        return true;
    }

    @Override
    public String getSourceName() {
        return "Spotify";
    }
}
