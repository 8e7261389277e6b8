/*
 * Presents the music library as a folder tree. The constructor restores the last folder from
 * preferences and falls back to the common prefix of the library's folder paths. listEntries moves
 * to a requested folder, queries the MediaStore for music files under it, and returns its direct
 * subfolders followed by the songs directly inside it. Each group is sorted with NameComparator,
 * and the combined list is also kept in entries.
 */
package com.PrileNex.mosaicplayer;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

class FolderBrowser extends PathBrowserState
{
	private final String preferenceKey = "libfile_path";
	
	public FolderBrowser(LibraryActivity activity, Bitmap icon, MediaLibraryLoader loader, SharedPreferences prefs)
	{
		super(activity, icon, loader, prefs);
		description = null;

		rootPath = dataSource.getCommonPrefix();
		currentPath = prefs.getString(preferenceKey, null);
		// A saved path shorter than the root, or one that no longer names an existing directory,
		// is replaced by the root.
		if (currentPath == null || currentPath.length() < rootPath.length())
			currentPath = rootPath;
		else
		{
			File folder = new File(currentPath);
			if (!folder.exists() || !folder.isDirectory())
				currentPath = rootPath;
		}
		label = currentPath;
	}
	
	@Override
	public boolean isLoaded()
	{
		return true;
	}
	
	@Override
	public boolean isRefreshing()
	{
		return true;
	}
	
	@Override
	public int getCount()
	{
		return 0;
	}
	
	@Override
	public boolean isRootLevel()
	{
		return true;
	}
	
	@Override
	public String getPathAt(int position)
	{
		return "folder";
	}
	
	@Override
	public String getNameAt(int position)
	{
		// A negative position names the folder group, and any other position names the song group.
		return position < 0 ? "Folders" : "Folder songs";
	}
	
	@Override
	public SongInfo getCurrentEntry()
	{
		return null;
	}
	
	/**
	 * Counts the entries in tree that start with prefix and are strictly longer than it, so an
	 * entry equal to the prefix is not counted. Every entry must be a String.
	 */
	private int countPrefixMatches(ArrayList tree, String prefix)
	{
		int foundMatches = 0;
		int prefixLength = prefix.length();
		int currentLength;
		String line;
		
		for (int i = 0, l = tree.size(); i < l; ++i)
		{
			line = (String)tree.get(i);
			currentLength = line.length();
			if (currentLength > prefixLength && line.startsWith(prefix))
				++foundMatches;
		}
		return foundMatches;
	}
	
