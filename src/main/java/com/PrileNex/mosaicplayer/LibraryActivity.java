/*
 * Runs the music library screen: a set of path browsers (artists, albums, folders, songs and
 * more), all shown through one grid and switched from a menu. Entering or leaving a level asks the
 * current browser for the entries at a path, then has LibraryListBuilder sort, filter and draw
 * them, often behind a layout animation. Selection mode and the preview bar share a bottom bar
 * that slides in and out. Lifecycle callbacks save and restore each browser's state in the
 * activity preferences, along with the index of the active browser. Incoming playback messages are
 * handled only between onResume and onPause.
 */
package com.PrileNex.mosaicplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.GridLayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.PrileNex.artworkprovider.ArtworkRenderer;
import com.PrileNex.artworkprovider.ArtworkView;
import com.PrileNex.mosaicplayer.playback.PlaylistItemDao;

import java.util.ArrayList;

/**
 * The activity owns every browser and all shared list state. The listener objects built in the
 * constructor call back into its package-private methods, which is why so many members are not
 * private.
 */
public class LibraryActivity extends Activity {
    private static final String TAG = LibraryActivity.class.getSimpleName();
	
	/**
	 * Item bound to the preview bar's two text lines each time setPreviewShown(true) runs.
	 */
	SongInfo nowPlayingItem;
	/**
	 * Set by updateSelectedItems only when exactly one entry is selected, and null otherwise. The
	 * item menu, rename and delete dialogs read it without a null check.
	 */
	SongInfo selectedItem;
	/**
	 * Passed as a whole to the library's addItems by refreshLibrary.
	 */
	ArrayList historyList;
	/**
	 * Rows of whichever menu was built last by setupGridList or setupMenuList. The adapter for
	 * that menu is built over this list.
	 */
	ArrayList currentAdapterItems;
	/**
	 * Set on each resume to minus ten times the back-contrast setting, so a setting of 3 gives
	 * -30.
	 */
	int scrollOffset;
	LibraryListBuilder listController;
	GridView gridView;
	ImageView settingsButton;
	View libDetailsButton;
	ImageView previewAddButton;
	View bottomBar;
	View upperSelectBar;
	private ViewGroup headerLayout;
	ViewGroup browserHeaderLayout;
	View selectAddButton;
	TextView selectAllText;
	TextView selectCancelText;
	private TextView selectDataText;
	private TextView selectDetailsText;
	private ImageView levelUpButton;
	
	View.OnTouchListener touchListener;
	View.OnClickListener clickListener;
	TileActionListener layoutListener;
	AdapterView.OnItemClickListener menuItemClickListener;
	AdapterView.OnItemClickListener itemClickListener;
	Animation.AnimationListener animationListener;
	private EntrySorter sorter;
	Dialog dialog;
	private ProgressDialog progressDialog;
	private boolean goingBack;
	private TextView pathText;
	private TextView pathText2;
	private TextView previewTitle;
	private TextView previewDetail;
	private int animationType;
	private HSeekBar seekBar;
	View filterHolder;
	View clearFilter;
	boolean navigating;
	int pendingType;
	/**
	 * Entries of the level on screen as returned by listEntries. Selection, sorting and the
	 * empty-list checks that choose between the in and out animations all read it.
	 */
	ArrayList searchItems;
	boolean inHeaderMode = false;
	private View previewBar;
	private boolean debug = false;
	private int launchType;
	String currentFilter;
	/**
	 * Browsers in the order initViews adds them. Their positions are the indices saved under
	 * browserTypeKey, the indices setupGridList lays out, and the index setBrowserIndex picks
	 * from.
	 */
	private ArrayList browsers;
	private View previewSeparator;
	private final String browserTypeKey = "browsertype";
	
	ArtistBrowserPage artistBrowser;
	AlbumsBrowser albumBrowser;
	MediaLibraryLoader libraryLoader;
	FolderBrowser folderBrowser;
	private AllSongsSource songBrowser;
	private MostPlayedPage mostPlayedBrowser;
	MusicCategoryBrowser genreBrowser;
	private RatingCollection ratingBrowser;
	private CueMarkerBrowser cueBrowser;
	private MusicCategoryBrowser tagBrowser;
	SearchCollection searchBrowser;
	private RecentCollection recentBrowser;
	PlaylistBrowserPage playlistBrowserPage;
	private SharedPreferences prefs;
	
	private ArtworkView backgroundArtwork;
	private View.OnClickListener cancelClickListener;
	private View lowerSelectBar;
	private View menuSeparator;
	private boolean previewShown;
	private boolean showBackground;
	private boolean showHeaderImage;
	protected AppController libraryCore;
	/**
	 * Browser whose level is on screen. Most view-updating methods dereference it, so they run
	 * only after setBrowser or switchBrowser has set it.
	 */
	PathBrowserState currentBrowser;
	Animation.AnimationListener endAnimationListener;
	private int launchAlbumId;
	private int launchArtistId;
	float seekPosition;
	boolean seekDisabled;
	View.OnClickListener headerClickListener;
	Refresher artworkRefresher;
	/**
	 * True once restoreBrowser has run for the current focus. onPause clears it so that the next
	 * window focus restores the saved browser again.
	 */
	private boolean restored;
	AbsListView.OnScrollListener scrollStateListener;
	private View.OnClickListener okClickListener;
	private TextWatcher filterWatcher;
	ArtworkView headerArtwork;
	ViewGestureListener seekChangeListener;
	private boolean selectionMode;
	MessageReceiver messageHandler;
	private boolean refreshPending;
	ArtworkRenderer artworkListener;
	/**
	 * Each listener gets this activity and is made once per instance, so every view setup in
	 * initViews shares the same objects.
	 */
	public LibraryActivity() {
		super();
		restored = false;
		searchItems = null;
		refreshPending = false;
		seekDisabled = false;
		pendingType = 0;
		navigating = false;
		launchType = 0;
		touchListener = new GridTouchListener(this);
		clickListener = new PreviewBarClickListener(this);
		layoutListener = new LibraryItemListener(this);
		menuItemClickListener = new LibraryMenuItemListener(this);
		itemClickListener = new DialogItemClickListener(this);
		animationListener = new ClearLayoutAnimationListener(this);
		scrollListener = new PageSelectionAdapter(this);
		scrollStateListener = new ScrollStateListener(this);
		headerClickListener = new HeaderClickListener(this);
		endAnimationListener = new FlagResetAnimationListener(this);
		cancelClickListener = new NoOpClickListener(this);
		artworkRefresher = new RefreshCallback(this);
		okClickListener = new ItemClickListener(this);
		filterWatcher = new FilterTextWatcher(this);
		seekChangeListener = new SwipeGestureListener(this);
		messageHandler = new PlaybackMessageListener(this);
		artworkListener = new ArtworkOverlayRenderer(this);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        libraryCore = AppController.getInstance(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		// listController, libraryLoader, sorter and prefs must exist before initViews. The
		// browsers built there take their icons, loader and preferences from them.
		listController = new LibraryListBuilder(this);
		historyList = new ArrayList();
		// The loader wraps the database from the shared controller, and every browser gets this
		// one loader.
		libraryLoader = new MediaLibraryLoader(this, libraryCore.getDatabase());
		sorter = new EntrySorter(this);
		if (debug)
			Log.d(TAG, "OnCreate()");
		
		// Browser states and the browserTypeKey index live in this per-activity preference file,
		// which onPause writes and onResume and restoreBrowser read.
		prefs = getPreferences(Context.MODE_PRIVATE);
		browsers = new ArrayList();
		initViews();
		
		// The listener is attached after initViews. By then the browsers are built, so no callback
		// can reach a browser that does not exist yet.
		listController.setListener(layoutListener);
    }

	/**
	 * Inflates the layout, finds every view and wires it to the shared listeners. It also builds
	 * the eleven browsers on the first call only.
	 */
	private void initViews() {
		currentBrowser = null;
		
		settingsButton = null;
		setContentView(R.layout.library);
		
		backgroundArtwork = (ArtworkView) findViewById(R.id.avBackground);
		backgroundArtwork.setStretchMode(true);
		backgroundArtwork.setFadingEnabled(true);
		headerArtwork = (ArtworkView) findViewById(R.id.fb_browserheaderimg);
		headerArtwork.setStretchMode(true);
		headerArtwork.setHasProcessBitmap(true);
		headerArtwork.setOnClickListener(headerClickListener);
		headerArtwork.setOnProcessListener(new ArtworkCircleMaskRenderer(this));
		
		settingsButton = (ImageView) findViewById(R.id.fb_btnSettings);
		settingsButton.setOnClickListener(headerClickListener);
		headerLayout = (ViewGroup) findViewById(R.id.browserheader);
		levelUpButton = (ImageView) findViewById(R.id.lib_levelupbtn);
		browserHeaderLayout = (ViewGroup) findViewById(R.id.fb_browserheader);
		browserHeaderLayout.setOnClickListener(headerClickListener);
		upperSelectBar = findViewById(R.id.upperselect);
		lowerSelectBar = findViewById(R.id.lowerselect);
		selectAllText = (TextView) findViewById(R.id.tvselall);
		selectAllText.setOnClickListener(headerClickListener);
		selectCancelText = (TextView) findViewById(R.id.tvselcancel);
		selectCancelText.setOnClickListener(headerClickListener);
		selectAddButton = findViewById(R.id.tvseladd);
		selectAddButton.setOnClickListener(headerClickListener);
		selectDataText = (TextView) findViewById(R.id.tvseldata);
		selectDetailsText = (TextView) findViewById(R.id.tvseldetails);
		libDetailsButton = findViewById(R.id.bt_libdetails);
		libDetailsButton.setOnClickListener(headerClickListener);
		menuSeparator = findViewById(R.id.btmenuseparator);
		
		previewTitle = (TextView) findViewById(R.id.previewTitle);
		previewDetail = (TextView) findViewById(R.id.previewDetail);
		
		pathText = (TextView) findViewById(R.id.path);
		pathText.setSelected(true);
		pathText2 = (TextView) findViewById(R.id.path2);
		pathText2.setSelected(true);
		filterHolder = findViewById(R.id.fb_filterholder);
		clearFilter = findViewById(R.id.fb_clearfilter);
		clearFilter.setOnClickListener(headerClickListener);
		filterText = (EditText) findViewById(R.id.fb_txtfilter);
		filterText.addTextChangedListener(filterWatcher);
		
		gridView = (GridView) findViewById(R.id.fb_grdFileBrowse);
		gridView.setSelector(android.R.color.transparent);
		gridView.setOnScrollListener(scrollStateListener);
		gridView.setFastScrollEnabled(true);
		
		previewAddButton = (ImageView) findViewById(R.id.previewadd);
		previewAddButton.setOnClickListener(headerClickListener);
		bottomBar = findViewById(R.id.lib_bottombar);
		previewBar = findViewById(R.id.previewbar);
		previewSeparator = findViewById(R.id.previewseparator);
		seekBar = (HSeekBar) findViewById(R.id.seek);
		// The seek bar draws three bitmaps from resources: track, elapsed part and thumb. The
		// fourth slot is left null.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.htrkbar);
		Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.htrkbarelapsed);
		Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.htrkbutton);
		seekBar.setBitmaps(bitmap, bitmap2, bitmap3, null);
		seekBar.setOnSeekListener(seekChangeListener);
		previewBar.setOnClickListener(clickListener);
		
