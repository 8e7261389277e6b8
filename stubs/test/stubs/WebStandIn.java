/*
 * Serves canned answers for the artwork and lyrics services from the Catalogue on a loopback HTTP
 * server. Unlike Spotify's Web API, it asks for no access token. It returns every hit in one
 * response, where Deezer and Spotify page their results. A query matches only when each of its
 * words occurs as a substring, so answers are exact and repeatable.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Web stand-in for tests: one HTTP server on 127.0.0.1 playing the five artwork sources (Deezer,
 * iTunes, Last.fm, MusicBrainz with the Cover Art Archive, Spotify) and the lyrics API. Each answer
 * is a search of the Catalogue by the query the request carries, written in the format that
 * source's code parses. HttpFetcher sends its requests here when the system property
 * mosaicplayer.web.base holds getBase(); the original host is then the first path segment. Image
 * URLs point back here (/img/SIZE/SOURCE-ID.png) and serve solid PNGs whose colour comes from the
 * artist and album names (colourOf). Alone: java stubs.WebStandIn [port].
 */
public class WebStandIn {
    public static final String PROPERTY = "mosaicplayer.web.base";

    private final Catalogue catalogue;
    private HttpServer server;

    public WebStandIn(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    /** Port 0 picks a free port. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBase() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The colour of the pictures for an album, or for an artist when album is null. */
    public static int colourOf(String artist, String album) {
        return 0xff000000 | ((artist + "\t" + album).hashCode() & 0xffffff);
    }

    public static void main(String[] args) throws IOException {
        WebStandIn standIn = new WebStandIn(Catalogue.load());
        standIn.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("-D" + PROPERTY + "=" + standIn.getBase());
    }

    private void handle(HttpExchange ex) throws IOException {
        String route = ex.getRequestURI().getRawPath();
        String[] path = route.substring(1).split("/");
        String raw = ex.getRequestURI().getRawQuery();
        String type = "application/json";
        byte[] out = null;
        int code = 200;
        try {
            Map<String, String> q = new HashMap<String, String>();
            for (String p : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = p.split("=", 2);
                q.put(dec(kv[0]), kv.length > 1 ? dec(kv[1]) : "");
            }
            String body = null;
            if (route.startsWith("/img/")) {
                type = "image/png";
                out = image(path);
            } else if (route.equals("/api.deezer.com/2.0/search/artist")) {
                body = deezer(q.get("q"), false);
            } else if (route.equals("/api.deezer.com/2.0/search/album")) {
                body = deezer(q.get("q"), true);
            } else if (route.equals("/itunes.apple.com/search")) {
                body = iTunes(q.get("term"), q.get("attribute"));
            } else if (route.startsWith("/www.last.fm/music/")) {
                type = "text/html";
                body = lastFm(path);
            } else if (route.equals("/www.musicbrainz.org/ws/2/release")) {
                body = musicBrainz(q.get("query"));
            } else if (route.startsWith("/coverartarchive.org/release/")) {
                body = coverArt(path[2]);
            } else if (route.equals("/api.spotify.com/v1/search")) {
                body = spotify(q.get("q"), q.get("type"));
            } else if (route.equals("/lyrics.wikia.com/api.php")) {
                body = lyrics(q.get("artist"), q.get("song"));
            } else if (route.startsWith("/lyrics.wikia.com/wiki/")) {
                type = "text/html; charset=utf-8";
                body = lyricsPage(dec(path[2]));
            }
            if (body != null) out = body.getBytes(StandardCharsets.UTF_8);
            if (out == null) code = 404;
        } catch (RuntimeException e) {
            code = 400;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, code == 200 ? out.length : -1);
        if (code == 200) ex.getResponseBody().write(out);
        ex.close();
    }

    private String deezer(String query, boolean albums) {
        List<String> hits = new ArrayList<String>();
        for (Catalogue.Track t : albums ? catalogue.albums() : catalogue.artists()) {
            if (albums && hasWords(t.artist + " " + t.album, query)) {
                hits.add("{\"title\":" + str(t.album) + ",\"cover_big\":"
                        + str(img("500x500", "deezer", t.artist, t.album))
                        + ",\"artist\":{\"name\":" + str(t.artist) + "}}");
            } else if (!albums && hasWords(t.artist, query)) {
                hits.add("{\"name\":" + str(t.artist) + ",\"picture_big\":"
                        + str(img("500x500", "deezer", t.artist, null)) + "}");
            }
        }
        return "{\"data\":[" + String.join(",", hits) + "],\"total\":" + hits.size() + "}";
    }

    private String iTunes(String term, String attribute) {
        List<String> hits = new ArrayList<String>();
        for (Catalogue.Track t : catalogue.albums()) {
            if (hasWords("albumTerm".equals(attribute) ? t.album : t.artist + " " + t.album, term)) {
                hits.add("{\"wrapperType\":\"collection\",\"artistName\":" + str(t.artist)
                        + ",\"collectionName\":" + str(t.album) + ",\"artworkUrl100\":"
                        + str(img("100x100", "itunes", t.artist, t.album)) + "}");
            }
        }
        return "{\"resultCount\":" + hits.size() + ",\"results\":[" + String.join(",", hits) + "]}";
    }

    /**
     * /www.last.fm/music/ARTIST[/ALBUM]/+images. An artist page shows the artist's picture and
     * each album cover. The closing upload link carries the "image-list-image" marker with no
     * src after it.
     */
    private String lastFm(String[] path) {
        int n = path.length;
        if (n < 4 || n > 5 || !path[n - 1].equals("+images")) return null;
        String artist = dec(path[2]);
        String album = n == 5 ? dec(path[3]) : null;
        StringBuilder items = new StringBuilder();
        for (Catalogue.Track t : catalogue.albums()) {
            if (!t.artist.equalsIgnoreCase(artist)) continue;
            if (album == null && items.length() == 0) items.append(lastFmItem(t.artist, null));
            if (album == null || t.album.equalsIgnoreCase(album)) {
                items.append(lastFmItem(t.artist, t.album));
            }
        }
        if (items.length() == 0) return null;
        return "<html><body><ul class=\"image-list\">" + items + "</ul>"
                + "<a class=\"image-list-image-upload\" href=\"+images/upload\">Add an image</a>"
                + "</body></html>";
    }

    private String lastFmItem(String artist, String album) {
        return "<li class=\"image-list-item\"><img class=\"image-list-image\" src=\""
                + img("avatar170s", "lastfm", artist, album) + "\"></li>";
    }

    /** The query is "release:ALBUM AND artist:ARTIST". */
    private String musicBrainz(String query) {
        Matcher m = Pattern.compile("release:(.*?)(?: AND artist:(.*))?").matcher(query);
        List<String> hits = new ArrayList<String>();
        for (Catalogue.Track t : m.matches() ? catalogue.albums() : new ArrayList<Catalogue.Track>()) {
            if (hasWords(t.album, m.group(1))
                    && (m.group(2) == null || hasWords(t.artist, m.group(2)))) {
                // Every release scores 100, whereas MusicBrainz scores each hit by how well it
                // matches. The ids are name-based UUIDs from id(), not registered MusicBrainz
                // identifiers.
                hits.add("{\"id\":" + str(id(t.artist, t.album)) + ",\"score\":100,\"title\":"
                        + str(t.album) + ",\"artist-credit\":[{\"name\":" + str(t.artist)
                        + ",\"artist\":{\"id\":" + str(id(t.artist, null)) + ",\"name\":"
                        + str(t.artist) + "}}]}");
            }
        }
        return "{\"count\":" + hits.size() + ",\"offset\":0,\"releases\":["
                + String.join(",", hits) + "]}";
    }

    private String coverArt(String id) {
        String[] e = entry(id);
        if (e == null || e[1] == null) return null;
        // One front image with small and large thumbnails, where a Cover Art Archive listing can
        // hold several images with types, approval flags and more thumbnail sizes.
        return "{\"images\":[{\"front\":true,\"image\":" + str(img("600x600", "caa", e[0], e[1]))
                + ",\"thumbnails\":{\"small\":" + str(img("250x250", "caa", e[0], e[1]))
                + ",\"large\":" + str(img("500x500", "caa", e[0], e[1])) + "}}],\"release\":"
                + str("https://musicbrainz.org/release/" + id) + "}";
    }

    /** type=artist searches names; otherwise albums, by the album: and artist: filters if given. */
    private String spotify(String query, String type) {
        Map<String, String> f = new HashMap<String, String>();
        Matcher m = Pattern.compile("(album|artist):(.*?)(?= (?:album|artist):|$)").matcher(query);
        while (m.find()) f.put(m.group(1), m.group(2));
        boolean artists = "artist".equals(type);
        List<String> hits = new ArrayList<String>();
        for (Catalogue.Track t : artists ? catalogue.artists() : catalogue.albums()) {
            boolean hit = artists ? hasWords(t.artist, f.getOrDefault("artist", query))
                    : f.isEmpty() ? hasWords(t.artist + " " + t.album, query)
                    : hasWords(t.album, f.getOrDefault("album", ""))
                            && hasWords(t.artist, f.getOrDefault("artist", ""));
            if (hit && artists) {
                // Each artist or album carries a single image, where Spotify usually lists several
                // sizes per item.
                hits.add("{\"type\":\"artist\",\"name\":" + str(t.artist) + ",\"images\":[{\"url\":"
                        + str(img("640x640", "spotify", t.artist, null)) + "}]}");
            } else if (hit) {
                hits.add("{\"type\":\"album\",\"name\":" + str(t.album) + ",\"artists\":[{\"name\":"
                        + str(t.artist) + "}],\"images\":[{\"url\":"
                        + str(img("640x640", "spotify", t.artist, t.album)) + "}]}");
            }
        }
        return "{\"" + (artists ? "artists" : "albums") + "\":{\"items\":[" + String.join(",", hits)
                + "],\"total\":" + hits.size() + "}}";
    }

    /** Unknown songs, and songs without lyrics, get the text "Not found". */
    private String lyrics(String artist, String song) {
        String text = "Not found";
        for (Catalogue.Track t : catalogue.tracks) {
            if (t.artist.equalsIgnoreCase(artist) && t.title.equalsIgnoreCase(song)
                    && !t.lyrics.isEmpty()) {
                text = t.lyrics;
            }
        }
        String url = getBase() + "/lyrics.wikia.com/wiki/" + enc(artist + ":" + song);
        return "{\"artist\":" + str(artist) + ",\"song\":" + str(song) + ",\"lyrics\":" + str(text)
                + ",\"url\":" + str(url) + "}";
    }

    /** The page the lyrics "url" names. */
    private String lyricsPage(String name) {
        for (Catalogue.Track t : catalogue.tracks) {
            if ((t.artist + ":" + t.title).equalsIgnoreCase(name) && !t.lyrics.isEmpty()) {
                String text = t.lyrics.replace("&", "&amp;").replace("<", "&lt;");
                return "<html><body><div class=\"lyricbox\">" + text.replace("\n", "<br>")
                        + "</div></body></html>";
            }
        }
        return null;
    }

    /** A solid square; the size comes from a WxH path segment (avatar170s: 170), else 300. */
    private byte[] image(String[] path) throws IOException {
        String file = path[path.length - 1];
        String[] e = file.endsWith(".png") && file.indexOf('-') > 0
                ? entry(file.substring(file.indexOf('-') + 1, file.length() - 4)) : null;
        if (e == null) return null;
        int size = 300;
        for (String p : path) {
            if (p.matches("\\d+x\\d+")) size = Integer.parseInt(p.substring(0, p.indexOf('x')));
            if (p.equals("avatar170s")) size = 170;
        }
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, colourOf(e[0], e[1]));
        BufferedImage picture = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, size, size, pixels, 0, size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    private String img(String size, String source, String artist, String album) {
        return getBase() + "/img/" + size + "/" + source + "-" + id(artist, album) + ".png";
    }

    private static String id(String artist, String album) {
        byte[] name = (artist + "\t" + album).getBytes(StandardCharsets.UTF_8);
        return UUID.nameUUIDFromBytes(name).toString();
    }

    /** {artist, album} for an album id, {artist, null} for an artist id, or null. */
    private String[] entry(String id) {
        for (Catalogue.Track t : catalogue.tracks) {
            if (id(t.artist, t.album).equals(id)) return new String[] {t.artist, t.album};
            if (id(t.artist, null).equals(id)) return new String[] {t.artist, null};
        }
        return null;
    }

    /** True when every word of the query occurs in the text, ignoring case. */
    private static boolean hasWords(String text, String query) {
        for (String word : query.trim().toLowerCase().split("\\s+")) {
            if (!text.toLowerCase().contains(word)) return false;
        }
        return true;
    }

    /** A JSON string, with everything outside printable ASCII escaped. */
    private static String str(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
