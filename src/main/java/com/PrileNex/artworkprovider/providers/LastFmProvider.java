/*
 * Scrapes artist and album images from Last.fm's HTML image pages rather than from a JSON API.
 * Both lookups fetch the page text through fetchString and return null when it is empty. They then
 * run the same text scan: skip to the image-list block, collect every src attribute that follows
 * an "image-list-image" marker, and strip the "avatar170s/" path segment from each. The collected
 * URLs are returned in page order, so a result here can hold many URLs, unlike the single-image
 * providers.
 */
package com.PrileNex.artworkprovider.providers;

import com.PrileNex.artworkprovider.ArtworkFetcher;
import com.PrileNex.artworkprovider.ArtworkItem;
import com.PrileNex.artworkprovider.ArtworkManager;
import com.PrileNex.artworkprovider.ArtworkMatch;
import com.PrileNex.artworkprovider.ImageUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class LastFmProvider extends ArtworkFetcher {
    final String logTag = LastFmProvider.class.getSimpleName();

    final boolean requiresAuth = false;

    public LastFmProvider(ArtworkManager artworkFinder) {
        super(artworkFinder);
    }

    @Override
    public ArtworkMatch fetchByName(String artistName)
            throws IOException, InterruptedException {
        // The artist name is URL-encoded into the page path, so a space in the name becomes '+' in
        // that path segment.
        String response = fetchString("http://www.last.fm/music/" +
                URLEncoder.encode(artistName, "UTF-8") + "/+images");
        if (!ImageUtils.isNotEmpty(response))
            return null;

        // Scrape the image URLs out of the image list markup
        String search = "class=\"image-list";
        final List<String> artworkUrls = new ArrayList<String>();

        // Without the image-list block the page has no gallery, so the lookup gives up instead of
        // scanning unrelated markup.
        int start = response.indexOf(search);
        if (start == -1)
            return null;

        // Cutting the text at the block start means that markers appearing earlier in the page are
        // never picked up.
        response = response.substring(start);

        search = "image-list-image";
        String imageUrl;
        // Each pass moves the text forward to the next "image-list-image" marker and takes the
        // text between src=" and the next quote. It then resumes just after that quote. The loop
        // ends when no marker, or no src=" after one, remains.
        while (true) {
            start = response.indexOf(search);
            if (start == -1)
                break;
            response = response.substring(start);
            start = response.indexOf("src=\"");
            if (start < 0)
                break;
            response = response.substring((start + "src=\"".length()));
            start = response.indexOf('\"');
            imageUrl = new String(response.substring(0, start));
            // Removing the size folder turns a thumbnail path such as ".../avatar170s/abc.jpg"
            // into ".../abc.jpg".
            imageUrl = imageUrl.replace("avatar170s/", "");
            artworkUrls.add(imageUrl);
            response = response.substring((start + 1));
        }

        if (artworkUrls.size() == 0)
            return null;
        ArtworkMatch result = new ArtworkMatch();
        result.imageUrls = artworkUrls.toArray(new String[artworkUrls.size()]);
        return result;
    }

    @Override
    public ArtworkItem fetch(String artistName, String albumTitle)
            throws IOException, InterruptedException {
        if (albumTitle == null || albumTitle.length() == 0)
            return null;

        // Album pages sit under the artist path, with the artist and the album each encoded as a
        // separate path segment.
        String response = fetchString("http://www.last.fm/music/" +
                URLEncoder.encode(artistName, "UTF-8") + "/" +
                URLEncoder.encode(albumTitle, "UTF-8") + "/+images");
        if (!ImageUtils.isNotEmpty(response))
            return null;

        // Scrape the image URLs out of the image list markup
        String search = "class=\"image-list";
        final List<String> artworkUrls = new ArrayList<String>();

        int start = response.indexOf(search);
        if (start == -1)
            return null;

        response = response.substring(start);

        search = "image-list-image";
        String imageUrl;
        // Same marker-and-quote scan as the artist lookup, collecting every image URL in the album
        // gallery.
        while (true) {
            start = response.indexOf(search);
            if (start == -1)
                break;
            response = response.substring(start);
            start = response.indexOf("src=\"");
            if (start < 0)
                break;
            response = response.substring((start + "src=\"".length()));
            start = response.indexOf('\"');
            imageUrl = new String(response.substring(0, start));
            imageUrl = imageUrl.replace("avatar170s/", "");
            artworkUrls.add(imageUrl);
            response = response.substring((start + 1));
        }

        if (artworkUrls.size() == 0)
            return null;
        // The list is copied into an array sized to its count, which keeps the scraped order.
        ArtworkItem result = new ArtworkItem();
        result.imageUrls = artworkUrls.toArray(new String[artworkUrls.size()]);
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
        return "LastFM";
    }
}
