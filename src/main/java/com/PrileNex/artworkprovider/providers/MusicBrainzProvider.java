/*
 * Finds album covers in two steps: a MusicBrainz release search by album title and artist, then a
 * Cover Art Archive lookup for the matched release id. Artist lookups are declined. The search is
 * throttled and sent through connectWithRetry. The first release with any credited artist whose
 * name equals the requested one, ignoring case, decides the result, and fetchCoverUrl then turns
 * it into a cover URL or null.
 */
package com.PrileNex.artworkprovider.providers;

import com.PrileNex.artworkprovider.ArtworkFetcher;
import com.PrileNex.artworkprovider.ArtworkItem;
import com.PrileNex.artworkprovider.ArtworkManager;
import com.PrileNex.artworkprovider.ArtworkMatch;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicBrainzProvider extends ArtworkFetcher {
    final String logTag = MusicBrainzProvider.class.getSimpleName();

    final boolean requiresAuth = false;
    final String artistNameKey = "artistName";
    final String resultsKey = "results";
    final String artworkUrlKey = "artworkUrl100";

    public MusicBrainzProvider(ArtworkManager artworkFinder) {
        super(artworkFinder);
        setUserAgent("AAD:MusicBrainz/0.9 ( https://contact.example )");
    }

    @Override
    public ArtworkMatch fetchByName(String artistName) {
        return null;
    }

    @Override
    public ArtworkItem fetch(String artistName, String albumTitle)
            throws IOException, InterruptedException, JSONException {
        // A missing or empty album title is signalled by an IOException rather than by a null
        // result.
        if (albumTitle == null || albumTitle.length() == 0)
            throw new IOException();

        String releaseId = null;

        this.throttle(4000L);

        // URLEncoder turns spaces inside the terms into '+', while the literal %20 sequences
        // separate the query clauses, giving for example
        // release:Abbey+Road%20AND%20artist:The+Beatles.
        String url = "http://www.musicbrainz.org/ws/2/release?fmt=json&query=release:" +
                URLEncoder.encode(albumTitle, "UTF-8") + "%20" + "AND%20" + "artist:" +
                URLEncoder.encode(artistName, "UTF-8");

        // The array handed to connectWithRetry lists HTTP 503 as its one status code. The body is
        // parsed directly, so a reply without "releases" throws JSONException.
        JSONArray releases = new JSONObject(readString(connectWithRetry(url, true, new int[]{HttpURLConnection.HTTP_UNAVAILABLE})))
                .getJSONArray("releases");
        int releaseCount = releases.length();

        for (int x = 0; x < releaseCount; x++) {
            JSONObject release = releases.getJSONObject(x);
            JSONArray artists = release.getJSONArray("artist-credit");
            int artistCount = artists.length();
            for (int y = 0; y < artistCount; y++) {
                JSONObject artist = artists.getJSONObject(y);
                if (artist.getJSONObject("artist").getString("name")
                        .equalsIgnoreCase(artistName)) {
                    releaseId = release.getString("id");

                    // The first matching release decides the outcome: if its cover lookup finds
                    // nothing, null is returned without trying later releases.
                    String artworkUrl = fetchCoverUrl(releaseId);
                    if (artworkUrl == null)
                        return null;

                    ArtworkItem result = new ArtworkItem();
                    result.imageUrls = singletonArray(artworkUrl);
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * For each image it prefers thumbnails.large, then thumbnails.small, then the full-size
     * "image" field. A missing thumbnails object is caught and falls through to "image". It
     * returns the first URL found, and gives null for an empty image list or a null response.
     */
    private String fetchCoverUrl(String releaseId)
            throws IOException, InterruptedException, JSONException {
        String artworkUrl = null;

        JSONObject response = fetchJson("http://coverartarchive.org/release/" + releaseId);
        if (response == null)
            return null;

        JSONArray images = response.getJSONArray("images");
        int count = images.length();
        if (count == 0)
            return null;
        for (int i = 0; i < count; i++) {
            JSONObject image = images.getJSONObject(i);

            try {
                JSONObject thumbnails = image.getJSONObject("thumbnails");

                try {
                    artworkUrl = thumbnails.getString("large");
                } catch (JSONException ignore) {
                }

                if (artworkUrl == null) {
                    artworkUrl = thumbnails.getString("small");
                }
            } catch (JSONException ignore) {
            }

            if (artworkUrl == null) {
                artworkUrl = image.getString("image");
            }

            if (artworkUrl != null)
                return artworkUrl;
        }

        return artworkUrl;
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
        return "MusicBrainz";
    }
}
