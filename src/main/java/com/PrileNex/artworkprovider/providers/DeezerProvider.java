/*
 * Looks up artist pictures and album covers through Deezer's JSON search API. Each lookup
 * URL-encodes its query and gets the parsed response from the base class fetchJson. It then scans
 * the "data" array for the first entry whose artist name equals the requested one, ignoring case,
 * and wraps that entry's large image URL in a one-element array. A null response, no matching
 * entry or a missing album title each give null, while a reply without "data" makes getJSONArray
 * throw JSONException.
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

public class DeezerProvider extends ArtworkFetcher {
    final String logTag = DeezerProvider.class.getSimpleName();

    final boolean requiresAuth = false;

    public DeezerProvider(ArtworkManager artworkFinder) {
        super(artworkFinder);
    }

    @Override
    public ArtworkMatch fetchByName(String artistName)
            throws IOException, InterruptedException, JSONException {
        JSONObject response = fetchJson("http://api.deezer.com/2.0/search/artist?q=" +
                URLEncoder.encode(artistName, "UTF-8"));
        if (response == null)
            return null;

        String artworkUrl = null;
        JSONArray artists = response.getJSONArray("data");
        // Only an exact case-insensitive name match counts: searching "Daft Punk" skips "Daft Punk
        // Tribute" and stops at "daft punk", so partial hits never supply a picture.
        for (int i = 0; i < artists.length(); i++) {
            JSONObject artist = artists.getJSONObject(i);

            String name = artist.getString("name");
            if (name.equalsIgnoreCase(artistName)) {
                artworkUrl = artist.getString("picture_big");
                break;
            }
        }

        if (artworkUrl == null)
            return null;

        ArtworkMatch result = new ArtworkMatch();
        result.imageUrls = singletonArray(artworkUrl);
        return result;
    }

    @Override
    public ArtworkItem fetch(String artistName, String albumTitle)
            throws IOException, InterruptedException, JSONException {
        if (albumTitle == null || albumTitle.length() == 0)
            return null;

        // Artist and album are sent together as one free-text query, so results can include other
        // artists' albums; the loop below filters them by the nested artist name.
        JSONObject response = fetchJson("http://api.deezer.com/2.0/search/album?q=" +
                URLEncoder.encode((artistName + " " + albumTitle), "UTF-8"));
        if (response == null)
            return null;

        String artworkUrl = null;
        JSONArray albums = response.getJSONArray("data");
        for (int i = 0; i < albums.length(); i++) {
            JSONObject album = albums.getJSONObject(i);

            String name = album.getJSONObject("artist").getString("name");
            if (name.equalsIgnoreCase(artistName)) {
                artworkUrl = album.getString("cover_big");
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
        return true;
    }

    @Override
    public boolean isAlbumLookupAllowed() {
        return true;
    }

    @Override
    public String getSourceName() {
        return "Deezer";
    }
}
