/*
 * Browses one tag category as a path tree: "/" lists the groups, "/g<id>" or "/s<id>" a group's
 * albums, and a further "/<album>" segment its tracks. listEntries parses the path into genreId,
 * styleId and albumId, resolves the label and description, rewrites currentPath from the parsed
 * ids and then loads the matching list. getNameAt and getPathAt read the albumId it leaves behind.
 */
package com.PrileNex.mosaicplayer;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;

class MusicCategoryBrowser extends PathBrowserState {
	EntrySorter collator;

	private int categoryType;

	public MusicCategoryBrowser(LibraryActivity activity, Bitmap icon, 
			MediaLibraryLoader loader, EntrySorter collator, SharedPreferences prefs, int categoryType) {
		super(activity, icon, loader, prefs);
		this.categoryType = categoryType;
		this.collator = collator;
		rootPath = "/";
		// Resumes at the path saved under prefPathKey, falling back to the root.
		currentPath = prefs.getString(prefPathKey, null);
		if (currentPath == null) 
			currentPath = rootPath;
	}

	@Override public boolean isLoaded() {
		return (getDepth() != 1);
	}

	@Override public boolean isRefreshing() {
		return isLoaded();
	}

	@Override public boolean isRootLevel() {
		return (getDepth() > 0);
	}

	@Override public int getCount() {
		int depth = getDepth();
		if (depth == 0) {
			return 4;
		} else if (depth == 1) {
			return 2;
		} else
			return 3;
	}

	/**
	 * Positions at or below zero take the bare category label.
	 */
	@Override public String getNameAt(int pos) {
		String s;
		if (pos <= 0) {
			s = TagTypeNames.labelFor(categoryType);
		} else if (pos == 1) { 
			s = TagTypeNames.labelFor(categoryType) + " album";
		} else if (albumId == -1) {
			s = TagTypeNames.labelFor(categoryType) + " songs";
		} else {
			s = TagTypeNames.labelFor(categoryType) + " album songs";
		}
		return s;
	}

	@Override public String getPathAt(int pos) {
		String s;
		if (pos == 0)
			s = TagTypeNames.labelFor(categoryType);
		else if (pos == 1) 
			s = TagTypeNames.labelFor(categoryType) + "album";
		else if (albumId == -1)
			s = TagTypeNames.labelFor(categoryType) + "song";
		else
			s = TagTypeNames.labelFor(categoryType) + "albumsong";
		return s;	
	}

	@Override public SongInfo getCurrentEntry() {
		return null;
	}

	private int genreId;
	private int styleId;
	private int albumId;
	private final String prefPathKey = "libtag_path";

	@Override public ArrayList listEntries(String path) {
		label = null;
		description = null;
		genreId = -1;
		styleId = -1;
		// albumId sentinels: -2 means no album segment and a group listing, -1 means every track
		// of the group.
		albumId = -2; // no album
		if (path == null)
			path = currentPath;
		else if (path.equals(".."))
			path = getParentPath();

		entries = new ArrayList();
		if (path.length() > 0 && path.charAt(0) != '/')
			path = "/";
		if (!path.equals("/")) {
			String p2 = path.substring(1);
			String p3 = null;
			int slashPos = p2.indexOf('/');
			if (slashPos != -1) {
				p3 = p2.substring(slashPos + 1);
				p2 = p2.substring(0, slashPos);
			}
			try {
				// For "/g12s3/7": p2 is "g12s3" and p3 "7", so styleId becomes 3, p2 shrinks to
				// "g12", genreId becomes 12 and albumId 7.
				int formPos = p2.indexOf('s');
				if (formPos != -1) {
					styleId = Integer.parseInt(p2.substring(formPos + 1));
					p2 = p2.substring(0, formPos);
				}
				int genrePos = p2.indexOf('g');
				if (genrePos != -1)
					genreId = Integer.parseInt(p2.substring(genrePos + 1));
				if (p3 != null)
					albumId = Integer.parseInt(p3);
			} catch (NumberFormatException ex) {
				// malformed path: keep the ids parsed so far
			}
		}
		// The genre id wins over the style id when choosing the label's tag.
		int listId = (genreId != -1) ? genreId : styleId;
		if (listId != -1)
			label = tagDb.getAlbumTag(listId).name;
		// An album whose name cannot be found falls back to the album list.
		if (albumId != -2) {
			description = dataSource.getAlbumName(albumId);
			if (description == null)
				albumId = -2; // album not found
		}

		// Rebuilt from the parsed ids, so unparsed text is dropped: "/g12x" fails in parseInt,
		// leaves every id unset and becomes "/".
		currentPath = "/";
		if (genreId != -1)
			currentPath = currentPath + 'g' + Integer.toString(genreId);
		if (styleId != -1)
			currentPath = currentPath + 's' + Integer.toString(styleId);
		if (albumId != -2)
			currentPath = currentPath + '/' + Integer.toString(albumId);

		if (genreId == -1 && styleId == -1) {
			dataSource.loadGroups(categoryType, entries);
			// Sorts the groups by descending name, then stores each one's sorted index in flags.
			Collections.sort(entries, new ReverseItemComparator(this));
			int n = entries.size();
			for (int i = 0; i < n; i++) {
				SongInfo entry = (SongInfo)entries.get(i);
				entry.flags = i;
			}
			int n2 = entries.size();
			label = Integer.toString(n2) + " ";
			if (categoryType == 0)
				label += "genre";
			else if (categoryType == 1)
				label += "style";
			else if (categoryType == 2)
				label += "tag";
			if (n2 != 1)
				label += "s";
		} else if (albumId == -2)
			dataSource.loadAlbums(genreId, styleId, entries);
		else if (albumId == -1) 
			dataSource.loadTracksForGroups(genreId, styleId, entries);
		else
			dataSource.loadTracks(-1, albumId, entries);
		return entries;
	}
	
}
