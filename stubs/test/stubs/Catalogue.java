package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The small music catalogue the stand-ins share: one track per line of a tab-separated file with
 * the columns artist, album, title, duration-ms, genre, lyrics ("\n" in the lyrics marks a line
 * break), year (lines starting with # are skipped). The file is stubs/test/catalogue.tsv unless the
 * system property mosaicplayer.catalogue names another.
 */
public class Catalogue {
    public static final String PROPERTY = "mosaicplayer.catalogue";

    public static class Track {
        public String artist, album, title, genre, lyrics;
        public long durationMs;
        public int year;
    }

    public final List<Track> tracks = new ArrayList<Track>();

    public static Catalogue load() throws IOException {
        Catalogue c = new Catalogue();
        String file = System.getProperty(PROPERTY, "stubs/test/catalogue.tsv");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            Track t = new Track();
            t.artist = f[0];
            t.album = f[1];
            t.title = f[2];
            t.durationMs = Long.parseLong(f[3]);
            t.genre = f[4];
            t.lyrics = f.length > 5 ? f[5].replace("\\n", "\n") : "";
            t.year = f.length > 6 ? Integer.parseInt(f[6]) : 0;
            c.tracks.add(t);
        }
        return c;
    }

    /** One track per album, in file order. */
    public List<Track> albums() {
        List<Track> albums = new ArrayList<Track>();
        for (Track t : tracks) {
            boolean seen = false;
            for (Track a : albums) seen |= a.artist.equals(t.artist) && a.album.equals(t.album);
            if (!seen) albums.add(t);
        }
        return albums;
    }

    /** One track per artist, in file order. */
    public List<Track> artists() {
        List<Track> artists = new ArrayList<Track>();
        for (Track t : tracks) {
            boolean seen = false;
            for (Track a : artists) seen |= a.artist.equals(t.artist);
            if (!seen) artists.add(t);
        }
        return artists;
    }
}
