/*
 * Holds one library entry of a numeric kind, with its metadata and selection state. The copy
 * constructor duplicates every field and shares the string references. toggleSelected clears the
 * flag again for an entry that fails isValid, while setSelected keeps the value as given. The
 * artist and album getters fall back to localized unknown labels when the field is null.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;

public class SongInfo {
    public int id;
    public int kind;
    public int albumIndex;
    public int artistIndex;
    public String artist;
    public String album;
    public String genre;
    public String name;
    public String path;
    public boolean selected;
    public int playCount;
    public int trackNumber;
    public int year;
    public int durationSec;
    public int sizeKb;
    public long modifiedTime;
    public int rank;
    public int order;
    public int flags;

    /**
     * kind, year, sizeKb and modifiedTime keep the Java default 0, so a new entry is kind 0 and
     * passes isValid.
     */
    public SongInfo() {
        this.id = -1;
        this.albumIndex = -1;
        this.artistIndex = -1;
        this.artist = null;
        this.album = null;
        this.genre = null;
        this.name = null;
        this.path = null;
        this.selected = false;
        this.playCount = 0;
        this.trackNumber = 0;
        this.durationSec = 0;
        this.rank = 0;
        this.order = 0;
        this.flags = 0;
    }

    /**
     * Strings are shared by reference; Java strings are immutable, so neither copy can change
     * them.
     */
    public SongInfo(SongInfo sie) {
        this.id = sie.id;
        this.kind = sie.kind;
        this.albumIndex = sie.albumIndex;
        this.artistIndex = sie.artistIndex;
        this.artist = sie.artist;
        this.album = sie.album;
        this.genre = sie.genre;
        this.name = sie.name;
        this.path = sie.path;
        this.selected = sie.selected;
        this.playCount = sie.playCount;
        this.trackNumber = sie.trackNumber;
        this.year = sie.year;
        this.durationSec = sie.durationSec;
        this.rank = sie.rank;
        this.order = sie.order;
        this.flags = sie.flags;
        this.sizeKb = sie.sizeKb;
        this.modifiedTime = sie.modifiedTime;
    }

    /**
     * Kinds 0, 3 and 5 (playlist, selected for its rename/delete menu) always pass. Kind 1 needs
     * artistIndex >= 0 and kind 2 needs albumIndex >= 0. Any other kind fails.
     */
    public boolean isValid() {
        boolean res = true;
        // Example: kind 2 with albumIndex -1 returns false, and kind 4 returns false through the
        // last branch.
        if (this.kind == 3) {
            res = true;
        } else if (this.kind == 1) {
            if (this.artistIndex < 0) {
                res = false;
            }
        } else if (this.kind == 2) {
            if (this.albumIndex < 0) {
                res = false;
            }
        } else if (this.kind != 0 && this.kind != 5) {
            res = false;
        }

        return res;
    }

    public String getName() {
        return this.name;
    }

    public String getArtist(Context ctx) {
        String tmp = this.artist;
        // A null artist gives the localized unknown-artist string; an empty string is returned as
        // is.
        return tmp == null ? ctx.getResources().getString(R.string.unknown_artist) : tmp;
    }

    public String getAlbum(Context ctx) {
        String tmp = this.album;
        return tmp == null ? ctx.getResources().getString(R.string.unknown_album) : tmp;
    }

    public String getPath() {
        return this.path;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean val) {
        this.selected = val;
        if (!this.isValid()) {
            ;
        }

    }

    public String toString() {
        // A null name makes this return null.
        return this.name;
    }

    public void toggleSelected() {
        this.selected = !this.selected;
        // Example: toggling an unselected kind 1 entry with artistIndex -1 sets selected to true
        // and then back to false, so through this method an invalid entry never stays selected.
        if (!this.isValid()) {
            this.selected = false;
        }

    }
}