	@Override
	public ArrayList listEntries(String folderPath)
	{
		rootPath = dataSource.getCommonPrefix();
		label = description = null;

		if (folderPath != null)
		{
			// ".." goes to the parent folder, and a null folderPath keeps the current folder.
			if (folderPath.equals(".."))
				currentPath = getParentPath();
			else if (folderPath == "/")
				currentPath = rootPath;
			else
				currentPath = folderPath;
		}
		if (currentPath.length() < rootPath.length())
			currentPath = rootPath;

		label = currentPath;

		// If no known folder path begins with the current one, the folder is treated as gone and
		// the listing falls back to the root.
		boolean pathFound = false;
		for (int i = 0, l = dataSource.folderPaths.size(); i < l; ++i)
		{
			if(((String)dataSource.folderPaths.get(i)).startsWith(currentPath))
			{
				pathFound = true;
				break;
			}
		}
		if (!pathFound)
			currentPath = rootPath;

		int fixedPathLength;
		// Quotes are doubled so the path stays inside the SQL string literal
		String escapedPath = currentPath.replaceAll("'", "''");
		Uri audio_uri = Media.EXTERNAL_CONTENT_URI;
		// Matches music rows whose file path begins with the current folder at any depth. The
		// deeper rows are needed to count the songs in each subfolder.
		String selection = Media.IS_MUSIC + " != 0" + " AND " + Media.DATA + " LIKE '" + escapedPath +"%'";
		String[] columns =
		{
			Media._ID,
			Media.ALBUM_ID,
			Media.ARTIST_ID,
			Media.ALBUM,
			Media.ARTIST,
			Media.TITLE,
			Media.DURATION,
			Media.YEAR,
			Media.TRACK,
			Media.DATA
		};
		Cursor cursor = activity.getContentResolver().query(audio_uri, columns, selection, null, Media._ID);
		// With no cursor the method returns null and entries keeps its previous list.
		if (cursor == null)
			return null;
		
		int pathIndex = cursor.getColumnIndex(Media.DATA);
		
		int idIndex = cursor.getColumnIndex(Media._ID);
		int albumIDIndex = cursor.getColumnIndex(Media.ALBUM_ID);
		int artistIDIndex = cursor.getColumnIndex(Media.ARTIST_ID);
		int artistIndex = cursor.getColumnIndex(Media.ARTIST);
		int albumNameIndex = cursor.getColumnIndex(Media.ALBUM);
		int trackNameIndex = cursor.getColumnIndex(Media.TITLE);
		int durationIndex = cursor.getColumnIndex(Media.DURATION);
		int yearIndex = cursor.getColumnIndex(Media.YEAR);
		int trackIndex = cursor.getColumnIndex(Media.TRACK);
		
		ArrayList folderList = new ArrayList();
		ArrayList songList = new ArrayList();
		folderList.clear();
		NameComparator comparator = new NameComparator(this);
		
		ArrayList paths = new ArrayList();
		String path;
		
		// The first pass collects every non-empty file path, which is used below to rank the
		// subfolders.
		if (cursor.moveToFirst()) do
		{
			path = cursor.getString(pathIndex);
			if (path == null || path.length() == 0)
				continue;
			paths.add(path);
		} while(cursor.moveToNext());
		
		SongInfo newFolder;
		String fullName;
		String itemPath;
		
		ArrayList foundFolders = new ArrayList();
		String folderPrefix = currentPath;
		if (!folderPrefix.endsWith("/"))
			folderPrefix += "/";
		// With currentPath /sdcard/Music the prefix is /sdcard/Music/, and its length of 14 is
		// where a child folder's name starts.
		fixedPathLength = folderPrefix.length();
		
		for (int i = 0, l = dataSource.folderPaths.size(); i < l; ++i)
		{
			fullName = (String)dataSource.folderPaths.get(i);
			// The folder path /sdcard/Music/Rock/Live leaves Rock/Live after the prefix and yields
			// the child name Rock. A second path under Rock is then skipped by the foundFolders
			// check.
			if (fullName.startsWith(folderPrefix) && fullName.length() != fixedPathLength)
			{
				fullName = fullName.substring(fixedPathLength);
				int slashPos = fullName.indexOf('/');
				if (slashPos != -1)
					fullName = fullName.substring(0, slashPos);
				if (foundFolders.indexOf(fullName) == -1)
				{
					foundFolders.add(fullName);
					newFolder = new SongInfo();
					newFolder.kind = 0;
					newFolder.name = fullName;
					newFolder.path = currentPath + "/" + fullName;
					// order counts the known folder paths below the child folder, and rank counts
					// the song files below it at any depth.
					newFolder.order = countPrefixMatches(dataSource.folderPaths, newFolder.path + "/");
					newFolder.rank = 0;
					for (int j = 0; j < paths.size(); ++j)
						if(((String)paths.get(j)).startsWith(newFolder.path + "/"))
							newFolder.rank ++;
					folderList.add(newFolder);
				}
			}
		}
		Collections.sort(folderList, comparator);
		
		if (cursor.moveToFirst()) do
		{
			int songId = cursor.getInt(idIndex);
			int albumID = cursor.getInt(albumIDIndex);
			int artistID = cursor.getInt(artistIDIndex);
			String artistName = cursor.getString(artistIndex);
			String albumName = cursor.getString(albumNameIndex);
			String trackName = cursor.getString(trackNameIndex);
			String filePath = cursor.getString(pathIndex);
			int albumYear = cursor.getInt(yearIndex);
			int trackNumber = cursor.getInt(trackIndex);
			int duration = cursor.getInt(durationIndex);
			
			int slashIndex = filePath.lastIndexOf('/');
			SongInfo songItem;
			fullName = slashIndex > 0 ? filePath.substring(slashIndex + 1) : filePath;
			itemPath = filePath.substring(0, slashIndex);
			// Only files whose parent folder is exactly the current one become song entries. Files
			// in deeper folders were used only for the counts.
			if (itemPath.equals(currentPath))
			{
				songItem = new SongInfo();
				songItem.selected = false;
				songItem.kind = 3;
				songItem.name = fullName;
				songItem.path = filePath;
				songItem.id = songId;
				songItem.artistIndex = artistID;
				songItem.albumIndex = albumID;
				songItem.artist = artistName;
				songItem.album = albumName;
				songItem.genre = trackName;
				songItem.trackNumber = albumYear;
				songItem.year = trackNumber;
				songItem.playCount = duration;
				songList.add(songItem);
			}
		}
		while (cursor.moveToNext());
		cursor.close();
		
		Collections.sort(songList, comparator);
		// Folders come first, then songs, in one list that is also stored in entries.
		folderList.addAll(songList);
		entries = folderList;
		return entries;
	}
}
