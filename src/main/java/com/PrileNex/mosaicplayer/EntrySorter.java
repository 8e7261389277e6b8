package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.util.Log;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Sorts lists of song entries, reusing one collator and two comparators.
 */
public class EntrySorter
{
    private Collator collator;
    private FieldComparator fieldComparator;
    private AttributeComparator attributeComparator;
    int sortMode, sortField;
    boolean reverse;
    private boolean debugLogging = false;
    private final String empty = "";


    public EntrySorter(Context context)
    {
        // The collator is fixed to the default locale at construction, so later locale changes are
        // not seen. Its order is locale-aware, unlike plain string comparison.
        collator = Collator.getInstance(Locale.getDefault());
        fieldComparator = new FieldComparator(this);
        attributeComparator = new AttributeComparator(this);
    }

    /**
     * Null sorts as the empty string, so it comes before any text.
     */
    public int compareStrings(String s0, String s1)
    {
        // trap any null strings
        if (s0 == null)
            s0 = empty;
        if (s1 == null)
            s1 = empty;

        return collator.compare(s0, s1);
    }


    /**
     * Order entries of kind 0 before entries of kind 3.
     * @param left First object to compare, usually from the entry list.
     * @param right Other object to compare,  usually from the entry list.
     * @return A positive, negative or zero value indicating whether left is before, after or equiv to right.
     */
    int compareByType(SongInfo left, SongInfo right)
    {
        // Only a kind 0 paired with a kind 3 is ordered here, with kind 0 first and never
        // reversed. Every other pair returns 0 and falls through to the mode's own comparison.
        int cmp = 0;

        // compare by type
        if (left.kind == 3 && right.kind == 0) {
            cmp = 1;
        }
        if (right.kind == 3 && left.kind == 0) {
            cmp = -1;
        }

        return cmp;
    }

    /**
     * Compare song and audio file objects by album or artist, depending on the sort mode.
     * @param left First object to compare, usually from the entry list.
     * @param right Other object to compare,  usually from the entry list.
     * @return A positive, negative or zero value indicating whether left is before, after or equiv to right.
     */
    final int compareByField(SongInfo left, SongInfo right)
    {
        // extract the relevant detail (other sort modes compare empty strings)
        boolean rev = reverse;
        // The direction flag is dropped whenever the left entry is kind 0, so such comparisons
        // stay ascending.
        if (left.kind == 0) {
            rev = false;
        }
        String s0 = null, s1 = null;
        // Any mode other than 4 or 5 leaves both strings empty, so only the genre tie-break can
        // order the entries.
        if (sortMode == 4) {
            s0 = left.album;
            s1 = right.album;
        }
        else if (sortMode == 5) {
            s0 = left.artist;
            s1 = right.artist;
        }
        if (s0 == null)
            s0 = "";
        if (s1 == null)
            s1 = "";

        // compare the selected text with the collator
        int cmp = collator.compare(s0, s1);
        if (rev) {
            cmp = -cmp;
        }

        // break ties between two kind 3 entries by genre
        if (cmp == 0 && left.kind == 3 && right.kind == 3) {
            return compareStrings(left.genre, right.genre);
        }
        else {
            return cmp;
        }
    }

    /**
     * Compare song and audio file objects by the text attribute chosen by the sort field.
     * @param left     First object to compare, usually from the entry list.
     * @param right    Other object to compare, usually from the entry list.
     * @return A positive, negative or zero value indicating whether left is before, after or equiv to right.
     */
    final int compareByPrimary(SongInfo left, SongInfo right)
    {
        // extract the relevant information (any other sort field uses the name)
        boolean rev = reverse;
        if (left.kind == 0) {
            rev = false;
        }
        String s0, s1;
        // Sort fields 0 and 3 both select the genre.
        if (sortField == 0) {
            s0 = left.genre;
            s1 = right.genre;
        }
        else if (sortField == 3) {
            s0 = left.genre;
            s1 = right.genre;
        }
        else if (sortField == 1) {
            s0 = left.artist;
            s1 = right.artist;
        }
        else if (sortField == 2) {
            s0 = left.album;
            s1 = right.album;
        }
        else {
            s0 = left.name;
            s1 = right.name;
        }
        if (s0 == null)
            s0 = "";
        if (s1 == null)
            s1 = "";

        // compare the selected text with the collator
        int cmp = collator.compare(s0, s1);
        if (rev) {
            cmp = -cmp;
        }

        // break ties between two kind 3 entries by genre
        if (cmp == 0 && left.kind == 3 && right.kind == 3) {
            return compareStrings(left.genre, right.genre);
        }
        else {
            return cmp;
        }
    }


    /**
     * Sort a list of SongInfo entries based on the current sort mode and sort direction.
     * @param list List of database document entries to be sorted.
     * @param sortField The text attribute used by sort mode 2.
     * @param sortMode The sort mode that picks the comparator and attribute.
     * @param sortReverse Whether the sort order is reversed.
     */
    public void sort(ArrayList list, int sortField, int sortMode, boolean sortReverse)
    {
        // store the sort settings for the comparators
        this.sortMode = sortMode;
        // The comparators read these fields during the sort, so they must be set first. Two
        // concurrent sorts on one instance would mix their settings.
        this.reverse = sortReverse;
        this.sortField = sortField;

        // text based modes
        if (this.sortMode == 2 || this.sortMode == 4 || this.sortMode == 5) {
            // Collections.sort is stable, so entries that compare equal keep their input order.
            Collections.sort(list, fieldComparator);
        } else
        // numeric attribute modes
        if (this.sortMode == 6 || this.sortMode == 9 || this.sortMode == 3 || this.sortMode == 8|| this.sortMode == 7 || this.sortMode == 1 || this.sortMode == 0) {
            Collections.sort(list, attributeComparator);
        }
        else
        if (this.debugLogging) {
            // An unknown mode leaves the list in its original order.
            Log.d("Comparator", "Unknown sort type");
        }
    }
}
