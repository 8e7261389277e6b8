package com.PrileNex.mosaicplayer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Hierarchy parser and level height and scroll position memory, generic abstract base class.
 */
abstract class PathBrowserState {
    /**
     * Instance of the library database.
     */
    protected PlayerDatabase tagDb;

    /**
     * Activity context needed by the class.
     */
    Activity activity;

    /**
     * Library loader passed to the constructor.
     */
    protected MediaLibraryLoader dataSource;

    /**
     * Class level entries list.
     */
    ArrayList entries;

    /**
     * Icon for the current level.
     */
    Bitmap icon;

    /**
     * List of saved scroll positions.
     */
    ArrayList scrollStates;

    /**
     * Label text of this browser.
     */
    String label;

    /**
     * Description text of this browser.
     */
    String description;

    /**
     * Change flag for use by subclasses.
     */
    protected boolean changed;

    /**
     * Root path and current position in the hierarchy.
     */
    String rootPath, currentPath;

    /**
     * Constructor instantiates the object, fetches the database object, and sets the root level icon.
     * @param activity Reference to the activity that calls these methods.
     * @param icon Current artwork to be used for the current level icon.
     * @param dataSource Library loader that fills the entry lists.
     * @param prefs Access to persistent storage for saved variables.
     */
    public PathBrowserState(LibraryActivity activity, Bitmap icon, MediaLibraryLoader dataSource, SharedPreferences prefs) {
        changed = false;
        this.activity = activity;
        // The database comes from the shared AppController for this activity.
        AppController provider = AppController.getInstance(activity);
        tagDb = provider.getDatabase();
        this.icon = icon;
        this.dataSource = dataSource;

        // initially the entry list is empty
        entries = null;
    }

    /**
     * Read the UI icon for the current level.
     * @return The icon bitmap.
     */
    public Bitmap getIcon() {
        return icon;
    }

    /**
     * Get the name of the current folder.
     * @return Plain text of the current level name.
     */
    public String getLevelName() {
        return getNameAt(getDepth());
    }

    /**
     * Get the path name of the current folder.
     * @return Full path name of the current level.
     */
    public String getLevelPath()
    {
        return getPathAt(getDepth());
    }

    /**
     * Calculate the position of the directory level in the hierarchy.
     * @return The depth of the current path from the root path.
     */
    public int getDepth()
    {
        // count slash marks (a one-character path is the root)
        int slashes = 0, size = currentPath.length();
        // The root "/" gives 0. Otherwise the depth is the slash count: "/a/b" gives 2 and "/a/"
        // also gives 2. currentPath must be set first, or this throws.
        if (size != 1) {
            for (int i = 0; i < size; ++i) {
                if (currentPath.charAt(i) == '/')
                    ++slashes;
            }
        }
        return slashes;
    }

    /**
     * Put the current path into a preference object to be saved.
     * @param saver The preferences object opened by the calling class.
     */
    public void saveState(SharedPreferences.Editor saver)
    {
        // The key is the root path from getPathAt(0), so each subclass stores its entry
        // separately. restoreState must read the same key.
        saver.putString(getPathAt(0), currentPath);
    }

    /**
     * Retrieve preference for current level (may reset root level to default "/").
     * @param prefs The preferences object opened by the calling class.
     */
    public void restoreState(SharedPreferences prefs)
    {
        // With nothing saved yet, the browser starts at "/".
        currentPath = prefs.getString(getPathAt(0), "/");
    }

    /**
     * Save the top level item's ID in the currently visible grid, and which item was selected.
     * @param topDoc The document linked to the top visible tile.
     * @param grid GridView to be scrolled based on stored state.
     * @param songId Document ID of the selected item.
     * @param path String with the path or name of the directory or document for this level.
     */
    public void rememberScrollPosition(SongInfo topDoc, GridView grid, int songId, String path)
    {
        // update or create the current state object
        if (scrollStates == null) {
            scrollStates = new ArrayList();
        }

        // erase all the deeper levels
        int pos = getDepth();
        // States are keyed only by depth, so states below this level belong to the branch being
        // left. Keeping them would restore a different folder's scroll position.
        Iterator<BrowseState> iter = scrollStates.iterator();
        while (iter.hasNext()) {
            BrowseState level = iter.next();
            if (level.position > pos) {
                iter.remove();
            }
        }

        // find the level being saved
        BrowseState state = null;
        int size = scrollStates.size();
        for (int i = 0; i < size; ++i)
        {
            BrowseState check = (BrowseState)scrollStates.get(i);
            if (check.position == pos) {
                state = check;
                break;
            }
        }
        // There is at most one state per depth; an existing one is overwritten in place.
        if (state == null) {
            state = new BrowseState();
            scrollStates.add(state);
            state.position = pos;
        }
        // topDoc must be non-null. The top tile is identified by id, artist index and album index
        // together.
        state.top = topDoc.id;
        state.artistId = topDoc.artistIndex;
        state.albumId = topDoc.albumIndex;
        state.songId = songId;
        state.path = path;
        // The grid's own saved state is kept, with the first visible item and its offset, which
        // that state leaves out while item 0 is in view, so the exact scroll place can be restored.
        state.listState = grid.onSaveInstanceState();
        state.first = grid.getFirstVisiblePosition();
        state.offset = grid.getChildCount() == 0 ? 0 : grid.getChildAt(0).getTop() - grid.getPaddingTop();
    }