		if (currentBrowser != null) {
			currentBrowser = null;
			restored = false;
		}
		
		// The artistBrowser check keeps a second call from adding duplicate browsers to the list.
		// The order of the adds fixes each browser's index, so reordering them changes which
		// browser a saved index restores and which one index 0 is.
		if (artistBrowser == null) {
			artistBrowser = new ArtistBrowserPage(this, libraryCore.getArtworkProvider().getDefaultBitmap(), libraryLoader, prefs);
			browsers.add(artistBrowser);
			albumBrowser = new AlbumsBrowser(this, libraryCore.getArtworkProvider().getSecondaryBitmap(), libraryLoader, prefs);
			browsers.add(albumBrowser);
			folderBrowser = new FolderBrowser(this, listController.folderIcon, libraryLoader, prefs);
			browsers.add(folderBrowser);
			songBrowser = new AllSongsSource(this, libraryCore.getArtworkProvider().getTertiaryBitmap(), libraryLoader, prefs);
			browsers.add(songBrowser);
			mostPlayedBrowser = new MostPlayedPage(this, listController.mostPlayedIcon, libraryLoader, prefs);
			browsers.add(mostPlayedBrowser);
			genreBrowser = new MusicCategoryBrowser(this, listController.genreIcon, libraryLoader, sorter, prefs, 0);
			browsers.add(genreBrowser);
			ratingBrowser = new RatingCollection(this, listController.ratingIcon, libraryLoader, prefs);
			browsers.add(ratingBrowser);
			cueBrowser = new CueMarkerBrowser(this, listController.cueIcon, libraryLoader, prefs);
			browsers.add(cueBrowser);
			recentBrowser = new RecentCollection(this, listController.recentIcon, libraryLoader, prefs);
			browsers.add(recentBrowser);
			playlistBrowserPage =  new PlaylistBrowserPage(this,libraryCore.getMosaicLibrary(), listController.playlistIcon, libraryLoader, prefs);
			browsers.add(playlistBrowserPage);
			searchBrowser = new SearchCollection(this, listController.searchIcon, libraryLoader, prefs);
			browsers.add(searchBrowser);
		}
	}
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		// The controller was obtained with this activity in onCreate and is released with it here.
		// Clearing the field means any later use fails at once.
		libraryCore.release(this);
		libraryCore = null;
		Log.d(TAG, "OnDestroy");
	}
    
    @Override
    public void onPause() {
    	if (debug)
    		Log.d(TAG, "OnPause()");
		super.onPause();
		// Unregistering here pairs with the three registerReceiver calls in onResume, so no
		// messages reach the handler while paused.
		MessageBus.getInstance(this).unregisterReceiver(messageHandler);
		restored = false;
		// Leaving selection mode and closing the preview before saving keeps the bottom bar from
		// coming back in a stale state on return.
		hideSelection();
	  	libraryCore.getMosaicLibrary().clearTempItem();
    	setPreviewShown(false);
    	
    	restored = false;
		SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
		int size = browsers.size();
		// Each browser writes its own state into the shared editor. The index of the active
		// browser goes in last, and one commit then writes all of it.
		for (int n=0; n<size; n++) {
			PathBrowserState browserState = (PathBrowserState) browsers.get(n);
			browserState.saveState(editor);
		}
		// indexOf gives -1 when no browser is active yet, and the stored index then falls back to
		// 0, the first browser added.
		int type = browsers.indexOf(currentBrowser);
		if (type == -1)
			type = 0;
		editor.putInt(browserTypeKey, type);
		editor.commit();
    }
    
    /**
     * Asks before deleting files from storage. Kinds 1, 2 and 0 (artist, album, folder) show the
     * name and a song count taken from rank, for example rank 12 adds "\n/12 song(s)/". Kind 3
     * shows the genre field and no count. Any other kind shows no dialog.
     */
    void confirmRemoveFromQueue(final SongInfo item) {
		String message = null;
		String extra = "\n/" + Integer.toString(item.rank) + " song(s)/";
		if (item.kind == 1)
			message = "Are you sure you want to permanently delete artist\n" + item.getArtist(this) + " ?" + extra; 
		else
		if (item.kind == 2)
			message = "Are you sure you want to permanently delete album\n" + item.getAlbum(this) + " ?" + extra;
		else
		if (item.kind == 0)
			message = "Are you sure you want to permanently delete folder\n" + item.name + " ?" + extra;
		else
		if (item.kind == 3)
			message = "Are you sure you want to permanently delete song\n" + item.genre + " ?";

		if (message != null) {
			new AlertDialog.Builder(this)
			.setTitle("Delete from SDCard")
			.setMessage(message)
			.setPositiveButton("Delete", new DeleteSongsDialogListener(this, item))
			.setNegativeButton("Cancel", new DeleteSongsCancelListener(this))
			.show();
		}
	}
    	
	/**
	 * Shows a blocking spinner and clears the loader caches. Every inactive browser is then
	 * relisted at its root "/", and the active browser is reopened at "/" through openItem.
	 */
	public void showRefreshDialog() {
		// An existing dialog, such as the scan dialog, is reused, and only its message is
		// replaced.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(getResources().getString(R.string.pleasewait));
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}
		
		progressDialog.setMessage(getResources().getString(R.string.refreshinglib));
		
		libraryLoader.clearCaches();
		int browsersSize = browsers.size();
		for (int b = 0; b < browsersSize; b++) {
			PathBrowserState browser = (PathBrowserState) browsers.get(b);
			if (currentBrowser != browser)
				browser.listEntries("/");
		}
		
		if (currentBrowser != null) {
			switchBrowser(currentBrowser);
			SongInfo item = new SongInfo();
			item.path = "/";
			// The dialog is dismissed before openItem, since openItem may start a layout animation
			// and return before the list is redrawn.
			progressDialog.dismiss();
			progressDialog = null;
			openItem(item);
		} else {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (debug)
			Log.d(TAG, "OnStart()");
		
		// When either artwork setting is on, the background view gets a process listener. When
		// both are off it is cleared and redrawn empty.
		showBackground = LibSettings.isBackgroundArtistEnabled(this);
		showHeaderImage = LibSettings.isBackgroundAlbumEnabled(this);
		
		if (showBackground || showHeaderImage) {
			backgroundArtwork.setHasProcessBitmap(true);
			backgroundArtwork.setOnProcessListener(artworkListener);
		} else {
			backgroundArtwork.reset();
			backgroundArtwork.setHasProcessBitmap(false);
			backgroundArtwork.setOnProcessListener(null);
			backgroundArtwork.invalidate();
		}
		
		// The launch extras are read on every start. getExtras returns null for an intent with no
		// extras, and each static start helper below puts "type", so those launches always have
		// it.
		Bundle b = getIntent().getExtras();
		launchType = b.getInt("type");
		// Type is reset in the intent so that a later onStart, such as after returning from
		// another activity, restores the saved browser instead of jumping to the launch artist
		// again.
		getIntent().putExtra("type", 0);
		launchArtistId = b.getInt("artistID");
		launchAlbumId = b.getInt("albumID");
	}
	
	@Override
    public void onResume() {
		if (debug)
			Log.d(TAG, "OnResume()");
		super.onResume();

		// Registered on each resume and removed in onPause, so the handler only runs while the
		// screen is in front.
		MessageBus.getInstance(this).registerReceiver(R.integer.MSG_TRACKSELECTED, messageHandler);
		MessageBus.getInstance(this).registerReceiver(R.integer.MSG_PLAYPOSITIONCHANGED, messageHandler);
		MessageBus.getInstance(this).registerReceiver(R.integer.MSG_MEDIASTORESCANNING, messageHandler);
		
		if (PlayerSettings.getScreenOn(this))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		animationType = LibSettings.getLibAnimation(this);
		
		// Each browser restores its own saved state before the list is refreshed, so the rows
		// drawn next reflect it.
		int size = browsers.size();
		for (int n=0; n<size; n++) {
			PathBrowserState browserState = (PathBrowserState) browsers.get(n);
			browserState.restoreState(prefs);
		}

		listController.refresh();
		
		showScanDialog();

		updateEllipsize();
		scrollOffset = - (LibSettings.getBackContrast(this) * 10);
    }

	/**
	 * Shows the spinner only while a media scan runs. An existing dialog is shown again as it is,
	 * keeping the message it already had.
	 */
	final void showScanDialog() {
		if (libraryCore.isMediaScanning()) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setTitle(getResources().getString(R.string.pleasewait));
				progressDialog.setMessage(getResources().getString(R.string.sdcardscan));
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
			}
			progressDialog.show();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The first focus after a pause restores the browser. Later focus changes, such as a
		// dialog closing, leave the current view alone.
		if (hasFocus && !restored) {
			restoreBrowser();
			restored = true;
		}
	}

	// Launch type 0 restores the saved browser, 1 opens an artist, 2 an album of an artist
	private void restoreBrowser() {
		// The saved index may be out of range, for example if fewer browsers exist than when it
		// was saved. setBrowserIndex turns any such value into 0.
		if (launchType == 0) {
			int browserType = prefs.getInt(browserTypeKey, 0);

			setBrowserIndex(browserType, false);
		} else {
			// Index 0 is the artist browser, since initViews adds it first. Artist 12 gives "/12",
			// and album 34 of that artist gives "/12/34".
			int type = 0;
			setBrowserIndex(type, false);
			String newPath = "/" + Integer.toString(launchArtistId);
			if (launchType == 2)
				newPath = newPath + "/" + Integer.toString(launchAlbumId);
			browseTo(newPath);
			
			launchType = 0;
		}
	}
	

	@Override
	public void onStop() {
		if (debug)
			Log.d(TAG, "OnStop()");
		super.onStop();
		// Dismissing here keeps the dialog from outliving the window. Setting the field to null
		// lets showScanDialog and showRefreshDialog build a new one.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		// The process listener is removed and the artwork memory cache is cleared while stopped.
		// onStart sets the listener again if the settings still ask for it.
		backgroundArtwork.setHasProcessBitmap(false);
		backgroundArtwork.setOnProcessListener(null);
		libraryCore.getArtworkProvider().clearMemoryCache();
	}

	/**
	 * Fills the given view with one row per browser, plus an optional settings row, and returns
	 * the column count: 2 for a grid in landscape, otherwise 1.
	 */
	int setupGridList(AbsListView gridView, boolean addLibOptions) {
		int cols = 1;
		if (gridView instanceof GridView) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				cols = 2;
			((GridView) gridView).setNumColumns(cols);
		}
		
		currentAdapterItems = new ArrayList();
		
		int size = browsers.size();
		// Row n is browser n, so the position a click reports can be passed as the index to
		// setBrowserIndex. The active browser's row is marked selected.
		for (int n=0; n<size; n++) {
			int menuItemId = iconForBrowser((PathBrowserState) browsers.get(n));
			MenuAdapter.createItem(menuItemId, ((PathBrowserState) browsers.get(n)).getNameAt(-1), currentAdapterItems).selected =
					browsers.get(n) == currentBrowser;
		}
		// The settings row sits after the last browser, at position browsers.size().
		// setBrowserIndex would treat that index as out of range and use 0.
		if (addLibOptions) {
			MenuAdapter.createItem(R.drawable.libsettings, "Library settings", currentAdapterItems);
		}

		MenuAdapter adapter = new MenuAdapter(this, currentAdapterItems);
		if (gridView instanceof ListView)
			((ListView) gridView).setAdapter(adapter);
		else
		if (gridView instanceof GridView)
			((GridView) gridView).setAdapter(adapter);
		gridView.setSelection(1);
		gridView.setOnItemClickListener(itemClickListener);
		return cols;
	}
	
	
	/**
	 * Builds the options menu with fixed ids: 1 settings, 2 view, 3 toggle search, 4 player. The
	 * search browser has no view or search toggle, so it gets only ids 1 and 4.
	 */
	int setupMenuList(AbsListView gridView) {
		int cols = 1;
		currentAdapterItems = new ArrayList();
		MenuAdapter.createItem(1, R.drawable.libsettings2, "Library settings", currentAdapterItems);
		if (currentBrowser != searchBrowser) {
			MenuAdapter.createItem(2, R.drawable.eye, "View", currentAdapterItems);
			MenuAdapter.createItem(3, R.drawable.searchnobg, "Toggle search", currentAdapterItems);
		}
		MenuAdapter.createItem(4, R.drawable.ic_launcher, "Player", currentAdapterItems);
		MenuAdapter adapter = new MenuAdapter(this, currentAdapterItems);
		if (gridView instanceof ListView)
			((ListView) gridView).setAdapter(adapter);
		else
		if (gridView instanceof GridView)
			((GridView) gridView).setAdapter(adapter);
		gridView.setOnItemClickListener(menuItemClickListener);
		return cols;
	}

	
	
	/**
	 * The filter box is always shown in the search browser. Elsewhere it follows the
	 * search-visible setting, and visibility is only set when it actually changes.
	 */
	final void updateHeaderVisibility() {
		boolean searchVisible = false;
		if (currentBrowser == searchBrowser)
			searchVisible = true;
		else
			searchVisible = LibSettings.isSearchVisible(this);
		
		if (searchVisible) {
			if (filterHolder.getVisibility() != View.VISIBLE)
				filterHolder.setVisibility(View.VISIBLE);
		}
		else {
			if (filterHolder.getVisibility() == View.VISIBLE)
				filterHolder.setVisibility(View.GONE);
		}
	}

	/**
	 * Hands the current level's entries to the library's addItems, then clears their selection,
	 * which also hides the selection bars.
	 */
	public void refreshPlayer() {
		libraryCore.getMosaicLibrary().addItems(this, searchItems);
		setSelectAll(false);
	}

	public void refreshLibrary() {
		libraryCore.getMosaicLibrary().addItems(this, historyList);
	}

	/**
	 * The level-up button uses a different image at the root so it looks disabled there. The
	 * second path line is hidden when the browser has no description.
	 */
	final void updateHeader() {
		if (currentBrowser.isNotRoot())
			levelUpButton.setImageResource(R.drawable.levelupbgleft);
		else
			levelUpButton.setImageResource(R.drawable.levelupbgleftbtnoff);
		pathText.setText(currentBrowser.getLabel());
		String secondLine = currentBrowser.getDescription();
		if (secondLine == null) {
			pathText2.setVisibility(View.GONE);
		} else {
			pathText2.setText(secondLine);
			pathText2.setVisibility(View.VISIBLE);
		}
	}
	
	// 0 = list, 1 = icons, 2 = search results
	final int getViewMode() {
		if (currentBrowser == searchBrowser)
			return 2;
		
		// Icon mode is used only for levels not yet loaded whose saved view mode is 1. Every other
		// non-search level is drawn as a list.
		String path = currentBrowser.getLevelPath();
		if (!currentBrowser.isLoaded() && LibSettings.getVolumeMode(this, path) == 1)
			return 1;
		
		return 0;
	}
	
	/**
	 * With a current entry, the header shows its artwork, passing the song id only for kind 3 and
	 * -1 otherwise. Without an entry, the header falls back to the browser's icon.
	 */
	private void updateArtwork() {
		SongInfo item = currentBrowser.getCurrentEntry();
		if (item != null) {
			headerArtwork.setArtwork(item.artist, item.album, item.kind == 3 ? item.id : -1L);
			if (showBackground || showHeaderImage) {
				// Album art fills the background when the entry has an album and header images are
				// on. Artist art is used when there is no album, the artist is known and
				// background art is on. Any other entry clears it.
				if ((item.album != null && showHeaderImage) || (item.album == null && showBackground && item.artist != null))
					backgroundArtwork.setArtwork(item.artist, item.album, item.kind == 3 ? item.id : -1L);
				else
					backgroundArtwork.reset();
				backgroundArtwork.invalidate();
			}
		} else {
			if (showBackground || showHeaderImage) {
				backgroundArtwork.reset();
				backgroundArtwork.invalidate();
			}
			updateHeaderArtwork();
		}
		headerArtwork.invalidate();
	}
	
	/**
	 * Compares by identity against each browser field and returns the folder icon when none match.
	 */
	private int iconForBrowser(PathBrowserState browser) {
		int menuItemId = R.drawable.foldernobg;
		if (browser == artistBrowser)
			menuItemId = R.drawable.artistnobg;
		else
		if (browser == albumBrowser)
			menuItemId = R.drawable.albumnobg;
		else
		if (browser == songBrowser)
			menuItemId = R.drawable.songnobg;
		else
		if (browser == mostPlayedBrowser)
			menuItemId = R.drawable.mostplayednobg;
		else
		if (browser == genreBrowser)
			menuItemId = R.drawable.genrenobg;
		else
		if (browser == ratingBrowser)
			menuItemId = R.drawable.ratingnobg;
		else
		if (browser == cueBrowser)
			menuItemId = R.drawable.cuenobg;
		else
		if (browser == recentBrowser)
			menuItemId = R.drawable.recentnobg;
		else
		if (browser == tagBrowser)
			menuItemId = R.drawable.tag;
		else
		if (browser == playlistBrowserPage)
			menuItemId = R.drawable.playlistnobg;
		else
		if (browser == searchBrowser)
			menuItemId = R.drawable.searchnobg;
		return menuItemId;
	}

	/**
	 * An index below 0 or at or past the list size becomes 0, so restored or clicked values can
	 * never index outside the list.
	 */
	void setBrowserIndex(int browserIndex, boolean history) {
		if (browserIndex < 0 || browserIndex >= browsers.size())
			browserIndex = 0;
		
		setBrowser((PathBrowserState) browsers.get(browserIndex), history);
	}

	// Entry index picked in the browser dialog built by setupGridList
	final void onClick(int index, boolean animate) {
		setBrowserIndex(index, animate);
	}
	
	
	/**
	 * Folder paths are cut at the start so that the deepest folder stays visible. Other browsers
	 * scroll as a marquee or cut at the end, as the setting says.
	 */
	private void updateEllipsize() {
		if (folderBrowser == currentBrowser)
			pathText.setEllipsize(TextUtils.TruncateAt.START);
		else {
			if (LibSettings.isScrollHeaderEnabled(this)) {
				pathText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				pathText2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			} else {
				pathText.setEllipsize(TextUtils.TruncateAt.END);
				pathText2.setEllipsize(TextUtils.TruncateAt.END);
			}
		}
	}
	
	final void updateHeaderArtwork() {
		headerArtwork.setBitmap(currentBrowser.getIcon());
		headerArtwork.invalidate();
	}
	
	/**
	 * Switching to the browser already shown does nothing. Otherwise the header, filter box and
	 * entries are reset for the new browser at its current path, which listEntries(null) returns.
	 */
	private void setBrowser(PathBrowserState browser, boolean history) {
		if (currentBrowser == browser)
			return;
		
		currentBrowser = browser;
		if (!restored) {
			headerArtwork.setBitmap(currentBrowser.getIcon());
			headerArtwork.invalidate();
		} else if (browser.getDepth() == 0)
			updateHeaderArtwork();
		updateEllipsize();
		updateHeaderVisibility();
		// wasHidden records whether the old list was empty before the new entries replace it. It
		// decides between animating the old rows out and animating the new ones in.
		boolean wasHidden = true;
		if (searchItems != null && searchItems.size() != 0)
			wasHidden = false;
		searchItems = currentBrowser.listEntries(null);
		updateHeader();
		clearFilterText();
		refreshAdapter();
		// Without history or with animation off, the list is drawn at once and the method returns.
		// When history is on but the old list was empty, the new rows are drawn first and then
		// animated in below.
		if (!history || animationType == 0 || wasHidden) {
			refreshList();
			if (!history || animationType == 0)
				return;
		}
		// Animate the old entries out when there were any, otherwise the new ones in
		GridLayoutAnimationController controller = null;
		// animationType is non-zero here, so the builders return a controller rather than null.
		if (!wasHidden) {
			controller = buildOutAnimation();
			gridView.setLayoutAnimationListener(new GridAnimationListener(this));
		} else {
			controller = buildInAnimation();
			gridView.setLayoutAnimationListener(animationListener);
		}
		gridView.setLayoutAnimation(controller);
		controller.start();
	}

	/**
	 * Detaching the adapter first drops the old rows before the filter is cleared and the list is
	 * sorted and rebuilt by applySort.
	 */
	final void refreshList() {
		gridView.setAdapter(null);
		clearFilterText();
		refreshAdapter();
		applySort();
		updateArtwork();
		// Setting currentFilter to null makes the next applyFilter call differ from it even for
		// empty text, so the saved filter text put in next is applied.
		currentFilter = null;
		filterText.setText(currentBrowser.getSavedName());
		filterText.setSelection(filterText.getText().length());
		currentBrowser.restoreScrollPosition(gridView, getViewMode());
	}
	
	
	/**
	 * Kind 6 entries are skipped and keep their selection state. After the change the list is
	 * redrawn and the selection bars are updated from the new count.
	 */
	void setSelectAll(boolean selected) {
		if (searchItems != null) {
			int size = searchItems.size();
			for (int n=0; n<size; n++) {
				SongInfo item = (SongInfo) searchItems.get(n);
				if (item.kind != 6)
					item.setSelected(selected);
			}
			listController.refresh();
			updateSelectedItems();
		}
	}
	

	/**
	 * Builds the layout animation that takes the old rows off the grid. Fill-after keeps each row
	 * at its end state until the animation listener swaps in the next level.
	 */
	public GridLayoutAnimationController buildOutAnimation() {
		AnimationSet set = null;
		if (animationType == 0)
			return null;
		
		set = new AnimationSet(true);
		set.setFillBefore(true);
		set.setFillAfter(true);
		GridLayoutAnimationController controller = new GridLayoutAnimationController(set);
		// Delays are fractions of each row's 300 ms, so list rows start 45 ms apart and icon rows
		// and columns 90 ms apart.
		if (getViewMode() == 0) {
			controller.setRowDelay(0.15f);
		} else {
			controller.setRowDelay(0.3f);
		}
		controller.setColumnDelay(0.3f);
		if (animationType == 1) {
			ScaleAnimation anim1 = new ScaleAnimation(1f, 0.4f, 1f, 0.4f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim1.setDuration(300);
			
			// The flip runs from 0 to -90 degrees while the row shrinks to 40% about its centre.
			FlipAnimation anim2 = new FlipAnimation(0, 90-180, 0, 0);
			anim2.setDuration(300);
			
			set.addAnimation(anim2);
			set.addAnimation(anim1);
		} else
		if (animationType == 2) {
			// Style 2 grows rows to twice their size when goingBack is true and shrinks them to
			// 30% when it is false, fading them out in both cases.
			if (goingBack) {
				Animation anim1 = new AlphaAnimation(1f, 0f);
				anim1.setDuration(300);
				
				ScaleAnimation anim2 = new ScaleAnimation(1f, 2f, 1f, 2f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim2.setDuration(300);
				
				set.addAnimation(anim2);
				set.addAnimation(anim1);
			} else {
				Animation anim1 = new AlphaAnimation(1f, 0f);
				anim1.setDuration(300);
				
				ScaleAnimation anim2 = new ScaleAnimation(1f, 0.3f, 1f, 0.3f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim2.setDuration(300);
				
				set.addAnimation(anim2);
				set.addAnimation(anim1);
			}
		} else
		if (animationType == 3) {
			Animation anim = new AlphaAnimation(1f, 0f);
			anim.setDuration(300);
			
			set.addAnimation(anim);
		} else
		if (animationType == 4) {
			// Slides each row sideways by columnCount + 1 of its own widths, so with 2 columns a
			// row moves 3 widths and clears the screen. The sweep order follows the direction of
			// travel.
			float toXValue = 0;
			if (goingBack) {
				controller.setDirection(GridLayoutAnimationController.DIRECTION_LEFT_TO_RIGHT);
				toXValue = -(LibraryListBuilder.columnCount + 1);
			} else {
				toXValue = LibraryListBuilder.columnCount + 1;
				controller.setDirection(GridLayoutAnimationController.DIRECTION_RIGHT_TO_LEFT);
			}
			Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, toXValue,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			anim.setDuration(300);
			
			set.addAnimation(anim);
		}
		
		return controller;
	}
	
	/**
	 * Builds the layout animation that brings the new rows in. Each style starts from the state
	 * the matching out animation ends in.
	 */
	public GridLayoutAnimationController buildInAnimation() {
		AnimationSet set;
		if (animationType == 0)
			return null;
		
		set = new AnimationSet(true);
		// Fill-before keeps rows in their start state during their row delay, so rows still
		// waiting do not flash at full size before they animate.
		set.setFillBefore(true);
		set.setFillAfter(false);
		GridLayoutAnimationController controller = new GridLayoutAnimationController(set);
		if (getViewMode() == 0) {
			controller.setRowDelay(0.15f);
		} else {
			controller.setRowDelay(0.3f);
		}
		controller.setColumnDelay(0.3f);
		if (animationType == 1) {
			ScaleAnimation anim2 = new ScaleAnimation(0.4f, 1f, 0.4f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim2.setDuration(300);
			
			// The flip turns from 90 degrees back to 0 as the row grows from 40% to full size.
			FlipAnimation anim1 = new FlipAnimation(90, 0, 0, 0);
			anim1.setDuration(300);
			
			set.addAnimation(anim1);
			set.addAnimation(anim2);
		} else
		if (animationType == 2) {
			// This is the reverse of the style 2 out animation: for the same goingBack value, rows
			// grow from 30% or shrink from 200% to full size as they fade in.
			if (goingBack) {
				Animation anim1 = new AlphaAnimation(0f, 1f);
				anim1.setDuration(300);
				
				ScaleAnimation anim2 = new ScaleAnimation(0.3f, 1f, 0.3f, 1f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim2.setDuration(300);
				
				set.addAnimation(anim2);
				set.addAnimation(anim1);
			} else {
				Animation anim1 = new AlphaAnimation(0f, 1f);
				anim1.setDuration(300);
				
				ScaleAnimation anim2 = new ScaleAnimation(2f, 1f, 2f, 1f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim2.setDuration(300);
				
				set.addAnimation(anim2);
				set.addAnimation(anim1);
			}
		} else
		if (animationType == 3) {
			Animation anim = new AlphaAnimation(0f, 1f);
			anim.setDuration(300);
			
			set.addAnimation(anim);
		} else
		if (animationType == 4) {
			float fromXValue = 0;
			if (goingBack) {
				// This mirrors the slide in buildOutAnimation. Items come in from the side
				// opposite to the one they left by for the same goingBack value.
				fromXValue = LibraryListBuilder.columnCount + 1;
			} else {
				fromXValue = -(LibraryListBuilder.columnCount + 1);
			}
			Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXValue,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			anim.setDuration(300);
			
			set.addAnimation(anim);
		}
		set.setFillBefore(true);
		set.setFillAfter(true);
		
		return controller;
	}
	
	/**
	 * Sort dialog for levels counted by albums and songs. Codes map to buttons as 2 title, 3 album
	 * count, 8 song count, 9 date added, and any other code checks title.
	 */
	final void showSortDialogBasic() {
		String path = currentBrowser.getLevelPath();
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.sortdialog);
		// The sort section shows only at the root level, which matches applySort using the saved
		// sort mode only there. The view section is hidden for loaded levels, whose view mode
		// getViewMode does not read.
		if (!currentBrowser.isRootLevel())
			((LinearLayout) dialog.findViewById(R.id.sort_sortmode)).setVisibility(View.GONE);
		
		if (currentBrowser.isLoaded())
			((LinearLayout) dialog.findViewById(R.id.sort_viewmode)).setVisibility(View.GONE);
		
		TextView header = (TextView) dialog.findViewById(R.id.sort_header);
		header.setText(currentBrowser.getLevelName());
		Button closeButton = (Button) dialog.findViewById(R.id.sort_close);
		final CheckBox reverseCheck = (CheckBox) dialog.findViewById(R.id.sort_reverse);
		final RadioButton title = (RadioButton) dialog.findViewById(R.id.sort_title);
		final RadioButton numalbums = (RadioButton) dialog.findViewById(R.id.sort_numalbums);
		final RadioButton numsongs = (RadioButton) dialog.findViewById(R.id.sort_numsongs);
		final RadioButton dateadded = (RadioButton) dialog.findViewById(R.id.sort_added);
		final RadioButton icon = (RadioButton) dialog.findViewById(R.id.view_icon);
		final RadioButton list = (RadioButton) dialog.findViewById(R.id.view_list);
		
		title.setVisibility(View.VISIBLE);
		numalbums.setVisibility(View.VISIBLE);
		numsongs.setVisibility(View.VISIBLE);
		dateadded.setVisibility(View.VISIBLE);
		if (!currentBrowser.isLoaded()) {
			icon.setVisibility(View.VISIBLE);
			list.setVisibility(View.VISIBLE);
		}
		
		int type = 0;
		// Saved view mode 1 is icons, anything else is list. The value before the change is kept
		// in type for the OK listener.
		if (LibSettings.getVolumeMode(this, path) == 1) {
			type = 1;
			icon.setChecked(true);
		} else
			list.setChecked(true);
		int sortType = LibSettings.getSortMode(this, path);
		switch (sortType) {
			case 2:
				title.setChecked(true);
			break;
			case 3:
				numalbums.setChecked(true);
			break;
			case 8:
				numsongs.setChecked(true);
			break;
			case 9:
				dateadded.setChecked(true);
			break;
			default:
				title.setChecked(true);
		}

		boolean reversed = LibSettings.isSortReversed(this, path);
		reverseCheck.setChecked(reversed);
		// The listener gets the buttons and the values as they were when the dialog opened: view
		// type, sort code and reverse flag.
		closeButton.setOnClickListener(new GenreSettingsOkListener(this, icon, path, reverseCheck,
				numalbums, numsongs, dateadded,
				type, sortType, reversed, dialog));
		dialog.show();
	}
	
	/**
	 * Sort dialog for album-like levels. Codes map as 2 title, 5 artist, 7 year, 8 song count, 9
	 * date added, and any other code checks title.
	 */
	final void showSortDialogArtist() {
		final Dialog dialog = new Dialog(this);
		String path = currentBrowser.getLevelPath();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.sortdialog);
		if (!currentBrowser.isRootLevel())
			((LinearLayout) dialog.findViewById(R.id.sort_sortmode)).setVisibility(View.GONE);
		
		if (currentBrowser.isLoaded())
			((LinearLayout) dialog.findViewById(R.id.sort_viewmode)).setVisibility(View.GONE);

		TextView header = (TextView) dialog.findViewById(R.id.sort_header);
		header.setText(currentBrowser.getLevelName());
		Button closeButton = (Button) dialog.findViewById(R.id.sort_close);
		final CheckBox reverseCheck = (CheckBox) dialog.findViewById(R.id.sort_reverse);
		final RadioButton title = (RadioButton) dialog.findViewById(R.id.sort_title);
		final RadioButton artist = (RadioButton) dialog.findViewById(R.id.sort_artist);
		final RadioButton year = (RadioButton) dialog.findViewById(R.id.sort_year);
		final RadioButton numsongs = (RadioButton) dialog.findViewById(R.id.sort_numsongs);
		final RadioButton dateadded = (RadioButton) dialog.findViewById(R.id.sort_added);
		final RadioButton icon = (RadioButton) dialog.findViewById(R.id.view_icon);
		final RadioButton list = (RadioButton) dialog.findViewById(R.id.view_list);
		
		title.setVisibility(View.VISIBLE);
		// Sorting by artist is not offered inside the artist browser.
		if (currentBrowser != artistBrowser)
			artist.setVisibility(View.VISIBLE);
		year.setVisibility(View.VISIBLE);
		numsongs.setVisibility(View.VISIBLE);
		dateadded.setVisibility(View.VISIBLE);
		if (!currentBrowser.isLoaded()) {
			icon.setVisibility(View.VISIBLE);
			list.setVisibility(View.VISIBLE);
		}
		
		int type = 0;
		if (LibSettings.getVolumeMode(this, path) == 1) {
			type = 1;
			icon.setChecked(true);
		} else
			list.setChecked(true);
		int sortType = LibSettings.getSortMode(this, path);
		switch (sortType) {
			case 2:
				title.setChecked(true);
			break;
			case 5:
				artist.setChecked(true);
			break;
			case 7:
				year.setChecked(true);
			break;
			case 8:
				numsongs.setChecked(true);
			break;
			case 9:
				dateadded.setChecked(true);
			break;
			default:
				title.setChecked(true);
		}

		boolean reversed = LibSettings.isSortReversed(this, path);
		reverseCheck.setChecked(reversed);
		closeButton.setOnClickListener(new StyleSettingsOkListener(this, icon, path, reverseCheck,
				artist, year, numsongs, dateadded,
				type, sortType, reversed, dialog));
		dialog.show();
	}
	
	/**
	 * Sort dialog with only title and date added (codes 2 and 9) and no view mode buttons. Only
	 * the date-added button and the old reverse flag go to the listener.
	 */
	final void showSortDialogSimple() {
		final Dialog dialog = new Dialog(this);
		String path = currentBrowser.getLevelPath();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.sortdialog);

		if (!currentBrowser.isRootLevel())
			((LinearLayout) dialog.findViewById(R.id.sort_sortmode)).setVisibility(View.GONE);

		if (currentBrowser.isLoaded())
			((LinearLayout) dialog.findViewById(R.id.sort_viewmode)).setVisibility(View.GONE);
		TextView header = (TextView) dialog.findViewById(R.id.sort_header);
		header.setText(currentBrowser.getLevelName());
		Button closeButton = (Button) dialog.findViewById(R.id.sort_close);
		final CheckBox reverseCheck = (CheckBox) dialog.findViewById(R.id.sort_reverse);
		final RadioButton title = (RadioButton) dialog.findViewById(R.id.sort_title);
		final RadioButton dateadded = (RadioButton) dialog.findViewById(R.id.sort_added);
		
		title.setVisibility(View.VISIBLE);
		dateadded.setVisibility(View.VISIBLE);
		
		boolean reversed = LibSettings.isSortReversed(this, path);
		reverseCheck.setChecked(reversed);
		int sortType = LibSettings.getSortMode(this, path);
		switch (sortType) {
			case 2:
				title.setChecked(true);
			break;
			case 9:
				dateadded.setChecked(true);
			break;
			default:
				title.setChecked(true);
		}
		
		closeButton.setOnClickListener(new SimpleSortOkListener(this, dateadded, path, reverseCheck,
				reversed, dialog));
		dialog.show();
	}
	
	/**
	 * Sort dialog for song lists with seven orders: 1 track, 2 title, 4 album, 5 artist, 6 length,
	 * 7 year, 9 date added. Any other code checks title. View mode buttons are never shown.
	 */
	final void showSortDialogFull() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.sortdialog);
		String path = currentBrowser.getLevelPath();
		
		if (!currentBrowser.isRootLevel())
			((LinearLayout) dialog.findViewById(R.id.sort_sortmode)).setVisibility(View.GONE);

		if (currentBrowser.isLoaded())
			((LinearLayout) dialog.findViewById(R.id.sort_viewmode)).setVisibility(View.GONE);

		TextView header = (TextView) dialog.findViewById(R.id.sort_header);
		header.setText(currentBrowser.getLevelName());
		Button closeButton = (Button) dialog.findViewById(R.id.sort_close);
		final CheckBox reverseCheck = (CheckBox) dialog.findViewById(R.id.sort_reverse);
		final RadioButton track = (RadioButton) dialog.findViewById(R.id.sort_track);
		final RadioButton title = (RadioButton) dialog.findViewById(R.id.sort_title);
		final RadioButton album = (RadioButton) dialog.findViewById(R.id.sort_album);
		final RadioButton artist = (RadioButton) dialog.findViewById(R.id.sort_artist);
		final RadioButton time = (RadioButton) dialog.findViewById(R.id.sort_length);
		final RadioButton year = (RadioButton) dialog.findViewById(R.id.sort_year);
		final RadioButton dateadded = (RadioButton) dialog.findViewById(R.id.sort_added);
		
		track.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		album.setVisibility(View.VISIBLE);
		artist.setVisibility(View.VISIBLE);
		time.setVisibility(View.VISIBLE);
		year.setVisibility(View.VISIBLE);
		dateadded.setVisibility(View.VISIBLE);
		
		
		int sortType = LibSettings.getSortMode(this, path);
		switch (sortType) {
			case 1:
				track.setChecked(true);
			break;
			case 2:
				title.setChecked(true);
			break;
			case 4:
				album.setChecked(true);
			break;
			case 5:
				artist.setChecked(true);
			break;
			case 6:
				time.setChecked(true);
			break;
			case 7:
				year.setChecked(true);
			break;
			case 9:
				dateadded.setChecked(true);
			break;
			default:
				title.setChecked(true);
		}

		boolean reversed = LibSettings.isSortReversed(this, path);
		reverseCheck.setChecked(reversed);
		closeButton.setOnClickListener(new SortOptionsOkListener(this, path, reverseCheck,
				title, album, artist, time, year,
				dateadded, sortType, reversed, dialog));
		dialog.show();
	}
	
	
	/**
	 * Redraws the current entries without clearing the adapter or the filter first. It sorts,
	 * restores the saved filter text and scroll position, then refreshes the artwork.
	 */
	final void reloadList() {
		applySort();
		currentFilter = null;
		filterText.setText(currentBrowser.getSavedName());
		filterText.setSelection(filterText.getText().length());
		currentBrowser.restoreScrollPosition(gridView, getViewMode());
		updateArtwork();
	}
	

	
	/**
	 * Jumps straight to a path with no animation and without touching the navigating flag.
	 * restoreBrowser uses it to open a launch artist or album.
	 */
	private void browseTo(String newPath) {
		searchItems = currentBrowser.listEntries(newPath);
		gridView.setTag(currentBrowser.getCurrentEntry());
		refreshAdapter();
		updateHeader();
		reloadList();
	}

	// A null item goes one level up
	void openItem(final SongInfo item) {
		// The navigating flag blocks re-entry while a level change is in progress. The
		// non-animated path clears it at the end. The animated path leaves it set, so every later
		// call returns early until the listener of its last layout animation resets it.
		boolean animEnabled = true;
		if (navigating)
			return;
		
		if (item == null)
			updateHeaderArtwork();
		
		hideSelection();
		navigating = true;
		
		hideKeyboard();
		setSelectAll(false);
		// ".." asks the browser for the parent level, and otherwise the item's own path is opened.
		String newPath = item == null ? ".." : item.getPath();

		boolean wasNotVisible = true;
		if (searchItems != null && searchItems.size() != 0)
			wasNotVisible = false;
		
		searchItems = currentBrowser.listEntries(newPath);
		// The grid's tag holds the entry now open, so code that reads the tag sees the level that
		// was just entered.
		gridView.setTag(currentBrowser.getCurrentEntry());
		refreshAdapter();
		updateHeader();
		
		// goingBack is true whenever an item is opened and false for the ".." case. The animation
		// builders read it to choose scale and slide direction.
		goingBack = item == null ? false : true;
		if (currentBrowser == searchBrowser || animationType == 0)
			animEnabled = false;
		// A list that is empty before and after has nothing to animate, so no listener would
		// clear the navigating flag.
		if (wasNotVisible && (searchItems == null || searchItems.size() == 0))
			animEnabled = false;

		if (animEnabled) {
			GridLayoutAnimationController controller = null;
			// A list that was showing rows is animated out first, and its listener continues from
			// there. An empty list is filled at once and animated in, and endAnimationListener
			// ends the navigation.
			if (!wasNotVisible) {
				controller = buildOutAnimation();
				gridView.setLayoutAnimationListener(new LayoutAnimationEndListener(this));
			} else {
				clearFilterText();
				reloadList();
				controller = buildInAnimation();
				gridView.setLayoutAnimationListener(endAnimationListener);
			}
			gridView.setLayoutAnimation(controller);
			controller.start();
		} else
		{
			reloadList();
			navigating = false;
		}
	}
	
	/**
	 * Acts only on a real change. It tells the list builder whether to show songs, and leaving the
	 * mode clears every selection.
	 */
	public void setHeaderMode(boolean mode) {
		if (inHeaderMode != mode) {
			inHeaderMode = mode;
			listController.setShowSongs(inHeaderMode);
			if (!mode)
				setSelectAll(false);
		}
	}
	
	public void refreshAdapter() {
		setHeaderMode(false);
	}
	
	/**
	 * Changes the active browser without listing entries or animating, and restores the filter
	 * text and scroll position saved for it. showRefreshDialog uses it before reopening the root.
	 */
	void switchBrowser(PathBrowserState browser) {
		if (currentBrowser != browser) {
			updateHeaderArtwork();
			currentBrowser = browser;
			updateEllipsize();
			currentFilter = null;
			filterText.setText(currentBrowser.getSavedName());
			filterText.setSelection(filterText.getText().length());
			currentBrowser.restoreScrollPosition(gridView, getViewMode());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of 0 means the image browser did not handle the request, so it goes to the
		// default handling. A result of 1 means the list must be redrawn.
		int result = ImageBrowserActivity.handleActivityResult(this, requestCode, resultCode, data);
		if (result != 0) {
			if (result == 1)
				listController.refresh();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Needs a single selected item. The edit box starts with the current name.
	 */
	final void showRenameDialog() {
		EditText edit = new EditText(this);
		edit.setSingleLine(true);
		edit.setText(selectedItem.name);
		new AlertDialog.Builder(this)
			.setTitle(selectedItem.name)
			.setMessage("Rename to:")
			.setView(edit)
			.setPositiveButton("Ok", new RenameListener(this, edit))
			.setNegativeButton("Cancel", new NoOpDialogListener(this))
			.show();
		
	}

	final void showDeleteDialog() {
		new AlertDialog.Builder(this)
			.setTitle(selectedItem.name)
			.setMessage("Are you sure you want to delete?")
			.setPositiveButton("Ok", new DeleteConfirmListener(this))
			.setNegativeButton("Cancel", new DismissDialogListener(this))
			.show();
	}
	
	@Override
    public void onBackPressed() {
		// Back first leaves selection mode, then, when the setting allows it and the level is not
		// the root, goes one level up. Only after both does it close the screen.
		if (selectionMode)
			hideSelection();
		else
		if (LibSettings.isBackKeyLevelUp(this) && currentBrowser.isNotRoot())
			openItem((SongInfo) null);
		else
			super.onBackPressed();
	}
	
	
	
	/**
	 * Each bar inside the bottom bar follows its own flag, and the separator shows only when both
	 * the selection bar and the preview bar are visible.
	 */
	private void updateSelectionBars() {
		if (selectionMode)
			lowerSelectBar.setVisibility(View.VISIBLE);
		else
			lowerSelectBar.setVisibility(View.GONE);
		if (previewShown)
			previewBar.setVisibility(View.VISIBLE);
		else
			previewBar.setVisibility(View.GONE);
		
		if (previewSeparator != null) {
			if (selectionMode && previewShown)
				previewSeparator.setVisibility(View.VISIBLE);
			else
				previewSeparator.setVisibility(View.GONE);
		}
	}

	/**
	 * The bottom bar should be visible when selection mode or the preview is on. When that differs
	 * from its current visibility it slides over its own height, down to hide or up to show.
	 */
	public void updatePreviewBar() {
		boolean showPreview = bottomBar.getVisibility() == View.VISIBLE;
		boolean visible = false;
		visible |= selectionMode;
		visible |= previewShown;
		if (showPreview != visible) {
			// When hiding, the inner bars are left as they are so their content stays during the
			// slide. TopBarHideListener runs when the slide ends.
			if (!visible) {
				Animation a1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f);
				a1.setDuration(300);
				a1.setAnimationListener(new TopBarHideListener(this));
				bottomBar.startAnimation(a1);
			} else {
				// Inner bars are set before the bar becomes visible, so the slide-in shows the
				// right content from its first frame.
				updateSelectionBars();
				bottomBar.setVisibility(View.VISIBLE);
				Animation a1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				a1.setDuration(300);
				bottomBar.startAnimation(a1);
			}
		} else {
			updateSelectionBars();
		}
	}

	final void setPreviewShown(boolean visible) {
		previewShown = visible;
		if (previewShown) {
			// Shown previews start with the seek bar at zero until updateSeekBar gives the real
			// progress.
			listController.bindTwoLines(nowPlayingItem, previewTitle, previewDetail);
			seekBar.setProgress(0.0f);
		}
		updatePreviewBar();
	}

	// The preview bar stays open while the queue plays the previewed temporary item (negative id)
	final void updateNowPlaying(PlaylistItemDao item) {
		setPreviewShown(item != null && item.id < 0);
	}

	/**
	 * Leaves selection mode: the select bar slides up by the header height while the normal header
	 * fades back in. BottomBarHideListener runs when the slide ends.
	 */
	final void hideSelection() {
		Resources r;
		Animation a2;
		TranslateAnimation a1;
		if (selectionMode) {
			selectionMode = false;
			a2 = new AlphaAnimation(0, 1);
			a2.setDuration(300);
			a2.setFillAfter(false);
			r = getResources();
			int height = (int) r.getDimension(R.dimen.lib_header_size);
			a1 = new TranslateAnimation(0, 0, 0, -height);
			a1.setAnimationListener(new BottomBarHideListener(this));
			a1.setDuration(300);
			upperSelectBar.startAnimation(a1);
			headerLayout.startAnimation(a2);
			updatePreviewBar();
			setHeaderMode(false);
		}
	}
	
	/**
	 * Enters selection mode: the select bar slides down from the header height while the header
	 * fades out and stays hidden through fill-after. The list then shows songs through header
	 * mode.
	 */
	final void showSelection() {
		Resources r;
		Animation a2;
		TranslateAnimation a1;
		if (!selectionMode) {
			selectionMode = true;
			hideKeyboard();
			a2 = new AlphaAnimation(1, 0);
			a2.setDuration(300);
			a2.setFillAfter(true);
			r = getResources();
			int height = (int) r.getDimension(R.dimen.lib_header_size);
			a1 = new TranslateAnimation(0, 0, -height, 0);
			a1.setDuration(300);
			upperSelectBar.setVisibility(View.VISIBLE);
			upperSelectBar.startAnimation(a1);
			headerLayout.startAnimation(a2);
			updatePreviewBar();
			setHeaderMode(true);
		}
	}

	/**
	 * Kinds get their own menu: 3 song, 1 artist, 5 playlist, 2 album, 0 folder. Kind 6 and any
	 * other kind get none. Artists or albums with no name get only Delete.
	 */
	final void showItemMenu() {
		SongInfo item = selectedItem;
		if (item.kind == 6)
			return;
		if (item.kind == 3) {
			String[] options = {
					"Jump to artist",
					"Jump to album",
					"Jump to folder",
					"Share",
					"Delete"
			};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, options);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(item.genre);
			builder.setAdapter(adapter, new ItemActionListener(this, item));
			AlertDialog alert = builder.create();
			alert.show();
		} else
		if (item.kind == 1) {
			String[] options = {
					"Show artist info",
					"Manage picture",
					"Delete"
			};
			String[] unknownOptions = {
					"Delete"
			};
			AlertDialog.Builder dirBuilder = new AlertDialog.Builder(this);
			if (item.artist == null) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, unknownOptions);
				
				dirBuilder.setTitle(getResources().getString(R.string.unknown_artist));
				dirBuilder.setAdapter(adapter, new ConfirmRemoveListener(this, item));
			} else {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, options);
				
				dirBuilder.setTitle(item.artist);
				dirBuilder.setAdapter(adapter, new ItemMenuClickListener(this, item));
			}
			AlertDialog alert = dirBuilder.create();
			alert.show();
		} else
		if (item.kind == 5) {
			String[] playlistOptions = {
					"Rename playlist",
					"Delete playlist"
			};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, playlistOptions);
			AlertDialog.Builder dirBuilder = new AlertDialog.Builder(this);
			dirBuilder.setTitle(item.name);
			dirBuilder.setAdapter(adapter, new OptionsDialogListener(this));
			AlertDialog alert = dirBuilder.create();
			alert.show();
		} else
		if (item.kind == 2) {
			String[] options = {
					"Show album info",
					"Show artist info",
					"Manage artwork",
					"Delete"
			};
			String[] unknownOptions = {
					"Delete"
			};
			AlertDialog.Builder albumBuilder = new AlertDialog.Builder(this);
			if (item.album == null) {
				albumBuilder.setTitle(getResources().getString(R.string.unknown_album));
				albumBuilder.setAdapter(new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, unknownOptions),
						new ConfirmDeleteListener(this, item));
			} else {
				albumBuilder.setTitle(item.album);
				albumBuilder.setAdapter(new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, options),
						new SongActionMenuListener(this, item));
			}
			AlertDialog alert = albumBuilder.create();
			alert.show();
		} else
		if (item.kind == 0) {
			String[] folderOptions = {
					"Delete"
			};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, folderOptions);
			AlertDialog.Builder dirBuilder = new AlertDialog.Builder(this);
			dirBuilder.setTitle(item.name);
			dirBuilder.setAdapter(adapter, new ConfirmDeleteSongListener(this, item));
			AlertDialog alert = dirBuilder.create();
			alert.show();
		}
	}
	
	/**
	 * Counts the selected entries of the current level. None hides selection mode, one shows the
	 * entry's name and enables the details button, and more show a count, for example "3 items
	 * selected".
	 */
	final void updateSelectedItems() {
		int selectedCount = 0;
		selectedItem = null;
		if (searchItems != null) {
			SongInfo lastSelected = null;
			int size = searchItems.size();
			for (int n=0; n<size; n++) {
				SongInfo item = (SongInfo) searchItems.get(n);
				if (item.isSelected()) {
					selectedCount++;
					lastSelected = item;
				}
			}
			if (selectedCount == 0)
				hideSelection();
			else {
				String message = "";
				showSelection();
				if (selectedCount == 1) {
					selectedItem = lastSelected;
					selectDataText.setVisibility(View.VISIBLE);
					selectDetailsText.setVisibility(View.GONE);
					// The label field depends on kind: artist, album, folder name, or for songs
					// the genre field, with the artist as a second line when present.
					if (lastSelected.kind == 1) {
						message = lastSelected.artist;
					} else
					if (lastSelected.kind == 2) {
						message = lastSelected.album;
					} else
					if (lastSelected.kind == 0) {
						message = lastSelected.name;
					} else
					if (lastSelected.kind == 3) {
						message = lastSelected.genre;
						if (lastSelected.artist != null && lastSelected.artist.length() > 0) {
							selectDetailsText.setText(lastSelected.artist);
							selectDetailsText.setVisibility(View.VISIBLE);
						}
					}
					selectDataText.setText(message);
					libDetailsButton.setVisibility(View.VISIBLE);
					menuSeparator.setVisibility(View.VISIBLE);
				} else {
					selectDataText.setVisibility(View.VISIBLE);
					selectDetailsText.setVisibility(View.GONE);
					message = Integer.toString(selectedCount) + " items";
					message += " selected";
					selectDataText.setText(message);
					libDetailsButton.setVisibility(View.GONE);
					menuSeparator.setVisibility(View.GONE);
				}
			}
		}
	}


	/**
	 * Box whose text changes reach filterWatcher. Clearing it also hides the soft keyboard.
	 */
	private EditText filterText;
    OptionSelectedListener scrollListener;
	
    /**
     * Stores "" rather than null, so a later applyFilter with empty or null text matches it and
     * does not filter again.
     */
    final void clearFilterText() {
		currentFilter = "";
		filterText.setText("");
		hideKeyboard();
		listController.filterItems("");
	}

	private void hideKeyboard() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(filterText.getWindowToken(),
    	    0);
	}
	
	/**
	 * In the search browser the text is a query: entries are listed again and drawn at once, with
	 * any layout animation removed. Elsewhere it filters the rows already loaded, and only when it
	 * differs from the last filter.
	 */
	void applyFilter(String filter) {
		if (currentBrowser != null) {
			if (currentBrowser == searchBrowser) {
				searchItems = currentBrowser.listEntries(filter);
				gridView.setTag(currentBrowser.getCurrentEntry());
				refreshAdapter();
				updateHeader();
				
				gridView.setLayoutAnimation(null);
				gridView.setLayoutAnimationListener(null);
				listController.setupView(gridView, getViewMode(), currentBrowser.isRefreshing(), searchItems);
			} else {
				if (filter == null)
					filter = "";
				if (!filter.equals(currentFilter)) {
					currentFilter = filter;
					listController.filterItems(currentFilter);
				}
			}
		}
	}
	
	/**
	 * Progress is read from the library, and no update happens while seekDisabled is set.
	 */
	public void updateSeekBar() {
		if (seekDisabled)
			return;
		seekBar.setProgress(libraryCore.getMosaicLibrary().getProgress());
	}


	/**
	 * The context must be an Activity, since the transition override casts it. Type 1 makes
	 * restoreBrowser open "/artistId" in the first browser.
	 */
	public static void startForArtist(Context context, int artistId) {
		Intent myIntent = new Intent(context, LibraryActivity.class);
		myIntent.putExtra("type", 1);
		myIntent.putExtra("artistID", artistId);
		context.startActivity(myIntent);
		((Activity) context).overridePendingTransition(R.anim.library_in, R.anim.player_to_lib);
	}
	
	/**
	 * Type 2 makes restoreBrowser open "/artistId/albumId" in the first browser.
	 */
	public static void startForAlbum(Context context, int artistId, int albumId) {
		Intent myIntent = new Intent(context, LibraryActivity.class);
		myIntent.putExtra("type", 2);
		myIntent.putExtra("artistID", artistId);
		myIntent.putExtra("albumID", albumId);
		context.startActivity(myIntent);
		((Activity) context).overridePendingTransition(R.anim.library_in, R.anim.player_to_lib);
	}
	
	/**
	 * Type 0 makes restoreBrowser open the browser saved in preferences.
	 */
	public static void start(Context context) {
		Intent myIntent = new Intent(context, LibraryActivity.class);
		myIntent.putExtra("type", 0);
		context.startActivity(myIntent);
		((Activity) context).overridePendingTransition(R.anim.library_in, R.anim.player_to_lib);
	}

	/**
	 * Sorts the current entries and hands them to the list builder. Only root levels use a saved
	 * sort mode; deeper levels sort with mode 0.
	 */
	protected void applySort() {
		int sortType = 0;
		
		if (currentBrowser.isRootLevel())
			sortType = LibSettings.getSortMode(this, currentBrowser.getLevelPath());
		// This is the setting the dialogs bind to the sort_reverse checkbox, and it is passed to the
		// sorter as the reverse flag.
		boolean reverse = LibSettings.isSortReversed(this, currentBrowser.getLevelPath());
		// The browser's count is passed to the sorter along with the list.
		int size = currentBrowser.getCount();
		if (debug)
			Log.d("BROWSER", "Sorting : " + Integer.toString(sortType));
		sorter.sort(searchItems, size, sortType, reverse);
		listController.setupView(gridView, getViewMode(), currentBrowser.isRefreshing(), searchItems);
	}
}