    /**
     * Scroll to the saved position so the top position is currently-visible.
     * @param grid The grid view of the documents.
     * @param docId The currently highlighted item.
     */
    public void restoreScrollPosition(GridView grid, int docId)
    {
        // The grid must use an ArrayAdapter of SongInfo, or this cast fails.
        ArrayAdapter<SongInfo> adapter = (ArrayAdapter<SongInfo>)grid.getAdapter();

        // if any scroll positions were saved
        if (scrollStates != null) {
            // With no saved states at all, the grid is left where it is.
            int pos = getDepth();

            // find the level being saved
            int size = scrollStates.size();
            for (int i = 0; i < size; ++i) {
                BrowseState state = (BrowseState) scrollStates.get(i);
                if (state.position == pos) {

                    // look for the saved top item in the current list
                    int docCount = adapter.getCount();
                    boolean scrolled = false;
                    for (int j = 0; j < docCount; ++j) {
                        SongInfo doc = adapter.getItem(j);
                        // All three keys must match, as stored by rememberScrollPosition.
                        if (doc.id == state.top && doc.artistIndex == state.artistId && doc.albumIndex == state.albumId)
                        {
                            // The grid state is restored only when the highlighted item is the one
                            // saved. If it differs, the grid keeps its current position and is not
                            // reset to the top.
                            if (state.songId == docId) {
                                grid.onRestoreInstanceState(state.listState);
                                grid.smoothScrollToPositionFromTop(state.first, state.offset, 0);
                            }
                            scrolled = true;
                            break;
                        }
                    }

                    // saved top item is gone, reset to top
                    if (!scrolled)
                        grid.scrollTo(0, 0);

                    // element restored
                    return;
                }
            }

            // no saved state for this level, reset to top
            grid.scrollTo(0, 0);
        }
    }

    /**
     * Restore the name of the selected document or common folder for the current level.
     * @return The name or path for the level, may be the empty string if no selection.
     */
    public String getSavedName() {
        // if there is any position history
        if (scrollStates != null) {

            // find the level being restored
            int pos = getDepth();
            int size = scrollStates.size();
            for (int i = 0; i < size; ++i) {
                BrowseState state = (BrowseState) scrollStates.get(i);
                if (state.position == pos) {
                    return state.path;
                }
            }
        }

        // This is also returned when history exists but has no state for the current depth.
        return "";
    }

    /**
     * Check whether the browser is at the root level of the hierarchy.
     * @return Boolean indicating whether the current path is the root.
     */
    public abstract boolean isRootLevel();

    /**
     * Check whether the current level is not the root.
     * @return Boolean indicating whether the current path differs from the root path.
     */
    public boolean isNotRoot()
    {
        // compare with the root path
        return !currentPath.equals(rootPath);
    }

    /**
     * Get the path one level above the current path, or the current path at the root.
     * @return The parent path.
     */
    protected String getParentPath()
    {
        // if at the root of the data set
        String path;
        // Examples: "/a/b" gives "/a", "/a" gives "/", a path with no slash stays as it is, and
        // the root stays the root.
        if (currentPath.equals(rootPath)) {
            // stop here
            path = currentPath;
        }
        else {
            // no slash: keep the current path
            path = currentPath;
            int pos = currentPath.lastIndexOf('/');
            if (pos == 0) {
                path = "/";
            }

            // back up one level
            else if (pos != -1) {
                path = currentPath.substring(0, pos);
            }
        }

        return path;
    }

    /**
     * Initialize list with the current contents of the library.
     * @param path Space for listing contents or other return value, not used by all implementations.
     * @return List of this level's contents.
     */
    public abstract ArrayList listEntries(String path);

    /**
     * Get the current entry.
     * @return The document of the current entry.
     */
    public abstract SongInfo getCurrentEntry();

    /**
     * Read the displayable text label for the given entry in the cached list.
     * @param position Index of the entry to read, not used by all implementations.
     * @return The display text.
     */
    public abstract String getNameAt(int position);

    /**
     * Read the absolute path for the given entry in the cached list.
     * @param position Index of the entry to read, not used by all implementations.
     * @return The absolute path for the current level or one item within the current level.
     */
    public abstract String getPathAt(int position);

    /**
     * Check whether the data is loaded.
     * @return Boolean indicating whether the data is loaded.
     */
    public abstract boolean isLoaded();

    /**
     * Check whether the data is being refreshed.
     * @return True if a refresh is in progress.
     */
    public abstract boolean isRefreshing();

    /**
     * Get the number of files in the active list.
     * @return The item count.
     */
    public abstract int getCount();

    /**
     * Get the label text.
     * @return The label of this browser.
     */
    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }
}
